/*
 * Inflates the video layout and keeps the chat id it is given once the call connects; the host
 * shows or hides the area with setVisible.
 */
package com.calvidor.goe.ui.videochat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mangolive.video.R;

/**
 * The video area of a call. The code names no video engine, so none is joined: the area is a
 * plain placeholder, and the events an engine would raise have no source here.
 */
public class VideoChatFragment extends Fragment {
    private String chatId;

    /**
     * The events a call engine reports to the host: the balance running out, the peer leaving,
     * periodic call ticks and remote events.
     */
    public interface Listener {
        void onBalanceNotEnough();

        void onPeerLeft(int uid, int reason);

        void onCallTick(int lastCount, int rate, int userCount, int timeSec);

        void onRemoteEvent(String event, int uid, int elapsed);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgmt_video_chat, container, false);
    }

    /** The chat whose video this area shows, once the call connected. */
    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setVisible(boolean visible) {
        // INVISIBLE keeps the area's space in the layout, so showing it again does not shift other
        // views; before the view exists or after it is destroyed this does nothing.
        if (getView() != null) getView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
