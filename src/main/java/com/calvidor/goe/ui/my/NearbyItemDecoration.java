/*
 * Adds a 10dp gap above every list item except the first, converted to pixels by DensityUtils, so
 * rows are spaced apart while the top of the list stays flush.
 */
package com.calvidor.goe.ui.my;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvidor.goe.utils.DensityUtils;

public final class NearbyItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Package-private, so only code in this package, such as NearbyFragment, can create it.
     */
    NearbyItemDecoration() {
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Space every item except the first one
        if (parent.getChildAdapterPosition(view) > 0) {
            // A view being removed reports NO_POSITION (-1), which fails the test above, so it
            // gets no gap.
            outRect.top = DensityUtils.dpToPx(10);
        }
    }
}
