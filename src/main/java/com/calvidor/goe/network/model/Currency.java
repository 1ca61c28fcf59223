/*
 * Shown as a WalletFragment item whose view type ProductTypes picks. Gson skips transient fields
 * by default, so only the server's fields are read from or written to JSON. setPricing fills the
 * store's currency and micros, setPurchase the time and order id, while skuPrice and purchaseToken
 * have no setter here.
 */
package com.calvidor.goe.network.model;

import android.text.TextUtils;

import com.calvidor.goe.ui.my.ProductTypes;
import com.calvidor.goe.ui.my.WalletFragment;

import java.util.Locale;

/**
 * A coin product: the server's fields, the store's price (sku*) once Google Play has answered, and
 * the purchase fields once it is bought.
 */
public class Currency implements WalletFragment.WalletItem {
    public String productId;
    public int coins;
    public int bonusCoins;
    /** Percent off, 0 for none. */
    public int discount;
    public int isNew;
    public int bestTag;
    public String iconUrl;
    /** The server's price text, shown until the store's price is known. */
    public String price;

    public transient String skuPrice;
    public transient long skuPriceMicros;
    public transient String skuCurrencyCode;

    public transient String purchaseToken;
    public transient String orderId;
    public transient long purchaseTime;

    public String getPriceText() {
        // An empty or null skuPrice falls back to the server's price text.
        return TextUtils.isEmpty(skuPrice) ? price : skuPrice;
    }

    public String getNewPriceText() {
        return getPriceText();
    }

    /** The price before the discount, from the store's price. */
    public String getOriginalPriceText() {
        // Without a store price, or with a discount outside 1 to 99, the current price is
        // returned; the upper bound keeps 100 - discount from reaching zero.
        if (skuPriceMicros <= 0 || discount <= 0 || discount >= 100) return getPriceText();
        // Example: 4,990,000 micros at 50 percent off gives 4.99 * 100 / 50 = 9.98, shown as "USD
        // 9.98"; Locale.US keeps the dot as the decimal mark.
        return String.format(Locale.US, "%s %.2f", skuCurrencyCode, skuPriceMicros / 1e6 * 100 / (100 - discount));
    }

    public void setPricing(String currencyCode, long priceMicros) {
        skuCurrencyCode = currencyCode;
        skuPriceMicros = priceMicros;
    }

    @Override
    public int getViewType() {
        return ProductTypes.productType(this);
    }

    public void setPurchase(long time, String orderId) {
        purchaseTime = time;
        this.orderId = orderId;
    }
}
