package com.calvidor.goe.network.model;

/**
 * A baby card of the feed.
 */
public class BabyInfo2 {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
