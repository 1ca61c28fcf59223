package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * Stand-in for Fresco's image view, whose image pipeline is native: it shows the image set from
 * resources, or its placeholder, and fetches nothing for an address.
 */
public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uriString) {
    }

    public GenericDraweeHierarchy getHierarchy() {
        // This makes a fresh object on each call, where the real view keeps one hierarchy.
        return new GenericDraweeHierarchy(this);
    }
}
