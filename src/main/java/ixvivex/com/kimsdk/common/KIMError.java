/*
 * Gathers the SDK's result codes as int constants. 0 means success. Small positives cover network
 * and account failures, the 2000s cover user and group cases, the 3000s cover sending and file
 * paths, and negatives cover local database, file, socket and login failures.
 */
package ixvivex.com.kimsdk.common;

/**
 * SDK定义ERROR
 */

public class KIMError {

    /**
     * All values in the class are distinct, so callers can compare codes by value. Ranges
     * interleave (10 and 11 sit near 0 to 2, and -1005 comes before -1004), so check every
     * existing value before adding a new code.
     */
    public static final int SUCCESS = 0;
    public static final int NET_ERROR = 1;
    public static final int ACCOUNT_ERROR = 2;
    public static final int UN_LOGIN_ERROR = 1000;
    public static final int USER_AUTH_ERROR = 2006;
    public static final int NET_TIMEOUT_REPLY_ERROR = 10;
    public static final int NET_SEND_ERROR = 11;
    public static final int USER_IS_BLACK_OTHER = 2054;
    public static final int GROUP_IS_BLOCK_OTHER = 2055;

    public static final int SEND_MSG_FAILED_OF_BLOCK_IN_MULTI = 2051;
    public static final int USER_KILLED_ERROR = 2052;

    public static final int EMPTY_USER_ERROR = -113;
    /**
     * Starts a block that counts down from -9999 for unknown and database failures.
     */
    public static final int UNKNOWN = -9999;
    public static final int DATABASE_ERROR = -9998;
    public static final int DATABASE_INSERT_ERROR = -9997;
    public static final int DATABASE_UPDATE_ERROR = -9996;

    public static final int SOCKET_CONNECT_FAIL_ERROR = -111;

    // 文件传输中的error
    // 1.文件没有找到
    public static final int FILE_NOT_EXIST = -1000;
    // 2.文件没有读取权限
    public static final int FILE_IS_UNREADABLE = -1001;
    // 3.异常
    public static final int EXCEPTION = -1002;

    // 4.未登陆im
    public static final int IM_NOT_LOGIN = -1005;
    // 5.群聊/单聊的群组都是空的
    public static final int MULTI_TARGET_IS_EMPTY = -1004;
    // ----------- sending(发送消息)(或上传 文件)状态时的定义 -------
    //添加到正在发送的队列出错
    public static final int SENDING_MAP_ERROR = 3000;
    //添加到正在发送的阻塞队列出错
    public static final int SENDING_BLOCKING_MAP_ERROR = 3001;
    //批量发送调用出错
    public static final int BATCH_SEND_CALL_ERROR = 3002;
    //多媒体文件请求时，判断类型失败
    public static final int MEDIA_MSG_TYPE_ERROR = 3003;

    //文件上传下载，文件父目录路径出错
    public static final int FILE_PATH_PARENT_ERROR = 3010;
    //文件上传下载，文件名称出错
    public static final int FILE_NAME_ERROR = 3011;

    // ---------有关SD卡无法读写问题，3100起----------
    // 无法从本地保存图片或视频
    public static final int NO_SD_PERMISSION = 3100;
}
