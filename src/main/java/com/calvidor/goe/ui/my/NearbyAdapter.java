/*
 * Binds nearby users into list rows showing distance, name with age, the first avatar, a status
 * dot and a tip button. The button's look and action depend on a boolean in Prefs keyed by the
 * signed-in user and the target user. The first tap stores that flag, sends a random greeting and
 * refreshes. Later taps open the private conversation. A greeting goes through ImMessages when the
 * session has no RongCloud token, and otherwise through a RongIMClient conversation lookup
 * followed by ImMessenger. The fragment supplies the context, the activity and the lifecycle check
 * that each async callback makes before touching the UI.
 */
package com.calvidor.goe.ui.my;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calvidor.goe.analytics.PageTracker;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.im.ConversationMangoActivity;
import com.calvidor.goe.im.ImManager;
import com.calvidor.goe.im.ImMessages;
import com.calvidor.goe.im.ImMessenger;
import com.calvidor.goe.im.model.ConversationListItem;
import com.calvidor.goe.im.model.MessageType;
import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.network.model.NearbyUser;
import com.calvidor.goe.ui.BaseFragment;
import com.calvidor.goe.ui.adapter.BaseRecyclerAdapter;
import com.calvidor.goe.ui.adapter.BaseViewHolder;
import com.calvidor.goe.ui.widget.GradientColorTextView;
import com.mangolive.video.R;

import kotlin.text.StringsKt;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public final class NearbyAdapter extends BaseRecyclerAdapter<NearbyUser> {

    /**
     * Source of the context and activity, and of isViewDestroyed, which the RongIMClient callbacks
     * check before showing anything.
     */
    @NonNull
    private final BaseFragment fragment;

    public NearbyAdapter(@NonNull BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    /**
     * btn_state reports the stored flag at the moment of the call; onClick calls this before
     * writing the flag, so a first tap is tracked as "sayhi" and later taps as "message".
     */
    private HashMap<String, String> buildParams(NearbyUser nearbyItem) {
        HashMap<String, String> clickParams = new HashMap<>();
        clickParams.put("mg_baby_id", nearbyItem.userId);
        boolean isSentHi = Prefs.getBoolean("mg_k_s_s_hi_" + UserSession.getUserId() + "_" + nearbyItem.userId, false);
        clickParams.put("btn_state", isSentHi ? "message" : "sayhi");
        clickParams.put("user_type", PageTracker.getBuyModeCode());
        return clickParams;
    }

    /**
     * Picks a uniformly random line from txt_hellos; with five lines, for example, randomIndex is
     * 0 to 4. The array must be non-empty, since nextInt(0) throws IllegalArgumentException.
     */
    private void sendGreeting(final NearbyUser nearbyItem) {
        Context context = fragment.requireContext();
        final String[] hellos = context.getResources().getStringArray(R.array.txt_hellos);
        final int randomIndex = new Random().nextInt(hellos.length);
        // Without a token the message goes through ImMessages, two bus events are posted, and the
        // toast shows at once on this thread.
        if (!UserSession.hasRongCloudToken()) {
            ImMessages.sendMessage(MessageType.TEXT, true, nearbyItem.userId, hellos[randomIndex]);

            EventBusHelper.post(1);
            EventBusHelper.post(2);

            Toast.makeText(fragment.requireContext(), hellos[randomIndex], Toast.LENGTH_SHORT).show();
        } else {
            // With a token the looked-up conversation is not used; the lookup only decides when
            // the greeting is sent.
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, nearbyItem.userId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    TextMessage textMessage = TextMessage.obtain(hellos[randomIndex]);
                    ImMessenger.send(nearbyItem.userId.toString(), textMessage, true);
                    // The callback can arrive after the view is gone; returning early skips the
                    // toast, which needs a context.
                    if (fragment.isViewDestroyed()) {
                        return;
                    }
                    Toast.makeText(fragment.requireContext(), hellos[randomIndex], Toast.LENGTH_SHORT).show();
                }

                // The greeting needs no stored conversation.
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // A failed lookup still sends the greeting and shows the toast, by running the
                    // success path with no conversation.
                    onSuccess(null);
                }
            });
        }
        // Runs right away, before any RongIMClient callback fires; Long.parseLong throws
        // NumberFormatException if userId is not a decimal number.
        ImManager.updateLastChatTime(Long.parseLong(nearbyItem.userId));
    }

    /**
     * Opens the private chat with this user. If no conversation is stored, one is built from the
     * user id and nickname. A lookup error opens nothing.
     */
    private void openChat(final NearbyUser nearbyItem) {
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, nearbyItem.userId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conv) {
                // Without this check, requireActivity would throw once the fragment is detached.
                if (fragment.isViewDestroyed()) {
                    return;
                }
                if (conv == null) {
                    conv = Conversation.obtain(Conversation.ConversationType.PRIVATE, nearbyItem.userId, nearbyItem.nickName);
                }
                ConversationMangoActivity.start(fragment.requireActivity(), new ConversationListItem(conv), "mg_nearby_fragment");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * Only "online", "busy" and "offline" change the view. Any other status leaves the visibility
     * and background the recycled row already had.
     */
    public void setStatusIcon(@NonNull ImageView imageView, @NonNull String userStatus) {
        if ("online".equals(userStatus)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.bg_user_status_online);
        }
        if ("busy".equals(userStatus)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.bg_user_status_busy);
        }
        if ("offline".equals(userStatus)) {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewHolder(@NonNull BaseViewHolder holder, int position, int viewType, @NonNull final NearbyUser dataItem) {
        // distance is divided by 100 to get kilometres. For example, 250 gives 2.5f and shows
        // "2.5km".
        TextView distanceView = (GradientColorTextView) holder.findViewById(R.id.nearby_baby_dis);
        if (distanceView != null) {
            distanceView.setSelected(true);
            distanceView.setText(String.valueOf(dataItem.distance / 100f) + "km");
        }

        TextView nickNameView = (TextView) holder.findViewById(R.id.nearby_baby_name);
        if (nickNameView != null) {
            // Shows the nickname, then a comma and the age, such as "nickname, 24".
            nickNameView.setText(dataItem.nickName + ", " + dataItem.age);
        }

        // avatar may hold several comma-separated URLs; only the first is loaded.
        List<String> avatar = StringsKt.split(dataItem.avatar, new String[]{","}, false, 0);
        if (!avatar.isEmpty()) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.findViewById(R.id.nearby_baby_icon);
            if (simpleDraweeView != null) {
                simpleDraweeView.setImageURI(avatar.get(0));
            }
        }

        // Whether a greeting has already been sent to this user
        final boolean hadSentHi = Prefs.getBoolean("mg_k_s_s_hi_" + UserSession.getUserId() + "_" + dataItem.userId, false);
        // The message icon marks a user already greeted; the hi icon marks one not yet greeted.
        ImageView tipButton = (ImageView) holder.findViewById(R.id.nearby_tip);
        if (tipButton != null) {
            tipButton.setImageResource(hadSentHi ? R.mipmap.meet_nearby_message : R.mipmap.meet_nearby_hi);
        }

        if (tipButton != null) {
            // hadSentHi is captured when the row is bound, so the tap acts on the state shown,
            // even though the flag is written just before the branch.
            tipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PageTracker.trackPageClick("nearby_btn", buildParams(dataItem));
                    Prefs.putBoolean("mg_k_s_s_hi_" + UserSession.getUserId() + "_" + dataItem.userId, true);
                    if (hadSentHi) {
                        openChat(dataItem);
                    } else {
                        sendGreeting(dataItem);
                        // Runs only on the greeting path and after the flag is stored, so any
                        // rebind it causes reads true and shows the message icon.
                        refresh();
                    }
                }
            });
        }

        ImageView statusIcon = (ImageView) holder.findViewById(R.id.chat_item_status);
        // The status dot is set on every bind, so a recycled row takes this user's status for the
        // three known values.
        setStatusIcon(statusIcon, dataItem.userStatus);
    }

    @NonNull
    public final BaseFragment getFragment() {
        return this.fragment;
    }
}
