/*
 * Public id and nickname, while avatar is private and read through getAvatarUrl.
 */
package com.calvidor.goe.network.model;

/**
 * A user recommended to a new user.
 */
public class RecUser {
    public String userId;
    public String nickname;
    private String avatar;

    public String getAvatarUrl() {
        return avatar;
    }
}
