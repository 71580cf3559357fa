package com.ixvivex.kl.main.model;

/**
 * A row of nearby/user/find: distance in km, sex "M"/"F", headPortrait a file id.
 */
public class NearPersonModel {
    private String userId;
    private String userName;
    private String headPortrait;
    private double distance;
    private String job;
    private String signature;
    private int age;
    private String sex;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public double getDistance() {
        return distance;
    }

    public String getJob() {
        return job;
    }

    public String getSignature() {
        return signature;
    }

    public int getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }
}
