/*
 * Public fields only; distance is an int, unlike the string age.
 */
package com.calvidor.goe.network.model;

public class NearbyUser {
    public String userId;
    public String nickName;
    public String avatar;
    public String age;
    public int distance;
    public String userStatus;
}
