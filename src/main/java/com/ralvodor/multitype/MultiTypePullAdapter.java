/*
 * Applies the same multi-type scheme as MultiTypeAdapter to BasePullAdapter: types are registered
 * in order with addItemType, items report their index through ViewTypeProvider, and holders are
 * built by reflection from their View constructor. onCreateItemViewHolder inflates the layout and
 * creates the holder, passing the extras to onAttach; onBindItemViewHolder then hands the item at
 * that position to the holder's bind. The first and last helpers compare neighbour types within
 * the data count.
 */
package com.ralvodor.multitype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import pull.adapter.BasePullAdapter;

/**
 * 多item列表adapter
 */
public class MultiTypePullAdapter<T> extends BasePullAdapter<T> {
    private final LayoutInflater inflater;
    /**
     * The index in this list is the view type that items must return.
     */
    private List<ItemTypeInfo> viewTypes = new ArrayList<>();
    private Object[] extras;

    public MultiTypePullAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public MultiTypePullAdapter(Context context, List<T> data) {
        super(context, data);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null items map to VIEW_TYPE_NONE; a non-null item that is not a ViewTypeProvider throws
     * unless a subclass overrides this method.
     */
    @Override
    public int myGetItemViewType(int position) {
        T object = getItem(position);
        int viewType = ViewTypeProvider.VIEW_TYPE_NONE;
        if (object instanceof ViewTypeProvider) {
            viewType = ((ViewTypeProvider) object).getViewType(position);
        } else if (object != null) {
            throw new IllegalStateException("you should override method myGetItemViewType(int)");
        }
        return viewType;
    }

    /**
     * add an item type; types are indexed in the order they are added
     * @param layoutRes item view的布局
     * @param holderClass item view的holder
     * @return this adapter
     */
    public MultiTypePullAdapter<T> addItemType(int layoutRes, Class<? extends MultiTypePullViewHolder<T>> holderClass) {
        return addItemType(layoutRes, holderClass, false);
    }

    public MultiTypePullAdapter<T> addItemType(int layoutRes, Class<? extends MultiTypePullViewHolder<T>> holderClass, boolean attachToParent) {
        ItemTypeInfo itemType = new ItemTypeInfo(layoutRes, holderClass);
        itemType.attachToParent = attachToParent;
        this.viewTypes.add(itemType);
        return this;
    }

    @Override
    public BasePullAdapter.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        MultiTypePullViewHolder<T> holder = null;
        try {
            // The view type indexes the registered list; an unknown index throws and is caught
            // below like any other failure.
            ItemTypeInfo itemType = viewTypes.get(viewType);
            View v = inflater.inflate(itemType.layoutRes, itemType.attachToParent? parent : null, false);
            // Requires a constructor taking one View; setAccessible allows a private one.
            Constructor<?> constructor = itemType.holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            holder = (MultiTypePullViewHolder<T>) constructor.newInstance(v);
            holder.onAttach(this, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure returns a plain holder around an empty View, which onBindItemViewHolder skips
        // because it is not a MultiTypePullViewHolder.
        return holder == null ? new BasePullAdapter.ViewHolder(new View(getContext())) : holder;
    }

    @Override
    public void onBindItemViewHolder(BasePullAdapter.ViewHolder holder, int position) {
        if (holder != null && holder instanceof MultiTypePullViewHolder) {
            MultiTypePullViewHolder<T> itemHolder = (MultiTypePullViewHolder<T>) holder;
            itemHolder.bind(position, getItem(position));
        }
    }

    /**
     * Only holders created after this call receive these extras through onAttach.
     */
    public void setExtras(Object... extras) {
        this.extras = extras;
    }

    /**
     * position位置的item是否为字布局第一个
     */
    public boolean isFirstOfType(int position) {
        return position == 0 || myGetItemViewType(position) != myGetItemViewType(position - 1);
    }

    /**
     * position位置的item是否为字布局最后一个
     */
    public boolean isLastOfType(int position) {
        // Uses the data count for the end, so the last data item is always last of its type.
        return position == getDataCount() - 1 || myGetItemViewType(position) != myGetItemViewType(position + 1);
    }
}
