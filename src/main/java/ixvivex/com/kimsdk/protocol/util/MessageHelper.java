/*
 * Builds protocol Head objects through three createHead overloads, each filling in defaults and
 * passing everything to the next one down. The shortest overload stamps the current time in
 * seconds and a reserved value of 0. The middle one adds the default tag, version and type. The
 * longest copies every field onto a new Head. initHeartBeatPackage2 uses this chain to make a head
 * with command 87 and no body, logs its bytes as hex, and wraps it in a KInnerMessage.
 */
package ixvivex.com.kimsdk.protocol.util;

import java.util.concurrent.TimeUnit;

import ixvivex.com.kimsdk.protocol.Head;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.protocol.message.KInnerMessage;
import ixvivex.com.kimsdk.utils.LogUtils;
import ixvivex.com.kimsdk.utils.TypeConversion;

public class MessageHelper {
    public static final String TAG = MessageHelper.class.getSimpleName();


    /**
     * 初始化心跳包
     */
    public static InnerMessage initHeartBeatPackage2() {

        // The receiver is a fixed value here, not taken from any caller or user state.
        long receiver = 123456;
        short bodyLength = 0;

        //心跳命令 87
        Head head = createHead((short) 87, receiver, bodyLength);

        LogUtils.logi(TAG, "initHeartBeatPackage2: " + TypeConversion.bytesToHexString(head.getHeadBytes()));

        // The body is null, which matches the bodyLength of 0 written into the head.
        return new KInnerMessage(-1, head, null);
    }



    public static Head createHead(short command, long receiver, short bodyLength) {
        // Whole seconds are kept by truncation, so 5,999 ms becomes 5 s.
        long timetamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        long reserved = 0;
        Head head = createHead(command, receiver, bodyLength, timetamp, reserved);
        return head;
    }

    public static Head createHead(short command, long receiver, short bodyLength, long timetamp, long reserved) {
        //默认的消息标记、版本号和消息类型
        byte tag = 25;
        // The literal 01 is octal in Java and equals 1.
        byte versionNumber = 01;
        short type = 1;

        Head head = createHead(tag, versionNumber, type, command, receiver, bodyLength, timetamp, reserved);
        return head;
    }


    /**
     * Only setters are called here, so any encoding of these fields into bytes happens inside
     * Head.
     */
    public static Head createHead(byte messageTag, byte versionNumber, short messageType, short mesageCommand,
                                  long receiver, short bodyLength, long timetamp, long reserved) {
        Head head = new Head();
        head.setMsg_tag(messageTag);
        head.setVersionNumber(versionNumber);
        head.setMsg_type(messageType);
        head.setMsg_cmd(mesageCommand);
        head.setReceiver(receiver);
        head.setBodyLength(bodyLength);
        head.setTime_stamp(timetamp);
        head.setReserved(reserved);
        return head;
    }




}
