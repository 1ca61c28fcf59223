/*
 * Shows a full-screen dialog that lists recommended users in a two-column grid and lets the new
 * user greet them all with one button. tryShow checks the activity, then creates the dialog,
 * attaches optional dismiss and show listeners, and shows it. Once the view exists, recommendation
 * LiveData from the view model drives the button through loading, send and retry states. Pressing
 * send runs a second request; on success each listed user gets a random greeting and the dialog
 * closes. The recommendUsers list is shared by the grid adapter, the greeting loop and the dismiss
 * handler, which reports every listed user to the IM manager.
 */
package com.calvidor.goe.ui.benefit;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calvidor.goe.analytics.PageTracker;
import com.calvidor.goe.im.ImManager;
import com.calvidor.goe.im.ImMessages;
import com.calvidor.goe.im.ImMessenger;
import com.calvidor.goe.im.dialog.ImDialogs.PlainDismissListener;
import com.calvidor.goe.im.dialog.ImDialogs.ShowListener;
import com.calvidor.goe.im.model.MessageType;
import com.calvidor.goe.network.NetworkBoundResource;
import com.calvidor.goe.network.Resource;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.network.model.RecUser;
import com.calvidor.goe.ui.widget.GradientColorTextView;
import com.calvidor.goe.utils.AnimationUtils;
import com.calvidor.goe.utils.DensityUtils;
import com.calvidor.goe.utils.DeviceUtils;
import com.calvidor.goe.utils.ImageLoader;
import com.mangolive.video.R;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewUserRecommendDialog extends DialogFragment {
    private ObjectAnimator btnAnimator;
    private TextView       btnText;
    private View           btnWrapper;
    private RecommendAdapter adapter;
    private PlainDismissListener dismissListener;
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by setRecommendUsers; it starts empty so the adapter and onDismiss work
     * before any data arrives.
     */
    private List<RecUser> recommendUsers = new ArrayList();
    private ShowListener showListener;
    private GradientColorTextView titleView;
    private NewUserRecommendViewModel viewModel;
    private ObjectAnimator     wrapperAnimator;
    /**
     * Listeners are set only when non-null, so otherwise the fields stay null and the checks in
     * onDialogShow and onDismiss skip them.
     */
    private static void showInternal(FragmentActivity activity, FragmentManager fragmentManager, PlainDismissListener onDismissListener, ShowListener onShowListener) {
        NewUserRecommendDialog newUserRecommendDialog = new NewUserRecommendDialog();
        if (onDismissListener != null) {
            newUserRecommendDialog.setDismissListener(onDismissListener);
        }
        if (onShowListener != null) {
            newUserRecommendDialog.setShowListener(onShowListener);
        }
        // The fragment tag is the class name of NewUserBenefitDialog.
        newUserRecommendDialog.show(fragmentManager, NewUserBenefitDialog.class.getName());
    }

    private void setDismissListener(PlainDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Needs the adapter created in initViews, which runs before the LiveData is observed.
     */
    private void setRecommendUsers(List<RecUser> list) {
        this.recommendUsers = list;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Refuses a null or finishing activity, and also whenever the fragment manager's state is
     * saved.
     */
    private static boolean canShow(FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            return false;
        }
        return true;
    }

    /**
     * Returns false without showing anything when canShow refuses; true means show was called.
     */
    public static boolean tryShow(FragmentActivity activity, PlainDismissListener onDismissListener, ShowListener onShowListener) {
        if (!canShow(activity)) {
            return false;
        }
        showInternal(activity, activity.getSupportFragmentManager(), onDismissListener, onShowListener);
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Scoped to this fragment rather than to the activity.
        this.viewModel = new ViewModelProvider(this).get(NewUserRecommendViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.meet_dialog_new_user_recommend_baby, viewGroup, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        this.titleView = (GradientColorTextView) view.findViewById(R.id.title);
        this.titleView.setGradientColors(Color.parseColor("#FF3B30"), Color.parseColor("#FF6D5E"));
        this.titleView.setSelected(true);
        this.btnWrapper = view.findViewById(R.id.btn_wrapper);
        this.btnText = (TextView) view.findViewById(R.id.btn);
        this.wrapperAnimator = AnimationUtils.createPulse(this.btnWrapper);
        this.wrapperAnimator.start();
        this.btnAnimator = AnimationUtils.createPulse(this.btnText);
        this.btnAnimator.start();
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NewUserRecommendDialog.this.onCloseClick(v);
            }
        });
        this.recyclerView = (RecyclerView) view.findViewById(R.id.grid);
        this.recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        this.recyclerView.setAdapter(this.adapter = new RecommendAdapter());
        // Holds about 1.1% of the screen width, not the width itself: 1080 px gives (int) 11.9988
        // = 11 px.
        final int screenWidth = (int) (((double) DensityUtils.getScreenWidth(getContext())) * 0.01111d);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                int position = recyclerView.getChildLayoutPosition(view);
                // Odd positions sit in the right column and get the gap on their left; even ones
                // get it on their right, so the columns end up two gaps apart. Positions 0 to 3,
                // the first two rows, also get the gap below.
                if (position % 2 != 0) {
                    rect.left = screenWidth;
                } else {
                    rect.right = screenWidth;
                }
                if (position < 4) {
                    rect.bottom = screenWidth;
                }
            }
        });
        // Called after the adapter and button fields are set, since the state handler uses them.
        observeLoadState(this.btnWrapper);
    }

    private void onCloseClick(View view) {
        trackCloseClick();
        // Allowing state loss lets the close work even after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    private void trackCloseClick() {
        PageTracker.trackPageClick("new_user_recommend", buildSingleMap("mg_btn", "close"));
    }

    private void observeLoadState(View view) {
        // Each call fetches the LiveData from the view model again, and the view model calls
        // NetworkBoundResource.load every time, so the error-state retry below starts a new load.
        this.viewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), resource -> onRecommendStateChanged(resource));
    }

    
    private void onRecommendStateChanged(Resource<List<RecUser>> resource) {
        // Success wires the button to sending, error wires it to observing again, and loading
        // disables it; any other state leaves the button unchanged.
        if (Resource.isSuccess(resource)) {
            setRecommendUsers(resource.getData());
            // Clickable is restored here because the loading state disabled it.
            this.btnWrapper.setClickable(true);
            this.btnWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    NewUserRecommendDialog.this.onSendClick(v);
                }
            });
            this.btnText.setText(R.string.new_user_recommend_dialog_btn);
        } else if (Resource.isError(resource)) {
            Toast.makeText(getActivity(), R.string.click_to_refresh, Toast.LENGTH_SHORT).show();
            this.btnWrapper.setClickable(true);
            this.btnWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    NewUserRecommendDialog.this.observeLoadState(v);
                }
            });
            this.btnText.setText(R.string.meet_network_error_retry_btn);
        } else if (Resource.isLoading(resource)) {
            // Taps are ignored while loading; any click listener from an earlier state stays
            // attached.
            this.btnWrapper.setClickable(false);
            this.btnText.setText(R.string.loading);
        }
    }

    private void onSendClick(View view) {
        // Disabled first so a second tap cannot start another send while this one runs; each
        // outcome re-enables it.
        this.btnWrapper.setClickable(false);
        PageTracker.trackPageClick("new_user_recommend", buildSingleMap("mg_btn", "send"));
        // The extra lambda is true for a null or unsuccessful response.
        NetworkBoundResource.load(UserApi.class, UserApi::getRecUsers,
                apiResponse -> apiResponse == null || !apiResponse.isSuccess())
                .observe(getViewLifecycleOwner(), resource -> onSendStateChanged(view, resource));
    }

    
    private void onSendStateChanged(View view, Resource resource) {
        // Greetings go out only here, after the second request succeeds, to the users already
        // shown in the grid.
        if (Resource.isSuccess(resource)) {
            this.btnWrapper.setClickable(true);
            sendGreetings(view.getContext());
            dismissAllowingStateLoss();
            Toast.makeText(getActivity(), "Nice to meet you!", Toast.LENGTH_SHORT).show();
        } else if (Resource.isError(resource)) {
            this.btnWrapper.setClickable(true);
            this.btnWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Retry calls onSendClick with the view from the first click, so it repeats
                    // the same request and tracking.
                    NewUserRecommendDialog.this.onSendClick(view);
                }
            });
            this.btnText.setText(R.string.meet_network_error_retry_btn);
            Toast.makeText(getActivity(), R.string.click_to_refresh, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendGreetings(Context context) {
        // Each user gets a greeting picked independently at random, so two users may get the same
        // one; an empty array makes nextInt throw IllegalArgumentException.
        String[] hellos = context.getResources().getStringArray(R.array.txt_hellos);
        Random random = new Random();
        for (int i = 0; i < this.recommendUsers.size(); i++) {
            RecUser recUser = this.recommendUsers.get(i);
            int helloIndex = random.nextInt(hellos.length);
            // The RongCloud token is checked for every user: with one, the message goes through
            // ImMessenger; without one, through ImMessages.
            if (UserSession.hasRongCloudToken()) {
                ImMessenger.send(recUser.userId, TextMessage.obtain(hellos[helloIndex]), false);
            } else {
                ImMessages.sendMessage(MessageType.TEXT, true, recUser.userId, hellos[helloIndex]);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // requestFeature must run before super.onActivityCreated, which sets the dialog's
                // content view; after that point the platform rejects feature requests.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                super.onActivityCreated(bundle);
                // A colour of 0 is fully transparent, and the -1 sizes below are MATCH_PARENT, so
                // the layout fills the screen.
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = -1;
                attributes.height = -1;
                window.setAttributes(attributes);
            }
        } else {
            super.onActivityCreated(bundle);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // Both listeners are attached to the framework dialog here, before it is shown.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return NewUserRecommendDialog.this.onDialogKey(dialog, keyCode, event);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialog) {
                NewUserRecommendDialog.this.onDialogShow(dialog);
            }
        });
        return dialog;
    }

    /**
     * The back key is tracked as a close click. Returning false still lets the dialog handle the key
     * itself.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            trackCloseClick();
        }
        return false;
    }

    private void onDialogShow(DialogInterface dialog) {
        // Page show is tracked before the caller's listener runs.
        PageTracker.trackPageShow("new_user_recommend");
        if (this.showListener != null) {
            this.showListener.onShow(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's listener runs first and is then cleared, so it cannot fire again.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
        for (int i = 0; i < this.recommendUsers.size(); i++) {
            // Each user id is parsed as a long; a non-numeric id throws NumberFormatException
            // here.
            ImManager.instance.dismissUser(Long.parseLong(this.recommendUsers.get(i).userId));
        }
        this.dismissListener = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        // Cleared here too, for a fragment destroyed without a dismiss.
        this.dismissListener = null;
        super.onDestroy();
    }

    private Map<String, String> buildSingleMap(String key, String value) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(key, value);
        return hashMap;
    }

    private class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
        /**
         * Side length in pixels of each square grid cell and of the images loaded into it.
         */
        private final int itemSize;
        private final ImageLoader imageLoader;

        private class RecommendViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatarView;
            TextView nameView;

            public RecommendViewHolder(View view) {
                super(view);
                this.avatarView = (SimpleDraweeView) view.findViewById(R.id.baby_profile);
                this.nameView = (TextView) view.findViewById(R.id.name);
            }
        }

        /**
         * Phones use 36% of the screen width in pixels, tablets 20% of the width in dp, turned into
         * pixels. For example, a 1080 px phone gives (int)(1080 × 0.36) = 388.
         */
        public RecommendAdapter() {
            int screenWidth = DensityUtils.getScreenWidth(NewUserRecommendDialog.this.getContext());
            double screenWidthDp = (double) screenWidth;
            double ratio = 0.36d;
            if (DeviceUtils.isTablet()) {
                screenWidthDp = (double) DensityUtils.getScreenWidthDp();
                ratio = 0.2d;
            }
            this.itemSize = DeviceUtils.isTablet() ? DensityUtils.dpToPx((float) (screenWidthDp * ratio)) : (int) (screenWidthDp * ratio);
            this.imageLoader = new ImageLoader(this.itemSize, this.itemSize);
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_new_user_recommend_baby_item, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Width and height are both forced to itemSize, so every cell is square whatever the
            // item layout says.
            layoutParams.height = this.itemSize;
            layoutParams.width = this.itemSize;
            view.setLayoutParams(layoutParams);
            return new RecommendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder recommendViewHolder, int position) {
            // Reads the dialog's shared list directly, so any replacement must be followed by
            // notifyDataSetChanged, as setRecommendUsers does.
            RecUser recUser = NewUserRecommendDialog.this.recommendUsers.get(position);
            this.imageLoader.load(recommendViewHolder.avatarView, recUser.getAvatarUrl());
            recommendViewHolder.nameView.setText(recUser.nickname);
        }

        @Override
        public int getItemCount() {
            return NewUserRecommendDialog.this.recommendUsers.size();
        }
    }
}
