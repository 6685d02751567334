/*
 * Fetches one page of dynamics. buildParams takes openid, page, size, habit id and type in that
 * order. The reply is parsed into Results, whose data holds the record and page totals and a list
 * of DynamicInfo. Each DynamicInfo holds its content, images, counts, nested comments, liking
 * users and the poster's UserInfo. Reply keys are upper-case and mapped through SerializedName,
 * while the request keys are the field names, except habit_id.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 动态列表
 */

public class CmdDynamicList extends BaseCmd<CmdDynamicList.Params, CmdDynamicList.Results> {

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        // Page, size and type are cast to Integer and unboxed. A null or a non-Integer, such as a
        // Long, in those slots throws rather than defaulting to zero.
        params.page = (Integer) objects[1];
        params.size = (Integer) objects[2];
        params.habitId = (String) objects[3];
        params.type = (Integer) objects[4];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/dynamic/list";
    }

    @Keep
    static class Params {

        String openid;

        int page;

        int size;

        @SerializedName("habit_id")
        String habitId;

        int type;
    }

    /**
     * Results inherits the status fields, so statusCode should be checked before data is read.
     * Data stays null when the reply has no data key.
     */
    @Keep
    public static class Results extends BaseCmd.ResponseStatus {
        public Data data;
    }

    /**
     * totalRecord and totalPage have no SerializedName, so they bind to keys spelled exactly like
     * the field names, unlike the upper-case keys of the nested types.
     */
    @Keep
    public static class Data {
        /** 总条数 **/
        public int totalRecord;
        /** 总页数 **/
        public int totalPage;
        /** 动态列表 **/
        public List<DynamicInfo> list;

    }

    /**
     * Counts such as commentNum and likeNum arrive as Strings while isSelf is an int, so numeric
     * use needs parsing. The list fields stay null, not empty, when their keys are absent.
     */
    @Keep
    public static class DynamicInfo {

        /** 动态id **/
        @SerializedName("ID")
        public String id;

        /** 内容 **/
        @SerializedName("CONTENT")
        public String content;

        /** 图片 **/
        @SerializedName("IMGS")
        public List<String> imgList;

        /** 发表时间 **/
        @SerializedName("ADD_TIME")
        public String addTime;

        /** 习惯id **/
        @SerializedName("HABIT_ID")
        public String habitId;

        /** 用户id **/
        @SerializedName("USER_ID")
        public String userId;

        /** 状态 **/
        @SerializedName("STATE")
        public String state;

        @SerializedName("GET_NUM")
        public String getNum;

        /** 是否本人 **/
        @SerializedName("IS_SELF")
        public int isSelf;

        /** 发表地址**/
        @SerializedName("ADDRESS")
        public String address;

        /** 评论数**/
        @SerializedName("COMMENT_NUM")
        public String commentNum;

        /** 点赞数**/
        @SerializedName("LIKE_NUM")
        public String likeNum;

        /** 评论列表**/
        @SerializedName("COMMENT_LIST")
        public List<Comment> comment;

        /** 点赞用户列表**/
        @SerializedName("LIKE_USERS")
        public List<LikeUser> likeUserList;

        /** 用户信息**/
        @SerializedName("USER_INFO")
        public UserInfo userInfo;
    }

    /**
     * This UserInfo differs from the ones in the account commands. It has only nickname, icon and
     * an int insist count, keyed NICK_NAME, ICON and INSIST.
     */
    @Keep
    public static class UserInfo {
        /** 用户昵称 **/
        @SerializedName("NICK_NAME")
        public String nickname;

        /** 用户头像 **/
        @SerializedName("ICON")
        public String icon;

        /** 坚持天数 **/
        @SerializedName("INSIST")
        public int insist;
    }

    /**
     * Each liking user carries an OPEN_ID as well as a display name and an icon.
     */
    @Keep
    public static class LikeUser {
        /** 用户昵称 **/
        @SerializedName("NICK_NAME")
        public String nickname;

        /** 用户头像 **/
        @SerializedName("ICON")
        public String icon;

        @SerializedName("OPEN_ID")
        public String openId;
    }

    /**
     * Comments and replies share this shape. isSelf is an int, while the id and replyer are
     * Strings as sent.
     */
    @Keep
    public static class Comment {
        @SerializedName("NICK_NAME")
        public String nickname;

        /** 评论内容 **/
        @SerializedName("CONTENT")
        public String content;

        /** 评论ID **/
        @SerializedName("ID")
        public String id;

        /** 回复人 **/
        @SerializedName("REPLYER")
        public String replyer;

        /** 是否本人 **/
        @SerializedName("IS_SELF")
        public int isSelf;

        /** 评论时间**/
        @SerializedName("ADD_TIME")
        public String addTime;

    }
}
