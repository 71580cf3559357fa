/*
 * String keys for message attributes and for read-state command messages. The command bodies use
 * the msgId, conversationType and conversationId keys.
 */
package ixvivex.com.kimsdk.external.assistant;

public class KMessageConstant {
    /**
     * 是否@我
     */
    public static final String MSG_ATTR_MENTIONED = "attr_mentioned";
    public static final String MSG_ATTR_RECALL = "attr_recall";
    public static final String MSG_ATTR_GIF = "attr_is_gif";
    /**
     * 是否@所有人
     */
    public static final String MSG_ATTR_MENTIONED_ALL = "attr_mentioned_all";
    public static final String MSG_ATTR_IMAGE_HEIGHT = "attr_image_height";
    public static final String MSG_ATTR_IMAGE_WIDTH = "attr_image_width";
    public static final String MSG_ATTR_DRAFT = "attr_draft";
    /**
     * The key string is spelled attr_mutli_target_ids, unlike the constant name, so raw-string
     * lookups must use that spelling.
     */
    public static final String MSG_ATTR_MULTI_TARGET_IDS = "attr_mutli_target_ids";

    /**
     * Holds the same string as MsgConst.COMMON_BATCH_MSG_CONVERSATION_ID.
     */
    public static final String MULTI_TARGET_ID = "Ixvivex_MultiTarget";
    public static final String CMD_TYPE_MSG_AS_READ = "CMD_AS_READ";
    public static final String CMD_BODY_MSG_AS_READ_ID = "msgId";
    public static final String CMD_BODY_CONVERSATION_TYPE = "conversationType";
    public static final String CMD_BODY_CONVERSATION_ID = "conversationId";
    public static final String CMD_TYPE_ALL_MSG_AS_READ = "CMD_ALL_AS_READ";


    public static final String MSG_ATTR_MIMETYPE = "attr_mimeType";
    /**
     * GROUP_NAME and REMOTE_USER_NAME carry no attr_ prefix, unlike the MSG_ATTR keys.
     */
    public static final String GROUP_NAME = "groupName";
    public static final String REMOTE_USER_NAME = "remoteUserName";

}
