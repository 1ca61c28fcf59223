package io.rong.imlib;

/**
 * Stand-in for the RongCloud IM client. So far only the calls that sign-out makes; the client holds
 * no connection until connect comes with the IM layer, so there is nothing for them to end yet.
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public void disconnect() {
    }

    public void logout() {
    }
}
