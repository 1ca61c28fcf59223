package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the RongCloud IM client. It talks to the IM part of the stand-in server
 * (stubs/stubserver), found through the system property stubs.im.url: connect with the token,
 * send, conversations, history, and a polling thread that receives what other users send.
 * Results come back on the main thread; received messages on the polling thread, as the real
 * client does.
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    private static OnReceiveMessageListener receiveListener;
    private volatile String token;
    private volatile String userId;

    static {
        registerMessageType(TextMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void connect(String token, ConnectCallback callback) {
        // Any failure, a network one too, is reported as RC_CONN_TOKEN_INCORRECT, and polling
        // starts before onSuccess is posted.
        new Thread(() -> {
            try {
                JsonObject answer = call("im/connect", "token=" + enc(token), token).getAsJsonObject();
                INSTANCE.userId = answer.get("userId").getAsString();
                INSTANCE.token = token;
                INSTANCE.poll(token);
                MAIN.post(() -> callback.onSuccess(INSTANCE.userId));
            } catch (Exception e) {
                MAIN.post(() -> callback.onError(ErrorCode.RC_CONN_TOKEN_INCORRECT));
            }
        }).start();
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        request(callback, () -> {
            JsonElement c = call("im/conversation?targetId=" + enc(targetId), null, token);
            return c.isJsonNull() ? null : conversation(c.getAsJsonObject());
        });
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        request(callback, () -> {
            List<Conversation> list = new ArrayList<>();
            for (JsonElement c : call("im/conversations", null, token).getAsJsonArray()) list.add(conversation(c.getAsJsonObject()));
            return list;
        });
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        // The type and oldestMessageId are ignored, so each call returns the newest count messages
        // and cannot page back to older ones as the real client does.
        request(callback, () -> messages(call("im/history?targetId=" + enc(targetId) + "&count=" + count, null, token).getAsJsonArray()));
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored, onAttached runs at once on the caller's thread,
        // and any failure is reported as RC_NET_UNAVAILABLE.
        message.setSenderUserId(userId);
        if (callback != null) callback.onAttached(message);
        new Thread(() -> {
            try {
                String tag = message.getContent().getClass().getAnnotation(MessageTag.class).value();
                JsonObject sent = call("im/send", "targetId=" + enc(message.getTargetId()) + "&objectName=" + enc(tag)
                        + "&content=" + enc(new String(message.getContent().encode(), StandardCharsets.UTF_8)), token).getAsJsonObject();
                message.setSentTime(sent.get("sentTime").getAsLong());
                if (callback != null) MAIN.post(() -> callback.onSuccess(message));
            } catch (Exception e) {
                if (callback != null) MAIN.post(() -> callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE));
            }
        }).start();
    }

    public void disconnect() {
        token = null;
    }

    public void logout() {
        token = null;
        userId = null;
    }

    private void poll(String connected) {
        Thread poller = new Thread(() -> {
            // Polling stops when disconnect or logout clears the token, or on the first failed
            // call. Each batch's left count runs down to 0 (2, 1, 0 for three messages), and
            // onReceived's answer is ignored.
            while (connected.equals(token)) {
                try {
                    List<Message> received = messages(call("im/receive", null, connected).getAsJsonArray());
                    for (int i = 0; i < received.size(); i++) {
                        if (receiveListener != null) receiveListener.onReceived(received.get(i), received.size() - 1 - i);
                    }
                    Thread.sleep(200);
                } catch (Exception e) {
                    return;
                }
            }
        });
        poller.setDaemon(true);
        poller.start();
    }

    private static <T> void request(ResultCallback<T> callback, Answer<T> answer) {
        new Thread(() -> {
            try {
                T result = answer.get();
                MAIN.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                MAIN.post(() -> callback.onError(ErrorCode.RC_NET_UNAVAILABLE));
            }
        }).start();
    }

    private static Conversation conversation(JsonObject c) throws Exception {
        Conversation conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, c.get("targetId").getAsString(), null);
        if (c.has("latest")) conversation.setLatestMessage(message(c.getAsJsonObject("latest")).getContent());
        conversation.setSentTime(c.get("sentTime").getAsLong());
        return conversation;
    }

    private static List<Message> messages(JsonArray array) throws Exception {
        List<Message> list = new ArrayList<>();
        for (JsonElement m : array) list.add(message(m.getAsJsonObject()));
        return list;
    }

    private static Message message(JsonObject m) throws Exception {
        MessageContent content = TYPES.get(m.get("objectName").getAsString()).getConstructor(byte[].class)
                .newInstance((Object) m.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
        Message message = Message.obtain(m.get("targetId").getAsString(), Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(m.get("senderUserId").getAsString());
        message.setSentTime(m.get("sentTime").getAsLong());
        return message;
    }

    private static JsonElement call(String path, String form, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("stubs.im.url") + path).openConnection();
        if (token != null) http.setRequestProperty("imToken", token);
        if (form != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (http.getResponseCode() != 200) throw new IllegalStateException("IM answer " + http.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, JsonElement.class);
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private interface Answer<T> {
        T get() throws Exception;
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public enum ErrorCode {
        RC_NET_UNAVAILABLE, RC_CONN_TOKEN_INCORRECT
    }
}
