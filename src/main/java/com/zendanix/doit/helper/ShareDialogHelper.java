package com.zendanix.doit.helper;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zendanix.doit.widget.ShareDialog;

public class ShareDialogHelper {

    public static void showShareDialog(Activity context,
                                       String title, Bitmap iconBitmap, String iconUrl, String description,
                                       String webpageUrl, String mpPath, int type) {
        ShareDialog dialog = new ShareDialog(context, title, iconBitmap, iconUrl, description, webpageUrl, mpPath, type);
        dialog.show();
    }
}
