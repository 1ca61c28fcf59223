/*
 * Exercises the Me tab of the main screen: the user header and its info dialog, the wallet entry,
 * profile editing, feedback, log-out and a permission guide. Pages opened from the tab are built
 * from the intent the tap recorded, because Robolectric records started activities instead of
 * launching them. Results are checked against the test server's accounts, stored objects and
 * feedback list, against the session and against the preferences.
 */
package com.calvidor.goe.ui.my;

import static com.calvidor.goe.TestMangoApp.await;
import static com.calvidor.goe.TestMangoApp.findText;
import static com.calvidor.goe.TestMangoApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvidor.goe.AppTestRunner;
import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.ui.MainMangoActivity;
import com.calvidor.goe.ui.guide.MEContainerMangoActivity;
import com.calvidor.goe.ui.login.LoginMangoActivity;
import com.calvidor.goe.ui.permission.EnableBgStartGuideMangoActivity;
import com.mangolive.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(AppTestRunner.class)
public class MyFragmentTest {

    /**
     * Waits for the user name view, because the Me page's views may not exist right after the tab
     * is tapped.
     */
    private static MainMangoActivity openMe() {
        MainMangoActivity main = TestMangoApp.launch();
        main.findViewById(R.id.tab_me).performClick();
        await(() -> main.findViewById(R.id.user_name) != null);
        return main;
    }

    /** Taps a view of the Me tab and returns the page it opens in MEContainerMangoActivity. */
    private static MEContainerMangoActivity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call must follow exactly
        // one tap that starts an activity.
        return Robolectric.buildActivity(MEContainerMangoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void meShowsTheUserAndItsInfoDialogCopiesTheId() {
        MainMangoActivity main = openMe();
        String userId = UserSession.getUserId();
        assertEquals(UserSession.getUserBean().getNickName(), ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("ID " + userId, ((TextView) main.findViewById(R.id.user_id)).getText().toString());

        main.findViewById(R.id.user_id).performClick();
        // The info dialog is tagged with the TDialog class name and is a DialogFragment, so its
        // view only exists once the fragment has been created.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(com.calvidor.goe.ui.dialog.TDialog.class.getName()) != null);
        androidx.fragment.app.DialogFragment info = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(com.calvidor.goe.ui.dialog.TDialog.class.getName());
        await(() -> info.getView() != null);
        assertEquals(userId, ((TextView) info.requireView().findViewById(R.id.user_id_value)).getText().toString());
        info.requireView().findViewById(R.id.user_id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the user id into the clipboard's first item; the await
        // after it shows the dialog also dismisses itself.
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        await(() -> !info.isAdded());
    }

    @Test
    public void theWalletEntryOfAUserWithoutVipOpensTheWallet() {
        MainMangoActivity main = openMe();
        assertNotNull(findText(main.findViewById(R.id.wallet_layout), "Wallet"));
        MEContainerMangoActivity page = open(main, R.id.wallet);
        assertTrue(page.getCurrentFragment() instanceof WalletFragment);
        // The wallet fragment receives "mg_userinfo" under "mg_k_from", which tells it the page
        // was opened from the user info screen.
        assertEquals("mg_userinfo", page.getCurrentFragment().getArguments().getString("mg_k_from"));
    }

    @Test
    public void aNewNicknameAndAvatarAreUploadedSavedAndShown() throws Exception {
        MainMangoActivity main = openMe();
        MEContainerMangoActivity page = open(main, R.id.user_name);
        EditText nickname = page.findViewById(R.id.et_nickname);
        // A nickname that is only a space must be refused: saving leaves the page open.
        nickname.setText(" ");
        page.findViewById(R.id.btn_save).performClick();
        assertFalse(page.isFinishing());

        // The tap starts a picker for a result; the test makes an 8x8 PNG, registers it at a
        // content URI with the shadow resolver and returns that URI as RESULT_OK.
        page.findViewById(R.id.profile_image).performClick();
        Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/picked/1");
        shadowOf(page.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        nickname.setText("Nova");
        page.findViewById(R.id.btn_save).performClick();
        // The page only finishes once the save completes, so waiting for that lets the server-side
        // checks below see the upload.
        await(page::isFinishing);

        String avatar = server.accounts.get(UserSession.getUserId()).get("avatar").getAsString();
        assertEquals("Nova", server.accounts.get(UserSession.getUserId()).get("nickName").getAsString());
        // The object key is the avatar URL minus the server URL without its last character, so the
        // key keeps that character; with a URL ending in a slash, the key starts with that slash.
        assertTrue(server.objects.containsKey(avatar.substring(server.url().length() - 1)));
        assertEquals(avatar, UserSession.getUserBean().getAvatar());
        // Switching to another tab and back makes the Me page bind the name again from the saved
        // user.
        main.findViewById(R.id.tab_baby).performClick();
        main.findViewById(R.id.tab_me).performClick();
        assertEquals("Nova", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void feedbackWithAnEmptyFieldSendsNothingAndAFullOneReachesTheServer() {
        MainMangoActivity main = openMe();
        MEContainerMangoActivity page = open(main, R.id.feedback);
        ((EditText) page.findViewById(R.id.et_email)).setText("me@example.org");
        // This first send has an email but no content and must send nothing; the count of exactly
        // one below proves it.
        page.findViewById(R.id.btn_send).performClick();
        ((EditText) page.findViewById(R.id.et_content)).setText("The call dropped.");
        page.findViewById(R.id.btn_send).performClick();
        await(page::isFinishing);
        // Exactly one feedback entry from this user shows that the empty attempt never reached the
        // server.
        assertEquals(1, server.feedback.stream().filter(f -> f.get("userId").getAsString().equals(UserSession.getUserId())).count());
        assertTrue(server.feedback.stream().anyMatch(f -> f.get("content").getAsString().equals("The call dropped.")));
    }

    @Test
    public void logOutReturnsToTheLauncherAndKeepsTheCredentials() {
        MainMangoActivity main = openMe();
        String userId = UserSession.getUserId();
        MEContainerMangoActivity settings = open(main, R.id.setting);
        settings.findViewById(R.id.log_out).performClick();
        assertEquals(LoginMangoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserSession.isLoggedIn());
        // After log-out the session is no longer logged in, but the preference still holds the
        // user id in Base64, and decoding it must give the same id.
        assertEquals(userId, new String(Base64.decode(Prefs.getString("mg_k_s_u_id", ""), Base64.DEFAULT)));
    }

    @Test
    public void theGuideShowsTheRomsHintAndClosesOnATouch() {
        // Sets the device brand so the guide picks the brand-specific hint string compared below.
        ShadowBuild.setBrand("Xiaomi");
        EnableBgStartGuideMangoActivity guide = Robolectric.buildActivity(EnableBgStartGuideMangoActivity.class).setup().get();
        assertEquals(guide.getString(R.string.fun_ad_scene_permission_guide_item_xiaomi),
                ((TextView) guide.findViewById(R.id.tv_pems_desc)).getText().toString());
        // An ACTION_DOWN at position (1, 1) with zero down and event times is enough to finish the
        // guide.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(guide.isFinishing());
    }
}
