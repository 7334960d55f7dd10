package com.esri.testsupport;

import org.postgresql.ds.PGSimpleDataSource;

/** The portal database the tests use: gw.test.db.url / .user / .password, default jdbc:postgresql://localhost:5432/gwdb, gw/gw. */
public final class TestDatabase {

  private TestDatabase() {
  }

  public static PGSimpleDataSource dataSource() {
    PGSimpleDataSource pg = new PGSimpleDataSource();
    pg.setURL(System.getProperty("gw.test.db.url", "jdbc:postgresql://localhost:5432/gwdb"));
    pg.setUser(System.getProperty("gw.test.db.user", "gw"));
    pg.setPassword(System.getProperty("gw.test.db.password", "gw"));
    return pg;
  }
}
