/*
 * Runs video calls end to end against the test server. Outgoing calls start from a baby profile's
 * video button; incoming calls start from a server invite. In both cases openCallScreen builds the
 * call screen from the intent recorded on the application. The server plays the peer, keeps each
 * chat's state and the coin balances, and records messages. Ringing timeouts and the elapsed timer
 * are driven by advancing the main looper's clock.
 */
package com.calvidor.goe.ui.videochat;

import static com.calvidor.goe.TestMangoApp.await;
import static com.calvidor.goe.TestMangoApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvidor.goe.AppTestRunner;
import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.network.model.Baby;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.ui.MainMangoActivity;
import com.calvidor.goe.ui.guide.MEContainerMangoActivity;
import com.calvidor.goe.ui.my.WalletDialog;
import com.calvidor.goe.ui.my.WalletFragment;
import com.calvidor.ui.baby.BabyInfoMangoActivity;
import com.mangolive.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class VideoChatTest {

    /** Signs in from the launcher, with coins or none, and opens the call screen a started activity asks for. */
    private static ActivityController<VideoChatMangoActivity> openCallScreen(Runnable start) {
        start.run();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoChatMangoActivity.class.getName(), call.getComponent().getClassName());
        return Robolectric.buildActivity(VideoChatMangoActivity.class, call).setup();
    }

    /** The video button of a baby's profile. */
    private static VideoChatMangoActivity call(MainMangoActivity main, String babyId) {
        // Only the user id is set on the baby; the profile is built from the intent that start
        // recorded.
        Baby baby = new Baby();
        baby.userId = babyId;
        BabyInfoMangoActivity.start(main, baby, "test");
        BabyInfoMangoActivity profile = Robolectric.buildActivity(BabyInfoMangoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return openCallScreen(() -> profile.findViewById(R.id.btn_video).performClick()).get();
    }

    /** The controls of a connected call are shown and count the time. */
    private static boolean timerStarted(VideoChatMangoActivity screen) {
        TextView elapsed = screen.findViewById(R.id.tv_elapsed);
        // Both must hold: the "interact" fragment is not hidden, and the elapsed text is no longer
        // empty.
        return !screen.getSupportFragmentManager().findFragmentByTag("interact").isHidden() && elapsed.getText().length() > 0;
    }

    private static String status(VideoChatMangoActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void aCallWithoutCoinsEndsOnTheNoCoinToastAndOpensThePurchasePage() {
        MainMangoActivity main = TestMangoApp.launch();
        VideoChatMangoActivity screen = call(main, "20001");
        // With no coins on the server, the screen closes itself, shows the no-coin toast and
        // starts the container page with WalletFragment named in its "fragment" extra.
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.call_fail_no_coin), ShadowToast.getTextOfLatestToast());
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MEContainerMangoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WalletFragment.class.getName(), page.getStringExtra("fragment"));
    }

    @Test
    public void withCoinsTheCallRingsAndThePeersAcceptConnectsItWithTheTimerAndTheRechargeAndWalletDialogs() {
        MainMangoActivity main = TestMangoApp.launch();
        String userId = UserSession.getUserId();
        // Gives the user 100 coins before dialing so the call is not refused for lack of coins.
        server.coins.put(userId, 100L);
        VideoChatMangoActivity screen = call(main, "20001");
        assertEquals(screen.getString(R.string.calling), status(screen));
        await(() -> server.chats.values().stream().anyMatch(c -> c.get("caller").getAsString().equals(userId)));
        // The chat id is read from the chat the server recorded for this caller, so later asserts
        // can read that chat's state.
        String chatId = server.chats.values().stream().filter(c -> c.get("caller").getAsString().equals(userId)).findFirst().get().get("chatId").getAsString();

        // The peer's message "3011" is what the test expects to connect the call: after it the
        // timer starts and the chat becomes "joined".
        server.callMessage("20001", userId, "3011", "");
        await(() -> timerStarted(screen));
        assertEquals("joined", server.chats.get(chatId).get("state").getAsString());
        // Advancing the main looper by two seconds must show "00:02" in the elapsed field.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.tv_elapsed)).getText().toString());

        // Recharge opens a plain dialog, checked as Robolectric's latest dialog, while wallet adds
        // a fragment tagged "wallet_dialog".
        screen.findViewById(R.id.btn_recharge).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
        screen.findViewById(R.id.btn_wallet).performClick();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("wallet_dialog") instanceof WalletDialog);
    }

    @Test
    public void noAnswerIn40SecondsShowsNoOneAnswersAndTellsThePeer() {
        MainMangoActivity main = TestMangoApp.launch();
        String userId = UserSession.getUserId();
        server.coins.put(userId, 100L);
        VideoChatMangoActivity screen = call(main, "20001");
        await(() -> server.chats.values().stream().anyMatch(c -> c.get("caller").getAsString().equals(userId)));
        // Forty seconds of looper time with no answer must close the screen, show the no-answer
        // toast and send the peer a message containing "3001".
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.no_one_answers), ShadowToast.getTextOfLatestToast());
        await(() -> server.messages.stream().anyMatch(m -> m.get("from").getAsString().equals(userId)
                && m.get("content").getAsString().contains("3001")));
        assertTrue(e.d.a.b_2.events.stream().anyMatch(ev -> ev.startsWith(userId + " mg_act_call_timeout")));
    }

    @Test
    public void anOfflineOrBusyPeerClosesTheCallWithItsToast() {
        MainMangoActivity main = TestMangoApp.launch();
        server.coins.put(UserSession.getUserId(), 100L);
        // The outcome depends on the peer: 20003 must end with the offline toast and 20002 with
        // the busy toast.
        VideoChatMangoActivity offline = call(main, "20003");
        await(offline::isFinishing);
        assertEquals(offline.getString(R.string.call_fail_peer_offline), ShadowToast.getTextOfLatestToast());
        VideoChatMangoActivity busy = call(main, "20002");
        await(busy::isFinishing);
        assertEquals(busy.getString(R.string.call_fail_peer_busy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIncomingInviteOpensTheCalleeScreenWhereAcceptJoinsAndRejectRefuses() {
        TestMangoApp.launch();
        String userId = UserSession.getUserId();
        server.coins.put(userId, 100L);
        // A one-element array lets the lambdas store the chat id that the invite returns.
        String[] chatId = new String[1];
        ActivityController<VideoChatMangoActivity> first = openCallScreen(() -> chatId[0] = server.invite("20001", userId));
        VideoChatMangoActivity incoming = first.get();
        assertEquals(incoming.getString(R.string.incoming_call), status(incoming));
        assertEquals(View.VISIBLE, incoming.findViewById(R.id.btn_accept).getVisibility());
        incoming.findViewById(R.id.btn_accept).performClick();
        // Accepting must move the server's chat to "connected" and show the running timer.
        await(() -> "connected".equals(server.chats.get(chatId[0]).get("state").getAsString()) && timerStarted(incoming));
        incoming.findViewById(R.id.btn_hangup).performClick();
        // The first screen is hung up and taken through destroy before the second invite, so the
        // second screen starts with no earlier call screen alive.
        first.pause().stop().destroy();

        VideoChatMangoActivity second = openCallScreen(() -> chatId[0] = server.invite("20001", userId)).get();
        second.findViewById(R.id.btn_reject).performClick();
        // Rejecting must mark the chat "refused" and close the callee screen.
        await(() -> "refused".equals(server.chats.get(chatId[0]).get("state").getAsString()) && second.isFinishing());
    }
}
