package com.facebook.drawee.generic;

import android.widget.ImageView;

/** Stand-in for Fresco's drawee hierarchy (see SimpleDraweeView): its placeholder image. */
public class GenericDraweeHierarchy {
    private final ImageView view;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setPlaceholderImage(int resourceId) {
        view.setImageResource(resourceId);
    }
}
