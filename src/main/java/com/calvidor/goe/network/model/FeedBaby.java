/*
 * Its fields are private with getters only, so nothing here sets them; FeedFragment reads all
 * three to bind a card and to open a profile.
 */
package com.calvidor.goe.network.model;

/**
 * A baby card of the feed.
 */
public class FeedBaby {
    private long id;
    private String name;
    /** The address of the card's photo. */
    private String avatar;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
