/*
 * A ListView adapter that lets each item choose its row layout. Callers register layouts with
 * addItemType; the registration order gives each type its index, and each non-null item must
 * implement ViewTypeProvider and return one of those indices. getView inflates a new row, builds
 * the registered holder class through its View constructor, calls onAttach with the extras and
 * stores the holder as a view tag; recycled rows reuse that tag and only bind runs again. Item
 * types and extras should be in place before the list first asks for views.
 */
package com.ralvodor.multitype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvodor.sharelibrary.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A base list adapter with multi item type support
 */
public class MultiTypeAdapter<T> extends BaseAdapter {

    /**
     * Kept as the caller's list rather than a copy, so changes made through getItems show after
     * notifyDataSetChanged.
     */
    private final List<T> items;
    private final LayoutInflater inflater;
    private List<ItemTypeInfo> itemTypes;
    private Object[] extras;
    /**
     * View tag key under which each row keeps its holder.
     */
    private int viewTagKey = R.id.multi_adapter_id;

    public MultiTypeAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public MultiTypeAdapter(Context context, List<T> list) {
        this.items = list == null ? new ArrayList<T>() : list;
        itemTypes = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Null items map to VIEW_TYPE_NONE; a non-null item that is not a ViewTypeProvider throws
     * unless a subclass overrides this method.
     */
    @Override
    public int getItemViewType(int position) {
        T object = getItem(position);
        int viewType = ViewTypeProvider.VIEW_TYPE_NONE;
        if (object instanceof ViewTypeProvider) {
            viewType = ((ViewTypeProvider) object).getViewType(position);
        } else if (object != null) {
            throw new IllegalStateException("you should override method getItemViewType(int)");
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Returns the number of registered types, or 1 when none are registered, since ListView
        // needs at least one type.
        return itemTypes != null && !itemTypes.isEmpty() ? itemTypes.size() : 1;
    }

    /**
     * add an item type; types are indexed in the order they are added
     * @param layoutRes item view的布局
     * @param holderClass item view的holder
     * @return this adapter
     */
    public MultiTypeAdapter<T> addItemType(int layoutRes, Class<? extends MultiTypeViewHolder<T>> holderClass) {
        return addItemType(layoutRes, holderClass, false);
    }

    /**
     * With attachToParent true, the parent is passed to inflate only so the layout root gets
     * matching layout params; the row is still not added to it.
     */
    public MultiTypeAdapter<T> addItemType(int layoutRes, Class<? extends MultiTypeViewHolder<T>> holderClass, boolean attachToParent) {
        ItemTypeInfo itemTypeInfo = new ItemTypeInfo(layoutRes, holderClass);
        itemTypeInfo.attachToParent = attachToParent;
        this.itemTypes.add(itemTypeInfo);
        return this;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        MultiTypeViewHolder<T> holder = null;
        int viewType = getItemViewType(position);
        if (result == null && viewType == ViewTypeProvider.VIEW_TYPE_NONE) {
            // A null item gets an empty row with no holder. ListView recycles no row of a
            // negative type, so this row never comes back as convertView.
            result = new View(inflater.getContext());
        } else if (result == null) {
            // The view type is used as an index, so a value outside 0 to size-1 throws here.
            ItemTypeInfo itemTypeInfo = itemTypes.get(viewType);
            result = inflater.inflate(itemTypeInfo.layoutRes, itemTypeInfo.attachToParent ? parent : null, false);
            try {
                // The holder class needs a constructor taking a single View; setAccessible lets it
                // be private.
                Constructor<?> constructor = itemTypeInfo.holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                holder = (MultiTypeViewHolder<T>) constructor.newInstance(result);
                holder.onAttach(this, extras);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.setTag(viewTagKey, holder);
        } else {
            // Recycled row: ListView only hands back rows of the same view type, so the stored
            // holder fits this item.
            holder = (MultiTypeViewHolder<T>) result.getTag(viewTagKey);
        }

        if (holder != null) {
            holder.bind(position, getItem(position));
        }
        return result;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Reaches only holders created after this call, because onAttach runs once per new row.
     */
    public void setExtras(Object... extras) {
        this.extras = extras;
    }

    /**
     * position位置的item是否为字布局第一个
     */
    public boolean isFirstOfType(int position) {
        // True when the type differs from the item before. For types [0, 0, 1], positions 0 and 2
        // are first and position 1 is not.
        return position == 0 || getItemViewType(position) != getItemViewType(position - 1);
    }

    /**
     * position位置的item是否为字布局最后一个
     */
    public boolean isLastOfType(int position) {
        // Mirror of isFirstOfType that looks at the next item; for types [0, 0, 1], positions 1
        // and 2 are last.
        return position == getCount() - 1 || getItemViewType(position) != getItemViewType(position + 1);
    }
}
