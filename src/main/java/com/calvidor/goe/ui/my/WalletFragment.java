/*
 * Shows the user's coin balance and the coin products for sale in a two-column grid, and starts a
 * payment when a card is tapped. onCreateView adds the full-width balance header, then
 * loadProducts fetches the products. On success refreshItems rebuilds the rows as header, optional
 * one-free repurchase card and products, and owned in-app purchases are queried through
 * BillingManager; onPurchasesUpdated copies the reply onto the products. Balance changes arrive
 * through BalanceProvider's LiveData and redraw the list. Card taps give PaymentHelper a
 * PurchaseCallback or RepurchaseCallback, which reach back into this fragment's adapter, items,
 * context and buildParams.
 */
package com.calvidor.goe.ui.my;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calvidor.goe.analytics.PageTracker;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.BillingManager;
import com.calvidor.goe.network.model.Balance;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.promo.offer.PromoTracker;
import com.calvidor.goe.promo.offer.repurchase.OneFreeManager;
import com.calvidor.goe.ui.BalanceProvider;
import com.calvidor.goe.ui.BaseFragment;
import com.calvidor.goe.utils.DensityUtils;
import com.mangolive.video.R;

import e.e.a.c_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Package-visible because RepurchaseCallback notifies it after removing a row.
     */
    WalletAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    /**
     * The rows the adapter reads; refreshItems swaps in a new list instead of clearing this one.
     */
    List<WalletItem> items = new ArrayList<>();

    private ImageView backIcon;
    private String preFrom;
    private String babyId;
    private String vctType;
    private String fromPage;

    /**
     * The latest product list from the server, kept between refreshes; its entries are added to
     * items directly as rows.
     */
    private List<Currency> products = new ArrayList<>();
    /**
     * Ids sent to the billing query: every server product, plus the repurchase product's id when
     * that card is shown.
     */
    private List<String> productIds = new ArrayList<>();

    /**
     * Set only by refreshItems, and only when OneFreeManager says the one-free offer should show;
     * null otherwise.
     */
    private Currency repurchaseProduct = null;
    /**
     * Latest balance shown by BalanceViewHolder; the LiveData observer replaces it.
     */
    private Balance balance;
    private TextView emptyView;

    /**
     * Builds a new tracking map holding only the non-empty values. Example: fromPage "home",
     * vctType "" and productId "p1" give {mg_k_from=home, mg_prod_id=p1}; a null productId leaves
     * mg_prod_id out.
     */
    Map<String, String> buildParams(String productId) {
        Map<String, String> params = new HashMap<>();
        if (hasText(fromPage)) {
            params.put("mg_k_from", fromPage);
        }
        if (hasText(preFrom)) {
            params.put("mg_pre_from", preFrom);
        }
        if (hasText(babyId)) {
            params.put("mg_baby_id", babyId);
        }
        if (hasText(vctType)) {
            params.put("mg_k_vct_type", vctType);
        }
        if (hasText(productId)) {
            params.put("mg_prod_id", productId);
        }
        return params;
    }

    private boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    private void trackEvent(String productId) {
        PromoTracker.trackEvent("wallet", buildParams(productId));
    }

    /**
     * Rebuilds the rows in a fixed order: header (once addHeader has run), the repurchase card
     * when offered, then all products. With a header, a repurchase card and four products the list
     * holds six rows, the card at position 1. The capacity of 2 plus the product count covers the
     * two optional rows.
     */
    private void refreshItems() {
        this.items = new ArrayList<>(2 + products.size());
        // Cleared first so a repurchase card from an earlier load disappears once the offer no
        // longer applies.
        repurchaseProduct = null;
        if (OneFreeManager.shouldShowOneFree()) {
            repurchaseProduct = OneFreeManager.getInstance().getFirstProduct();
        }
        if (adapter.headerView != null) {
            items.add(new HeaderItem(adapter.headerView));
        }
        if (repurchaseProduct != null) {
            items.add(new ProductItem(repurchaseProduct));
        }
        items.addAll(products);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call also refreshes the balance, so a pull-to-refresh reloads both products and
     * balance; both callbacks end the refresh spinner.
     */
    private void loadProducts() {
        dismissLoading();
        request(ApiClient.create(UserApi.class).getCurrencyList("COIN", Prefs.getCountryCode()), new ApiCallback<List<Currency>>() {
            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                // Before the first successful load items is still empty, so a failure shows the
                // empty text; after one, the header row keeps the count above zero and the text
                // stays hidden.
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(List<Currency> products) {
                // A null body keeps the previous products, but the spinner, empty text and billing
                // query below still run.
                if (products != null) {
                    WalletFragment.this.products.clear();
                    WalletFragment.this.products.addAll(products);
                    productIds.clear();
                    for (Currency product : WalletFragment.this.products) {
                        productIds.add(product.productId);
                    }
                    // refreshItems is what decides repurchaseProduct, so its id can only be
                    // appended after this call.
                    refreshItems();
                    if (repurchaseProduct != null) {
                        productIds.add(repurchaseProduct.productId);
                    }
                }
                refreshLayout.setRefreshing(false);
                // The empty text depends only on the products and the repurchase card; the header
                // row does not count.
                emptyView.setVisibility(WalletFragment.this.products.isEmpty() && repurchaseProduct == null ? View.VISIBLE : View.GONE);
                // Asks for owned in-app purchases of the ids above; the reply arrives through
                // BillingListener.
                BillingManager.getInstance().queryPurchases("inapp", productIds, new BillingListener(WalletFragment.this));
            }
        });
    }

    /**
     * Only asks BalanceProvider to refresh the balance.
     */
    private void dismissLoading() {
        BalanceProvider.getInstance().refresh();
    }

    void setLoading(final boolean loading) {
    }

    /**
     * Holds the fragment weakly so a pending billing reply does not keep it alive; the reply is
     * applied only if the fragment still exists and is added.
     */
    private static class BillingListener implements PurchasesResponseListener {

        private WeakReference<WalletFragment> fragmentRef;

        public BillingListener(WalletFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, List<Purchase> purchases) {
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().onPurchasesUpdated(purchases);
            }
        }
    }

    /**
     * Copies purchase data onto matching products. A null or empty list changes nothing. For each
     * product only the first matching purchase is applied; the repurchase product takes its own.
     */
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return;
        }
        for (Currency product : products) {
            for (Purchase purchase : purchases) {
                // Reset for each purchase, so only a purchase whose SKU equals this product's id
                // counts as found.
                boolean productFound = false;
                if (TextUtils.equals(product.productId, purchase.getSku())) {
                    product.purchaseToken = purchase.getPurchaseToken();
                    product.orderId = purchase.getOrderId();
                    productFound = true;
                } else if (repurchaseProduct != null &&
                        TextUtils.equals(repurchaseProduct.productId, purchase.getSku())) {
                    // Reached only while iterating products, so when products is empty the
                    // repurchase product gets no purchase data.
                    repurchaseProduct.setPurchase(purchase.getPurchaseTime(), purchase.getOrderId());
                    repurchaseProduct.purchaseToken = purchase.getPurchaseToken();
                    repurchaseProduct.orderId = purchase.getOrderId();
                }
                if (productFound) {
                    product.purchaseTime = purchase.getPurchaseTime();
                    // Stops at the first matching purchase, so later purchases with the same SKU
                    // are not applied to this product.
                    break;
                }
            }
        }
        // Redraws every row, since any product may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void navigateBack() {
        super.navigateBack();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled here; card clicks use listeners set in the view holders.
        if (v == null) {
            return;
        }
        if (v == backIcon) {
            navigateBack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with disconnect in onDestroy.
        BillingManager.getInstance().connect();
        Bundle args = getArguments();
        if (args != null) {
            // The argument keys differ from the tracking keys: in buildParams "atch_byid" becomes
            // mg_baby_id, "p_f_p" becomes mg_pre_from and "c_t" becomes mg_k_vct_type.
            fromPage = args.getString("mg_k_from");
            babyId = args.getString("atch_byid");
            preFrom = args.getString("p_f_p");
            vctType = args.getString("c_t");
        }
        // Registers onEvent; unregistered in onDestroy.
        EventBusHelper.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null product id leaves mg_prod_id out of the page-show event.
        PageTracker.trackPageShowWithParams("wallet", buildParams(null));
        c_2.a(context, Color.LTGRAY);
        rootView = inflater.inflate(R.layout.meet_my_wallet_fragment, container, false);
        backIcon = rootView.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        emptyView = rootView.findViewById(R.id.tv_empty);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Two columns; setupSpanSize later makes the header span both.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Behind the full-width header at position 0, odd positions are the left column:
                // they get a 10dp right gap plus a 15dp bottom gap. The others get only the bottom gap.
                if (position % 2 == 1) {
                    outRect.set(0, 0, DensityUtils.dpToPx(context, 10.0F), DensityUtils.dpToPx(context, 15.0F));
                } else {
                    outRect.set(0, 0, 0, DensityUtils.dpToPx(context, 15.0F));
                }
            }
        });
        // Created before addHeader and loadProducts, which both use it.
        adapter = new WalletAdapter();
        recyclerView.setAdapter(adapter);

        View balanceView = LayoutInflater.from(context).inflate(R.layout.meet_wallet_top_view, null);
        // Must follow setLayoutManager because addHeader's span setup looks up the grid layout
        // manager; a second call on the same adapter throws IllegalStateException.
        adapter.addHeader(balanceView);
        refreshLayout.setOnRefreshListener(() -> loadProducts());
        // The spinner is shown by hand for the first load; both loadProducts callbacks turn it
        // off.
        refreshLayout.setRefreshing(true);
        loadProducts();
        // Takes the current value at once; the observer below replaces it on later changes while
        // the view lifecycle is active.
        balance = BalanceProvider.getInstance().getBalanceLiveData().getValue();
        BalanceProvider.getInstance().getBalanceLiveData().observe(getViewLifecycleOwner(), new Observer<Balance>() {
            @Override
            public void onChanged(Balance balance) {
                // Skips updates that arrive after the view is gone.
                if (isViewDestroyed()) {
                    return;
                }
                WalletFragment.this.balance = balance;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        BillingManager.getInstance().disconnect();
    }

    // Event code 4 refreshes the list.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer event) {
        // Other codes are ignored.
        if (event == 4) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Row holders receive only a position and look up the row in the fragment's items.
     */
    private abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    /**
     * Binds the single header view; keeps the previous text while balance is null.
     */
    public class BalanceViewHolder extends BaseViewHolder {
        TextView balanceText;

        BalanceViewHolder(View itemView) {
            super(itemView);
            balanceText = itemView.findViewById(R.id.money);
        }

        @Override
        public void bind(int position) {
            if (balanceText == null) {
                return;
            }
            if (balance != null) {
                balanceText.setText(String.valueOf(balance.getBalance()));
            }
        }
    }

    /**
     * Card for the one-free repurchase offer, created for PRODUCT_AGAIN rows.
     */
    public class RepurchaseViewHolder extends BaseViewHolder {
        // Outer fragment, used by the payment callback.
        final WalletFragment fragment = WalletFragment.this;
        private View.OnClickListener clickListener;
        TextView coinNumber;
        SimpleDraweeView icon;
        TextView sendButton;
        View cardLayout;
        TextView discountText;

        RepurchaseViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.card_ll);
            TextView moneyBox = itemView.findViewById(R.id.save_money);
            icon = itemView.findViewById(R.id.sdv_good_icon);
            coinNumber = itemView.findViewById(R.id.coin_number);
            sendButton = itemView.findViewById(R.id.send_pay);
            ImageView hotIcon = itemView.findViewById(R.id.hot_icon);
            discountText = itemView.findViewById(R.id.discount_tv);
        }

        @Override
        public void bind(final int position) {
            discountText.setText("GET 1\nFREE");
            final WalletItem item = items.get(position);
            int type = item.getViewType();
            if (type == ProductTypes.PRODUCT_AGAIN) {
                final Currency product = ((ProductItem) item).getProduct();
                // Shows half the product's coins followed by "x2".
                coinNumber.setText("" + (product.coins / 2) + " x2");
                sendButton.setText(product.getPriceText());
                icon.setImageURI(product.iconUrl);
                if (clickListener == null) {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder and position go to RepurchaseCallback so a successful
                            // payment can remove this row.
                            PaymentHelper.pay(context, product, null, null, new RepurchaseCallback(RepurchaseViewHolder.this, position));
                        }
                    };
                }
                sendButton.setOnClickListener(clickListener);
                cardLayout.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Marks the header slot in items; the header view itself is held by the adapter, not by this
     * item.
     */
    private static class HeaderItem implements WalletItem {

        public HeaderItem(View view) {

        }

        @Override
        public int getViewType() {
            return ProductTypes.HEADER;
        }
    }

    /**
     * Wraps the repurchase product so its row gets the PRODUCT_AGAIN view type instead of the
     * regular product card.
     */
    private static class ProductItem implements WalletItem {
        private Currency product;

        public ProductItem(Currency product) {
            this.product = product;
        }

        @Override
        public int getViewType() {
            return ProductTypes.PRODUCT_AGAIN;
        }

        public Currency getProduct() {
            return product;
        }
    }

    /**
     * A row in items; its view type picks which holder the adapter creates.
     */
    public interface WalletItem {
        int getViewType();
    }

    /**
     * Reads rows straight from the fragment's items and keeps the one header view.
     */
    class WalletAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private View headerView;

        private WalletAdapter() {
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            WalletItem item = items.get(position);
            return item.getViewType();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // HEADER reuses headerView, PRODUCT_AGAIN inflates the repurchase card, and every
            // other type gets the regular product card.
            if (viewType == ProductTypes.HEADER) {
                // Every header holder wraps the same view, so the list supports a single header
                // row.
                return new BalanceViewHolder(headerView);
            } else if (viewType == ProductTypes.PRODUCT_AGAIN) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meet_wallet_repurchase_card_view, parent, false);
                return new RepurchaseViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meet_wallet_card_view, parent, false);
            return new ProductViewHolder(view);
        }

        private boolean isHeader(int position) {
            WalletItem item = items.get(position);
            return item.getViewType() == ProductTypes.HEADER;
        }

        private boolean hasHeader() {
            return headerView != null;
        }

        /**
         * Makes header rows span the full width while other rows take one span; with two spans the
         * header is 2 wide and each product 1, so products sit in pairs below it.
         */
        private void setupSpanSize() {
            // Does nothing without a RecyclerView, leaving every row one span wide.
            if (recyclerView == null) {
                return;
            }
            final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                ((GridLayoutManager) lm).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        if (isHeader(position)) {
                            return ((GridLayoutManager) lm).getSpanCount();
                        }
                        return 1;
                    }
                });
            }
        }

        /**
         * Accepts a header once, sizing it to full width and wrap-content height before storing
         * it.
         */
        public void addHeader(View headerView) {
            if (hasHeader()) {
                throw new IllegalStateException("hearview has already exists!");
            }
            headerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            this.headerView = headerView;
            setupSpanSize();
            notifyItemInserted(0);
        }
    }

    /**
     * Card for regular products; bind acts only on rows of type PRODUCT.
     */
    public class ProductViewHolder extends BaseViewHolder implements View.OnClickListener {
        // Outer fragment, used by the payment callback.
        final WalletFragment fragment = WalletFragment.this;
        View cardLayout;
        SimpleDraweeView icon;
        TextView coinNumber;
        TextView sendButton;
        ImageView hotIcon;
        TextView discountText;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.card_ll);
            icon = itemView.findViewById(R.id.sdv_good_icon);
            coinNumber = itemView.findViewById(R.id.coin_number);
            sendButton = itemView.findViewById(R.id.send_pay);
            hotIcon = itemView.findViewById(R.id.hot_icon);
            discountText = itemView.findViewById(R.id.discount_tv);
            // bind replaces this listener on product rows with one that starts a payment.
            sendButton.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            WalletItem item = items.get(position);
            if (item == null) {
                return;
            }
            int type = item.getViewType();
            if (type == ProductTypes.PRODUCT) {
                // Product rows are the Currency objects themselves, added to items by
                // refreshItems.
                final Currency product = (Currency) item;
                icon.setImageURI(product.iconUrl);
                coinNumber.setText("" + product.coins);
                // Badge choice: a discount wins, e.g. 20 shows "20%\noff"; otherwise a product
                // marked new gets the new badge only when no repurchase card is shown; else both
                // badges are hidden.
                if (product.discount > 0) {
                    hotIcon.setVisibility(View.VISIBLE);
                    discountText.setVisibility(View.VISIBLE);
                    discountText.setText(product.discount + "%\noff");
                    hotIcon.setImageResource(R.drawable.meet_vip_discount_icon);
                } else if (product.isNew == 1 && repurchaseProduct == null) {
                    discountText.setVisibility(View.GONE);
                    hotIcon.setVisibility(View.VISIBLE);
                    hotIcon.setImageResource(R.drawable.meet_vip_new_best_icon);
                } else {
                    discountText.setVisibility(View.GONE);
                    hotIcon.setVisibility(View.GONE);
                }
                sendButton.setText(product.getPriceText());
                // A new listener on each bind, so a reused holder always pays for the product it
                // now shows.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is tracked before the payment starts.
                        trackEvent(product.productId);
                        PaymentHelper.pay(context, product, null, null, new PurchaseCallback(ProductViewHolder.this, product));
                    }
                };
                sendButton.setOnClickListener(listener);
                cardLayout.setOnClickListener(listener);
            }
        }

        @Override
        public void onClick(View v) {
        }
    }
}
