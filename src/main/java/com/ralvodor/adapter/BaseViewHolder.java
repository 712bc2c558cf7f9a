/*
 * Empty base that fixes the holder constructor's View argument; it keeps no reference to the view.
 */
package com.ralvodor.adapter;

import android.view.View;

/**
 * Base of a row's holder: the subclass looks the row's views up and is kept as the row view's tag.
 */
public class BaseViewHolder {

    public BaseViewHolder(View itemView) {
    }
}
