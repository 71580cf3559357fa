/*
 * Carries one step-counter event to the UI inside an Intent. Each Builder.build overload fills a
 * ShoesUIEntity, sets ACTION_NAME as the Intent action and stores the entity under a single extra
 * key. Receivers get it back with Builder.parse. The type field says which payload is filled:
 * ONLY_STEP_NUM carries stepNum and status, the next three types each carry one object, and the
 * mixed type carries both the calculate result and the day stats. The class has no setters, so its
 * fields are written only by Builder and read through the getters.
 */
package com.ixvivex.kl.healthy.entity;

import android.content.Intent;

import java.io.Serializable;

/**
 * 泛型总线回到UI的触发实体
 * 顶级(互斥): 开始计步数据
 * 顶级(互斥): 统计结算数据
 * 顶级(互斥): 按天统计数据
 * 顶级(互斥): 链接状态数据
 * 子级: 含有更多相关数据实体
 */
public class ShoesUIEntity implements Serializable {

    /**
     * 仅仅是个步数,不包含统计数据
     */
    public static final int ONLY_STEP_NUM = 0;
    /**
     * 包含统计结算数据
     */
    public static final int CALCULATE_RESULT = 1;
    /**
     * 按天统计数据
     */
    public static final int DAY_STATS_DATA = 2;
    /**
     * 链接状态数据
     */
    public static final int CONN_STATS_DATA = 3;
    /**
     * 混合模型
     */
    public static final int CALLCULATE_RESULT_AND_DAY_STATS_DATA = 4;

    /**
     * ShoesUIEntity识别主键
     */
    public static final String ACTION_NAME = "com.ixvivex.kl.smartShoes";

    /**
     * Holds one of the five type constants. Builder does not check that it matches the payloads,
     * so a consumer should switch on it before reading a payload, because the payloads not chosen
     * stay null.
     */
    private int type;// 触发源类型
    private int stepNum;// 触发返回的步数
    /**
     * Only build(int, int) sets this field. Every other builder leaves it at the int default of 0.
     */
    private int status;// 仅用作启动计步的时候,复用
    /**
     * The three payload references are null unless the type selects them. Java serialization then
     * requires any non-null payload to be Serializable as well, or putExtra serialization fails.
     */
    private CalculateResultEntity calculateResult;
    private DayStatsDataEntity dayStatsData;
    private ConnectionStatsDataEntity connectionStatsData;

    public int getType() {
        return type;
    }

    public int getStepNum() {
        return stepNum;
    }

    public int getStatus() {
        return status;
    }

    public CalculateResultEntity getCalculateResult() {
        return calculateResult;
    }

    public DayStatsDataEntity getDayStatsData() {
        return dayStatsData;
    }

    public ConnectionStatsDataEntity getConnectionStatsData() {
        return connectionStatsData;
    }

    @Override
    public String toString() {
        // Nested payloads each start on a new line, and a null payload prints as "null".
        return new StringBuffer("ShoesUIEntity{")
                .append("type=").append(type)
                .append(", stepNum=").append(stepNum)
                .append(", status=").append(status)
                .append(", \ncalculateResult=").append(calculateResult)
                .append(", \ndayStatsData=").append(dayStatsData)
                .append(", \nconnectionStatsData=").append(connectionStatsData)
                .append('}').toString();
    }

    /**
     * 构建实体,这里不会判断传入参数正确性
     * 创建者决定参数
     */
    public static class Builder {

        /**
         * The private build methods and parse share this key. If either side used a different key,
         * parse would return null.
         */
        private static final String KEY_NAME = "data";

        private Builder() {
        }

        /**
         * For a plain step event, build(1200, 1) yields type 0, stepNum 1200 and status 1, with
         * all payloads null.
         */
        public static Intent build(int step, int status) {
            return build(ONLY_STEP_NUM, step, status, null, null, null);
        }

        /**
         * The payload-only builders pass 0 as stepNum and use the five-argument variant, so status
         * stays 0.
         */
        public static Intent build(CalculateResultEntity calculateResult) {
            return build(CALCULATE_RESULT, 0, calculateResult, null, null);
        }

        public static Intent build(DayStatsDataEntity dayStatsData) {
            return build(DAY_STATS_DATA, 0, null, dayStatsData, null);
        }

        public static Intent build(ConnectionStatsDataEntity connStatsData) {
            return build(CONN_STATS_DATA, 0, null, null, connStatsData);
        }

        public static Intent build(CalculateResultEntity calculateResult, DayStatsDataEntity dayStatsData) {
            return build(CALLCULATE_RESULT_AND_DAY_STATS_DATA, 0, calculateResult, dayStatsData, null);
        }

        /**
         * This is the only variant that writes status. It is reached only from the step-only
         * builder.
         */
        private static Intent build(int type,
                                    int stepNum,
                                    int status,
                                    CalculateResultEntity calculateResult,
                                    DayStatsDataEntity dayStatsData,
                                    ConnectionStatsDataEntity connectionStatsData) {
            ShoesUIEntity uiEntity = new ShoesUIEntity();
            uiEntity.type = type;
            uiEntity.stepNum = stepNum;
            uiEntity.status = status;
            uiEntity.calculateResult = calculateResult;
            uiEntity.dayStatsData = dayStatsData;
            uiEntity.connectionStatsData = connectionStatsData;

            Intent intent = new Intent();
            intent.setAction(ACTION_NAME);
            // The entity is stored through the Serializable overload of putExtra, which is the
            // form parse reads with getSerializableExtra.
            intent.putExtra(KEY_NAME, uiEntity);
            return intent;
        }

        /**
         * This variant matches the one above but never touches status, so status keeps its default
         * of 0.
         */
        private static Intent build(int type,
                                    int stepNum,
                                    CalculateResultEntity calculateResult,
                                    DayStatsDataEntity dayStatsData,
                                    ConnectionStatsDataEntity connectionStatsData) {
            ShoesUIEntity uiEntity = new ShoesUIEntity();
            uiEntity.type = type;
            uiEntity.stepNum = stepNum;
            uiEntity.calculateResult = calculateResult;
            uiEntity.dayStatsData = dayStatsData;
            uiEntity.connectionStatsData = connectionStatsData;

            Intent intent = new Intent();
            intent.setAction(ACTION_NAME);
            intent.putExtra(KEY_NAME, uiEntity);
            return intent;
        }

        /**
         * Returns null when the Intent has no extra under KEY_NAME. It throws ClassCastException
         * if some other Serializable is stored there.
         */
        public static ShoesUIEntity parse(Intent intent) {
            return (ShoesUIEntity) intent.getSerializableExtra(KEY_NAME);
        }

    }
}
