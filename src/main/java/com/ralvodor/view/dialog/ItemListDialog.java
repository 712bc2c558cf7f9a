/*
 * Shows a ListView of strings as the whole dialog body. setItems supplies the rows. The one
 * item-click handler installed in the constructor dismisses the dialog and forwards the tapped
 * view and position to whichever listener is set at tap time.
 */
package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A dialog listing items; a tapped item closes it and is handed to the listener.
 */
public class ItemListDialog extends Dialog {
    private final ListView listView;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ItemListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = new ListView(context);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index into the list last passed to setItems; the dialog
                // closes even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    public void setItems(ArrayList<String> items) {
        // Each call builds a new adapter, so the rows follow the latest list passed in.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
