/*
 * Carries the reply of the health query endpoint: profile values, one day's totals, and the
 * registration and device-binding state, including the list of bound devices. It consists only of
 * plain getters, setters and toString. Unlike DayStatsDataEntity it is not Serializable, and it
 * stores both calorie values as int rather than float.
 */
package com.ixvivex.kl.module.user.compat.healthdata.entity;

import java.util.List;

public class HealthQueryEntity {

    private String sex;
    private int age;
    private int height;
    private int weight;
    private String statsDate;
    private int dayStepNum;//总步数
    private double dayDistance;//距离
    /**
     * Stored as int here, so copying into DayStatsDataEntity's float calorie fields widens
     * implicitly. Going from float back to int needs an explicit cast, which truncates toward
     * zero, so 12.7 becomes 12.
     */
    private int dayBaseCalorie;//基础代谢
    private int daySportCalorie;//运动卡路里
    private String dayTimeStamp;//时间戳
    /**
     * Both flags default to false and bindDevices to null, so an instance whose setters were never
     * called reads as unregistered and unbound, with no device list.
     */
    private boolean register;
    private boolean binded;
    /**
     * May be null as well as empty, so callers must check before iterating.
     */
    private List<DeviceBindEntity> bindDevices;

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

    public int getDayStepNum() {
        return dayStepNum;
    }

    public void setDayStepNum(int dayStepNum) {
        this.dayStepNum = dayStepNum;
    }

    public double getDayDistance() {
        return dayDistance;
    }

    public void setDayDistance(double dayDistance) {
        this.dayDistance = dayDistance;
    }

    public int getDayBaseCalorie() {
        return dayBaseCalorie;
    }

    public void setDayBaseCalorie(int dayBaseCalorie) {
        this.dayBaseCalorie = dayBaseCalorie;
    }

    public int getDaySportCalorie() {
        return daySportCalorie;
    }

    public void setDaySportCalorie(int daySportCalorie) {
        this.daySportCalorie = daySportCalorie;
    }

    public String getStatsDate() {
        return statsDate;
    }

    public void setStatsDate(String statsDate) {
        this.statsDate = statsDate;
    }

    public String getDayTimeStamp() {
        return dayTimeStamp;
    }

    public void setDayTimeStamp(String dayTimeStamp) {
        this.dayTimeStamp = dayTimeStamp;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isBinded() {
        return binded;
    }

    public void setBinded(boolean binded) {
        this.binded = binded;
    }

    public List<DeviceBindEntity> getBindDevices() {
        return bindDevices;
    }

    public void setBindDevices(List<DeviceBindEntity> bindDevices) {
        this.bindDevices = bindDevices;
    }

    @Override
    public String toString() {
        // Prints bindDevices through the list's own toString, so each DeviceBindEntity shows as
        // its own toString output; a null list prints as null.
        return "HealthQueryEntity{" + "sex='" + sex + '\'' + ", age=" + age + ", height=" + height + ", weight=" + weight + ", statsDate='" + statsDate + '\'' + ", dayStepNum=" + dayStepNum + ", dayDistance=" + dayDistance + ", dayBaseCalorie=" + dayBaseCalorie + ", daySportCalorie=" + daySportCalorie + ", dayTimeStamp='" + dayTimeStamp + '\'' + ", register=" + register + ", binded=" + binded + ", bindDevices=" + bindDevices + '}';
    }
}
