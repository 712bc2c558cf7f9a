package com.ralvodor.util;

import android.content.Context;

import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.teacher.R;

import java.util.ArrayList;

/**
 * The expressions shipped with the app (array resource expression_list, "name|code" items).
 */
public class ExpressionUtil {
    private static ExpressionUtil instance;
    private final ArrayList<ExpressionBean> expressionList = new ArrayList<>();

    private ExpressionUtil(Context context) {
        for (String item : context.getResources().getStringArray(R.array.expression_list)) {
            int split = item.indexOf('|');
            expressionList.add(new ExpressionBean(item.substring(0, split), item.substring(split + 1)));
        }
    }

    public static synchronized ExpressionUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ExpressionUtil(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<ExpressionBean> getExpressionList() {
        return expressionList;
    }
}
