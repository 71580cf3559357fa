package com.ixvivex.kl.search.model;

import java.util.List;

/**
 * 征婚资料（mate/mate/query）。income 为 R.array.post_marriage_salary 的序号（从 1 起，0 未填）；
 * mateStatus 为 BACHELORDOM / DIVORCED / WIDOWED，reviewStatus 为 PENDING / SUCCESS / DEFEATED
 */
public class MarriageInfoModel {
    private int age;
    private int myselfHeight;
    private int myselfWeight;
    private String province;
    private String city;
    private String county;
    private String job;
    private int income;
    private boolean child;
    private boolean house;
    private boolean car;
    private String mateStatus;
    private String myselfEvaluate;
    private String reviewStatus;
    private List<PhotoBean> photo;
    private MateExpectBean mateExpect;

    public int getAge() {
        return age;
    }

    public int getMyselfHeight() {
        return myselfHeight;
    }

    public int getMyselfWeight() {
        return myselfWeight;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getJob() {
        return job;
    }

    public int getIncome() {
        return income;
    }

    public boolean isChild() {
        return child;
    }

    public boolean isHouse() {
        return house;
    }

    public boolean isCar() {
        return car;
    }

    public String getMateStatus() {
        return mateStatus;
    }

    public String getMyselfEvaluate() {
        return myselfEvaluate;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public List<PhotoBean> getPhoto() {
        return photo;
    }

    public MateExpectBean getMateExpect() {
        return mateExpect;
    }

    /**
     * 一张照片（find-mate 模块的文件 id）
     */
    public static class PhotoBean {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * 择偶要求；emotionStatus 另可为 UNLIMITED
     */
    public static class MateExpectBean {
        private int minAge;
        private int maxAge;
        private int minHeight;
        private int maxHeight;
        private int minWeight;
        private int maxWeight;
        private int income;
        private String emotionStatus;
        private boolean child;
        private boolean house;
        private boolean car;

        public int getMinAge() {
            return minAge;
        }

        public int getMaxAge() {
            return maxAge;
        }

        public int getMinHeight() {
            return minHeight;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getMinWeight() {
            return minWeight;
        }

        public int getMaxWeight() {
            return maxWeight;
        }

        public int getIncome() {
            return income;
        }

        public String getEmotionStatus() {
            return emotionStatus;
        }

        public boolean isChild() {
            return child;
        }

        public boolean isHouse() {
            return house;
        }

        public boolean isCar() {
            return car;
        }
    }
}
