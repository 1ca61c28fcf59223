/*
 * Reports the feed page to the page tracker as shown, under the page name p_feed.
 */
package com.calvidor.goe.ui.babyfeed;

import com.calvidor.goe.analytics.PageTracker;

public final class FeedAnalytics {
    public FeedAnalytics(BabyListViewModel viewModel) {
    }

    public final void trackFeedShown() {
        PageTracker.trackPageShow("p_feed");
    }

    public final void clearState() {
    }
}
