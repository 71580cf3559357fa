/*
 * Holds a user's health profile (sex, age, height, weight, step target), one day's activity
 * totals, registration and binding flags, and a list of bound devices. The class is a plain
 * mutable bean: the getters and setters store and return values as given, with no checks,
 * conversions or derived values. The nested BindDevicesBean is a separate device record with type,
 * id, name and an active flag. toString lists every field for logging.
 */
package com.ixvivex.kl.healthy.model;

import java.util.List;

public class HealthModel {
    /**
     * Sex is a free String, and no fixed set of values is enforced here.
     */
    private String sex; //性别
    private int age; //年龄
    /**
     * Height and weight are whole numbers, and no unit or range is checked.
     */
    private int height; //身高
    private int weight; //体重
    private int targetStepNum;//目标步数
    /**
     * The date and the timestamp below are both kept as Strings in whatever format the caller
     * supplies, and nothing here parses or compares them.
     */
    private String statsDate; //当天数据的统计日期
    /**
     * Nothing links these day totals to statsDate. A caller that moves to a new date must reset or
     * replace each total itself.
     */
    private int dayStepNum; //当天步数累计
    /**
     * Distance is stored as a double, while the two calorie values are floats, so the calorie
     * values carry less precision.
     */
    private double dayDistance; //当天里程
    private float dayBaseCalorie; //当天基础卡路里
    private float daySportCalorie; //当天运动卡路里
    /**
     * The average is stored as an int, so any fractional part is lost before it reaches this
     * field.
     */
    private int dayAvgExe; //当天平均运动强度
    private String dayTimeStamp;//当天统计时时间戳
    /**
     * Both flags start as false until a setter runs.
     */
    private boolean register;//是否注册
    private boolean binded;
    /**
     * This list stays null until setBindDevices is called. The setter keeps the caller's list
     * reference, so later changes to that list show through getBindDevices.
     */
    private List<HealthBinding> bindDevices;

    /**
     * A static nested class, so it can be created without a HealthModel instance. All its fields
     * are independent, and active defaults to false.
     */
    public static class BindDevicesBean {
        private String deviceType;
        private String deviceId;
        private String deviceName;
        private boolean active;

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes, so a null field prints as 'null'.
            return "BindDevicesBean{" +
                    "deviceType='" + deviceType + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", active=" + active +
                    '}';
        }
    }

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

    public float getDayBaseCalorie() {
        return dayBaseCalorie;
    }

    public void setDayBaseCalorie(float dayBaseCalorie) {
        this.dayBaseCalorie = dayBaseCalorie;
    }

    public float getDaySportCalorie() {
        return daySportCalorie;
    }

    public void setDaySportCalorie(float daySportCalorie) {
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

    /**
     * Returns the stored list itself, not a copy, so callers that modify it change this model's
     * state.
     */
    public List<HealthBinding> getBindDevices() {
        return bindDevices;
    }

    public void setBindDevices(List<HealthBinding> bindDevices) {
        this.bindDevices = bindDevices;
    }

    public int getTargetStepNum() {
        return targetStepNum;
    }

    public void setTargetStepNum(int targetStepNum) {
        this.targetStepNum = targetStepNum;
    }

    public int getDayAvgExe() {
        return dayAvgExe;
    }

    public void setDayAvgExe(int dayAvgExe) {
        this.dayAvgExe = dayAvgExe;
    }

    @Override
    public String toString() {
        // bindDevices is printed through the List's own toString, which calls each element's
        // toString, and prints "null" when the list was never set.
        return "HealthModel{" +
                "sex='" + sex + '\'' +
                ", age=" + age +
                ", height=" + height +
                ", weight=" + weight +
                ", targetStepNum=" + targetStepNum +
                ", statsDate='" + statsDate + '\'' +
                ", dayStepNum=" + dayStepNum +
                ", dayDistance=" + dayDistance +
                ", dayBaseCalorie=" + dayBaseCalorie +
                ", daySportCalorie=" + daySportCalorie +
                ", dayAvgExe=" + dayAvgExe +
                ", dayTimeStamp='" + dayTimeStamp + '\'' +
                ", register=" + register +
                ", binded=" + binded +
                ", bindDevices=" + bindDevices +
                '}';
    }

}
