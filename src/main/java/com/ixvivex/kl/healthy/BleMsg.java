/*
 * Defines shared constants: int codes for scan-bind, bind, reconnect and data messages, string
 * keys for values carried with those messages, and int codes for movement and low-power status. It
 * holds no logic.
 */
package com.ixvivex.kl.healthy;

public class BleMsg {
    //扫描绑定设备
    public static final int MSG_SCAN_BIND = 17;
    //绑定设备
    public static final int MSG_BIND_DEVICE = 18;
    //重连设备
    public static final int MSG_RECONNECT = 19;

    //鞋子实时数据：步数、状态
    public static final String KEY_FRAME_STEP_NUM = "frameStepNum";
    public static final String KEY_FRAME_STATE = "frameState";
    public static final String KEY_HEALTHY_UI_ENTITY = "healthyUiEntity";
    public static final int MSG_FRAME_STEP_NUM_AND_STATE = 33;


    //一天的统计数据与计算结果
    public static  final String KEY_DAY_STATS_DATA = "dayStatsData";
    public static  final String KEY_CALCULATE_RESULT = "calculateResult";
    public static final int MSG_CALLCULATE_RESULT_AND_DAY_STATS_DATA = 35;


    public static final String KEY_SHOES_UI_ENTITY = "shoesUiData";

    public static final String KEY_SYNC_DAY_STATS_DATA = "statsData";
    public static final int MSG_DAY_STATS_DATA = 34;


    /**
     * Low-power is 8, outside the 0 to 2 range of the movement states below, so the two sets of
     * codes do not overlap.
     */
    public static final int STATUS_LOW_POWER = 8;
    //运动状态
    public static final int STATUS_STAND = 0;
    public static final int STATUS_WALKING = 1;
    public static final int STATUS_RUNNING = 2;

}
