/*
 * Checks the server for a newer app version and walks the user through installing it. checkUpdate
 * sends CmdVersionUpdate, and handleResults decides whether an update exists. handleVersion looks
 * for an .apk already in the download directory, and checkLocalApk reuses it only if its name
 * matches the server version and it opens as a zip. Otherwise promptDownload starts
 * FileDownloadService, which saves the file as version + .apk, the name findDownloadedVersion
 * reads back. With a forced update, either dialog button ends the activity.
 */
package com.zendanix.doit.helper;

import android.app.Activity;
import android.content.Intent;

import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdVersionUpdate;
import com.zendanix.meirizuodao.R;
import com.sm.lib.download.FileDownloadService;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.ui.FileUtils;
import com.sm.lib.widget.DialogManager;
import com.sm.lib.widget.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * 版本更新器
 */
public class VersionUpdater {
    private Activity activity;
    private File downloadDir;
    /**
     * When false, a reply with no newer version shows nothing; when true, it shows the
     * latest-version toast.
     */
    private boolean notifyWhenLatest;


    public VersionUpdater(Activity activity, boolean notifyWhenLatest) {
        this.activity = activity;
        this.notifyWhenLatest = notifyWhenLatest;
        // Resolved once at construction; if it is null or does not exist, handleVersion always
        // prompts a download.
        downloadDir = FileUtils.getDownloadDir(activity.getApplicationContext());
    }

    /**
     * 检测更新
     */
    public void checkUpdate() {
        final CmdExecutor executor = new CmdVersionUpdate();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    CmdVersionUpdate.Results results = (CmdVersionUpdate.Results) executor.parseResult(data);
                    handleResults(results);
                } else {
                    ToastUtils.showToast(activity, R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(activity, R.string.toast_network_error);  //网络异常
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(activity, R.string.toast_server_error);
            }
        });
    }

    /**
     * 处理结果
     */
    private void handleResults(CmdVersionUpdate.Results results) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                // A success reply missing data, version or url is treated as no update available.
                if (results.data == null || results.data.version == null || results.data.url == null) {
                    if (notifyWhenLatest) {
                        ToastUtils.showToast(activity, R.string.version_manager_latest_version);
                    }
                } else {
                    // Only forceFlag 1 makes the update forced; 0 or any other value makes it
                    // optional.
                    handleVersion(results.data.version, results.data.intro, results.data.url, results.data.forceFlag == 1);
                }
            } else {
                // Non-success codes show the server's message; a null results object shows
                // nothing.
                ToastUtils.showToast(activity, results.statusMsg);
            }
        }
    }

    /**
     * 处理新版本
     */
    private void handleVersion(String version, String intro, String fileUrl, boolean force) {
        if (downloadDir != null && downloadDir.exists()) {
            String fileVersion = findDownloadedVersion(downloadDir.listFiles());
            if (fileVersion != null) {
                checkLocalApk(fileVersion, version, intro, fileUrl, force);
            } else {
                promptDownload(version, intro, fileUrl, force);
            }
        } else {
            promptDownload(version, intro, fileUrl, force);

        }
    }

    /**
     * 查找已下载版本
     */
    private String findDownloadedVersion(File[] list) {
        for (int i = 0; i < list.length; i++) {
            String name = list[i].getName();
            // Returns the first .apk in listing order, which File.listFiles does not guarantee to
            // sort, with only the last extension removed: 2.1.0.apk gives 2.1.0.
            if (name.endsWith(".apk")) {
                return name.substring(0, name.lastIndexOf("."));
            }
        }
        return null;
    }

    /**
     * 校验本地apk文件是否合法
     */
    private void checkLocalApk(String fileVersion, String version, String intro, String fileUrl, boolean force) {
        // A stored 2.0.0.apk against server version 2.1.0 fails this check and leads to a fresh
        // download prompt.
        if (version.equals(fileVersion)) {
            File apkFile = new File(downloadDir, version + ".apk");
            try {
                // An APK is a zip archive, so opening it as a ZipFile detects a partial or corrupt
                // download; any IOException falls back to downloading again.
                new ZipFile(apkFile).close();  //校验apk是否可以打开
                promptInstall(version, force);
            } catch (IOException e) {
                e.printStackTrace();
                promptDownload(version, intro, fileUrl, force);
            }
        } else {
            promptDownload(version, intro, fileUrl, force);
        }
    }

    /**
     * 提示安装
     */
    private void promptInstall(final String version, final boolean force) {
        // Skips the dialog when the activity is gone or closing, for example when the reply
        // arrives after the user has left.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String title = activity.getString(R.string.version_manager_new_version, version);
        String message = activity.getString(R.string.version_manager_already_download);
        String positiveButton = activity.getString(R.string.button_confirm);
        String negativeButton = activity.getString(R.string.button_cancel);
        DialogManager.getInstance().showDialog(activity, title, message, positiveButton, negativeButton,
                new DialogManager.DialogActionListener() {
                    @Override
                    public void onPositiveClick() {
                        String folder = downloadDir.getAbsolutePath();
                        String fileName = version + ".apk";

                        File file = new File(folder, fileName);
                        // Opens the stored file with the package-archive MIME type so the system
                        // installer handles it.
                        Intent intent = FileUtils.getFileIntent(activity.getApplicationContext(), file, "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                        // A forced update closes the activity after starting the installer;
                        // otherwise only the dialogs are cleared.
                        if (force) {
                            activity.finish();
                        } else {
                            DialogManager.getInstance().clearDialogs();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        if (force) {
                            ToastUtils.showToast(activity, activity.getString(R.string.version_manager_new_version_hint));
                            activity.finish();
                        } else {
                            DialogManager.getInstance().clearDialogs();
                        }
                    }
                });
    }

    /**
     * 提示下载
     */
    private void promptDownload(String version, String intro, final String fileUrl, final boolean force) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String title = activity.getString(R.string.version_manager_new_version, version);
        // The server intro may carry a literal backslash-n; each one becomes the platform line
        // separator, and a null intro gives an empty message.
        String message = intro == null ? "" : intro.replace("\\n", System.getProperty("line.separator"));   //将转义的换行替换为系统换行符
        String positiveButton = activity.getString(R.string.version_manager_download_install);
        String negativeButton = activity.getString(R.string.version_manager_next_time);
        final String downloadTitle = activity.getString(R.string.version_manager_download_new_version);
        DialogManager.getInstance().showDialog(activity, title, message, positiveButton, negativeButton, new DialogManager.DialogActionListener() {
            @Override
            public void onPositiveClick() {
                String folder = downloadDir.getAbsolutePath();
                String fileName = version + ".apk";
                // 下载新版本
                Intent service = new Intent(activity.getApplicationContext(), FileDownloadService.class);
                // The service gets the folder and file name that findDownloadedVersion and
                // checkLocalApk later look for, so a finished download is offered for install on
                // the next check.
                service.putExtra("title", downloadTitle);
                service.putExtra("folderPath", folder);
                service.putExtra("filename", fileName);
                service.putExtra("url", fileUrl);
                service.putExtra("iconResId", R.drawable.ic_logo_small);
                activity.getApplicationContext().startService(service);
                // The download runs in a started service, so ending the activity on a forced
                // update does not stop it.
                if (force) {
                    activity.finish();
                } else {
                    DialogManager.getInstance().clearDialogs();
                }
            }

            @Override
            public void onNegativeClick() {
                // Declining a forced update shows a hint and closes the activity.
                if (force) {
                    ToastUtils.showToast(activity, activity.getString(R.string.version_manager_new_version_hint));
                    activity.finish();
                } else {
                    DialogManager.getInstance().clearDialogs();
                }
            }
        });
    }
}
