package ixvivex.com.kimsdk.utils;

import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;

/**
 * 处理消息（原生）
 */

public class NativeRecMsgUtil
{
    /**
     * Values for the result argument of DealNativeMsg.onResult. The two failure codes differ only
     * in whether the client should follow up with its own request.
     */
    public final static int SECCESS = 1;
    public final static int FAIL_NEED_CONFORM = 2;//需要客户端请求
    public final static int FAIL_UN_CONFORM = 3;//不进行客户端请求

    public static final int LEAGAL_FALSE = 0;//消息不合法
    public static final int LEAGAL_TRUE = 1;//消息合法

    public static final String TAG = "NativeRecMsgUtil";

    /**
     * sm and msgs matter only when something goes wrong, per its own doc.
     */
    public interface DealNativeMsg
    {
        /**
         * @param result  info 结果
         * @param isLegal LEAGAL_FALSE LEAGAL_TRUE是否合法
         * @param sm      系统消息    出现异常时用到
         * @param msgs    消息列表    出现异常时用到
         */

        void onResult(int result, int isLegal, SystemMessage sm, List<KMessage> msgs);
    }
}
