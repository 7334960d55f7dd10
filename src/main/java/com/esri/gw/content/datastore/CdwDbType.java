/*
 * The three cloud data warehouse kinds a data store can be.
 */
package com.esri.gw.content.datastore;

public enum CdwDbType {

  BIGQUERY, REDSHIFT, SNOWFLAKE;
}
