package com.calvidor.goe.greendao;

public class RongUserBean {
    private Long id;

    private String userId;
    private String userName;
    private String userIcon;
    private long timeMills;

    public RongUserBean() {
    }

    public RongUserBean(Long id, String userId, String userName, String userIcon, long timeMills) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.timeMills = timeMills;
    }

    public Long getId() {
        return id;
    }

    public void setTimeMills(long timeMills) {
        this.timeMills = timeMills;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public long getTimeMills() {
        return timeMills;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The threshold is 1500 * 24 * 60 * 60 = 129,600,000, compared with a millisecond difference,
     * so an entry expires 36 hours after timeMills. A timeMills of 0 is always expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - timeMills > 1500 * 24 * 60 * 60;
    }

}
