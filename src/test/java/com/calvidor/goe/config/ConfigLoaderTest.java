/*
 * Checks the cloud configuration fetched when the app starts. The stored values are read back
 * through each config class. A new fetch happens only after the stored interval has passed. An
 * entry that cannot be parsed falls back to the defaults.
 */
package com.calvidor.goe.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.prefs.Prefs;

import com.calvidor.goe.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void dataPipeIsFetchedAtStartStoredAndNotFetchedAgainInsideItsInterval() {
        // The app's start fetched the data pipe.
        TestMangoApp.await(() -> Prefs.getLong("mg_k_dp_last", 0L) > 0);
        // The interval is 10800 seconds, which is three hours.
        assertEquals(10800, Prefs.getInt("mg_k_dp_interval", 0));
        assertTrue(VipConfig.load().vipItemSwitch);
        assertFalse(VerCodeConfig.load().showCallingVideo);
        assertEquals(90, SeduceConfig.companion.load().getSeduceInterval());
        assertTrue(SwitchConfig.load().enabled);
        assertEquals(30, TimeLimitConfig.load().timeLimit);
        assertEquals("stub-client", SocialLoginConfig.load().gpServerClientId);

        // The server's fetch counter carries over between tests, so the test compares against this
        // snapshot instead of a fixed number.
        int fetches = TestMangoApp.server.cloudConfigFetches;
        ConfigLoader.syncDataPipe();
        TestMangoApp.await(() -> true);
        assertEquals(fetches, TestMangoApp.server.cloudConfigFetches);

        // Once the interval has passed it is fetched again.
        Prefs.putLong("mg_k_dp_last", System.currentTimeMillis() - 10801 * 1000L);
        ConfigLoader.syncDataPipe();
        TestMangoApp.await(() -> TestMangoApp.server.cloudConfigFetches == fetches + 1);
    }

    @Test
    public void anUnparsableEntryFallsBackToDefaults() {
        // This overwrites the stored entry with broken JSON. load must then return the defaults,
        // which are vipItemSwitch false and vipShowTotalPrice true, and not throw.
        Prefs.putString("M_100002", "{not json");
        VipConfig config = VipConfig.load();
        assertFalse(config.vipItemSwitch);
        assertTrue(config.vipShowTotalPrice);
    }
}
