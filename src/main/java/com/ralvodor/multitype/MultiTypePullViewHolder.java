/*
 * Base holder for MultiTypePullAdapter rows. Subclasses need a constructor taking one View, since
 * the adapter creates them by reflection, and implement bind for each item shown; onAttach is an
 * empty hook the adapter calls once after creation with its extras.
 */
package com.ralvodor.multitype;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import pull.adapter.BasePullAdapter;

/**
 * 多item列表的viewholder
 */
public abstract class MultiTypePullViewHolder<T> extends BasePullAdapter.ViewHolder implements ItemBinder<T> {


    public MultiTypePullViewHolder(View view) {
        super(view);
    }

    public void onAttach(MultiTypePullAdapter<T> adapter, Object... extras) {
    }

    public Context getContext() {
        return this.itemView.getContext();
    }

    public Resources getResources() {
        return this.itemView.getResources();
    }
}
