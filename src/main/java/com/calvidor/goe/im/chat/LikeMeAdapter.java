/*
 * Lists users who like the user, binding only each nickname, over the item list it is given. A tap
 * turns the item into a Baby and opens the profile screen from the fragment's activity.
 */
package com.calvidor.goe.im.chat;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvidor.goe.network.model.Baby;
import com.calvidor.goe.network.model.LikeMeItem;
import com.calvidor.goe.ui.adapter.BaseRecyclerAdapter;
import com.calvidor.goe.ui.adapter.BaseViewHolder;
import com.calvidor.ui.baby.BabyInfoMangoActivity;
import com.mangolive.video.R;

import java.util.List;

/**
 * The users who like the user, from the list the who-likes-me page keeps; a tap opens the
 * profile.
 */
public class LikeMeAdapter extends BaseRecyclerAdapter<LikeMeItem> {

    public LikeMeAdapter(List<LikeMeItem> items, Fragment fragment) {
        setItems(items);
        setItemLayout(R.layout.item_conversation);
        setOnItemClickListener((view, position, viewType) -> {
            // A position with no item ignores the tap.
            LikeMeItem item = getItem(position);
            if (item == null) return;
            // Only id, nickname and avatar are copied; the other Baby fields keep their defaults.
            Baby baby = new Baby();
            baby.userId = item.userId;
            baby.nickName = item.nickName;
            baby.avatar = item.avatar;
            BabyInfoMangoActivity.start(fragment.getActivity(), baby, "mg_wholike_fragment");
        });
    }

    @Override
    public void bindViewHolder(@NonNull BaseViewHolder holder, int position, int viewType, @NonNull LikeMeItem item) {
        ((TextView) holder.findViewById(R.id.tv_name)).setText(item.nickName);
    }
}
