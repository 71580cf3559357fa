/*
 * Holds one computed result of the health calculation: steps, distance, calorie figures, gait
 * values, exercise percentages, heart rate, blood oxygen and the timestamp of the computation. It
 * is a plain Serializable bean with no logic of its own. DayStatsDataEntity.Builder and
 * ConnectionStatsDataEntity read its steps, distance, calories and timestamp. HealthyUIEntity
 * carries it to the UI alongside the day totals.
 */
package com.ixvivex.kl.healthy.entity;

import java.io.Serializable;

/**
 * 计算后得到的结果实体类
 */
public class CalculateResultEntity implements Serializable {
    /**
     * Stays null until set; when the result is merged, it becomes the day or connection timestamp.
     */
    private String timeStamp;
    /**
     * DayStatsDataEntity.Builder adds this to the day's starting steps, while
     * ConnectionStatsDataEntity stores it as it is; both derive a percentage from it with a target
     * supplied by the caller.
     */
    private int stepNum = 0;
    /**
     * Float here, but DayStatsDataEntity.Builder sums it into a double distance.
     */
    private float distance = 0;
    private float stepSpeed = 0;
    private float stepLength = 0;
    /**
     * Merged by replacement, not summed: both consumers copy it over the previous base calorie
     * value.
     */
    private float baseCalorie = 0;
    /**
     * ConnectionStatsDataEntity adds this to its running sport calorie sum on every merge.
     */
    private float sportCalories = 0;
    private float stepFreqs = 0;
    private float legSpeed = 0;
    private float legPeak = 0;
    private float freqLevel = 0;
    private int avgExe = 0;  //运动量占总目标值的百分比
    private int execLevel = 0; //消积分比例
    private int heartRate = 0; //心率
    private float oxygen = 0; //血氧

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getStepSpeed() {
        return stepSpeed;
    }

    public void setStepSpeed(float stepSpeed) {
        this.stepSpeed = stepSpeed;
    }

    public float getStepLength() {
        return stepLength;
    }

    public void setStepLength(float stepLength) {
        this.stepLength = stepLength;
    }

    public float getBaseCalorie() {
        return baseCalorie;
    }

    public void setBaseCalorie(float baseCalorie) {
        this.baseCalorie = baseCalorie;
    }

    public float getSportCalories() {
        return sportCalories;
    }

    public void setSportCalories(float sportCalories) {
        this.sportCalories = sportCalories;
    }

    public float getStepFreqs() {
        return stepFreqs;
    }

    public void setStepFreqs(float stepFreqs) {
        this.stepFreqs = stepFreqs;
    }

    public float getLegSpeed() {
        return legSpeed;
    }

    public void setLegSpeed(float legSpeed) {
        this.legSpeed = legSpeed;
    }

    public float getLegPeak() {
        return legPeak;
    }

    public void setLegPeak(float legPeak) {
        this.legPeak = legPeak;
    }

    public float getFreqLevel() {
        return freqLevel;
    }

    public void setFreqLevel(float freqLevel) {
        this.freqLevel = freqLevel;
    }

    public int getAvgExe() {
        return avgExe;
    }

    public void setAvgExe(int avgExe) {
        this.avgExe = avgExe;
    }

    public int getExecLevel() {
        return execLevel;
    }

    public void setExecLevel(int execLevel) {
        this.execLevel = execLevel;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public float getOxygen() {
        return oxygen;
    }

    public void setOxygen(float oxygen) {
        this.oxygen = oxygen;
    }

    /**
     * Prints all fifteen fields for logging, with timeStamp quoted.
     */
    @Override
    public String toString() {
        return "CalculateResultEntity{" +
                "timeStamp='" + timeStamp + '\'' +
                ", stepNum=" + stepNum +
                ", distance=" + distance +
                ", stepSpeed=" + stepSpeed +
                ", stepLength=" + stepLength +
                ", baseCalorie=" + baseCalorie +
                ", sportCalories=" + sportCalories +
                ", stepFreqs=" + stepFreqs +
                ", legSpeed=" + legSpeed +
                ", legPeak=" + legPeak +
                ", freqLevel=" + freqLevel +
                ", avgExe=" + avgExe +
                ", execLevel=" + execLevel +
                ", heartRate=" + heartRate +
                ", oxygen=" + oxygen +
                '}';
    }
}
