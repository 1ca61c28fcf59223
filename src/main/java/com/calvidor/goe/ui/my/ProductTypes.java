/*
 * Integer view-type codes for wallet list rows; productType returns PRODUCT for every item it is
 * given.
 */
package com.calvidor.goe.ui.my;

public final class ProductTypes {

    public static final int HEADER = 1000;
    public static final int PRODUCT = 1001;
    public static final int PRODUCT_AGAIN = 1002;

    public static int productType(WalletFragment.WalletItem item) {
        return PRODUCT;
    }
}
