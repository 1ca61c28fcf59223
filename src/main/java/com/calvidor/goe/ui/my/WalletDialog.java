/*
 * Shows a two-column grid of coin products inside a DialogFragment. The grid starts empty and is
 * filled once getCurrencyList returns the COIN products for the stored country code. A tap passes
 * the product, the from values and the caller's callback to PaymentHelper.pay. The dialog neither
 * closes itself nor reacts to the payment; only the callback does.
 */
package com.calvidor.goe.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.ui.RequestHelper;
import com.calvidor.goe.ui.adapter.BaseRecyclerAdapter;
import com.calvidor.goe.ui.adapter.BaseViewHolder;
import com.mangolive.video.R;

import java.util.List;

/**
 * The wallet's coin products in a dialog; a tap pays for one through PaymentHelper, reporting to
 * the caller's callback.
 */
public class WalletDialog extends DialogFragment {
    /**
     * from, preFrom and callback live only in fields set by newInstance, not in fragment
     * arguments. A WalletDialog recreated through its no-argument constructor has them null, and
     * the tap handler then skips the payment.
     */
    private String from;
    private String preFrom;
    private PaymentHelper.PayCallback callback;

    public static WalletDialog newInstance(String from, String preFrom, PaymentHelper.PayCallback callback) {
        WalletDialog dialog = new WalletDialog();
        dialog.from = from;
        dialog.preFrom = preFrom;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, which is why the inflated view is cast
        // directly.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.meet_dialog_wallet, container, false);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        BaseRecyclerAdapter<Currency> adapter = new BaseRecyclerAdapter<Currency>() {
            @Override
            public void bindViewHolder(@NonNull BaseViewHolder holder, int position, int viewType, @NonNull Currency item) {
                ((TextView) holder.findViewById(R.id.coin_number)).setText(String.valueOf(item.coins));
                ((TextView) holder.findViewById(R.id.send_pay)).setText(item.getPriceText());
            }
        };
        adapter.setItemLayout(R.layout.meet_wallet_card_view);
        // getItem may return null, which is checked before paying.
        adapter.setOnItemClickListener((view, position, viewType) -> {
            Currency product = adapter.getItem(position);
            if (product != null && callback != null) PaymentHelper.pay(requireActivity(), product, from, preFrom, callback);
        });
        list.setAdapter(adapter);
        // Started from onCreateView, so every new view loads the list again. A failed load leaves
        // the grid empty with no message.
        RequestHelper.request(ApiClient.create(UserApi.class).getCurrencyList("COIN", Prefs.getCountryCode()), new ApiCallback<List<Currency>>() {
            @Override
            public void onSuccess(List<Currency> products) {
                // A null list is ignored rather than clearing the adapter.
                if (products != null) adapter.setItems(products);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        return list;
    }
}
