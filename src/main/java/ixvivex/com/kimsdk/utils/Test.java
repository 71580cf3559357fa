/*
 * Round-trips a protocol Head: fun1 builds one through MessageHelper.createHead, logs its fields,
 * serialises it with getHeadBytes and parses those bytes back with the Head(byte[]) constructor,
 * logging again so the two can be compared. logHeadDetail and headDetail produce the same field
 * text, one to logcat and the other as a return value.
 */
package ixvivex.com.kimsdk.utils;

import ixvivex.com.kimsdk.protocol.Head;
import ixvivex.com.kimsdk.protocol.util.MessageHelper;

public class Test
{

    public static final String TAG = "test";

	public static void fun1()
    {
        short doWhat = (short) 87;
		String order = "1";

        short type = 0;
        Head head = MessageHelper.createHead(doWhat, Long.valueOf(order), type);
        logHeadDetail(head);
        // logi prints only when LogUtils console output is enabled; the separator below always
        // goes to standard output.
        LogUtils.logi(TAG, "Init head:" + head.toString());

        System.out.println("-----");
        byte[] bytes = head.getHeadBytes();

        try {
            Head head1 = new Head(bytes);
            logHeadDetail(head1);
            LogUtils.logi(TAG, " head1:" + head1.toString());
        } catch (Exception e) {
            // A failure to parse the bytes is printed here instead of being thrown.
            e.printStackTrace();
        }
    }

    public static void logHeadDetail(Head messageHead)
    {
        LogUtils.logi(TAG, "logHeadDetail msg_tag: " + messageHead.getMsg_tag()
                + " msg_version:" + messageHead.getVersionNumber()
                + " msg_type:" + messageHead.getMsg_type()
                + " msg_cmd:" + messageHead.getMsg_cmd()
                + " receiver:" + messageHead.getReceiver()
                + " bodyLength:" + messageHead.getBodyLength()
                + " time_stamp:" + messageHead.getTime_stamp()
                + " reserved: " + messageHead.getReserved()
        ) ;
    }

    public static String headDetail(Head messageHead)
    {
       return "logHeadDetail msg_tag: " + messageHead.getMsg_tag()
                + " msg_version:" + messageHead.getVersionNumber()
                + " msg_type:" + messageHead.getMsg_type()
                + " msg_cmd:" + messageHead.getMsg_cmd()
                + " receiver:" + messageHead.getReceiver()
                + " bodyLength:" + messageHead.getBodyLength()
                + " time_stamp:" + messageHead.getTime_stamp()
                + " reserved: " + messageHead.getReserved();
    }
}
