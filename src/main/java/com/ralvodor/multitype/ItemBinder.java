/*
 * Called by the multi-type adapters to fill a holder with the item at the given position.
 */
package com.ralvodor.multitype;

/**
 * item绑定器接口
 */

public interface ItemBinder<T> {
    void bind(int position, T data);
}
