// Stand-in for Bilibili Boxing's com.bilibili.boxing.Boxing (media picker entry): starts the picker screen, reads the picked images back.
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public class Boxing {
    public static final String EXTRA_MAX_COUNT = "com.bilibili.boxing.Boxing.max_count";
    public static final String EXTRA_GIF = "com.bilibili.boxing.Boxing.gif";
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";

    private final BoxingConfig config;
    private Intent intent;

    private Boxing(BoxingConfig config) {
        this.config = config;
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    /** The picker screen to start, with the config's limits as extras. */
    public Boxing withIntent(Context context, Class<?> cls) {
        intent = new Intent(context, cls);
        intent.putExtra(EXTRA_MAX_COUNT, config.getMaxCount());
        intent.putExtra(EXTRA_GIF, config.isNeedGif());
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked images of a picker result, or null when the result holds none. */
    public static ArrayList<BaseMedia> getResult(Intent data) {
        if (data == null) {
            return null;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_RESULT);
        if (paths == null) {
            return null;
        }
        ArrayList<BaseMedia> medias = new ArrayList<>();
        for (String path : paths) {
            medias.add(new BaseMedia(path));
        }
        return medias;
    }
}
