/*
 * Checks the feed tab. openFeed opens the tab and waits for cards. The tests then check paging
 * through BabyListViewModel, the like button and the profile button. Each starts with launch().
 * The view model comes from a ViewModelProvider scoped to the "tab2" fragment, so it is the same
 * one the fragment binds.
 */
package com.calvidor.goe.ui.babyfeed;

import static com.calvidor.goe.TestMangoApp.await;
import static com.calvidor.goe.TestMangoApp.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvidor.goe.AppTestRunner;
import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.network.model.Baby;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.ui.MainMangoActivity;
import com.calvidor.ui.baby.BabyInfoMangoActivity;
import com.mangolive.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class FeedFragmentTest {

    private static RecyclerView openFeed(MainMangoActivity main) {
        main.findViewById(R.id.tab_feed).performClick();
        RecyclerView list = main.findViewById(R.id.feed_list);
        // Waits until at least one card view exists, so callers can tap child 0 at once.
        await(() -> list.getChildCount() > 0);
        return list;
    }

    private static String nameAt(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void theFeedShowsTheServersCardsAndLoadsMoreAtTheEnd() throws Exception {
        MainMangoActivity main = TestMangoApp.launch();
        RecyclerView list = openFeed(main);
        BabyListViewModel feed = new ViewModelProvider(main.getSupportFragmentManager().findFragmentByTag("tab2")).get(BabyListViewModel.class);
        // A page is two cards; binding the last two asks for the next page.
        await(() -> feed.getBabies().size() >= 4);
        // Cards keep the server's order: 20001, 20002, then 20003.
        assertEquals(20001L, feed.getBabyIdAt(0));
        assertEquals(20002L, feed.getBabyIdAt(1));
        assertEquals(20003L, feed.getBabyIdAt(2));
        assertEquals("Lena", nameAt(list, 0));

        // Binding the last card again while its page is on its way asks for no second page.
        int size = feed.getBabies().size();
        feed.loadMoreIfNeeded(size - 1);
        // The second call comes while the first request is still in flight, so it must not start
        // another one.
        feed.loadMoreIfNeeded(size - 1);
        await(() -> feed.getBabies().size() > size);
        Thread.sleep(300); // a second page would land by now
        // This runs anything that arrived during the sleep, so the size check also sees a second
        // page if one was requested.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one more page of two cards.
        assertEquals(size + 2, feed.getBabies().size());
    }

    @Test
    public void aLikeReachesTheServerOnceAndIsSkippedForABabyAlreadySeen() {
        MainMangoActivity main = TestMangoApp.launch();
        RecyclerView list = openFeed(main);
        list.getChildAt(0).findViewById(R.id.btn_like).performClick();
        // The second tap on the same card must not send again, so the server records the like only
        // once.
        list.getChildAt(0).findViewById(R.id.btn_like).performClick();
        await(() -> server.likes.containsKey(UserSession.getUserId()));
        assertEquals(List.of("20001"), server.likes.get(UserSession.getUserId()));
    }

    @Test
    public void theProfileButtonOpensThatBabysProfile() {
        MainMangoActivity main = TestMangoApp.launch();
        RecyclerView list = openFeed(main);
        list.getChildAt(0).findViewById(R.id.btn_profile).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(BabyInfoMangoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the tapped card's Baby as a Serializable extra under "baby".
        assertEquals("20001", ((Baby) profile.getSerializableExtra("baby")).userId);
    }
}
