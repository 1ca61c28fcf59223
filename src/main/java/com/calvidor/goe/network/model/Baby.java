/*
 * Being Serializable, a Baby can be put in a Bundle; FeedFragment builds one for the profile page
 * with only userId, nickName and avatar set.
 */
package com.calvidor.goe.network.model;

import java.io.Serializable;

/**
 * A baby of the lists. avatar holds the photo URLs joined with commas; onlineStatus is online, busy
 * or offline.
 */
public class Baby implements Serializable {
    public String userId;
    public String nickName;
    public String avatar;
    public String age;
    public String location;
    public String height;
    public String onlineStatus;
}
