/*
 * Runs DBUtil's update, query, count and transaction helpers against one scratch table. The class
 * drops and recreates that table before all tests and drops it after them. Each test inserts rows
 * under its own ids through the shared insert helper, which binds a string, an INTEGER and a
 * BOOLEAN parameter. The rows are then read back with doQuery, which returns every column as a
 * string.
 */
package com.esri.gw.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.esri.testsupport.TestDatabase;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DBUtil's statements against the real PostgreSQL database (gw.test.db.url, default
 * jdbc:postgresql://localhost:5432/gwdb, user/password gw.test.db.user/gw.test.db.password, default gw/gw).
 */
class DBUtilTest {

  /**
   * Set once in createTable and then used by every test and by dropTable.
   */
  private static DataSource ds;

  @BeforeAll
  static void createTable() throws Exception {
    ds = TestDatabase.dataSource();
    // Dropping first means a table left by an earlier run, with its rows, cannot break the CREATE
    // or the row counts below.
    DBUtil.doUpdate(sql("DROP TABLE IF EXISTS gw_dbutil_test"), ds);
    DBUtil.doUpdate(sql("CREATE TABLE gw_dbutil_test (id varchar(32) PRIMARY KEY, num integer, flag boolean)"), ds);
  }

  @AfterAll
  static void dropTable() throws Exception {
    DBUtil.doUpdate(sql("DROP TABLE IF EXISTS gw_dbutil_test"), ds);
  }

  private static PreparedStatementData sql(String query) {
    PreparedStatementData psd = new PreparedStatementData();
    psd.setQueryStr(query);
    return psd;
  }

  private static PreparedStatementData insert(String id, int num) {
    PreparedStatementData psd = sql("INSERT INTO gw_dbutil_test (id, num, flag) VALUES (?, ?, ?)");
    psd.addParameter(0, id);
    psd.addParameter(1, PreparedStatementData.ParameterType.INTEGER, num);
    // The flag is true only when num is above 1, so insert("a2", 2) stores true and insert("a1",
    // 1) stores false.
    psd.addParameter(2, PreparedStatementData.ParameterType.BOOLEAN, num > 1);
    return psd;
  }

  @Test
  void typedParametersAreBoundAndReadBack() throws Exception {
    assertEquals(1, DBUtil.doUpdate(insert("a1", 1), ds));
    assertEquals(1, DBUtil.doUpdate(insert("a2", 2), ds));

    PreparedStatementData q = sql("SELECT id, num, flag FROM gw_dbutil_test WHERE num >= ? ORDER BY id");
    q.addParameter(0, PreparedStatementData.ParameterType.INTEGER, 2);
    String[][] rows = DBUtil.doQuery(q, ds);
    assertEquals(1, rows.length);
    // The boolean column comes back as the database's text form "t", and the integer comes back as
    // "2".
    assertArrayEquals(new String[] {"a2", "2", "t"}, rows[0]);

    // The helper is expected to bind 7 as an INTEGER to the first placeholder and "a1" to the
    // second, so exactly one row changes and its num later reads back as "7".
    PreparedStatementData upd = DBUtil.getSingleUpdatePreparedStatementData(
        "UPDATE gw_dbutil_test SET num = ? WHERE id = ?", PreparedStatementData.ParameterType.INTEGER, 7, "a1");
    assertEquals(1, DBUtil.doUpdate(upd, ds));
    PreparedStatementData one = sql("SELECT num FROM gw_dbutil_test WHERE id = ?");
    one.addParameter(0, "a1");
    assertEquals("7", DBUtil.doQuery(one, ds)[0][0]);
  }

  @Test
  void countRowsReturnsTheQueryCount() throws Exception {
    DBUtil.doUpdate(insert("c1", 5), ds);
    DBUtil.doUpdate(insert("c2", 5), ds);
    PreparedStatementData count = sql("SELECT count(*) FROM gw_dbutil_test WHERE num = ?");
    count.addParameter(0, PreparedStatementData.ParameterType.INTEGER, 5);
    // Only c1 and c2 hold num 5 here, so the count read from the query's single cell is 2.
    assertEquals(2, DBUtil.countRows(count, ds));
  }

  @Test
  void failedTransactionLeavesNoRows() throws Exception {
    // Both statements insert id t1, so the second one breaks the primary key. The exception must
    // undo the first insert as well, which leaves no t1 row behind.
    PreparedStatementData[] statements = {insert("t1", 1), insert("t1", 1)};
    assertThrows(RuntimeException.class, () -> DBUtil.doUpdateTransaction(statements, ds));

    PreparedStatementData q = sql("SELECT id FROM gw_dbutil_test WHERE id = ?");
    q.addParameter(0, "t1");
    assertEquals(0, DBUtil.doQuery(q, ds).length);
  }
}
