/*
 * Shows alert dialogs through one shared instance and keeps every shown dialog in a list keyed by
 * a tag, which showDialog sets to the dialog's title. Showing a dialog first dismisses and forgets
 * all dialogs under the same title, then builds, shows and records the new one. A button click
 * dismisses its dialog and removes it from its list before the caller's callback runs.
 */
package com.sm.lib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sm.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：管理Dialog
 * <BR/>
 */
public class DialogManager {
    /**
     * Tag to dialogs still shown under it; entries are added after show() and removed by button
     * clicks, dismissDialogs or clearDialogs.
     */
    private Map<String, List<Dialog>> dialogsByTag = new HashMap<>();

    private volatile static DialogManager instance;

    private DialogManager() {
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once the instance
     * exists.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Dismisses the dialogs under the tag that are still showing, then drops the whole list, so
     * later button clicks find no list to remove from.
     */
    public void dismissDialogs(String tag) {
        if (tag == null) return;
        // 根据tag获取对应的Dialogs
        if (dialogsByTag != null) {
            List<Dialog> dialogs = dialogsByTag.get(tag);
            if (dialogs != null) {
                // 遍历列表并关闭每个弹框
                for (Dialog dialog : dialogs) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        }
        // 将关掉的弹框从Map中移除
        removeDialogs(tag);
    }

    /**
     * Uses the notice string as title, so a second confirm dialog closes the first one still open.
     */
    public void showConfirmDialog(Activity activity, String message, String confirmText, DialogActionListener callback) {
        // 按钮: 确定/取消
        showDialog(activity, activity.getApplicationContext().getString(R.string.dialog_title_notice),
                message, confirmText, activity.getApplicationContext().getString(R.string.button_cancel), callback);
    }

    public interface DialogActionListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public void showDialog(Activity activity, String title, String message, String positiveText, String negativeText,
                           DialogActionListener callback) {
        if (activity == null) return;
        // A finishing activity gets no dialog and nothing is recorded.
        if (activity.isFinishing()) return; // Activity 正在销毁, 不再弹框
        // 关闭以标题为 TAG 的弹出框
        dismissDialogs(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Back press and outside touches do not close the dialog; only its buttons or
        // dismissDialogs do.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        // A null button text leaves that button out; with both null the user cannot close the
        // dialog, only dismissDialogs with the same title can.
        if (positiveText != null) {
            dialog.setButton(Dialog.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // The dialog is removed from the list kept under title, the same key
                    // addDialog uses below.
                    removeDialog(title, dialog); // 关掉的弹框从Map中移除
                    if (callback != null) {
                        callback.onPositiveClick();
                    }
                }
            });
        }
        if (negativeText != null) {
            dialog.setButton(Dialog.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    removeDialog(title, dialog); // 关掉的弹框从Map中移除
                    if (callback != null) {
                        callback.onNegativeClick();
                    }
                }
            });
        }

        dialog.show();
        addDialog(title, dialog); // 弹框放入以 TAG 管理的集合中
    }

    private void addDialog(String tag, Dialog dialog) {
        if (tag == null || dialog == null) return;
        // 弹框放入以 TAG 管理的集合中
        if (dialogsByTag != null) {
            // A tag seen for the first time gets a new list; put() stores it, and for an existing
            // list it stores the same list again.
            List<Dialog> dialogs = dialogsByTag.get(tag);
            if (dialogs == null) {
                dialogs = new ArrayList<>();
            }
            dialogs.add(dialog);
            dialogsByTag.put(tag, dialogs);
        }
    }

    private void removeDialogs(String tag) {
        if (tag == null) return;
        // 移除tag对应的Dialogs
        if (dialogsByTag != null) {
            dialogsByTag.remove(tag);
        }
    }

    private void removeDialog(String tag, Dialog dialog) {
        if (tag == null || dialog == null) return;
        // 根据tag获取对应的Dialogs
        if (dialogsByTag != null) {
            List<Dialog> dialogs = dialogsByTag.get(tag);
            if (dialogs != null) {
                dialogs.remove(dialog);
            }
        }
    }

    /**
     * Only forgets the recorded dialogs; dialogs on screen stay open.
     */
    public void clearDialogs() {
        if (dialogsByTag != null) {
            dialogsByTag.clear();
        }
    }
}
