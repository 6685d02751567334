/*
 * Checks for an app update by sending the OS name and the installed version name. Data returns a
 * force flag, intro text, a url and a version string.
 */
package com.zendanix.doit.cmd;

import android.content.pm.PackageManager;
import android.support.annotation.Keep;

import com.zendanix.doit.SmApplication;

/**
 * 版本更新检测
 */

public class CmdVersionUpdate extends BaseCmd<CmdVersionUpdate.Params, CmdVersionUpdate.Results> {

    @Keep
    static class Params {
        String os;
        String version;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus{
        public Data data;
    }

    @Keep
    public static class Data {
        public int forceFlag;
        public String intro;
        public String url;
        public String version;
    }
    /**
     * Takes no arguments: both values come from fixed text and the package manager.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.os = "Android";
        try {
            // 当前安装的版本
            params.version = SmApplication.instance.getPackageManager()
                    .getPackageInfo(SmApplication.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 1.0.0 when the package lookup throws NameNotFoundException, instead of
            // leaving the field unset.
            params.version = "1.0.0";
        }

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/AppVersion/version_update";
    }
}
