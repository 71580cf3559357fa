/*
 * Holds one day's totals in the shape of a bleshoes row. ShoesDBOperateHelper.query fills it from
 * the table, and modify writes it back keyed on statsDate. Builder produces it in three ways: by
 * adding a CalculateResultEntity onto a DayInitialEntity's starting values, or by a plain copy
 * from a HealthModel or from a DayInitialEntity. HealthyUIEntity carries it to the UI.
 */
package com.ixvivex.kl.healthy.entity;

import com.ixvivex.kl.healthy.model.HealthModel;

import java.io.Serializable;

/**
 * DayStatsDataEntity 每天的计算实体类
 */

public class DayStatsDataEntity  implements Serializable{
    /**
     * Row key: modify matches the row on this value, so it must be set before writing.
     */
    private String statsDate;        //统计日期
    private int dayStepNum;            //每天的累计步数
    private double dayDistance;              //每天的累计行走距离
    private float dayBaseCalorie;            //基础消耗千卡
    private float daySportCalorie;         //运动总千卡
    private int dayAvgExe;               //平均运动量
    /**
     * 上次刷新数据的时间
     */
    private String dayTimeStamp;

    public String getStatsDate() {
        return statsDate;
    }

    public void setStatsDate(String statsDate) {
        this.statsDate = statsDate;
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

    public int getDayAvgExe() {
        return dayAvgExe;
    }

    public void setDayAvgExe(int dayAvgExe) {
        this.dayAvgExe = dayAvgExe;
    }

    public String getDayTimestamp() {
        return dayTimeStamp;
    }

    public void setDayTimestamp(String dayTimeStamp) {
        this.dayTimeStamp= dayTimeStamp;
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * The date comes from the starting values and the timestamp from the latest result.
         * Example with a target of 10000: initial 3000 steps and avgExe 30, plus a result of 500
         * steps, gives 3500 steps and avgExe 30 + 50000/10000 = 35.
         */
        public static final DayStatsDataEntity build(DayInitialEntity initial, CalculateResultEntity calResult, int target) {
            DayStatsDataEntity entity = new DayStatsDataEntity();
            entity.setStatsDate(initial.getStatsDate());
            entity.setDayTimestamp(calResult.getTimeStamp());
            /**
             * 每次计算，都对起始值进行累加操作
             */
            entity.setDayStepNum(initial.getStepNum()+calResult.getStepNum());
            entity.setDayDistance(initial.getDistance()+calResult.getDistance());
            // Base calorie is taken from the result alone and sport calories from the starting
            // values alone; neither value is summed here.
            entity.setDayBaseCalorie(calResult.getBaseCalorie());
            entity.setDaySportCalorie(initial.getSportCalories());
            // Summing two truncated percentages can differ from the percentage of the sum. With a
            // target of 300, initial 200 steps (66) plus a result of 200 steps (66) gives 132,
            // while 400 steps would give 133. A target of 0 throws ArithmeticException.
            entity.setDayAvgExe(initial.getAvgExe()+calResult.getStepNum()*100/target);
            return entity;
        }

        public static final DayStatsDataEntity build(HealthModel model) {
            DayStatsDataEntity entity = new DayStatsDataEntity();
            entity.setStatsDate(model.getStatsDate());
            entity.setDayTimestamp(model.getDayTimeStamp());
            entity.setDayStepNum(model.getDayStepNum());
            entity.setDayDistance(model.getDayDistance());
            entity.setDayBaseCalorie(model.getDayBaseCalorie());
            entity.setDaySportCalorie(model.getDaySportCalorie());
            entity.setDayAvgExe(model.getDayAvgExe());
            return entity;
        }

        /**
         * Copies all seven fields back from DayInitialEntity, so a round trip through
         * DayInitialEntity.Builder.build(DayStatsDataEntity) keeps every value.
         */
        public static final DayStatsDataEntity build(DayInitialEntity dayInitialEntity){
            DayStatsDataEntity entity = new DayStatsDataEntity();
            entity.setStatsDate(dayInitialEntity.getStatsDate());
            entity.setDayTimestamp(dayInitialEntity.getDayTimeStamp());
            entity.setDayStepNum(dayInitialEntity.getStepNum());
            entity.setDayDistance(dayInitialEntity.getDistance());
            entity.setDayBaseCalorie(dayInitialEntity.getBaseCalorie());
            entity.setDaySportCalorie(dayInitialEntity.getSportCalories());
            entity.setDayAvgExe(dayInitialEntity.getAvgExe());
            return entity;
        }
    }

    @Override
    public String toString() {
        return "DayStatsDataEntity{" +
                "statsDate='" + statsDate + '\'' +
                ", dayStepNum=" + dayStepNum +
                ", dayDistance=" + dayDistance +
                ", dayBaseCalorie=" + dayBaseCalorie +
                ", daySportCalorie=" + daySportCalorie +
                ", dayAvgExe=" + dayAvgExe +
                ", dayTimeStamp='" + dayTimeStamp + '\'' +
                '}';
    }
}
