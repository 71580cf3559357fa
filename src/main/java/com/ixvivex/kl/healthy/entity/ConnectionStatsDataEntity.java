/*
 * Keeps running totals for the current connection, updated from each CalculateResultEntity. Both
 * addCalResult and Builder.build replace steps, distance, base calorie and timestamp with the
 * latest result's values and add its sport calories to the stored sum. Merging the same result
 * twice therefore counts its sport calories twice. Only addCalResult also refreshes the exercise
 * percentage.
 */
package com.ixvivex.kl.healthy.entity;

import java.io.Serializable;

/**
 * ConnectionStatsDataEntity 链接时的计算实体类
 */

public class ConnectionStatsDataEntity  implements Serializable{
    /**
     * 每天的累计步数
     */
    private int dayStepNum = 0;
    /**
     * 每天的累计行走距离
     */
    private float dayDistance = 0;
    /**
     * 基础消耗能量(kcal)
     */
    private float dayBaseCalorie = 0;
    /**
     * 运动消耗能量(kcal)
     */
    private float daySportCalorie = 0;

    /**
     * 每天的运动量百分比
     * 单位为 %
     */
    private int dayAvgExe = 0;
    /**
     * 上次刷新数据的时间
     */
    private String timeStamp;

    public int getDayStepNum() {
        return dayStepNum;
    }

    public void setDayStepNum(int dayStepNum) {
        this.dayStepNum = dayStepNum;
    }

    public float getDayDistance() {
        return dayDistance;
    }

    public void setDayDistance(float dayDistance) {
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

    public int getDayAvgExe() {
        return dayAvgExe;
    }

    public void setDayAvgExe(int dayAvgExe) {
        this.dayAvgExe = dayAvgExe;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public  void addCalResult(CalculateResultEntity calResult,int target){
        setTimeStamp(calResult.getTimeStamp());
        setDayStepNum(calResult.getStepNum());
        setDayDistance(calResult.getDistance());
        setDayBaseCalorie(calResult.getBaseCalorie());
        // Integer percentage of the target, truncated: 2599 steps against a target of 10000 gives
        // 259900/10000 = 25. A target of 0 throws ArithmeticException, and step counts above about
        // 21 million overflow the int multiplication.
        setDayAvgExe(calResult.getStepNum()*100/target);
        // Accumulates rather than replaces, so this is the only field whose value depends on
        // earlier calls.
        setDaySportCalorie(getDaySportCalorie()+calResult.getSportCalories());

    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * Mutates and returns the entity passed in instead of creating a new one, and leaves
         * dayAvgExe unchanged.
         */
        public static final ConnectionStatsDataEntity build(ConnectionStatsDataEntity entity, CalculateResultEntity calResult) {
            entity.setTimeStamp(calResult.getTimeStamp());
            entity.setDayStepNum(calResult.getStepNum());
            entity.setDayDistance(calResult.getDistance());
            entity.setDayBaseCalorie(calResult.getBaseCalorie());
            entity.setDaySportCalorie(entity.getDaySportCalorie() + calResult.getSportCalories());
            return entity;
        }

    }

    @Override
    public String toString() {
        return "ConnectionStatsDataEntity{" +
                "dayStepNum=" + dayStepNum +
                ", dayDistance=" + dayDistance +
                ", dayBaseCalorie=" + dayBaseCalorie +
                ", daySportCalorie=" + daySportCalorie +
                ", dayAvgExe=" + dayAvgExe +
                ", timeStamp='" + timeStamp + '\'' +
                '}';
    }
}
