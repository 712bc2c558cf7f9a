/*
 * Implemented by list items to name their row type as an index into the adapter's registered
 * types, or VIEW_TYPE_NONE for no row content.
 */
package com.ralvodor.multitype;

/**
 * item view type定义接口
 */

public interface ViewTypeProvider {
    int VIEW_TYPE_NONE = -1;

    int getViewType(int position);
}
