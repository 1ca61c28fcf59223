/*
 * Looks up views in one inflated layout on demand, with no caching, and returns whatever
 * findViewById finds, which is null for an absent id.
 */
package com.calvidor.goe.ui.dialog;

import android.view.View;

/**
 * The views of a TDialog's layout, by id.
 */
public class ViewHolder {
    private final View root;

    public ViewHolder(View root) {
        this.root = root;
    }

    public View getView(int id) {
        return root.findViewById(id);
    }
}
