/*
 * Holds one eagerly created, process-wide list of activities. push appends, and remove drops only
 * the first matching entry, so a duplicated activity needs one remove per push.
 */
package com.sm.lib.ui;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private static ActivityStack instance = new ActivityStack();

    private List<Activity> activities = new LinkedList<>();

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

}
