/*
 * getRandomNum draws an int from begin to end inclusive using a new Random on each call, and
 * nextInt throws IllegalArgumentException when end is below begin. getCmdMsgFailHint maps a
 * command message type code to a failure hint.
 */
package ixvivex.com.kimsdk.utils;

import android.text.TextUtils;

import java.util.Random;

public class Util
{
    /**
     * 返回 [] 左闭右闭
     */
    public static int getRandomNum(int begin, int end)
    {
        // Draws uniformly from begin..end. With begin 0 the range is
        // 0..end inclusive, e.g. (0, 32) gives 0 to 32.
        return new Random().nextInt((end - begin)+1)+begin;//[begin, end]
    }


    public static String getCmdMsgFailHint(int chatMsgType, boolean isSNTT) {
        String bs = "";
        // Only the listed codes have a description; any other, such as 11, leaves bs empty.
        switch (chatMsgType){
            case 10:
                bs = "个人资料更新";
                break;
            case 12:
                bs = "添加好友";
                break;
            case 14:
                bs = "回复好友申请";
                break;
            case 15:
                bs = "删除好友";
                break;
            case 16:
                bs = "修改群信息";
                break;
            case 18:
                bs = "回复进群申请";
                break;
            case 20:
                bs = "退出群";
                break;
            case 21:
                bs = "移人出群";
                break;
            case 22:
                bs = "管理员变动";
                break;
            case 23:
                bs = "群主更换";
                break;
            case 24:
                bs = "群公告";
                break;
            case 25:
                bs ="动态";
                break;
            case 26:
                bs ="动态评论";
                break;
            case 30:
                bs = "进群";
                break;
            case 31:
                bs = "群解散";
                break;
            default:break;
        }
        // Known codes get a send-failure suffix when isSNTT is true and a confirm-failure suffix
        // otherwise: 15 with true gives "删除好友通知发送失败". Unknown codes return "".
        return TextUtils.isEmpty(bs)? "" : bs +(isSNTT? "通知发送失败": "通知确认失败" );
    }
}
