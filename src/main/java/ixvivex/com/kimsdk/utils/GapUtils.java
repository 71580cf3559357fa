/*
 * Fixed interval values for reconnecting after a drop and for idle and heartbeat detection; the
 * code shown here doesn't state their time unit.
 */
package ixvivex.com.kimsdk.utils;

public class GapUtils {
    public static final long FAILURE_TIME = 4;//意外断开连接时，下次重新连接的间隔时间

    public static final long IDLE_TIME_WRITER = 5;//正常情况下的心跳间隔时间
    public static final long IDLE_TIME_READER = 5;
    public static final long IDLE_TIME_ALL = 15;
    public static final long BREAK_LINE_RECONNECTION_TIME = 3;//正常情况下断网，或断电情况下，下一次重新连接的间隔时间

    public static final long BREAK_LOW_FREQURNCY_CONNECT_TIME = 2;

}
