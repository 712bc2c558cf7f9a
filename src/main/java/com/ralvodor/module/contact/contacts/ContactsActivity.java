/*
 * Opens with kindergarten, class and check-in ids as extras, and shows a plain list built from the
 * names ContactsCacheManager returns for the check-in id. The list view is created in code and is
 * the screen's whole content.
 */
package com.ralvodor.module.contact.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvodor.homepage.contacts.ContactsCacheManager;

/**
 * 班级通讯录
 */
public class ContactsActivity extends Activity {

    public static final String EXTRA_KINDERGARTEN_ID = "kindergartenId";
    public static final String EXTRA_CLASS_ID = "classId";
    public static final String EXTRA_CHECKIN_ID = "checkinId";

    /**
     * All three ids go in as string extras; the screen itself reads only the check-in id.
     */
    public static void start(Context context, String kindergartenId, String classId, String checkinId) {
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra(EXTRA_KINDERGARTEN_ID, kindergartenId);
        intent.putExtra(EXTRA_CLASS_ID, classId);
        intent.putExtra(EXTRA_CHECKIN_ID, checkinId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        String checkinId = getIntent().getStringExtra(EXTRA_CHECKIN_ID);
        // simple_list_item_1 shows each item's toString on one text line.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                ContactsCacheManager.getInstance().getNames(checkinId)));
        setContentView(listView);
    }
}
