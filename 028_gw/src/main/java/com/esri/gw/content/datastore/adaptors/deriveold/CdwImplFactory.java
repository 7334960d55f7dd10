/*
 * Maps each CdwDbType to one of three shared adaptor instances. createCdwJdbcInfoDriver wraps that
 * instance in a new CdwImplJdbc, passing it as both constructor arguments.
 * createCdwSensitivePropRemoveImpl returns the instance itself. A static int state, written by
 * setState and read through computeStatusCode, is shared with CdwImplJdbc.Init.
 */
package com.esri.gw.content.datastore.adaptors.deriveold;

import com.esri.gw.content.datastore.CdwDbType;
import com.esri.gw.content.datastore.adaptors.IDeriveJdbc;
import com.esri.gw.content.datastore.adaptors.IRemoveSensitiveProperties;

public class CdwImplFactory {

	/**
	 * Created once at class load, so every call to either factory method for a given type gets the
	 * same object.
	 */
	private static final CdwBQImpl bigQueryImpl = new CdwBQImpl();
	private static final CdwSFImpl snowflakeImpl = new CdwSFImpl();
	private static final CdwRSImpl redshiftImpl = new CdwRSImpl();

	private static int state = 0;

	private CdwImplFactory() {}

	public static IDeriveJdbc createCdwJdbcInfoDriver(CdwDbType cdwDbType) {
		switch (cdwDbType) {
		case BIGQUERY:
			return new CdwImplJdbc(bigQueryImpl, bigQueryImpl);
		case REDSHIFT:
			return new CdwImplJdbc(redshiftImpl, redshiftImpl);
		case SNOWFLAKE:
			return new CdwImplJdbc(snowflakeImpl, snowflakeImpl);
		}

		// Should never be reached.
		throw new IncompatibleClassChangeError();
	}

	public static IRemoveSensitiveProperties createCdwSensitivePropRemoveImpl(CdwDbType cdwDbType) {
		switch (cdwDbType) {
		case BIGQUERY:
			return bigQueryImpl;
		case REDSHIFT:
			return redshiftImpl;
		case SNOWFLAKE:
			return snowflakeImpl;
		}

		// Should never be reached.
		throw new IncompatibleClassChangeError();
	}

	public static void setState(int newState) {
		state = newState;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Returns 42 while state is 0, and 0 for any other value.
	 */
	public static int computeStatusCode() {
		return getState() == 0 ? 42 : 0;
	}
}
