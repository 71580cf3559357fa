/*
 * Holds one day's activity totals: date, steps, distance, base and sport calories, and timestamp.
 * It serves as the typed result of the sync endpoint and as a value built from local health
 * records. The nested Builder has only static factories, each copying fields from one source type
 * into a fresh instance, and one of them merges a stored day with a new calculation. It implements
 * Serializable, so instances can be written with Java object serialization.
 */
package com.ixvivex.kl.module.user.compat.healthdata.entity;

import com.ixvivex.kl.healthy.entity.CalculateResultEntity;
import com.ixvivex.kl.healthy.entity.DayInitialEntity;
import com.ixvivex.kl.healthy.model.HealthModel;

import java.io.Serializable;

public class DayStatsDataEntity implements Serializable {

    private String statsDate;//日期
    private int dayStepNum;//总步数
    private double dayDistance;//距离
    private float dayBaseCalorie;//基础代谢
    private float daySportCalorie;//运动卡路里
    private String dayTimeStamp;//时间戳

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

    /**
     * The accessor spelling Timestamp differs from the field name dayTimeStamp, which is the name
     * toString prints.
     */
    public String getDayTimestamp() {
        return dayTimeStamp;
    }

    public void setDayTimestamp(String timestamp) {
        this.dayTimeStamp = timestamp;
    }

    @Override
    public String toString() {
        // Unlike HealthQueryEntity's concatenation, this builds the text with a StringBuffer; null
        // strings print as null.
        final StringBuffer sb = new StringBuffer("DayStatsDataEntity{");
        sb.append("statsDate='").append(statsDate).append('\'');
        sb.append(", dayStepNum=").append(dayStepNum);
        sb.append(", dayDistance=").append(dayDistance);
        sb.append(", dayBaseCalorie=").append(dayBaseCalorie);
        sb.append(", daySportCalorie=").append(daySportCalorie);
        sb.append(", dayTimeStamp='").append(dayTimeStamp).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * The private constructor makes this class only a holder for the static build methods.
     */
    public static final class Builder {

        private Builder() {
        }

        /**
         * Merges a stored day with a fresh calculation. Steps and distance are summed, while the
         * timestamp and base calorie come only from entity and sport calories only from
         * historyDay. For example, 3000 stored steps and 2.1 distance plus 500 steps and 0.4 from
         * entity give 3500 steps and 2.5 distance. A null argument throws NullPointerException at
         * its first getter.
         */
        public static final DayStatsDataEntity build(DayInitialEntity historyDay, CalculateResultEntity entity) {
            DayStatsDataEntity dayStatsDataEntity = new DayStatsDataEntity();
            dayStatsDataEntity.setStatsDate(historyDay.getStatsDate());
            dayStatsDataEntity.setDayTimestamp(entity.getTimeStamp());
            dayStatsDataEntity.setDayStepNum(historyDay.getStepNum() + entity.getStepNum());
            dayStatsDataEntity.setDayDistance(historyDay.getDistance() + entity.getDistance());
            dayStatsDataEntity.setDayBaseCalorie(entity.getBaseCalorie());
            dayStatsDataEntity.setDaySportCalorie(historyDay.getSportCalories());
            return dayStatsDataEntity;
        }

        /**
         * Copies each field one to one from a HealthModel record, with no arithmetic.
         */
        public static final DayStatsDataEntity build(HealthModel historyDay) {
            DayStatsDataEntity dayStatsDataEntity = new DayStatsDataEntity();
            dayStatsDataEntity.setStatsDate(historyDay.getStatsDate());
            dayStatsDataEntity.setDayTimestamp(historyDay.getDayTimeStamp());
            dayStatsDataEntity.setDayStepNum(historyDay.getDayStepNum());
            dayStatsDataEntity.setDayDistance(historyDay.getDayDistance());
            dayStatsDataEntity.setDayBaseCalorie(historyDay.getDayBaseCalorie());
            dayStatsDataEntity.setDaySportCalorie(historyDay.getDaySportCalorie());
            return dayStatsDataEntity;
        }

        /**
         * Copies a stored day on its own; unlike the two-argument overload, the base calorie and
         * timestamp come from historyDay.
         */
        public static final DayStatsDataEntity build(DayInitialEntity historyDay) {
            DayStatsDataEntity dayStatsDataEntity = new DayStatsDataEntity();
            dayStatsDataEntity.setStatsDate(historyDay.getStatsDate());
            dayStatsDataEntity.setDayTimestamp(historyDay.getDayTimeStamp());
            dayStatsDataEntity.setDayStepNum(historyDay.getStepNum());
            dayStatsDataEntity.setDayDistance(historyDay.getDistance());
            dayStatsDataEntity.setDayBaseCalorie(historyDay.getBaseCalorie());
            dayStatsDataEntity.setDaySportCalorie(historyDay.getSportCalories());
            return dayStatsDataEntity;
        }
    }
}
