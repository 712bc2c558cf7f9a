/*
 * Keeps one shared in-memory list of contacts, each a checkinid and a name, which load fills from
 * the teacher contacts endpoint and getNames searches. load replaces the whole list only when the
 * reply parses with errcode 0 and has a contacts array. Any other reply, or a failed request,
 * leaves the previous list in place and never calls the callback. Until the first successful load,
 * getNames returns empty lists.
 */
package com.ralvodor.homepage.contacts;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.DataCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;

import java.util.ArrayList;

/**
 * 通讯录缓存：老师各班级的联系人
 */
public class ContactsCacheManager {

    private static ContactsCacheManager instance;
    private ArrayList<Contact> contacts = new ArrayList<>();

    public static class Contact {
        public String checkinid;
        public String name;
    }

    static class ContactsBean extends BaseBean {
        ArrayList<Contact> contacts;
    }

    public static synchronized ContactsCacheManager getInstance() {
        if (instance == null) {
            instance = new ContactsCacheManager();
        }
        return instance;
    }

    public void load(Context context, final DataCallback<ArrayList<Contact>> callback) {
        HttpClient.getInstance().request(R.string.teacher_contacts_list, new RequestParams(), new HttpCallback() {
            @Override
            public void onSuccess(int tag, String body) {
                ContactsBean bean = JsonUtils.fromJson(body, ContactsBean.class);
                if (bean != null && bean.errcode == 0 && bean.contacts != null) {
                    contacts = bean.contacts;
                    if (callback != null) {
                        callback.onResult(contacts);
                    }
                }
            }
        });
    }

    /**
     * Returns the names of every contact whose checkinid equals the given one, in list order and
     * with duplicates kept; a null checkinid matches nothing.
     */
    public ArrayList<String> getNames(String checkinid) {
        ArrayList<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.checkinid != null && contact.checkinid.equals(checkinid)) {
                names.add(contact.name);
            }
        }
        return names;
    }
}
