/*
 * One static mutable list, which HomeTabController clears and refills on each successful class
 * list load.
 */
package com.ralvodor.helper;

import com.ralvodor.bean.CheckinClassBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's classes as last loaded, for screens started without a class list.
 */
public class ClassDataHelper {
    public static List<CheckinClassBean> checkinClasses = new ArrayList<>();
}
