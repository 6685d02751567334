/*
 * Wires the views and click handler of ChangeSignatureActivity. The constructor looks up each
 * required view by id, stores it in the activity's fields and routes debounced taps on the save
 * button to onViewClicked; unbind reverses all of this once.
 */
package com.zendanix.doit.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zendanix.meirizuodao.R;

public class ChangeSignatureActivity_ViewBinding implements Unbinder {
    private ChangeSignatureActivity target;

    private View btnSaveView;

    public ChangeSignatureActivity_ViewBinding(final ChangeSignatureActivity target, View source) {
        this.target = target;

        View view;
        target.edtSignature = Utils.findRequiredViewAsType(source, R.id.edt_signature, "field 'edtSignature'", EditText.class);
        target.tvLength = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'tvLength'", TextView.class);
        // One lookup serves both the btnSave field and the click binding; btnSaveView keeps the
        // view so unbind can detach the listener after the activity's field is cleared.
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
        target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ChangeSignatureActivity target = this.target;
        // A second call throws, because target is set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtSignature = null;
        target.tvLength = null;
        target.btnSave = null;

        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
    }
}
