/*
 * Drives the promotional dialogs of the main screen against the in-process test server: the
 * new-user recommend dialog, the benefit dialog, the repurchase offer and the recharge dialog.
 * Each test sets up session and preference state first, then builds the main activity. It then
 * polls with await until the dialog appears, finding it by tag or by type. Results are read back
 * from the server's recorded messages, from seeded product data, from toasts and from the views'
 * texts. The server, the session and the preferences are shared by all tests, so a test that
 * changes seed data restores it.
 */
package com.calvidor.goe.ui.benefit;

import static com.calvidor.goe.TestMangoApp.await;
import static com.calvidor.goe.TestMangoApp.findText;
import static com.calvidor.goe.TestMangoApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvidor.goe.AppTestRunner;
import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.network.user.UserSessionTest;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.promo.offer.repurchase.PromoRepository;
import com.calvidor.goe.promo.offer.repurchase.RepurchaseDialog;
import com.calvidor.goe.ui.MainMangoActivity;
import com.calvidor.goe.ui.my.PaymentHelper;
import com.calvidor.goe.ui.videochat.RechargeDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mangolive.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class OffersTest {

    /**
     * True when any message recorded by the server went from this user to this recipient; both
     * fields are compared as strings.
     */
    private static boolean sentTo(String userId, String to) {
        return server.messages.stream().anyMatch(m -> m.get("from").getAsString().equals(userId) && m.get("to").getAsString().equals(to));
    }

    @Test
    public void aFirstRunOffersTheRecommendDialogWhichGreetsEachUserThenTheBenefitDialog() {
        MainMangoActivity main = TestMangoApp.launch();
        FragmentManager fm = main.getSupportFragmentManager();
        String userId = UserSession.getUserId();
        // The recommend dialog is found by its type, because the test only looks up the benefit
        // dialog by its "benefit" tag.
        await(() -> fm.getFragments().stream().anyMatch(f -> f instanceof NewUserRecommendDialog));
        NewUserRecommendDialog recommend = (NewUserRecommendDialog) fm.getFragments().stream()
                .filter(f -> f instanceof NewUserRecommendDialog).findFirst().get();
        await(() -> findText(recommend.requireView(), "Sara") != null);
        // While the recommend dialog is up, the benefit dialog must not have been added yet; it
        // only follows after the greeting.
        assertEquals(null, fm.findFragmentByTag("benefit"));

        // One tap on the wrapper must send a message to each of the three ids awaited below, not
        // only to the first baby.
        recommend.requireView().findViewById(R.id.btn_wrapper).performClick();
        await(() -> sentTo(userId, "20001") && sentTo(userId, "20002") && sentTo(userId, "20003"));
        // Both conditions are awaited together: the recommend dialog leaves and the benefit dialog
        // takes its place.
        await(() -> !recommend.isAdded() && fm.findFragmentByTag("benefit") != null);
    }

    @Test
    public void theBenefitDialogShowsItsProductAndClosesWhenTheCountdownEnds() throws Exception {
        UserSessionTest.signIn("", "");
        UserSession.isFirstRun();
        // Stores, under a key built from the user id, a time 1500 ms ahead of now; the awaits
        // below rely on that time passing while the dialog is open.
        Prefs.putLong("mg_knubd_" + UserSession.getUserId(), System.currentTimeMillis() + 1500);
        MainMangoActivity main = Robolectric.buildActivity(MainMangoActivity.class).setup().get();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("benefit") != null);
        DialogFragment benefit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("benefit");
        await(() -> benefit.getView() != null && findText(benefit.requireView(), "USD 0.99") != null);
        // The pay button must already be enabled once the product price is shown.
        assertTrue(benefit.requireView().findViewById(R.id.pay).isEnabled());

        // The close comes from the stored time running out, not from any tap; after it the manager
        // reports the benefit as off.
        await(() -> !benefit.isAdded());
        assertFalse(BenefitManager.isBenefitEnabled());
    }

    @Test
    public void onceTheBenefitEndsTheMainScreenOffersOneFreeWhichRetriesAfterAnErrorThenShowsItsPrice() throws Exception {
        UserSession.isFirstRun();
        BenefitManager.resetBenefitState();
        await(PromoRepository::isSwitchEnabled); // the data pipe of the app's start
        MainMangoActivity main = Robolectric.buildActivity(MainMangoActivity.class).setup().get();
        // The repurchase dialog is tagged with its class name.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(RepurchaseDialog.class.getName()) != null);
        RepurchaseDialog dialog = (RepurchaseDialog) main.getSupportFragmentManager().findFragmentByTag(RepurchaseDialog.class.getName());
        // Signed out, the server refuses the products.
        await(() -> dialog.getView() != null && findText(dialog.requireView(), "Retry") != null);

        // Signed in, with no product in the offer's scene, it offers Retry again; then it fetches anew.
        UserSessionTest.signIn("", "");
        // Takes the product at index 2 of the seeded products array and swaps its scenes for an
        // empty array, so the offer finds no product for its scene.
        JsonObject oneFree = server.seed.getAsJsonArray("products").get(2).getAsJsonObject();
        JsonElement scenes = oneFree.remove("scenes");
        oneFree.add("scenes", new JsonArray());
        // Records the toast count first, so the await below detects a new toast and not one shown
        // earlier.
        int toasts = ShadowToast.shownToastCount();
        try {
            dialog.requireView().findViewById(R.id.pay).performClick();
            await(() -> ShadowToast.shownToastCount() > toasts);
        } finally {
            // Putting the scenes back in finally keeps the shared seed intact for the next click
            // and for later tests, even if the await fails.
            oneFree.add("scenes", scenes);
        }
        // With the scenes restored, this click fetches the products again, and the dialog must now
        // show the product's price and the "100 x2" line.
        dialog.requireView().findViewById(R.id.pay).performClick();
        await(() -> findText(dialog.requireView(), "Get one free") != null);
        assertEquals("USD 0.99", ((TextView) dialog.requireView().findViewById(R.id.new_price)).getText().toString());
        assertEquals("100 x2", ((TextView) dialog.requireView().findViewById(R.id.discount)).getText().toString());
    }

    @Test
    public void theRechargeDialogShowsTheFirstProductAndClosesWhenProductsCannotBeHad() throws Exception {
        UserSessionTest.signIn("", "");
        MainMangoActivity main = Robolectric.buildActivity(MainMangoActivity.class).setup().get();
        List<Integer> failures = new ArrayList<>();
        // Only failures are recorded; onSuccess is left empty because the test never expects a
        // purchase to complete.
        PaymentHelper.PayCallback callback = new PaymentHelper.PayCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int code) {
                failures.add(code);
            }
        };
        RechargeDialog recharge = new RechargeDialog(main, callback, "test", null);
        recharge.show();
        // Waits until the first coin row carries the product's price, which means the products
        // have loaded.
        await(() -> "USD 0.99".equals(((TextView) recharge.findViewById(R.id.coin1_price)).getText().toString()));
        assertEquals("100", ((TextView) recharge.findViewById(R.id.coin1_coin_number)).getText().toString());

        // Without a purchase the store cancels: the caller hears of it and the dialog closes.
        recharge.findViewById(R.id.coin1).performClick();
        await(() -> !recharge.isShowing());
        // The store's cancellation reaches the caller as a single failure with code 1.
        assertEquals(List.of(1), failures);

        // Clears the saved user, so this second dialog cannot get its products and must close
        // itself without any tap.
        UserSession.saveUser(null, true);
        RechargeDialog signedOut = new RechargeDialog(main, callback, "test", null);
        signedOut.show();
        await(() -> !signedOut.isShowing());
    }
}
