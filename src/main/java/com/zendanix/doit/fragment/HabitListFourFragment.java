/*
 * Habit list tab whose requests send page type 4; everything else is inherited.
 */
package com.zendanix.doit.fragment;

public class HabitListFourFragment extends HabitListFragment {
    @Override
    protected int getPageType() {
        return 4;
    }
}
