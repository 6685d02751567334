/*
 * Keeps a local cache of habit icons in a habitIcon folder under the external cache directory.
 * downloadHabitIcons asks the server for the icon list, saveHabitIcons decides whether to fetch,
 * and each icon is downloaded on a background task. Each file is named after its icon URL in
 * Base64, with '/' swapped for '_'. listCachedIcons reverses that naming to give back the URLs of
 * the icons already on disk.
 */
package com.zendanix.doit.helper;

import android.content.Context;
import android.util.Base64;

import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdRepertoryHabitIcon;
import com.sm.lib.download.FileDownloader;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.thread.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 习惯图标管理
 */
public class HabitIconCache {

    /**
     * 列出所有的习惯图标
     */
    public static List<String> listCachedIcons(Context context) {
        if (context == null) {
            return null;
        }

        List<String> icons = new ArrayList<>();
        // listFiles returns null when the folder does not exist, which leaves the list empty
        // rather than returning null.
        File[] files = new File(context.getExternalCacheDir(), "habitIcon").listFiles();  //习惯图标列表
        if (files != null) {
            for (File file : files) {
                // Undoes the file naming: '_' goes back to '/' before Base64 decoding, so a name
                // ab_c is decoded as the Base64 text ab/c.
                icons.add(new String(Base64.decode(file.getName().replace('_', '/'), Base64.NO_WRAP)));  //Base64:字符编码   没有回车换行
            }
        }

        return icons;
    }

    /**
     * 下载所有的习惯图标
     */
    public static void downloadHabitIcons(Context context) {
        if (context == null) {
            return;
        }

        final File iconDir = new File(context.getExternalCacheDir(), "habitIcon");
        final CmdExecutor executor = new CmdRepertoryHabitIcon();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    CmdRepertoryHabitIcon.Results results = (CmdRepertoryHabitIcon.Results) executor.parseResult(data);
                    saveHabitIcons(results, iconDir, context);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        }, 1, 100);
    }

    /**
     * 下载习惯图标到本地
     */
    private static void saveHabitIcons(CmdRepertoryHabitIcon.Results results, File iconDir, Context context) {
        if (results == null || results.statusCode != BaseCmd.successCode || results.data == null) {
            return;
        }

        /*检查本地缓存图标是否与服务器图标数量一致，不完全一致则批量下载图标*/
        String[] names = iconDir.list();
        // The cache is refreshed only by count: with 98 files and totalRecord 100, every entry in
        // the returned list is downloaded again, while 100 files against 100 records skip the
        // download even if their contents differ.
        if (names == null || names.length == 0 || names.length != results.data.totalRecord) {
            List<CmdRepertoryHabitIcon.HabitIcon> list = results.data.list;  //服务器获得数据
            if (list != null) {
                FileDownloader downloader = new FileDownloader(context, null);
                for (CmdRepertoryHabitIcon.HabitIcon item : list) {
                    downloadIconAsync(downloader, item.icon, iconDir.getAbsolutePath(),   //下载习惯图标
                            Base64.encodeToString(item.icon.getBytes(), Base64.NO_WRAP).replace('/', '_'));  //base64编码作为文件名, '/' 不能出现在文件名中, 以 '_' 代替
                }
            }
        }
    }

    /**
     * 异步下载图标
     *
     * @param downloader 下载器
     * @param iconUrl    下载地址
     * @param dirPath    保存目录
     * @param fileName   保存文件名
     */
    private static void downloadIconAsync(final FileDownloader downloader, final String iconUrl, final String dirPath, final String fileName) {
        // All downloads share one FileDownloader and run on TaskExecutor, so saveHabitIcons
        // returns before any file is written.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                downloader.download(iconUrl, dirPath, fileName);
            }
        });
    }
}
