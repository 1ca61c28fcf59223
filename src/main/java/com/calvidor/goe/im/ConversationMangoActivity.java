/*
 * Shows the text conversation with one user, whose id arrives in the starting intent. The title
 * starts as the passed title and is replaced by the UserCache name when it loads. At most 50 past
 * messages are loaded from the IM client, and new ones arrive through the event bus. send() posts
 * the text either through the IM client or into the local store, depending on whether an IM token
 * exists, and adds its own copy to the list in both cases. add() is the only way messages enter
 * the list, and it admits only text messages.
 */
package com.calvidor.goe.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvidor.goe.greendao.RongUserBean;
import com.calvidor.goe.greendao.UserCache;
import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.im.model.ImListItem;
import com.calvidor.goe.im.model.MessageType;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.ui.RequestHelper;
import com.calvidor.goe.ui.adapter.BaseRecyclerAdapter;
import com.calvidor.goe.ui.adapter.BaseViewHolder;
import com.mangolive.video.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The text messages with one user (named through UserCache), newest last, and a field to send more. The other user's
 * messages sit on the left, the user's own on the right.
 */
public class ConversationMangoActivity extends RequestHelper {
    private String targetId;
    private RecyclerView messageList;
    /**
     * The cast to TextMessage holds because add() never lets another content type into the list.
     */
    private final BaseRecyclerAdapter<Message> adapter = new BaseRecyclerAdapter<Message>() {
        @Override
        public void bindViewHolder(@NonNull BaseViewHolder holder, int position, int viewType, @NonNull Message item) {
            TextView text = (TextView) holder.findViewById(R.id.tv_text);
            text.setText(((TextMessage) item.getContent()).getContent());
            // Messages whose sender is the conversation partner go to START (left); anything else,
            // including the local copy from send() carrying the user's own id, goes to END.
            text.setGravity(targetId.equals(item.getSenderUserId()) ? Gravity.START : Gravity.END);
        }
    };

    /**
     * The target id and title come from the list item; the title is shown until UserCache answers.
     */
    public static void start(Activity activity, ImListItem item, String from) {
        activity.startActivity(new Intent(activity, ConversationMangoActivity.class)
                .putExtra("targetId", item.getTargetId()).putExtra("title", item.getTitle()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        targetId = getIntent().getStringExtra("targetId");
        TextView title = findViewById(R.id.tv_name);
        // If the UserCache lookup fails, this passed title simply stays.
        title.setText(getIntent().getStringExtra("title"));
        UserCache.fetchRongUser(targetId, true, new UserCache.Callback() {
            @Override
            public void onLoaded(RongUserBean bean) {
                title.setText(bean.getUserName());
            }

            @Override
            public void onError() {
            }
        });
        // The list and adapter are set up before the history request and the bus registration,
        // because add() from either path scrolls messageList.
        messageList = findViewById(R.id.message_list);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        adapter.setItemLayout(R.layout.item_conversation);
        messageList.setAdapter(adapter);
        findViewById(R.id.btn_send).setOnClickListener(v -> send());
        EventBusHelper.register(this);
        // At most 50 past messages are requested; each one passes through add(), so non-text ones
        // are skipped.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 50,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        for (Message message : messages) add(message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus drops the destroyed activity.
        EventBusHelper.unregister(this);
    }

    /** An empty field sends nothing. Without an IM token the message is kept locally. */
    private void send() {
        EditText input = findViewById(R.id.et_message);
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        input.setText("");
        TextMessage content = TextMessage.obtain(text);
        // With a token, the message goes through the IM client with notifyChange so the chat list
        // reloads on success; otherwise it is written as a sent TEXT row.
        if (UserSession.hasRongCloudToken()) {
            ImMessenger.send(targetId, content, true);
        } else {
            ImMessages.sendMessage(MessageType.TEXT, true, targetId, text);
        }
        // The displayed copy is built here, not taken from the send result, so it appears at once
        // whether or not the send later succeeds.
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(UserSession.getUserId());
        add(message);
    }

    /**
     * MessageManager posts every received message on the IM client's thread; MAIN moves delivery
     * to the UI thread, and messages for other users are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message message) {
        if (targetId.equals(message.getTargetId())) add(message);
    }

    private void add(Message message) {
        if (!(message.getContent() instanceof TextMessage)) return;
        adapter.getItems().add(message);
        adapter.refresh();
        // The count is at least 1 after the add, so the position is never negative.
        messageList.scrollToPosition(adapter.getItemCount() - 1);
    }
}
