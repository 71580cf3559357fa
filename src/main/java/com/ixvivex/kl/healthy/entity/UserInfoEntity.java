package com.ixvivex.kl.healthy.entity;

import com.ixvivex.kl.healthy.model.HealthModel;

/**
 * 算法所需的身体数据
 */
public class UserInfoEntity {
    private String sex;
    private int age;
    private int height;
    private int weight;
    private int targetStepNum;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setTargetStepNum(int targetStepNum) {
        this.targetStepNum = targetStepNum;
    }

    @Override
    public String toString() {
        return "UserInfoEntity{sex='" + sex + "', age=" + age + ", height=" + height + ", weight=" + weight
                + ", targetStepNum=" + targetStepNum + '}';
    }

    public static final class Builder {
        public static UserInfoEntity build(HealthModel model) {
            UserInfoEntity entity = new UserInfoEntity();
            entity.sex = model.getSex();
            entity.age = model.getAge();
            entity.height = model.getHeight();
            entity.weight = model.getWeight();
            entity.targetStepNum = model.getTargetStepNum();
            return entity;
        }
    }
}
