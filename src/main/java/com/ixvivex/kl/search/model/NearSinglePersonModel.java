package com.ixvivex.kl.search.model;

import java.util.List;

/**
 * 附近单身的一位（mate/screen/all）
 */
public class NearSinglePersonModel {
    private String id;
    private String userNo;
    private String userName;
    private String headPortrait;
    private String sex;
    private int age;
    private int myselfHeight;
    private String job;
    private String myselfEvaluate;
    private List<MarriageInfoModel.PhotoBean> photo;

    public String getId() {
        return id;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getMyselfHeight() {
        return myselfHeight;
    }

    public String getJob() {
        return job;
    }

    public String getMyselfEvaluate() {
        return myselfEvaluate;
    }

    public List<MarriageInfoModel.PhotoBean> getPhoto() {
        return photo;
    }
}
