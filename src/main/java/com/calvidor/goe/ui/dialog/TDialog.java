/*
 * Wraps a DialogFragment around a Builder that holds every setting. create() hands the builder to
 * a new TDialog, show() adds it through the builder's activity, and each lifecycle method reads
 * the builder back. onCreateView inflates the layout, lets the bind listener fill it through a
 * ViewHolder and wires each click id to the view-click listener. onStart then sizes, places and
 * dims the window and sets outside-touch cancelling, and onDismiss forwards to the dismiss
 * listener. The builder field is set only by create(), so a TDialog made any other way has a null
 * builder.
 */
package com.calvidor.goe.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A dialog built from a layout: the builder's listener binds its views, and taps on the views
 * given to addOnClickListener go to the view-click listener.
 */
public class TDialog extends DialogFragment {
    /**
     * Read by every lifecycle method below and assigned once, by Builder.create().
     */
    private Builder builder;

    public interface OnBindViewListener {
        void bindView(ViewHolder holder);
    }

    public interface OnViewClickListener {
        void onViewClick(ViewHolder holder, View view, TDialog dialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // dialog itself.
        View view = inflater.inflate(builder.layoutRes, container, false);
        ViewHolder holder = new ViewHolder(view);
        // The binder runs before the click wiring, so it sees the freshly inflated views with no
        // click listeners yet.
        if (builder.bindViewListener != null) builder.bindViewListener.bindView(holder);
        // Each id must exist in the layout, because findViewById's result is used without a check.
        // Every click reports the same holder plus the tapped view, so one listener can tell the
        // ids apart by the view's id.
        for (int id : builder.clickIds) {
            view.findViewById(id).setOnClickListener(v -> builder.viewClickListener.onViewClick(holder, v, this));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart rather than onCreateView because the dialog and its window exist by
        // this point.
        getDialog().setCanceledOnTouchOutside(builder.cancelableOutside);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is a share of the screen width in pixels. A ratio of 0.8 on a 1080-pixel screen
        // gives (int) 864.0, which is 864, and the default of 1 fills the width. Height is left as
        // the window had it.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * builder.widthRatio);
        // Without setters, gravity and dimAmount stay at 0, so the window gets no gravity and no
        // dimming.
        params.gravity = builder.gravity;
        params.dimAmount = builder.dimAmount;
        window.setAttributes(params);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The caller's listener runs after the framework's own dismiss handling.
        if (builder.dismissListener != null) builder.dismissListener.onDismiss(dialog);
    }

    public void show() {
        // Tagged with the class name, so every TDialog uses the same fragment tag.
        show(builder.activity.getSupportFragmentManager(), TDialog.class.getName());
    }

    /**
     * Every setter returns the builder for chaining. create() keeps a reference to it rather than
     * a copy, so setters called afterwards still change a dialog that has not yet reached
     * onCreateView or onStart.
     */
    public static class Builder {
        private final FragmentActivity activity;
        private int layoutRes;
        private float widthRatio = 1f;
        private int gravity;
        private float dimAmount;
        private boolean cancelableOutside = true;
        private DialogInterface.OnDismissListener dismissListener;
        private OnBindViewListener bindViewListener;
        private OnViewClickListener viewClickListener;
        /**
         * Empty by default, so the click-wiring loop runs zero times when no ids were added.
         */
        private int[] clickIds = new int[0];

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setCancelableOutside(boolean cancelableOutside) {
            this.cancelableOutside = cancelableOutside;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setOnBindViewListener(OnBindViewListener bindViewListener) {
            this.bindViewListener = bindViewListener;
            return this;
        }

        /**
         * Replaces the ids rather than appending to them, so a second call drops those of the
         * first. Called with no arguments, it leaves an empty array.
         */
        public Builder addOnClickListener(int... ids) {
            this.clickIds = ids;
            return this;
        }

        public Builder setOnViewClickListener(OnViewClickListener viewClickListener) {
            this.viewClickListener = viewClickListener;
            return this;
        }

        public TDialog create() {
            TDialog dialog = new TDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
