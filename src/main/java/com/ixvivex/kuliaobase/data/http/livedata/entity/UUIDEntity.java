/*
 * Holds the three parts of an id string: a 14-character yyyyMMddHHmmss timestamp, an 8-character
 * hex address part and a trailing hex counter. The builder either assembles the parts or splits a
 * whole string, and generateUUID returns the joined form, cached after first use.
 */
package com.ixvivex.kuliaobase.data.http.livedata.entity;

public class UUIDEntity {
    //14位 yyyyMMddHHmmss
    private String timeStamp;
    //8位 类似 C0A80001
    private String hexIP;
    //类似16进制 10FF5B
    private String hexCount;

    private String uuid = null;

    private UUIDEntity(){

    }

    public String getTimeStamp(){
        return timeStamp;
    }

    public String getHexIP(){
        return hexIP;
    }

    public String getHexCount() {
        return hexCount;
    }

    /**
     * Built from a string, the cached value is that input; built from parts, it is the three parts
     * concatenated on first call.
     */
    public String generateUUID(){
        if(uuid == null){
            uuid = String.format("%s%s%s", timeStamp, hexIP, hexCount);
        }
        return uuid;
    }

    @Override
    public String toString(){
        return String.format("[timeStamp=%s, hexIP=%s, hexCount=%s, uuid=%s]", timeStamp, hexIP, hexCount, uuid);
    }

    public static final class Builder {
        private Builder() {

        }

        /**
         * 由各部分组装UUID对象，时间戳不是14位则返回null
         *
         * @param timeStamp 时间戳
         * @param hexIP IP地址的16进制
         * @param hexCount 累加数
         */
        static final UUIDEntity build(String timeStamp, String hexIP, String hexCount) {
            if (timeStamp == null || timeStamp.isEmpty() || timeStamp.length() != 14) {
                return null;
            }
            UUIDEntity uuidEntity = new UUIDEntity();
            uuidEntity.timeStamp = timeStamp;
            uuidEntity.hexIP = hexIP;
            uuidEntity.hexCount = hexCount;
            return uuidEntity;
        }

        /**
         * 解析UUID字符串，格式不合法则返回null
         *
         * @param uuid String类型，uuid out_String = "20210315173922C0A800017E66B0"
         */
        public static final UUIDEntity build(String uuid) {
            // A string of 22 or more characters splits into characters 0–13, 14–21 and the rest,
            // so the inner build never returns null here; exactly 22 characters leave an empty
            // counter.
            if (uuid == null || uuid.isEmpty() || uuid.length() < 22) {
                return null;
            }
            UUIDEntity uuidEntity = build(uuid.substring(0, 14), uuid.substring(14, 22), uuid.substring(22));
            uuidEntity.uuid = uuid;
            return uuidEntity;
        }
    }
}
