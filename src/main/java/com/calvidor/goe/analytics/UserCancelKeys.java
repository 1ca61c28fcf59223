/*
 * Holds one constant key string, typed as Object rather than String.
 */
package com.calvidor.goe.analytics;

public class UserCancelKeys {
    public static final Object USER_CANCEL_KEY = "mg_user_cancel";
}
