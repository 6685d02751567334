/*
 * Carries a target id and an integer visibility code as public fields, set together by the
 * constructor.
 */
package com.zendanix.doit.event;

/**
 * 设置动态可见性对象
 */
public class AuthorityVo {

    public AuthorityVo(String dynamicId, int visible) {
        this.targetId = dynamicId;
        this.visibility = visible;
    }

    public String targetId;

    public int visibility;
}
