/*
 * Checks the app from its launch. Signing in creates a server account, stores a RongCloud token
 * and starts the heartbeat. Tab clicks hide one fragment and show another, not replace them. After
 * logout, a new launch signs in the same user again.
 */
package com.calvidor.goe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvidor.goe.AppTestRunner;
import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.ui.baby.BabyFragment;
import com.calvidor.ui.baby.CalledBabyFragment;
import com.mangolive.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MainMangoActivityTest {

    @Test
    public void launcherSignsInThenTabsSwitchByHideAndShowAndTheKeptCredentialsSignInAgain() {
        MainMangoActivity main = TestMangoApp.launch();
        String userId = UserSession.getUserId();
        assertTrue(TestMangoApp.server.accounts.containsKey(userId));
        assertTrue(UserSession.hasRongCloudToken());
        // At least one beat, since the heartbeat may already have beaten again before this check.
        TestMangoApp.await(() -> TestMangoApp.server.hearts.getOrDefault(userId, 0) >= 1);

        FragmentManager fm = main.getSupportFragmentManager();
        Fragment baby = fm.findFragmentByTag("tab0");
        assertTrue(baby instanceof BabyFragment && baby.isVisible());
        main.findViewById(R.id.tab_called).performClick();
        Fragment called = fm.findFragmentByTag("tab1");
        // Both fragments stay in the FragmentManager. Switching tabs hides the old one and shows
        // the new one, so the same instances come back.
        assertTrue(baby.isHidden() && called instanceof CalledBabyFragment && called.isVisible());
        main.findViewById(R.id.tab_baby).performClick();
        assertTrue(baby.isVisible() && called.isHidden());

        UserSession.logout();
        // After logout, the launcher signs in with the kept credentials, so the user ID stays the
        // same.
        TestMangoApp.launch();
        assertEquals(userId, UserSession.getUserId());
    }
}
