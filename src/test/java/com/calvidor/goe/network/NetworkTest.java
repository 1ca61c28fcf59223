/*
 * Checks two things. NetworkBoundResource moves from LOADING to a final status, and an optional
 * checker decides whether a response counts as success. FeedManager's pending-likes count equals
 * the room list's size minus the seen count stored in Prefs, and never goes below zero.
 */
package com.calvidor.goe.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.lifecycle.LiveData;

import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.core.manager.bean.BillingStatus;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserSessionTest;
import com.calvidor.goe.prefs.Prefs;

import com.calvidor.goe.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class NetworkTest {

    /**
     * Records the current status, then each new status that differs from the last one recorded,
     * until two are seen. load must give the LiveData a value at once, or the first line fails.
     */
    private static List<Resource.Status> statuses(LiveData<Resource<BillingStatus>> liveData) {
        List<Resource.Status> seen = new ArrayList<>();
        seen.add(liveData.getValue().getStatus());
        liveData.observeForever(resource -> {
            // Repeated values with the same status are skipped, so the result lists status
            // changes, not deliveries.
            if (seen.get(seen.size() - 1) != resource.getStatus()) seen.add(resource.getStatus());
        });
        TestMangoApp.await(() -> seen.size() == 2);
        return seen;
    }

    @Test
    public void boundResourceGoesFromLoadingToSuccessOrError() throws Exception {
        // Signed out, the server refuses the call.
        assertEquals(List.of(Resource.Status.LOADING, Resource.Status.ERROR),
                statuses(NetworkBoundResource.load(UserApi.class, UserApi::getPaidStatus)));

        // Once signed in, the same call succeeds, and the unwrapped status shows the user has not
        // paid.
        UserSessionTest.signIn("", "");
        LiveData<Resource<BillingStatus>> paid = NetworkBoundResource.load(UserApi.class, UserApi::getPaidStatus);
        assertEquals(List.of(Resource.Status.LOADING, Resource.Status.SUCCESS), statuses(paid));
        assertFalse(Resource.unwrap(paid).paid);

        // A checker alone decides: it can reject a success.
        assertEquals(List.of(Resource.Status.LOADING, Resource.Status.ERROR),
                statuses(NetworkBoundResource.load(UserApi.class, UserApi::getPaidStatus, response -> true)));
    }

    @Test
    public void pendingLikesAreTheListLessTheSeenCount() throws Exception {
        UserSessionTest.signIn("", "");
        Prefs.putBoolean("mg_k_c_b_l", true);
        // The seen count is set to 1, so with 2 rooms the pending count is 2 − 1 = 1.
        Prefs.putInt("mg_k_l_m_c", 1);
        FeedManager.getInstance().loadRooms();
        TestMangoApp.await(() -> FeedManager.getInstance().getRooms() != null);
        assertEquals(2, FeedManager.getInstance().getRooms().size());
        assertEquals(1, FeedManager.getInstance().getPendingCount());

        // A negative value is clamped: −3 is stored as 0.
        FeedManager.getInstance().setPendingCount(-3);
        assertEquals(0, FeedManager.getInstance().getPendingCount());
    }
}
