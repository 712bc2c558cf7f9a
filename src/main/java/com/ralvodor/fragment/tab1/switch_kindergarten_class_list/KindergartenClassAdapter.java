/*
 * Shows the loaded kindergartens as groups and their classes as children in the side menu's
 * expandable list. The adapter registers itself as the list's child click listener, expands every
 * group once the list has run the posted task, and marks the row of HomeTabController's current
 * class as selected. A click passes the tapped class to HomeTabController.select and redraws the
 * list, so the selection mark moves.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;

import java.util.ArrayList;

/**
 * 侧边栏幼儿园（组）和班级（子项）列表，点班级切换当前班级
 */
public class KindergartenClassAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

    private final LayoutInflater inflater;
    /**
     * Kept by reference, so counts read the caller's list live; notifyDataSetChanged must follow
     * any change to it.
     */
    private final ArrayList<Kindergarten> kindergartens;

    public KindergartenClassAdapter(Context context, ArrayList<Kindergarten> kindergartens, final XExpandableListView listView) {
        this.inflater = LayoutInflater.from(context);
        this.kindergartens = kindergartens;
        listView.setOnChildClickListener(this);
        // Every kindergarten is shown opened once the list has taken this adapter.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Only the groups present when this task runs are expanded; groups added later
                // start collapsed.
                for (int i = 0; i < getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
            }
        });
    }

    @Override
    public int getGroupCount() {
        return kindergartens.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Kindergarten.KindergartenClass> classes = getGroup(groupPosition).getClasses();
        // A kindergarten whose class list is null shows no classes instead of failing.
        return classes == null ? 0 : classes.size();
    }

    @Override
    public Kindergarten getGroup(int groupPosition) {
        return kindergartens.get(groupPosition);
    }

    @Override
    public Kindergarten.KindergartenClass getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getClasses().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which is why hasStableIds returns false: the ids shift whenever
        // the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Row views are reused, so the name is set on every call and a recycled row never shows an
        // old name.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_slide_kindergarten, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_kindergarten_name)).setText(getGroup(groupPosition).name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_slide_class, parent, false);
        }
        Kindergarten.KindergartenClass c = getChild(groupPosition, childPosition);
        TextView name = (TextView) convertView.findViewById(R.id.tv_class_name);
        name.setText(c.name);
        // Compares by identity. After a reload the controller holds objects from the new reply, so
        // only rows built from that same list can match.
        name.setSelected(c == HomeTabController.getInstance().currentClass);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // select posts its title and list events before notifyDataSetChanged redraws the rows with
        // the new mark.
        HomeTabController.getInstance().select(getGroup(groupPosition), getChild(groupPosition, childPosition));
        notifyDataSetChanged();
        // Returning true marks the click as handled by this listener.
        return true;
    }
}
