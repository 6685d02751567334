/*
 * Base for fragments that build their view once and reuse it. onCreateView calls createContentView
 * only while rootView is null. Later calls hand back the same rootView after detaching it from any
 * old parent. onAttach keeps the host Activity for subclasses.
 */
package com.zendanix.doit.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
	protected View rootView;
	protected Activity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Activity is set only when the context is an Activity. Otherwise the field keeps whatever
		// it held, possibly null.
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			// A view that still has a parent cannot be added to a new container, because the
			// framework throws IllegalStateException. So it is removed from the old one first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = createContentView(inflater, container, savedInstanceState);
		}
		return rootView;
	}

	/**
	 * Called at most once per instance, so work done here, such as a first request, is not
	 * repeated when the view is reattached.
	 */
	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
