/*
 * Tests the wallet page: the product list under the balance header, the extra repurchase card when
 * the one-free offer applies, a cancelled payment and a delivered purchase. openWallet starts the
 * page through the launcher and builds it from the recorded intent. It then waits until the list
 * has its rows bound. Payments go through PaymentHelper and are checked against the test server's
 * coin balances and the chat manager's billing status.
 */
package com.calvidor.goe.ui.my;

import static com.calvidor.goe.TestMangoApp.await;
import static com.calvidor.goe.TestMangoApp.findText;
import static com.calvidor.goe.TestMangoApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.calvidor.goe.AppTestRunner;
import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.core.manager.ChatManager;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.network.api.PayApi;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.promo.offer.repurchase.OneFreeManager;
import com.calvidor.goe.promo.offer.repurchase.PromoRepository;
import com.calvidor.goe.ui.MainMangoActivity;
import com.calvidor.goe.ui.WalletPageLauncher;
import com.calvidor.goe.ui.guide.MEContainerMangoActivity;
import com.google.gson.JsonObject;
import com.mangolive.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class WalletFragmentTest {

    /**
     * Passes null and 1 to the launcher as they stand; the page is then built from the intent the
     * launch recorded on the main activity.
     */
    private static MEContainerMangoActivity openWallet(MainMangoActivity main) {
        WalletPageLauncher.launch(main, null, 1);
        MEContainerMangoActivity page = Robolectric.buildActivity(MEContainerMangoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Ready means at least three rows are bound and some view shows "USD 3.99", so the product
        // data has arrived and not only the header.
        await(() -> list.getChildCount() >= 3 && findText(page.getWindow().getDecorView(), "USD 3.99") != null);
        return page;
    }

    @Test
    public void walletListsTheProductsUnderTheBalanceWithTheRepurchaseCardWhenTheOfferApplies() {
        MainMangoActivity main = TestMangoApp.launch();
        MEContainerMangoActivity page = openWallet(main);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter();
        // Three items: the balance header at 0 and product rows after it; the "20%\noff" text is a
        // discount label on a product row.
        assertEquals(3, adapter.getItemCount());
        assertEquals(ProductTypes.HEADER, adapter.getItemViewType(0));
        assertEquals(ProductTypes.PRODUCT, adapter.getItemViewType(1));
        assertNotNull(findText(page.getWindow().getDecorView(), "20%\noff"));

        // The one-free offer was shown before and not redeemed, and its product is loaded.
        PromoRepository.markAsShown();
        // Keeps an observer on the one-free products LiveData for the rest of the test, then waits
        // until a first product is available.
        OneFreeManager.getInstance().getProductsLiveData().observeForever(resource -> { });
        await(() -> OneFreeManager.getInstance().getFirstProduct() != null);
        // Reopens the page so a new adapter is built with the offer state set just above.
        page = openWallet(main);
        adapter = ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(4, adapter.getItemCount());
        // The repurchase card takes position 1, right after the header, which pushes the count
        // from 3 to 4.
        assertEquals(ProductTypes.PRODUCT_AGAIN, adapter.getItemViewType(1));
        assertNotNull(findText(page.getWindow().getDecorView(), "100 x2"));
    }

    @Test
    public void payingWithoutAPurchaseIsCancelledByTheStoreAndChangesNothing() {
        MEContainerMangoActivity page = openWallet(TestMangoApp.launch());
        List<String> events = new ArrayList<>();
        Currency product = new Currency();
        product.productId = "coin_100";
        // Both nulls are passed through as they stand; the callback logs every step so the order
        // of events can be compared.
        PaymentHelper.pay(page, product, null, null, new PaymentHelper.PayCallback() {
            @Override
            public void onPayStarted() {
                events.add("started");
            }

            @Override
            public void onPayCanceled() {
                events.add("cancelled");
            }

            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailed(int code) {
                events.add("failed " + code);
            }

            @Override
            public void onPayFinished() {
                events.add("finished");
            }
        });
        // "finished" is the last event, so waiting for it means the whole sequence has been
        // recorded.
        await(() -> events.contains("finished"));
        // A store cancellation must report started, then cancelled, then failure code 1, then
        // finished, in this order and with no success.
        assertEquals(Arrays.asList("started", "cancelled", "failed 1", "finished"), events);
        assertFalse(server.coins.containsKey(UserSession.getUserId()));
        assertFalse(ChatManager.getInstance().getBillingStatus().paid);
    }

    @Test
    public void aPurchaseTheStoreDeliveredIsCreditedOnceAndTheBalanceShownRises() throws Exception {
        MEContainerMangoActivity page = openWallet(TestMangoApp.launch());
        String userId = UserSession.getUserId();
        // Seeds the store with a purchase of coin_100; the returned object keeps its signature and
        // original JSON for the replay below.
        JsonObject purchase = server.addPurchase("coin_100");
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Row 0 is the balance header, so child 1 is the first product row and its pay button.
        list.getChildAt(1).findViewById(R.id.send_pay).performClick();
        // The credited 100 must show in the page and also in the header row at position 0.
        await(() -> findText(page.getWindow().getDecorView(), "100") != null
                && findText(list.getChildAt(0), "100") != null);
        assertEquals(100L, (long) server.coins.get(userId));

        // The same purchase again is refused, and nothing more is credited.
        assertFalse(ApiClient.create(PayApi.class).verifyGooglePurchase(purchase.get("signature").getAsString(),
                purchase.get("originalJson").getAsString(), "", "").execute().body().isSuccess());
        // The balance stays at 100 after the refused replay, so the purchase was credited exactly
        // once.
        assertEquals(100L, (long) server.coins.get(userId));
    }
}
