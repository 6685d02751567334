/*
 * Builds a ShareDialog from the given web page, thumbnail, title, description, mini-program id,
 * path and type, and shows it at once on the given activity.
 */
package com.zendanix.doit.helper;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zendanix.doit.widget.ShareDialog;

public class ShareDialogHelper {

    public static void showShareDialog(Activity activity,
                                       String webpageUrl, Bitmap thumbnail, String title, String description,
                                       String miniProgramId, String miniProgramPath, int type) {
        ShareDialog dialog = new ShareDialog(activity, webpageUrl, thumbnail, title, description, miniProgramId, miniProgramPath, type);
        dialog.show();
    }
}
