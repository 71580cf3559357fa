/*
 * Fixed conversation ids. The batch id holds the same string as KMessageConstant.MULTI_TARGET_ID,
 * so the two must change together.
 */
package ixvivex.com.kimsdk.external.assistant;

public class MsgConst {
    /** 系统消息 */
    public static final String SYSTEM_MSG_CONVERSATION_ID = "KuliaoSystem0007";
    /** 群发消息 */
    public static final String COMMON_BATCH_MSG_CONVERSATION_ID = "Ixvivex_MultiTarget";
}
