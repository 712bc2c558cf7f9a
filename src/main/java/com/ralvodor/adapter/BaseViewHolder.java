package com.ralvodor.adapter;

import android.view.View;

/**
 * Holds a row's views; kept as the row view's tag.
 */
public class BaseViewHolder {

    public View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
