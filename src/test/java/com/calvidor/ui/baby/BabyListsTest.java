/*
 * Covers the baby lists of the main screen and the profile opened from them. These are the main
 * list with its say-hi button, the called list, the nearby list with its refresh shuffle, and the
 * profile's photo preview. Results are checked against the test server's messages, the local
 * message table and the adapters' items. Rows are reached with getChildAt, so positions refer to
 * views currently bound on screen.
 */
package com.calvidor.ui.baby;

import static com.calvidor.goe.TestMangoApp.await;
import static com.calvidor.goe.TestMangoApp.findText;
import static com.calvidor.goe.TestMangoApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.calvidor.goe.AppTestRunner;
import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.greendao.DbManager;
import com.calvidor.goe.greendao.MessageBean;
import com.calvidor.goe.greendao.MessageBeanDao;
import com.calvidor.goe.im.ConversationMangoActivity;
import com.calvidor.goe.network.model.NearbyUser;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.network.user.UserSessionTest;
import com.calvidor.goe.ui.MainMangoActivity;
import com.calvidor.goe.ui.my.NearbyAdapter;
import com.mangolive.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(AppTestRunner.class)
public class BabyListsTest {

    /**
     * Reads the resource id that the phone button's drawable was created from, through its
     * Robolectric shadow; the tests use it to tell the hi icon from the message icon.
     */
    private static int iconOf(RecyclerView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.phone_btn)).getDrawable()).getCreatedFromResId();
    }

    private static boolean sent(String to) {
        return server.messages.stream().anyMatch(m -> m.get("from").getAsString().equals(UserSession.getUserId())
                && m.get("to").getAsString().equals(to));
    }

    @Test
    public void babyListShowsTheServersBabiesAndSayHiGreetsOnceThenOpensTheChat() {
        MainMangoActivity main = TestMangoApp.launch();
        View root = main.getWindow().getDecorView();
        await(() -> findText(root, "Sara, 21") != null);
        assertNotNull(findText(root, "Lena, 23"));
        RecyclerView list = main.findViewById(R.id.baby_recycler_view);
        // A baby not yet greeted shows the hi icon.
        assertEquals(R.mipmap.meet_nearby_hi, iconOf(list, 0));

        list.getChildAt(0).findViewById(R.id.phone_btn).performClick();
        // The first tap greets the baby, and the icon turns to the message icon once the server
        // has the message.
        await(() -> sent("20001") && iconOf(list, 0) == R.mipmap.meet_nearby_message);
        list.getChildAt(0).findViewById(R.id.phone_btn).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationMangoActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("targetId"));
        // The second tap only opens the conversation with targetId 20001; exactly one message from
        // this user shows it did not greet again.
        assertEquals(1, server.messages.stream().filter(m -> m.get("from").getAsString().equals(UserSession.getUserId())).count());
    }

    @Test
    public void withoutAnImTokenSayHiLeavesALocalMessageRow() throws Exception {
        UserSessionTest.signIn("", "");
        // Signs in and builds the activity directly instead of through TestMangoApp.launch, so the
        // tap runs in that setup.
        MainMangoActivity main = Robolectric.buildActivity(MainMangoActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.baby_recycler_view);
        await(() -> list.getChildCount() > 1);
        list.getChildAt(0).findViewById(R.id.phone_btn).performClick();

        List<MessageBean> rows = DbManager.getSession().getMessageBeanDao().queryBuilder()
                .where(MessageBeanDao.Properties.TargetId.eq("20001")).list();
        // The tap leaves exactly one local row for 20001, a TEXT message marked as sent, while the
        // server receives nothing.
        assertEquals(1, rows.size());
        assertEquals("TEXT", rows.get(0).getMsgType());
        assertEquals(true, rows.get(0).isSend());
        assertFalse(sent("20001"));
    }

    @Test
    public void calledListShowsOnlyTheBabiesTheUserHasChattedWith() {
        MainMangoActivity main = TestMangoApp.launch();
        // Records a message from the user to 20003 on the server; only babies with such a chat may
        // appear in the called list.
        server.imSend(UserSession.getUserId(), "20003", "RC:TxtMsg", "hello");
        main.findViewById(R.id.tab_called).performClick();
        View root = main.getWindow().getDecorView();
        await(() -> findText(root, "Sara, 21") != null);
        // Only the chatted baby appears, with the "21 / 171" detail text.
        assertNull(findText(root, "Lena, 23"));
        assertNotNull(findText(root, "21 / 171"));
    }

    @Test
    public void nearbyKeepsTheServersOrderOnFirstLoadAndShufflesOnlyOnRefresh() throws Exception {
        MainMangoActivity main = TestMangoApp.launch();
        main.findViewById(R.id.tab_nearby).performClick();
        RecyclerView list = main.findViewById(R.id.mNearbyRecyclerView);
        NearbyAdapter adapter = (NearbyAdapter) list.getAdapter();
        // Waits for three adapter items and three bound rows, because the row checks below read
        // the views.
        await(() -> adapter.getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals(Arrays.asList("20001", "20002", "20003"), ids(adapter));
        // The third row's status view is hidden.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.chat_item_status).getVisibility());
        main.findViewById(R.id.tab_baby).performClick();
        main.findViewById(R.id.tab_nearby).performClick();
        // Switching tabs away and back must keep the server's order, so only a refresh may
        // shuffle.
        assertEquals(Arrays.asList("20001", "20002", "20003"), ids(adapter));

        SwipeRefreshLayout refresh = main.findViewById(R.id.mRefreshLayout);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // which stands for a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        Set<List<String>> orders = new HashSet<>();
        // Refreshes until two different orders have been seen, at most 30 times; if the shuffle
        // were uniform over the 6 orders of 3 ids, 29 repeats of the first order would have chance
        // (1/6)^29.
        for (int i = 0; i < 30 && orders.size() < 2; i++) {
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            await(() -> !refresh.isRefreshing());
            orders.add(ids(adapter));
        }
        assertEquals(2, orders.size());
        // Every order seen must hold the same three ids, so a refresh reorders the list but never
        // drops or adds a user.
        for (List<String> order : orders) assertEquals(new HashSet<>(Arrays.asList("20001", "20002", "20003")), new HashSet<>(order));

        // A recreated view loads its new list.
        TestMangoApp.recreateView(main, "tab4");
        NearbyAdapter recreated = (NearbyAdapter) ((RecyclerView) main.findViewById(R.id.mNearbyRecyclerView)).getAdapter();
        // The recreated view gets a new adapter, which must load its own three items.
        await(() -> recreated.getItemCount() == 3);
    }

    private static List<String> ids(NearbyAdapter adapter) {
        List<String> ids = new ArrayList<>();
        // Collects the user ids in adapter order, so lists can be compared for both order and
        // content.
        for (NearbyUser user : adapter.getItems()) ids.add(user.userId);
        return ids;
    }

    @Test
    public void profileShowsThePhotosAndATapPreviewsFromThatPhoto() {
        MainMangoActivity main = TestMangoApp.launch();
        RecyclerView list = main.findViewById(R.id.baby_recycler_view);
        await(() -> list.getChildCount() > 2);
        // Row 2 opens the profile, which must show "Sara" and three photo views.
        list.getChildAt(2).performClick();
        BabyInfoMangoActivity profile = Robolectric.buildActivity(BabyInfoMangoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(findText(profile.getWindow().getDecorView(), "Sara"));
        android.widget.LinearLayout photos = profile.findViewById(R.id.photos);
        assertEquals(3, photos.getChildCount());

        photos.getChildAt(1).performClick();
        ImagePreviewMangoActivity preview = Robolectric.buildActivity(ImagePreviewMangoActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // Tapping the photo at index 1 opens the preview on page 1, so the preview starts from the
        // tapped photo.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager)).getCurrentItem());
        preview.findViewById(R.id.close).performClick();
        assertEquals(true, preview.isFinishing());
    }
}
