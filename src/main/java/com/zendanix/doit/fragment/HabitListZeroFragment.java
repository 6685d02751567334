/*
 * Habit list tab whose requests send page type 0; everything else is inherited.
 */
package com.zendanix.doit.fragment;

public class HabitListZeroFragment extends HabitListFragment {


    @Override
    protected int getPageType() {
        return 0;
    }
}
