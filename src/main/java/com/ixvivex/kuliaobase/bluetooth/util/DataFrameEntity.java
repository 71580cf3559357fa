package com.ixvivex.kuliaobase.bluetooth.util;

/**
 * 鞋垫的一帧数据（10 字节）：字节 0-2 为本次连接后的累计步数（大端无符号），字节 3 为状态（电量），
 * 字节 4-9 为传感器采样（由算法按 40 帧一批处理）。
 */
public class DataFrameEntity {

    private int steps;
    private byte status;

    public int getSteps() {
        return steps;
    }

    public byte getStatus() {
        return status;
    }

    public static class Builder {
        public static DataFrameEntity parser(byte[] frame) {
            DataFrameEntity entity = new DataFrameEntity();
            entity.steps = ((frame[0] & 0xFF) << 16) | ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
            entity.status = frame[3];
            return entity;
        }
    }
}
