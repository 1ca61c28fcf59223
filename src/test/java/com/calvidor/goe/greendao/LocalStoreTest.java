/*
 * Round-trips rows through the greenDAO session. Each test calls DbManager.init first, then
 * inserts, detaches and queries again. This checks that boolean, null and long columns survive
 * being stored, and that an update changes the existing row without adding a new one.
 */
package com.calvidor.goe.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import com.calvidor.goe.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(AppTestRunner.class)
public class LocalStoreTest {

    @Before
    public void setUp() {
        DbManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void messageRowKeepsBooleansAndNulls() {
        MessageBeanDao dao = DbManager.getSession().getMessageBeanDao();
        // Passing a null ID lets the database assign one, so insert must set the ID on the same
        // object.
        MessageBean sent = new MessageBean(null, "u7", null, true, false, 11L, 22L, true, null);
        dao.insert(sent);
        assertTrue(sent.getId() != null);

        // detachAll empties the DAO's identity scope. The query below then builds new objects from
        // the stored row, instead of returning the instance that was just inserted.
        dao.detachAll();
        List<MessageBean> rows = dao.queryBuilder().where(MessageBeanDao.Properties.TargetId.eq("u7")).list();
        assertEquals(1, rows.size());
        MessageBean read = rows.get(0);
        // These checks match the constructor's values: true, false and true for top, read and
        // send; 11 and 22 for the times; and nulls that remain null rather than becoming empty
        // values.
        assertTrue(read.isTop());
        assertFalse(read.isRead());
        assertTrue(read.isSend());
        assertEquals(11L, read.getReceivedTime());
        assertEquals(22L, read.getSentTime());
        assertNull(read.getMsgType());
        assertNull(read.getMessageJson());
    }

    @Test
    public void userRowIsFoundByUserIdAndUpdatedInPlace() {
        RongUserBeanDao dao = DbManager.getSession().getRongUserBeanDao();
        // A second user is inserted so that the query must filter by user ID rather than return
        // the only row.
        dao.insert(new RongUserBean(null, "other", "Other", null, 1L));
        RongUserBean user = new RongUserBean(null, "42", "Ann", null, 5L);
        dao.insert(user);

        RongUserBean cached = dao.queryBuilder().where(RongUserBeanDao.Properties.RUserId.eq("42")).limit(1).unique();
        assertEquals("Ann", cached.getUserName());
        assertNull(cached.getUserIcon());
        // A timeMills of 5, just after the epoch, is far in the past, so the row counts as
        // expired.
        assertTrue(cached.isExpired());

        cached.setUserName("Anna");
        cached.setTimeMills(System.currentTimeMillis());
        // The update is followed by detachAll, so the checks below read the stored row rather than
        // the cached object.
        dao.update(cached);
        dao.detachAll();

        // A count of 2 shows that the update changed the row in place; the ID check below confirms
        // it is the same row.
        assertEquals(2, dao.count());
        RongUserBean again = dao.queryBuilder().where(RongUserBeanDao.Properties.RUserId.eq("42")).limit(1).unique();
        assertEquals(user.getId(), again.getId());
        assertEquals("Anna", again.getUserName());
        assertFalse(again.isExpired());
    }
}
