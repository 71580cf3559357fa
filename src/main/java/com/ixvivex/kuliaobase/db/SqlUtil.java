/*
 * Holds the file names, schema versions and CREATE TABLE statements for the three per-account
 * databases: user.db, msg.db and dynamics.db. Each statement is guarded with if not exists, which
 * lets DDLManager replay whole lists. message, cmdMessage and tempMessage share one column layout
 * built from a single template. SQLite ignores the lengths in VARCHAR(n), so they do not cap the
 * stored text.
 */
package com.ixvivex.kuliaobase.db;

public class SqlUtil {


    /************************** user.db **************************/

    public static final String USER_DB_NAME = "user.db"; //用户相关数据库名字
    /**
     * Passed to an open helper as the schema version; raising it above a file's stored version
     * makes the helper call onUpgrade for that file.
     */
    public final static int USER_DB_VERSIONE = 1;//用户相关数据库版本号

    public static final String USER_FRIEND_TABLE_NAME = "friends"; //好友
    /**
     * imUserId is an INTEGER PRIMARY KEY, so it is the row id itself. Inserting an existing id
     * conflicts instead of adding a second row for the same user.
     */
    public static final String FRIEND_SQL_CREATE_TABLE = "CREATE TABLE if not exists friends (" +
            "    imUserId          INTEGER PRIMARY KEY," +
            "    imUserNo          VARCHAR(32)," +
            "    nickname          VARCHAR(64)," +
            "    avatarUrl         VARCHAR(512)," +
            "    md5Info           VARCHAR(8)," +
            "    signature         VARCHAR(50)," +
            "    markName          VARCHAR(64)," +
            "    bg          VARCHAR(512)," +
            "    friendGroupNo     INTEGER," +
            "    receiveMode      INTEGER," +
            "    blacklist         INTEGER," +
            "    dontSeeHim        INTEGER" +
            ");";


    public static final String FRIEND_GROUP_TABLE_NAME = "friendGroup";//好友分组
    /**
     * friendGroupNo is the integer row id, giving one row per group number.
     */
    public static final String FRIEND_GROUP_SQL_CREATE_TABLE = "CREATE TABLE if not exists friendGroup (" +
            "    friendGroupNo   INTEGER PRIMARY KEY," +
            "    friendGroupName  VARCHAR(16)," +
            "    friendGroupIndex INTEGER" +
            ");";


    public static final String STRANGER_FRIEND_TABLE_NAME = "stranger";
    /**
     * Uses the same key as friends but has fewer columns. A user id may appear in both tables,
     * since no constraint links them.
     */
    public static final String STRANGER_SQL_CREATE_TABLE = "CREATE TABLE if not exists stranger (" +
            "    imUserId          INTEGER PRIMARY KEY," +
            "    imUserNo          VARCHAR(32)," +
            "    nickname          VARCHAR(64)," +
            "    avatarUrl         VARCHAR(512)," +
            "    bg         VARCHAR(512)," +
            "    receiveMode      INTEGER," +
            "    md5Info           VARCHAR(8)" +
            ");";


    /************************** 群聊数据表 **************************/
    public static final String CHAT_GROUP_TABLE_NAME = "chatGroup";
    /**
     * groupId is a text primary key, so unlike the integer keys above it is not the row id, and
     * SQLite keeps a separate unique index for it.
     */
    public static final String CHAT_GROUP_SQL_CREATE_TABLE = "CREATE TABLE if not exists chatGroup (" +
            "    groupId        VARCHAR(16)    PRIMARY KEY," +
            "    valide      INTEGER," + //是否有效
            "    receiveMode      INTEGER," +
            "    groupName      VARCHAR(32)," +
            "    bg      VARCHAR(512)," +
            "    groupAvatarUrl VARCHAR(512)" +
            ");";


    public static final String CHAT_GROUP_MEMBER_TABLE_NAME = "chatGroupMember";
    /**
     * The two-column key allows one row per member per group: the same memberImId can appear under
     * many groupId values but only once under each.
     */
    public static final String CHAT_GROUP_MEMBER_SQL_CREATE_TABLE = "CREATE TABLE if not exists chatGroupMember (" +
            "    groupId    VARCHAR(16)," +
            "    memberImId INTEGER," +//成员id
            "    remarkName VARCHAR(64)," + //群内呢称
            "    role       VARCHAR(8)," + //群内角色
            "    joinTime   INTEGER," + //入群时间
            "    PRIMARY KEY (" +
            "        groupId," +
            "        memberImId" +
            "    )" +
            ");";


    /************************** msg.db **************************/
    public static final String MSG_DB_NAME = "msg.db"; //消息相关数据库名字
    /**
     * Schema version for msg.db, used the same way as USER_DB_VERSIONE.
     */
    public final static int MSG_DB_VERSIONE = 1;//消息相关数据库版本号
    public static final String MESSAGE_TABLE_NAME = "message"; //消息表
    /**
     * %s为表名，由String.format()传入
     */
    private static final String MESSAGE_SQL_CREATE_TABLE_BASE = "CREATE TABLE if not exists %s (" +
            "    autoId           INTEGER PRIMARY KEY AUTOINCREMENT," +
            "    msgId            INTEGER," + //服务器生成的消息id
            "    msgKind          INTEGER," + //消息种类
            "    senderId         INTEGER," + //发送人
            "    receiverId       VARCHAR," + //接收人
            "    batchGroupTarget          VARCHAR," +
            "    groupId          VARCHAR(16)," +//群id
            "    conversationType INTEGER," + //会话类型
            "    conversationId   VARCHAR(64)," + //当前是在哪个会话中
            "    direction        INTEGER," + //消息方向
            "    isRead           INT," + //是否已读 (客户端状态)
            "    sendTime         INTEGER," + //发消息时间
            "    requestSeq       INTEGER," + //客户端生成的请求序号
            "    msgBody          VARCHAR," + //消息内容
            "    attrs            VARCHAR," + //消息扩展
            "    sendStatus       INTEGER" + //发送状态
            ");";
    /**
     * Filled at class load by putting the table name in place of %s. Passing message, for example,
     * produces CREATE TABLE if not exists message ( followed by the shared columns. The template
     * holds no other % sign, so format changes nothing else.
     */
    public static final String MESSAGE_SQL_CREATE_TABLE = String.format(MESSAGE_SQL_CREATE_TABLE_BASE, MESSAGE_TABLE_NAME);


    public static final String CMDMESSAGE_TABLE_NAME = "cmdMessage"; //cmd指令消息表
    /**
     * Same columns as message; only the table name differs.
     */
    public static final String CMDMESSAGE_SQL_CREATE_TABLE = String.format(MESSAGE_SQL_CREATE_TABLE_BASE, CMDMESSAGE_TABLE_NAME);

    public static final String SEND_TABLE_NAME = "sending";//未发送成功消息表
    /**
     * Keyed by the pair sendingId and msgKind, so the same id may be listed once per message kind.
     */
    public static final String SEND_SQL_CREATE_TABLE = "CREATE TABLE if not exists sending (" +
            "    sendingId INTEGER," +
            "    msgKind   INTEGER," +
            "    PRIMARY KEY (" +
            "        sendingId," +
            "        msgKind" +
            "    )" +
            ")";

    public static final String RECENT_TABLE_NAME = "conversation";//最近会话列表
    /**
     * One row per conversationId. SQLite has no boolean type, so isTop gets numeric affinity and
     * holds 0 or 1 as written.
     */
    public static final String RECENT_SQL_CREATE_TABLE = "CREATE TABLE if not exists conversation (" +
            "    conversationId   VARCHAR(64) PRIMARY KEY," +
            "    conversationType INTEGER," + //会话类型
            "    draft            VARCHAR," + //草稿
            "    lastMsgTimeStamp            INTEGER," + //最后消息时间戳
            "    isTop            BOOLEAN," + //是否置顶
            "    lastMsgAutoId        INTEGER," + //最后一条消息id
            "    lastReadMsgAutoId    INTEGER" + //最近一条阅读消息id
            ");";

    public static final String SYSTEM_MSG_TABLE_NAME = "systemMessage";//表名
    /**
     * autoId uses AUTOINCREMENT, so a deleted row's id is never handed out again, unlike a plain
     * INTEGER PRIMARY KEY, which may reuse the largest freed id.
     */
    public static final String SYSTEM_MSG_SQL_CREATE_TABLE = "CREATE TABLE if not exists systemMessage (" +
            "    autoId         INTEGER PRIMARY KEY AUTOINCREMENT," +
            "    objectId        VARCHAR," +
            "    objectName      VARCHAR," +
            "    objectAvatar    VARCHAR," +
            "    type           INTEGER," + //SystemMessageType
            "    des           VARCHAR," + //描述
            "    data           VARCHAR," + //详情
            "    uniqueId       VARCHAR," + //唯一id
            "    status         INTEGER," + //状态 SystemMessageStatus
            "    isRead         INTEGER," + //是否已读
            "    lastUpdateTime INTEGER" + //时间戳
            ");";


    public static final String TEMPMESSAGE_TABLE_NAME = "tempMessage"; //临时消息表
    /**
     * Third table built from the message template.
     */
    public static final String TEMPMESSAGE_SQL_CREATE_TABLE = String.format(MESSAGE_SQL_CREATE_TABLE_BASE, TEMPMESSAGE_TABLE_NAME);


    /************************** dynamics.db **************************/
    public static final String OTHERS_ALL_DB_NAME = "dynamics.db";
    /**
     * AllOthersDbHelper opens dynamics.db with this version number.
     */
    public final static int DYNAMICS_DB_VERSIONE = 1;


    /**
     * 动态表
     */
    public static final String DYNAMIC_TABLE_NAME = "dynamic";
    /**
     * contentId points at dynamicContent, and dynamicReply and dynamicNotice point back here
     * through dynamicId. SQLite enforces these references only when foreign-key checks are turned
     * on for the connection.
     */
    public static final String DYNAMIC_SQL_CREATE_TABLE = "CREATE TABLE if not exists dynamic (" +
            "    dynamicId   INTEGER PRIMARY KEY," +
            "    actNo       VARCHAR(32)," +
            "    dynamicTime INTEGER," +
            // 动态类型
            "    dynamicType VARCHAR(4)," +
            // 是否有效动态
            "    valide      INTEGER," +
            "    contentId   INTEGER REFERENCES dynamicContent (contentId) " +
            ");";


    /**
     * 动态内容表
     */
    public static final String DYNAMIC_CONTENT_TABLE_NAME = "dynamicContent";
    /**
     * contentId is the integer row id that dynamic.contentId refers to.
     */
    public static final String DYNAMIC_CONTENT_SQL_CREATE_TABLE = "CREATE TABLE if not exists dynamicContent (" +
            "    contentId      INTEGER PRIMARY KEY," +
            "    authorActNo    VARCHAR(32)," +
            "    authorNickName VARCHAR(64)," +
            "    contentType    VARCHAR(6)," +
            "    content        VARCHAR(1000)," +
            "    refUrl         VARCHAR(5000)" +
            ");";


    /**
     * 动态回复表
     */
    public static final String DYNAMIC_REPLY_TABLE_NAME = "dynamicReply";
    /**
     * replyId alone is the key, so many replies can share one dynamicId.
     */
    public static final String DYNAMIC_REPLY_SQL_CREATE_TABLE = "CREATE TABLE if not exists dynamicReply (" +
            "    replyId      INTEGER PRIMARY KEY," +
            "    dynamicId    INTEGER REFERENCES dynamic (dynamicId)," +
            "    actNo        VARCHAR(32)," +
            "    targetActNo  VARCHAR(32)," +
            "    replyTime    INTEGER," +
            // 回复类型
            "    replyType    VARCHAR(10)," +
            "    replyContent VARCHAR(500)" +
            ");";



    /**
     * 动态通知：点赞、回复通知
     */
    public static final String DYNAMIC_NOTICE_TABLE_NAME = "dynamicNotice";
    /**
     * Keyed by noticeId alone, so several notices may name the same dynamicId, for example one for
     * each like or reply.
     */
    public static final String DYNAMIC_NOTICE_SQL_CREATE_TABLE = "CREATE TABLE if not exists dynamicNotice (" +
            "    noticeId  INTEGER PRIMARY KEY," +
            // 动态Id
            "    dynamicId INTEGER REFERENCES dynamic (dynamicId)," +
            // 回复类型
            "    replyType VARCHAR(10)," +
            "    opType    INTEGER," +
            // 回复的人的Actno
            "    actNo     VARCHAR(32)," +
            "    replyTime INTEGER," +
            // 是否已读
            "    isRead    INTEGER" +
            ");";

    /**
     * bleshoes
     */
    public static final String HEALTHY_SHOES_TABLE_NAME = "bleshoes";
    /**
     * One row per currentDate string, so a second insert for the same date conflicts with the
     * primary key. The NOT NULL columns must be supplied on every insert, while avgExe and
     * timeStamp may be null. AllOthersDbHelper.onCreate creates this table.
     */
    public static final String HEALTHY_SHOES_SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS bleshoes ("
            + "currentDate VARCHAR NOT NULL PRIMARY KEY,"
            + "stepCount INTEGER NOT NULL,"
            + "moveDistance FLOAT NOT NULL,"
            + "basicCal FLOAT NOT NULL,"
            + "exeCal FLOAT NOT NULL,"
            + "avgExe INTEGER,"
            + "timeStamp VARCHAR);";

}
