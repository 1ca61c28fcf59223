/*
 * Checks how UserCache answers a fetchRongUser call. On a cache miss, it fetches from the server
 * and stores the row. A fresh row gets one answer from the cache. A stale row gets two answers:
 * the cached name first, then the fetched one. An unknown ID gets an error. All answers go into
 * one list in arrival order.
 */
package com.calvidor.goe.greendao;

import static org.junit.Assert.assertEquals;

import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.network.user.UserSessionTest;

import com.calvidor.goe.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(AppTestRunner.class)
public class UserCacheTest {
    /**
     * A thread-safe list, so a callback running on any thread can add to it while the test thread
     * reads it.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    private final UserCache.Callback callback = new UserCache.Callback() {
        @Override
        public void onLoaded(RongUserBean bean) {
            answers.add(bean.getUserName());
        }

        @Override
        public void onError() {
            answers.add("error");
        }
    };

    @Test
    public void aMissFetchesAndStoresAFreshRowAnswersOnceAStaleRowTwice() throws Exception {
        UserSessionTest.signIn("", "");
        RongUserBeanDao dao = DbManager.getSession().getRongUserBeanDao();

        UserCache.fetchRongUser("20001", true, callback);
        // The first fetch is a miss: one answer "Lena", and exactly one stored row for 20001.
        TestMangoApp.await(() -> answers.size() == 1);
        assertEquals(List.of("Lena"), answers);
        assertEquals(1, dao.queryBuilder().where(RongUserBeanDao.Properties.RUserId.eq("20001")).count());

        UserCache.fetchRongUser("20001", true, callback);
        // The cached row is fresh now, so no fetch is made; the 200 ms wait gives any extra answer
        // time to arrive before the list is checked.
        Thread.sleep(200);
        assertEquals(List.of("Lena", "Lena"), answers);

        RongUserBean row = dao.queryBuilder().where(RongUserBeanDao.Properties.RUserId.eq("20001")).unique();
        row.setUserName("Old name");
        // A timeMills of 0 marks the row as stale. The next fetch answers "Old name" from the
        // cache at once, then "Lena" from the server, and still keeps a single row.
        row.setTimeMills(0);
        dao.update(row);
        UserCache.fetchRongUser("20001", true, callback);
        TestMangoApp.await(() -> answers.size() == 4);
        assertEquals(List.of("Lena", "Lena", "Old name", "Lena"), answers);
        assertEquals(1, dao.queryBuilder().where(RongUserBeanDao.Properties.RUserId.eq("20001")).count());

        UserCache.fetchRongUser("nobody", true, callback);
        // The server has no user with this ID, so onError is called, adding the fifth entry.
        TestMangoApp.await(() -> answers.size() == 5);
        assertEquals("error", answers.get(4));
    }
}
