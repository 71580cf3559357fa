/*
 * Wraps what is sent to the UI, with an int type that tells which fields are filled. Each public
 * Builder overload fixes the type: 33 carries a step count and a status, 34 a day's totals, and 35
 * a calculation result together with the day's totals. The builders never set connectionStatsData;
 * only its setter does.
 */
package com.ixvivex.kl.healthy.entity;

import java.io.Serializable;

public class HealthyUIEntity implements Serializable {
    /**
     * Set by Builder to 33, 34 or 35; fields that the chosen type does not use stay 0 or null.
     */
    private int type;
    private int stepNum;
    private int status;
    private CalculateResultEntity calculateResult;
    private DayStatsDataEntity dayStatsData;
    private ConnectionStatsDataEntity connectionStatsData;

    public HealthyUIEntity() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CalculateResultEntity getCalculateResult() {
        return calculateResult;
    }

    public void setCalculateResult(CalculateResultEntity calculateResult) {
        this.calculateResult = calculateResult;
    }

    public DayStatsDataEntity getDayStatsData() {
        return dayStatsData;
    }

    public void setDayStatsData(DayStatsDataEntity dayStatsData) {
        this.dayStatsData = dayStatsData;
    }

    public ConnectionStatsDataEntity getConnectionStatsData() {
        return connectionStatsData;
    }

    public void setConnectionStatsData(ConnectionStatsDataEntity connectionStatsData) {
        this.connectionStatsData = connectionStatsData;
    }

    public static class Builder {
        public static HealthyUIEntity build(int step, int status) {
            return Builder.build(33, step, status, null, null);
        }

        public static HealthyUIEntity build(DayStatsDataEntity entity) {
            return Builder.build(34, 0, 0, null, entity);
        }

        public static HealthyUIEntity build(CalculateResultEntity result, DayStatsDataEntity dentity) {
            return Builder.build(35, 0, 0, result, dentity);
        }

        /**
         * Every public overload routes here, passing 0 or null for the arguments it does not use;
         * the fields are assigned directly, not through the setters.
         */
        private static HealthyUIEntity build(int type, int stepNum, int status, CalculateResultEntity calculateResult, DayStatsDataEntity dayStatsData) {
            HealthyUIEntity healthyUIEntity = new HealthyUIEntity();
            healthyUIEntity.type = type;
            healthyUIEntity.stepNum = stepNum;
            healthyUIEntity.status = status;
            healthyUIEntity.dayStatsData = dayStatsData;
            healthyUIEntity.calculateResult = calculateResult;
            return healthyUIEntity;
        }
    }
}
