/*
 * Base holder for MultiTypeAdapter rows, kept as a view tag on its row and bound again each time
 * the row is reused. Subclasses need a constructor taking one View for the adapter's reflective
 * creation and implement bind; onAttach is an empty hook called once after creation with the
 * adapter's extras.
 */
package com.ralvodor.multitype;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * A base view holder with multi item support
 */
public abstract class MultiTypeViewHolder<T> implements ItemBinder<T> {

    public View itemView;

    public MultiTypeViewHolder(View view) {
        // Rejects null so getContext and getResources have a view to read from.
        if (view == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.itemView = view;
    }

    public void onAttach(MultiTypeAdapter<T> adapter, Object... extras) {

    }

    public Context getContext() {
        return this.itemView.getContext();
    }

    public Resources getResources() {
        return this.itemView.getResources();
    }
}
