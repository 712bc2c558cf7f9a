/*
 * Backs a BaseAdapter with an internal list that callers replace with setData or extend with
 * addData, and both call notifyDataSetChanged. getView inflates a row only when no recycled view
 * is offered. It stores the subclass's holder as the new view's tag and reads it back on reuse. It
 * then always passes position, view, holder and bean to bindView.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of beans: each row is inflated from getLayoutId() once, its holder
 * made by createViewHolder, and bound by bindView.
 */
public abstract class BaseListAdapter<T, VH extends BaseViewHolder> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Owned by the adapter: setData copies the incoming rows instead of keeping the caller's list.
     */
    private final List<T> data = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getLayoutId();

    public abstract VH createViewHolder(View view);

    public abstract void bindView(int position, View view, VH viewHolder, T bean);

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Returns the live list; changing it directly needs a notifyDataSetChanged call before the
     * list view shows it.
     */
    public List<T> getData() {
        return data;
    }

    /** Replaces the rows; null clears them. */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * null appends nothing but still notifies.
     */
    public void addData(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a bean across setData.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            // The tag is the only link from a recycled view back to its holder.
            convertView.setTag(holder);
        } else {
            // Unchecked cast: assumes every recycled view was inflated by this adapter and carries
            // a VH tag.
            holder = (VH) convertView.getTag();
        }
        bindView(position, convertView, holder, getItem(position));
        return convertView;
    }
}
