/*
 * Fetches one page of icons offered for creating a habit. buildParams takes page and size as two
 * ints, and Results carries the icon list with total page and record counts.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取提供给创建习惯的图片
 */

public class CmdRepertoryHabitIcon extends BaseCmd<CmdRepertoryHabitIcon.Params, CmdRepertoryHabitIcon.Results> {

    @Keep
    static class Params {
        int page;
        int size;
    }

    @Keep
    public static class Results extends ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        public List<HabitIcon> list;
        public int totalPage;
        public int totalRecord;
    }

    @Keep
    public static class HabitIcon {
        @SerializedName("ID")
        public String id;
        @SerializedName("ICON")
        public String icon;
    }

    /**
     * Both arguments must be boxed Integers. Casting a null to int throws NullPointerException,
     * and any other type throws ClassCastException.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.page = (int) objects[0];
        params.size = (int)objects[1];

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/repertory/habit_icon";
    }
}
