/*
 * Splits the expression list into pages of columns times ROWS items, builds a GridView for each
 * page on demand, and keeps the page indicators in step with the pager through a page-change
 * listener added at construction. A tap on a grid cell writes that expression's code into the edit
 * text given to setEditText, replacing any selection.
 */
package com.ralvodor.module.chatting.view.expression;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ExpressionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the expressions in grids of {@code columns} x 3; a tapped expression is inserted at the
 * edit text's cursor.
 */
public class ExpressionPagerAdapter extends PagerAdapter {
    private static final int ROWS = 3;

    private final ArrayList<ExpressionBean> expressions;
    private final int columns;
    private EditText editText;
    /**
     * Starts empty, so page changes before setIndicators select nothing.
     */
    private ImageView[] indicators = new ImageView[0];

    public ExpressionPagerAdapter(ViewPager pager, ArrayList<ExpressionBean> expressions, int columns) {
        this.expressions = expressions;
        this.columns = columns;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setIndicators(ImageView[] indicators) {
        this.indicators = indicators;
        // Marks the first indicator as selected straight away, as no page change has been reported
        // yet.
        selectIndicator(0);
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setSelected(i == position);
        }
    }

    @Override
    public int getCount() {
        int pageSize = columns * ROWS;
        // Ceiling division: 50 expressions with 7 columns give pages of 21, and (50 + 20) / 21 = 3
        // pages, the last one partly filled.
        return (expressions.size() + pageSize - 1) / pageSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int pageSize = columns * ROWS;
        // In that example page 2 is subList(42, 50), eight items; the min keeps the last page
        // inside the list. A sublist is a view, so the list must not change size while pages are
        // shown.
        final List<ExpressionBean> page = expressions.subList(position * pageSize,
                Math.min(expressions.size(), (position + 1) * pageSize));
        GridView grid = new GridView(container.getContext());
        grid.setNumColumns(columns);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return page.size();
            }

            @Override
            public Object getItem(int i) {
                return page.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one; every cell is a TextView, so
                // the cast holds.
                TextView textView = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(24);
                textView.setText(page.get(i).code);
                textView.setContentDescription(page.get(i).name);
                return textView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                insert(page.get(i));
            }
        });
        container.addView(grid);
        return grid;
    }

    private void insert(ExpressionBean expression) {
        if (editText != null) {
            // With no selection the positions are -1, which becomes 0; min and max also handle a
            // selection made backwards, e.g. start 5 and end 2 replace the range 2 to 5.
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(start, end), Math.max(start, end), expression.code);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the grid returned by instantiateItem, which isViewFromObject compares by
        // identity.
        container.removeView((View) object);
    }
}
