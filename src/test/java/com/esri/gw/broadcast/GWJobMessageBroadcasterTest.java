/*
 * Builds the login processor by hand over a PostgreSQL-backed GWDatabase and registers it with the
 * job broadcaster. It broadcasts one login for a new account user and polls until the user's last
 * login is stored. The login time sent is an hour in the past, so a stored value equal to it must
 * come from the message and not from the clock at write time. The account and user are removed at
 * the end.
 */
package com.esri.gw.broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.async.processors.UpdateUserLastLoginProcessor;
import com.esri.gw.community.GWUserListedAppLoginAccumulator;
import com.esri.gw.community.GWUserLoginAccumulator;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.db.GWDatabaseImpl;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;
import com.esri.testsupport.TestDatabase;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * A user's login, broadcast as an UPDATE_USER_LAST_LOGIN message, reaches UpdateUserLastLoginProcessor registered as
 * sharing-context.xml registers it, and its accumulator writes the last login to PostgreSQL (gw.test.db.*, default
 * jdbc:postgresql://localhost:5432/gwdb, gw/gw).
 */
class GWJobMessageBroadcasterTest {

  @Test
  void broadcastLoginIsWrittenAsTheUsersLastLogin() throws Exception {
    GWDatabase db = new GWDatabaseImpl(TestDatabase.dataSource());
    // One unique id names the account and its URL key, and also serves as the user's name suffix
    // and account id.
    String id = GWUtil.getUniqueId();
    db.createAccount(new GWAccount().setId(id).setName("Org").setUrlKey("login" + id), null);
    db.createUser(new GWUser().setUsername("user" + id).setEmail("user@example.com").setRole(GWUserRole.account_user)
        .setAccountId(id));

    // as sharing-context.xml, with a flush every half second in the place of every minute
    GWUserLoginAccumulator logins = new GWUserLoginAccumulator(500, 100, 1000);
    // The accumulator is given the same database that the test reads back from.
    logins.setDatabase(db);
    UpdateUserLastLoginProcessor processor = new UpdateUserLastLoginProcessor();
    processor.setUserLoginAccumulator(logins);
    // A default listed-app accumulator is set as well; the test checks only the user login.
    processor.setUserListedAppLoginAccumulator(new GWUserListedAppLoginAccumulator());
    GWJobMessageBroadcaster.register(JobMessageType.UPDATE_USER_LAST_LOGIN, processor);

    Date login = new Date(System.currentTimeMillis() - 3600000);
    // lastLogin is sent as epoch milliseconds, and the assertion compares those milliseconds
    // exactly.
    new GWJobMessageBroadcaster().broadcastMessage(new SimpleJobMessage(JobMessageType.UPDATE_USER_LAST_LOGIN,
        new JSONObject().put("username", "user" + id).put("lastLogin", login.getTime()).put("ip", "127.0.0.1")));
    // Polls up to 50 times at 100 ms, about five seconds, which leaves room for the half-second
    // flush; getLastLogin stays null until the write lands.
    for (int i = 0; i < 50 && db.getUser("user" + id).getLastLogin() == null; i++) {
      Thread.sleep(100);
    }
    assertEquals(login.getTime(), db.getUser("user" + id).getLastLogin().getTime());

    // The user is deleted before the account it belongs to.
    db.deleteUser("user" + id);
    db.deleteAccount(id);
  }
}
