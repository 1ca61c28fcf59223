/*
 * Drives the chat user interface against the server's IM. The first test checks the conversations
 * tab. Conversations are sorted newest first. Each peer is named through UserCache. The
 * who-likes-me badge shows its count and hides once the list is opened. Tab styling survives a
 * view rebuild. The second test opens one conversation. It shows that an empty field sends
 * nothing, that sent text reaches the server trimmed, and that the peer's reply appears in the
 * list.
 */
package com.calvidor.goe.im;

import static com.calvidor.goe.TestMangoApp.await;
import static com.calvidor.goe.TestMangoApp.findText;
import static com.calvidor.goe.TestMangoApp.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvidor.goe.AppTestRunner;
import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.im.model.ConversationListItem;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.ui.MainMangoActivity;
import com.mangolive.video.R;

import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ChatTest {

    /**
     * Reads the name shown in a list row by its position among the RecyclerView's current child
     * views.
     */
    private static String nameAt(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void chatTabListsConversationsNewestFirstAndWhoLikesMeWithItsBadge() throws Exception {
        // Set once a feed card was seen; until then the who-likes-me list is not fetched.
        Prefs.putBoolean("mg_k_c_b_l", true);
        MainMangoActivity main = TestMangoApp.launch();
        String userId = UserSession.getUserId();
        server.imSend(userId, "20002", "RC:TxtMsg", "first");
        // The short pause gives the second message a later time, so it sorts first.
        Thread.sleep(5);
        // The second message comes from 20003 to the user, so the list should show that peer
        // (Sara) first and 20002 (Maya) second.
        server.imSend("20003", userId, "RC:TxtMsg", "latest");
        main.findViewById(R.id.tab_chat).performClick();

        await(() -> main.findViewById(R.id.conversation_list) != null);
        RecyclerView conversations = main.findViewById(R.id.conversation_list);
        // Named through UserCache, once the server's user info arrives.
        await(() -> conversations.getChildCount() == 2 && !nameAt(conversations, 0).startsWith("2") && !nameAt(conversations, 1).startsWith("2"));
        assertEquals("Sara", nameAt(conversations, 0));
        assertEquals("Maya", nameAt(conversations, 1));
        TextView badge = main.findViewById(R.id.like_me_count_txt);
        await(() -> badge.getVisibility() == View.VISIBLE);
        // The badge shows how many users on the who-likes-me list the user has not yet seen; here
        // that is 2.
        assertEquals("2", badge.getText().toString());

        main.findViewById(R.id.common_toolbar_title_wholike).performClick();
        RecyclerView likes = main.findViewById(R.id.wholike_list_rc);
        await(() -> likes.getChildCount() == 2);
        assertEquals("Lena", nameAt(likes, 0));
        // Opening the list marks those likes as seen, so the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // A recreated view styles its own tabs.
        TestMangoApp.recreateView(main, "tab3");
        main.findViewById(R.id.common_toolbar_title).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_line).getVisibility());
    }

    @Test
    public void aConversationSendsTextButNotAnEmptyFieldAndShowsThePeersReply() {
        MainMangoActivity main = TestMangoApp.launch();
        String userId = UserSession.getUserId();
        ConversationMangoActivity.start(main, new ConversationListItem(
                Conversation.obtain(Conversation.ConversationType.PRIVATE, "20001", "Lena")), "test");
        ConversationMangoActivity chat = Robolectric.buildActivity(ConversationMangoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView messages = chat.findViewById(R.id.message_list);
        // This first tap has an empty field, and the count check below shows that it sends
        // nothing.
        chat.findViewById(R.id.btn_send).performClick();
        ((EditText) chat.findViewById(R.id.et_message)).setText("  hello Lena ");
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> server.messages.stream().anyMatch(m -> m.get("from").getAsString().equals(userId)));
        // Exactly one message from the user proves that the empty tap was ignored.
        assertEquals(1, server.messages.stream().filter(m -> m.get("from").getAsString().equals(userId)).count());
        assertEquals("hello Lena", server.messages.stream().filter(m -> m.get("from").getAsString().equals(userId))
                .findFirst().get().get("content").getAsString());

        server.imSend("20001", userId, "RC:TxtMsg", "hi back");
        await(() -> findText(chat.getWindow().getDecorView(), "hi back") != null);
        // Two items: the user's sent message and the peer's reply.
        assertEquals(2, messages.getAdapter().getItemCount());
    }
}
