/*
 * One registered row type for the multi-type adapters: the layout to inflate, the holder class to
 * build on it, and whether the parent is passed to inflate.
 */
package com.ralvodor.multitype;

/**
 * item type information
 */

public class ItemTypeInfo {
    public int layoutRes;
    public Class<?> holderClass;
    public boolean attachToParent;

    public ItemTypeInfo(int layoutRes, Class<?> holderClass) {
        this.layoutRes = layoutRes;
        this.holderClass = holderClass;
    }
}
