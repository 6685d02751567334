/*
 * Holds one user's account and profile data as public String fields, set and read directly, with
 * flags such as isBindingWX kept as text rather than booleans. Serializable lets instances pass
 * through Java serialization.
 */
package com.zendanix.doit.event;

import java.io.Serializable;

public class UserVo implements Serializable {

    public String userId;
    public String mobile;
    public String password;
    public String nickname;
    public String iconUrl;
    public String sex;
    public String signature;
    public String openId;
    public String isBindingWX;
    public String isBindingPhone;
    public String accountId;
    public String sessionId;
    public String msgPushSwitch;
    public String wxCode;

    @Override
    public String toString() {
        // Prints every field in name='value' form, password and sessionId included; a null field
        // prints as null.
        return "UserVo{" +
                "userId='" + userId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", password='" + password + '\'' +
                ", nickname='" + nickname + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", sex='" + sex + '\'' +
                ", signature='" + signature + '\'' +
                ", openId='" + openId + '\'' +
                ", isBindingWX='" + isBindingWX + '\'' +
                ", isBindingPhone='" + isBindingPhone + '\'' +
                ", accountId='" + accountId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", msgPushSwitch='" + msgPushSwitch + '\'' +
                ", wxCode='" + wxCode + '\'' +
                '}';
    }

    /**
     * Only userId and mobile have getters; the other fields are read directly.
     */
    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }
}
