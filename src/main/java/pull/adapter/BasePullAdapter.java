/*
 * Base for ListView adapters built on holders. getView reuses the holder stored in a recycled
 * row's tag, or asks the subclass for a new one, and then always has the subclass bind it.
 * Subclasses supply creation and binding, and may override myGetItemViewType to mix row layouts.
 */
package pull.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表adapter：行由onCreateItemViewHolder创建、onBindItemViewHolder绑定，同类型的行复用holder
 */
public abstract class BasePullAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> data;

    public BasePullAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing. A given list
        // is kept by reference, so changes made through the caller's reference are what getCount
        // and getItem see.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(ViewHolder holder, int position);

    public int myGetItemViewType(int position) {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    public int getDataCount() {
        return data.size();
    }

    @Override
    public int getCount() {
        return getDataCount();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = myGetItemViewType(position);
        // A row view not made by this adapter has no holder tag and is treated as if no row were
        // recycled.
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag(R.id.pull_adapter_holder);
        // A recycled row is reused only when it was made for the same type.
        if (holder == null || holder.viewType != viewType) {
            holder = onCreateItemViewHolder(parent, viewType);
            // Recording the type lets the check above reject a row of another layout; for example,
            // a type-1 row offered for a type-0 position gets a fresh holder.
            holder.viewType = viewType;
            holder.itemView.setTag(R.id.pull_adapter_holder, holder);
        }
        onBindItemViewHolder(holder, position);
        return holder.itemView;
    }

    public static class ViewHolder {
        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
