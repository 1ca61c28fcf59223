/*
 * randomIndex is transient, so Gson skips it by default.
 */
package com.calvidor.goe.network.model;

/**
 * A user who liked the signed-in user. randomIndex is set on the client.
 */
public class LikeMeItem {
    public String userId;
    public String nickName;
    public String avatar;
    public transient int randomIndex;
}
