/*
 * Shows the current user's nickname, signature and mobile number from LoginManager. The text is
 * filled on each onResume and whenever refreshUserInfo is called. The result argument is not read,
 * because the user is fetched again each time.
 */
package com.zendanix.doit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;

/**
 * 我的：当前用户的资料
 */
public class ProfileFragment extends BaseIndexFragment {
    private TextView nicknameView;
    private TextView signatureView;
    private TextView mobileView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        nicknameView = view.findViewById(R.id.tv_profile_nickname);
        signatureView = view.findViewById(R.id.tv_profile_signature);
        mobileView = view.findViewById(R.id.tv_profile_mobile);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo(null);
    }

    @Override
    public void refreshUserInfo(String result) {
        UserVo user = LoginManager.getCurrentUser();
        // The views are null before createContentView, and a null user leaves the previous text in
        // place. Both cases return without changes.
        if (nicknameView == null || user == null) {
            return;
        }
        nicknameView.setText(user.nickname);
        signatureView.setText(user.signature);
        mobileView.setText(user.mobile);
    }
}
