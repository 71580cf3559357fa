/*
 * Models the 32-byte frame header. Each setter updates both its field and the matching slice of
 * headBytes, and the byte-array constructor parses a received header by passing each slice through
 * those same setters. Layout: tag at 0, version at 1, type 2–3, cmd 4–5, receiver 6–13, body
 * length 14–15, timestamp 16–23, reserved 24–31. The three 8-byte fields are read and written
 * little-endian.
 */
package ixvivex.com.kimsdk.protocol;

import ixvivex.com.kimsdk.utils.TypeConversion;

public class Head {
    public final static String TAG = "Head";
    public final static byte FIXED_MSG_TAG = 0x19;
    public final static byte FIXED_MSG_VERSION = 0x01;
    public final static long FIXED_RESERVED = 0x00;
    /**
     * Size of headBytes and the minimum array length the parsing constructor accepts.
     */
    public final static int HEAD_LENGTH = 32;

    private byte msg_tag;  //magic   type固定/0x19
    private byte msg_version; //version 版本号
    private short msg_type;  //type 消息类型
    private short msg_cmd; //cmd  命令号：cmd命令号，标识消息的方向，如：登录服务请求、响应，im服务请求、响应
    private long receiver;  //receiver  会话类下使用，表示别的用户，MSG_CMD命令范围为IM业务时，receiver对应对方userId，MSG_CMD命令范围为GROUP_IM业务时，receiver对应groupId
    private short bodyLength;  //body_len
    private long time_stamp; //时间戳
    private long reserved;  //保留字段

    /**
     * Byte image of the header that getHeadBytes hands out. A freshly made Head holds all zeros
     * here.
     */
    private byte[] headBytes = new byte[32];

    public Head() {
    }

    /**
     * A null array leaves every field and byte at zero. An array shorter than 32 throws, and bytes
     * after index 31 are ignored.
     */
    public Head(byte[] headBytes) throws Exception {
        if (headBytes == null) {
            return;
        }
        if (headBytes.length < HEAD_LENGTH) {
            //head length error
            throw new Exception("head 长度错误");
        }

        setMsg_tag(headBytes[0]);
        setVersionNumber(headBytes[1]);
        setMsg_type(TypeConversion.byteToShort(new byte[]{headBytes[2], headBytes[3]}));
        setMsg_cmd(TypeConversion.byteToShort(new byte[]{headBytes[4], headBytes[5]}));
        // 8字节字段按小端序解析
        byte[] receiverBytes = new byte[8];
        // Copies the eight bytes at 6–13 into their own array before converting them.
        System.arraycopy(headBytes, 6, receiverBytes, 0, 8);
        setReceiver(TypeConversion.byteToLongLittle(receiverBytes));

        setBodyLength(TypeConversion.byteToShort(new byte[]{headBytes[14], headBytes[15]}));

        byte[] time_stampBytes = new byte[8];
        System.arraycopy(headBytes, 16, time_stampBytes, 0, 8);
        setTime_stamp(TypeConversion.byteToLongLittle(time_stampBytes));

        byte[] reservedBytes = new byte[8];
        System.arraycopy(headBytes, 24, reservedBytes, 0, 8);
        setReserved(TypeConversion.byteToLongLittle(reservedBytes));
    }

    /**
     * Negative positions are ignored. Positions above 31 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private void setHeadByte(int position, byte b) {
        if (position < 0) {
            return;
        }
        headBytes[position] = b;
    }

    /**
     * Returns the internal array itself, so a caller's writes change this header's bytes.
     */
    public byte[] getHeadBytes() {
        return headBytes;
    }

    /**
     * end is inclusive, so the input must be exactly end - begin + 1 bytes long (for example 6..13
     * needs 8). Any mismatch is silently skipped and leaves the old bytes in place.
     */
    private void setHeadBytes(int begin, int end, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        if (end < begin || begin < 0) {
            return;
        }
        if (bytes.length != end - begin + 1) {
            return;
        }
        for (int i = 0; i < bytes.length; i++) {
            headBytes[i + begin] = bytes[i];
        }
    }

    public byte getMsg_tag() {
        return msg_tag;
    }

    public void setMsg_tag(byte msg_tag) {
        this.msg_tag = msg_tag;
        setHeadByte(0, msg_tag);
    }

    public byte getVersionNumber() {
        return msg_version;
    }

    public void setVersionNumber(byte versionNumber) {
        this.msg_version = versionNumber;
        setHeadByte(1, versionNumber);
    }

    public short getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(short msg_type) {
        this.msg_type = msg_type;
        setHeadBytes(2, 3, TypeConversion.shortToByte(msg_type));
    }

    public short getMsg_cmd() {
        return msg_cmd;
    }

    public void setMsg_cmd(short msg_cmd) {
        this.msg_cmd = msg_cmd;
        setHeadBytes(4, 5, TypeConversion.shortToByte(msg_cmd));
    }

    public long getReceiver() {
        return receiver;
    }

    public void setReceiver(long receiver) {
        this.receiver = receiver;
        // 小端序写入
        setHeadBytes(6, 13, TypeConversion.longToByteLittle(receiver));
    }

    public short getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(short bodyLength) {
        this.bodyLength = bodyLength;
        setHeadBytes(14, 15, TypeConversion.shortToByte(bodyLength));
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
        setHeadBytes(16, 23, TypeConversion.longToByteLittle(time_stamp));
    }

    public long getReserved() {
        return reserved;
    }

    public void setReserved(long reserved) {
        this.reserved = reserved;
        setHeadBytes(24, 31, TypeConversion.longToByteLittle(reserved));
    }

    /**
     * Prints the hex of the byte image followed by the decoded fields. Tag, version and reserved
     * appear only in the hex.
     */
    @Override
    public String toString() {
        return TypeConversion.bytesToHexString(getHeadBytes()) + "  " + "Head{" +
                "msg_type=" + msg_type +
                ", msg_cmd=" + msg_cmd +
                ", receiver=" + receiver +
                ", bodyLength=" + bodyLength +
                ", time_stamp=" + time_stamp +
                '}';
    }
}
