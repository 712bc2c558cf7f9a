/*
 * Adapts a list of MultiCheckboxBean to rows that each show a class name and a check box. The
 * selection lives in the beans: getSelectedList and selectAll read and write it there, and rows
 * mirror it when drawn. The list passed in is kept as the same object, so changes made through
 * getList or by the caller show in the adapter.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class rows with a check box each, for the class picker.
 */
public class MultiClassSelectAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<MultiCheckboxBean> list;

    public MultiClassSelectAdapter(Context context, ArrayList<MultiCheckboxBean> list) {
        this.context = context;
        this.list = list;
    }

    public ArrayList<MultiCheckboxBean> getList() {
        return list;
    }

    public List<MultiCheckboxBean> getSelectedList() {
        // Keeps the list order. When nothing is selected the result is an empty list, never null.
        List<MultiCheckboxBean> selected = new ArrayList<>();
        for (MultiCheckboxBean bean : list) {
            if (bean.isSelected()) {
                selected.add(bean);
            }
        }
        return selected;
    }

    /**
     * Changes only the beans; the check boxes redraw after the caller calls notifyDataSetChanged.
     */
    public void selectAll(boolean selected) {
        for (MultiCheckboxBean bean : list) {
            bean.setSelected(selected);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. The name and check state are set on every call,
        // so a reused row never keeps the previous item's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_multi_class_select, parent, false);
        }
        MultiCheckboxBean bean = list.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_class_name);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_class_select);
        // A bean without a class bean shows an empty name instead of failing.
        nameView.setText(bean.getClassBean() == null ? "" : bean.getClassBean().classname);
        // No listener is set on the check box here, so a bean's selection changes only through
        // code that calls setSelected, such as selectAll.
        checkBox.setChecked(bean.isSelected());
        return convertView;
    }
}
