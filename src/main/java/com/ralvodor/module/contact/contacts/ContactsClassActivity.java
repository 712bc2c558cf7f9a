/*
 * Static starters that put the kindergarten list and a from-user-home flag into an intent for the
 * picker screen.
 */
package com.ralvodor.module.contact.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;

import java.util.ArrayList;

/**
 * 通讯录：选择幼儿园和班级
 */
public class ContactsClassActivity extends Activity {

    public static final String EXTRA_KINDERGARTENS = "kindergartens";
    public static final String EXTRA_FROM_USER_HOME = "fromUserHome";

    public static void start(Context context, ArrayList<ContactsKindergartenBean> kindergartens) {
        // Opening without the flag means not from the user home.
        start(context, kindergartens, false);
    }

    public static void start(Context context, ArrayList<ContactsKindergartenBean> kindergartens, boolean fromUserHome) {
        Intent intent = new Intent(context, ContactsClassActivity.class);
        // An ArrayList goes through the Serializable overload of putExtra, so its elements must be
        // serializable.
        intent.putExtra(EXTRA_KINDERGARTENS, kindergartens);
        intent.putExtra(EXTRA_FROM_USER_HOME, fromUserHome);
        context.startActivity(intent);
    }
}
