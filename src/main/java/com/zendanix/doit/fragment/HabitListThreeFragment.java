/*
 * Habit list tab whose requests send page type 3; everything else is inherited.
 */
package com.zendanix.doit.fragment;

public class HabitListThreeFragment extends HabitListFragment{
    @Override
    protected int getPageType() {
        return 3;
    }
}
