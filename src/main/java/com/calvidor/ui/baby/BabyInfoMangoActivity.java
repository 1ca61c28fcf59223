/*
 * Shows the Baby passed in the intent extra and handles its two actions. onCreate turns the
 * comma-separated avatar field into a row of photos that can be tapped, fills the text fields and
 * wires the buttons. The chat button's label and action both depend on a greeted flag in Prefs,
 * keyed by the signed-in user and this profile. The first tap sends a greeting and sets the flag;
 * later taps open the private conversation.
 */
package com.calvidor.ui.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.goe.im.ConversationMangoActivity;
import com.calvidor.goe.im.ImManager;
import com.calvidor.goe.im.ImMessages;
import com.calvidor.goe.im.ImMessenger;
import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.im.model.ConversationListItem;
import com.calvidor.goe.im.model.MessageType;
import com.calvidor.goe.network.model.Baby;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.ui.RequestHelper;
import com.calvidor.goe.ui.videochat.VideoChatMangoActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mangolive.video.R;

import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Random;

/**
 * A user's profile: the photos of Baby.avatar (a tap previews from that photo), name, age and
 * status, the say hi button, which becomes chat once a greeting went out, as in the lists, and a
 * video call.
 */
public class BabyInfoMangoActivity extends RequestHelper {
    private Baby baby;

    public static void start(Activity activity, Baby baby, String from) {
        activity.startActivity(new Intent(activity, BabyInfoMangoActivity.class).putExtra("baby", baby));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info);
        // The extra must be present; without it every later use of baby throws a
        // NullPointerException.
        baby = (Baby) getIntent().getSerializableExtra("baby");
        ArrayList<String> photos = new ArrayList<>();
        if (!TextUtils.isEmpty(baby.avatar)) {
            // "a.jpg, b.jpg" becomes [a.jpg, b.jpg]; an empty or null avatar leaves the row empty.
            for (String photo : baby.avatar.split(",")) photos.add(photo.trim());
        }
        LinearLayout photoRow = findViewById(R.id.photos);
        for (int i = 0; i < photos.size(); i++) {
            SimpleDraweeView photo = new SimpleDraweeView(this, null);
            // The placeholder shows until the image at that URI loads.
            photo.setImageResource(R.drawable.meet_baby_placeholder);
            photo.setImageURI(photos.get(i));
            // A copy of i, because the lambda needs a value that does not change; each tap opens
            // the preview at its own photo.
            int index = i;
            photo.setOnClickListener(v -> ImagePreviewMangoActivity.start(this, photos, index));
            photoRow.addView(photo);
        }
        ((TextView) findViewById(R.id.tv_name)).setText(baby.nickName);
        ((TextView) findViewById(R.id.tv_age)).setText(baby.age);
        ((TextView) findViewById(R.id.tv_status)).setText(baby.onlineStatus);
        findViewById(R.id.btn_chat).setOnClickListener(v -> onChatClick());
        findViewById(R.id.btn_video).setOnClickListener(v -> VideoChatMangoActivity.checkAndStartCall(baby.userId, "mg_baby_info", true, true));
        showChatButton();
    }

    private String greetedKey() {
        // Holding both ids keeps the flag separate for each account and each profile, so another
        // login starts again with say hi.
        return "mg_k_s_s_hi_" + UserSession.getUserId() + "_" + baby.userId;
    }

    private void showChatButton() {
        ((TextView) findViewById(R.id.btn_chat)).setText(Prefs.getBoolean(greetedKey(), false) ? R.string.chat : R.string.say_hi);
    }

    /** Sends a random greeting the first time, through IM when there is a token, else locally; later opens the chat. */
    private void onChatClick() {
        if (Prefs.getBoolean(greetedKey(), false)) {
            ConversationMangoActivity.start(this, new ConversationListItem(
                    Conversation.obtain(Conversation.ConversationType.PRIVATE, baby.userId, baby.nickName)), "mg_baby_info");
            return;
        }
        // Set before sending, so a second tap opens the chat instead of greeting twice.
        Prefs.putBoolean(greetedKey(), true);
        String[] hellos = getResources().getStringArray(R.array.txt_hellos);
        String hello = hellos[new Random().nextInt(hellos.length)];
        if (UserSession.hasRongCloudToken()) {
            ImMessenger.send(baby.userId, TextMessage.obtain(hello), true);
        } else {
            ImMessages.sendMessage(MessageType.TEXT, true, baby.userId, hello);
            EventBusHelper.post(1);
            EventBusHelper.post(2);
        }
        // baby.userId must be numeric text here, or parseLong throws NumberFormatException after
        // the greeting has gone out.
        ImManager.updateLastChatTime(Long.parseLong(baby.userId));
        Toast.makeText(this, hello, Toast.LENGTH_SHORT).show();
        // Relabels the button to chat now that the flag is set.
        showChatButton();
    }
}
