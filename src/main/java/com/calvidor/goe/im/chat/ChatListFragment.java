/*
 * Shows the IM conversations, newest first. It reloads from the IM client when resumed, when
 * un-hidden, on bus event 1 and on any received message. Each row shows the target id until
 * UserCache returns the name, plus the latest message if it is text. Registration with the bus
 * follows the view's life, from onViewCreated to onDestroyView.
 */
package com.calvidor.goe.im.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvidor.goe.AppIds;
import com.calvidor.goe.greendao.RongUserBean;
import com.calvidor.goe.greendao.UserCache;
import com.calvidor.goe.im.ConversationMangoActivity;
import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.im.model.ConversationListItem;
import com.calvidor.goe.ui.BaseFragment;
import com.calvidor.goe.ui.adapter.BaseRecyclerAdapter;
import com.calvidor.goe.ui.adapter.BaseViewHolder;
import com.mangolive.video.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Chat tab's first page: the IM conversations, newest first, each named through UserCache; a
 * tap opens one. It reloads when shown, when a message arrives, and on event 1.
 */
public class ChatListFragment extends BaseFragment {
    private final BaseRecyclerAdapter<ConversationListItem> adapter = new BaseRecyclerAdapter<ConversationListItem>() {
        @Override
        public void bindViewHolder(@NonNull BaseViewHolder holder, int position, int viewType, @NonNull ConversationListItem item) {
            TextView name = (TextView) holder.findViewById(R.id.tv_name);
            name.setText(item.getTargetId());
            // The tag guards recycled rows: if a row bound to A is rebound to B before A's lookup
            // answers, A's name finds tag B and is dropped.
            name.setTag(item.getTargetId());
            UserCache.fetchRongUser(item.getTargetId(), true, new UserCache.Callback() {
                @Override
                public void onLoaded(RongUserBean bean) {
                    if (item.getTargetId().equals(name.getTag())) name.setText(bean.getUserName());
                }

                @Override
                public void onError() {
                }
            });
            // A non-text latest message shows an empty line.
            Object latest = item.getConversation().getLatestMessage();
            ((TextView) holder.findViewById(R.id.tv_text)).setText(latest instanceof TextMessage ? ((TextMessage) latest).getContent() : "");
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgmt_chat_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.conversation_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setItemLayout(R.layout.item_conversation);
        adapter.setOnItemClickListener((v, position, viewType) -> {
            ConversationListItem item = adapter.getItem(position);
            if (item != null) ConversationMangoActivity.start(requireActivity(), item, "mg_chat_list");
        });
        list.setAdapter(adapter);
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by show/hide get onHiddenChanged instead of onResume, so both trigger
        // a reload.
        if (!hidden) load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer event) {
        // Other integer events are ignored.
        if (event == 1) load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message message) {
        // Any message reloads the whole list, even for a conversation whose row is not visible.
        load();
    }

    private void load() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // The IM client can answer after the view is gone, so the result is dropped then.
                if (isViewDestroyed() || getView() == null) return;
                List<ConversationListItem> items = new ArrayList<>();
                for (Conversation conversation : conversations) items.add(new ConversationListItem(conversation));
                // Sorted by sent time, descending: times 100, 300, 200 become 300, 200, 100.
                items.sort((a, b) -> Long.compare(b.getConversation().getSentTime(), a.getConversation().getSentTime()));
                adapter.setItems(items);
                getView().findViewById(AppIds.empty_view).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
