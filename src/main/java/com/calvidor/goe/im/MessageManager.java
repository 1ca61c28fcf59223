/*
 * Acts as the IM client's receive listener, and routes each incoming message two ways. A
 * BaseCustomMessage goes to the listeners registered for its sender name, such as
 * CallStateHelper's VIDEO_CHAT listener, on the IM client's thread. Every message, custom or not,
 * is then posted on the event bus for screens such as the chat list and the conversation.
 */
package com.calvidor.goe.im;

import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.im.message.BaseCustomMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives what the IM client delivers. A custom message goes to the listeners of its sender
 * name, on the IM client's thread; every message is also posted on the event bus.
 */
public class MessageManager implements RongIMClient.OnReceiveMessageListener {
    private static final MessageManager instance = new MessageManager();
    /**
     * Copy-on-write lists let listeners be added or removed while onReceived is iterating over
     * them on the IM thread.
     */
    private final Map<String, List<MessageListener>> listeners = new ConcurrentHashMap<>();

    public interface MessageListener {
        void onMessage(String sender, BaseCustomMessage message);
    }

    public static MessageManager getInstance() {
        return instance;
    }

    public void addListener(String sender, MessageListener listener) {
        // The same listener added twice is called twice per message.
        listeners.computeIfAbsent(sender, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeListener(String sender, MessageListener listener) {
        List<MessageListener> list = listeners.get(sender);
        // An emptied list stays in the map; unregistered names are ignored.
        if (list != null) list.remove(listener);
    }

    @Override
    public boolean onReceived(Message message, int left) {
        if (message.getContent() instanceof BaseCustomMessage) {
            BaseCustomMessage custom = (BaseCustomMessage) message.getContent();
            List<MessageListener> list = listeners.get(custom.mSenderName);
            if (list != null) {
                for (MessageListener listener : list) listener.onMessage(custom.mSenderName, custom);
            }
        }
        // Posted on the thread onReceived runs on, which is why subscribers request
        // ThreadMode.MAIN.
        EventBusHelper.post(message);
        return true;
    }
}
