package io.rong.imlib;

/**
 * Stand-in for the RongCloud IM client. So far only the calls that sign-out makes: it keeps the
 * connection state that they end.
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();

    private String token;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return token != null;
    }

    public void disconnect() {
        token = null;
    }

    public void logout() {
        token = null;
    }
}
