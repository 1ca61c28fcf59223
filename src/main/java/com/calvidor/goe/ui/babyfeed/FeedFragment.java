/*
 * Wires the feed's list, pull-to-refresh and analytics to one BabyListViewModel scoped to the
 * fragment, so its list outlives a recreated view. Every load result stops the spinner and redraws
 * the whole list, and binding a row passes its position to the view model, which may load more.
 * Rows are recycled, so each CardHolder keeps one BabyViewModel and rebinds it to the baby at its
 * new position. The feed counts as shown on resume while visible and whenever the tab is unhidden.
 */
package com.calvidor.goe.ui.babyfeed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvidor.goe.im.ConversationMangoActivity;
import com.calvidor.goe.im.model.ConversationListItem;
import com.calvidor.goe.im.model.ImListItem;
import com.calvidor.goe.network.model.Baby;
import com.calvidor.goe.network.model.FeedBaby;
import com.calvidor.goe.ui.BaseFragment;
import com.calvidor.goe.ui.videochat.VideoChatMangoActivity;
import com.calvidor.goe.utils.DensityUtils;
import com.calvidor.ui.baby.BabyInfoMangoActivity;
import com.mangolive.video.R;

import io.rong.imlib.model.Conversation;

/**
 * The Feed tab: baby cards from BabyListViewModel, more loaded near the end and all again on pull
 * to refresh. Each card has its own BabyViewModel (photo, IM conversation) and BabyCardActions
 * (profile, IM chat, like) and a video call; a liked baby counts as seen, so it is liked once.
 */
public class FeedFragment extends BaseFragment {
    private BabyListViewModel viewModel;
    private FeedAnalytics analytics;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgmt_feed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(BabyListViewModel.class);
        analytics = new FeedAnalytics(viewModel);
        RecyclerView list = view.findViewById(R.id.feed_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        CardAdapter adapter = new CardAdapter();
        list.setAdapter(adapter);
        SwipeRefreshLayout refresh = view.findViewById(R.id.refresh_layout);
        refresh.setOnRefreshListener(() -> viewModel.loadBabies(true));
        // Observed with the view's lifecycle, so the observer ends with the view rather than the
        // fragment, and a new view observes afresh.
        viewModel.getLoadResult().observe(getViewLifecycleOwner(), loaded -> {
            refresh.setRefreshing(false);
            adapter.notifyDataSetChanged();
        });
        // Calling setRefreshing from code does not invoke the refresh listener, so the spinner is
        // turned on here and the first load is started on the next line.
        refresh.setRefreshing(true);
        viewModel.loadBabies(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume alone misses tab switches, since MainMangoActivity only hides and shows this
        // fragment; the isHidden check keeps a resume of the hidden tab from counting.
        if (!isHidden()) analytics.trackFeedShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A switch back to the feed tab is counted here instead of in onResume.
        if (!hidden) analytics.trackFeedShown();
    }

    private class CardAdapter extends RecyclerView.Adapter<CardHolder> {
        @NonNull
        @Override
        public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CardHolder holder, int position) {
            // Both view model calls take the bound position; loadMoreIfNeeded decides whether more
            // babies are fetched.
            viewModel.onBindItem(position);
            viewModel.loadMoreIfNeeded(position);
            holder.bind(viewModel.getBabies().get(position));
        }

        @Override
        public int getItemCount() {
            return viewModel.getBabies().size();
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder keeps its own BabyViewModel and BabyCardActions for its whole life; bind
         * only points them at a new baby.
         */
        private final BabyViewModel card = new BabyViewModel();
        private final BabyCardActions actions = new BabyCardActions(card);
        private final ImageView photo;

        CardHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_photo);
            // The outline rounds the photo's corners by 12 dp, and setClipToOutline cuts the
            // bitmap to that shape.
            photo.setOutlineProvider(new RoundedOutlineProvider(DensityUtils.dpToPx(12)));
            photo.setClipToOutline(true);
            // Registered once per holder on the view's lifecycle; a null bitmap leaves whatever
            // the photo shows, which is the placeholder right after bind.
            card.getBitmapLiveData().observe(getViewLifecycleOwner(), bitmap -> {
                if (bitmap != null) photo.setImageBitmap(bitmap);
            });
            itemView.findViewById(R.id.btn_profile).setOnClickListener(v -> openProfile());
            itemView.findViewById(R.id.btn_chat).setOnClickListener(v -> openChat());
            itemView.findViewById(R.id.btn_video).setOnClickListener(v ->
                    VideoChatMangoActivity.checkAndStartCall(String.valueOf(card.getBaby().getId()), "mg_feed", true, true));
            itemView.findViewById(R.id.btn_like).setOnClickListener(v -> {
                actions.likeBaby();
                card.markBabySeen(card.getBaby().getId());
            });
        }

        void bind(FeedBaby baby) {
            card.setBaby(baby);
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(baby.getName());
            // The photo is reset before loading so a recycled row does not keep the previous
            // baby's photo while the new one loads; with no avatar, the placeholder stays.
            photo.setImageResource(R.drawable.meet_baby_placeholder);
            if (!TextUtils.isEmpty(baby.getAvatar())) card.loadBitmap(baby.getAvatar());
            // Loaded on every bind; openChat reads the result from the card's conversation
            // LiveData.
            card.loadConversation(baby);
        }

        private void openProfile() {
            actions.trackProfileClick();
            FeedBaby info = card.getBaby();
            // A FeedBaby supplies only userId, nickName and avatar; the other Baby fields stay
            // null.
            Baby baby = new Baby();
            baby.userId = String.valueOf(info.getId());
            baby.nickName = info.getName();
            baby.avatar = info.getAvatar();
            BabyInfoMangoActivity.start(requireActivity(), baby, "mg_feed");
        }

        private void openChat() {
            actions.trackImChatClick();
            ImListItem conversation = card.getConversationLiveData().getValue();
            // When no conversation has loaded yet, a private conversation is built with the baby's
            // id as its target and the baby's name as its name.
            if (conversation == null) {
                conversation = new ConversationListItem(Conversation.obtain(Conversation.ConversationType.PRIVATE,
                        String.valueOf(card.getBaby().getId()), card.getBaby().getName()));
            }
            ConversationMangoActivity.start(requireActivity(), conversation, "mg_feed");
        }
    }
}
