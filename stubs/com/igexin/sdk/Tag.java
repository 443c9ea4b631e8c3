package com.igexin.sdk;

/**
 * Stand-in for the GeTui push client's tag (see PushManager).
 */
public class Tag {
    private String mName;

    public void setName(String name) {
        mName = name;
    }
}
