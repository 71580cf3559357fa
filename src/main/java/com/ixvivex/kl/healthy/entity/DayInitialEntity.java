/*
 * Holds the starting values of a day: date, steps, distance, calories, exercise percentage and
 * last refresh time. Builder makes it from a stored DayStatsDataEntity or from a HealthModel.
 * ShoesDBOperateHelper.addInit inserts it as a row. DayStatsDataEntity.Builder adds a
 * CalculateResultEntity onto these values to produce the current day totals.
 */
package com.ixvivex.kl.healthy.entity;

import android.util.Log;

import com.ixvivex.kl.healthy.model.HealthModel;

public class DayInitialEntity {

    private String statsDate;        //统计日期
    private int stepNum;            //每天的累计步数
    /**
     * Double, unlike the float distance in CalculateResultEntity, so summing the two in
     * DayStatsDataEntity widens the result to double.
     */
    private double distance;              //每天的累计行走距离
    private float baseCalorie;            //基础消耗千卡
    private float sportCalories;         //运动总千卡
    private int avgExe;               //平均运动量
    /**
     * 上次刷新数据的时间
     */
    private String dayTimeStamp;


    public String getDayTimeStamp() {
        return dayTimeStamp;
    }

    public void setDayTimeStamp(String dayTimeStamp) {
        this.dayTimeStamp = dayTimeStamp;
    }

    public String getStatsDate() {
        return statsDate;
    }

    public void setStatsDate(String statsDate) {
        this.statsDate = statsDate;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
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

    public int getAvgExe() {
        return avgExe;
    }

    public void setAvgExe(int avgExe) {
        this.avgExe = avgExe;
    }

    public void addSportCalories(float cal) {
        sportCalories += cal;
    }

    /**
     * 计算平均运动量
     */
    public void calAvgExe(int target) {
        // Truncating integer percentage of the daily target: 4321 steps with a target of 8000
        // gives 432100/8000 = 54. target must be nonzero, or ArithmeticException is thrown.
        avgExe = stepNum * 100 / target;
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * Recomputes avgExe from the stored steps and the given target and ignores the stored
         * percentage, unlike the one-argument overload below. The same zero-target rule and
         * truncation as calAvgExe apply. The other fields are copied as they are.
         */
        public static DayInitialEntity build(DayStatsDataEntity statsAndValueData,int target) {
            DayInitialEntity dayInitialEntity = new DayInitialEntity();
            dayInitialEntity.setStatsDate(statsAndValueData.getStatsDate());
            dayInitialEntity.setStepNum(statsAndValueData.getDayStepNum());
            dayInitialEntity.setDistance(statsAndValueData.getDayDistance());
            dayInitialEntity.setBaseCalorie(statsAndValueData.getDayBaseCalorie());
            dayInitialEntity.setSportCalories(statsAndValueData.getDaySportCalorie());
            dayInitialEntity.setAvgExe(statsAndValueData.getDayStepNum()*100/target);
            dayInitialEntity.setDayTimeStamp(statsAndValueData.getDayTimestamp());
            Log.d("DayInitialEntity","起始值："+dayInitialEntity.toString());
            return dayInitialEntity;
        }
        /**
         * Copies every field, including the stored avgExe, so the result mirrors the stored entity
         * exactly.
         */
        public static DayInitialEntity build(DayStatsDataEntity statsAndValueData) {
            DayInitialEntity dayInitialEntity = new DayInitialEntity();
            dayInitialEntity.setStatsDate(statsAndValueData.getStatsDate());
            dayInitialEntity.setStepNum(statsAndValueData.getDayStepNum());
            dayInitialEntity.setDistance(statsAndValueData.getDayDistance());
            dayInitialEntity.setBaseCalorie(statsAndValueData.getDayBaseCalorie());
            dayInitialEntity.setSportCalories(statsAndValueData.getDaySportCalorie());
            dayInitialEntity.setAvgExe(statsAndValueData.getDayAvgExe());
            dayInitialEntity.setDayTimeStamp(statsAndValueData.getDayTimestamp());
            Log.d("DayInitialEntity","起始值："+dayInitialEntity.toString());
            return dayInitialEntity;
        }

        /**
         * The same field-for-field copy, taken from a HealthModel instead of a stored entity.
         */
        public static DayInitialEntity build(HealthModel model) {
            DayInitialEntity dayInitialEntity = new DayInitialEntity();
            dayInitialEntity.setStatsDate(model.getStatsDate());
            dayInitialEntity.setStepNum(model.getDayStepNum());
            dayInitialEntity.setDistance(model.getDayDistance());
            dayInitialEntity.setBaseCalorie(model.getDayBaseCalorie());
            dayInitialEntity.setSportCalories(model.getDaySportCalorie());
            dayInitialEntity.setAvgExe(model.getDayAvgExe());
            dayInitialEntity.setDayTimeStamp(model.getDayTimeStamp());
            Log.d("DayInitialEntity","起始值："+dayInitialEntity.toString());
            return dayInitialEntity;
        }

    }

    @Override
    public String toString() {
        return "DayInitialEntity{" +
                "statsDate='" + statsDate + '\'' +
                ", stepNum=" + stepNum +
                ", distance=" + distance +
                ", baseCalorie=" + baseCalorie +
                ", sportCalories=" + sportCalories +
                ", avgExe=" + avgExe +
                ", dayTimeStamp='" + dayTimeStamp + '\'' +
                '}';
    }
}
