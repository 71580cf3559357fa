/*
 * Holds one chat message: ids, sender and receivers, conversation type, direction, read and send
 * state, a typed body and a string-keyed attribute map. New messages come from the static obtain
 * factories, which fix direction, read flag and send status for the outgoing, received, hint,
 * command and recall cases. The second constructor instead rebuilds a message from stored string
 * columns, parsing the body by msgType and the receivers and attributes from JSON. Getters derive
 * display data such as the preview headline, the conversation key and mention state, comparing
 * against the user id from ImStoreParamUtils.
 */
package ixvivex.com.kimsdk.external.messageimpl;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KFileMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KHintMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KLocMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMessageBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KRecallMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVideoMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVoiceMsgBody;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.protocol.util.KMessageIdUtil;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;

public class KMessage
{

    /**
     * The send, hint, cmd and recall factories set this to the same generated value as requestSeq;
     * setMsgId can replace it later.
     */
    private long msgId;
    /**
     * Body type code as the storage constructor reads it: 0 hint, 1 text, 2 image, 3 voice, 4
     * video, 5 location, 6 file, 7 command, 8 recall.
     */
    private int msgType;
    private long senderId;
    private String receiverId;
    /**
     * Receivers for batch conversation types 3 and 4; the first value of each Pair is what
     * getBatchConversationId joins.
     */
    private List<Pair<String,String>> batchReceiver;
    private String groupId;
    /**
     * Code branches on 1 (receiverId parsed as a long), 2 (group, keyed by groupId) and 3 or 4
     * (batch).
     */
    private int conversationType;
    /**
     * Only the storage constructor sets this; conversationId() computes its result instead of
     * reading it.
     */
    private String conversationId;
    private int direction; // 1: 发送, 2: 接收
    private int isRead; // 0: 未读, 1: 已读
    private long timeStamp;
    private long requestSeq;
    private int sendStatus; // 0: 发送中, 2: 发送成功
    private KMessageBody realMsgBody;
    private Map<String, Object> realAttrs;

    /**
     * Storage row id, set by the storage constructor or setAutoId; stays 0 for factory-built
     * messages until then.
     */
    private long autoId;

    /**
     * Takes the body and attribute objects as given; conversationId and autoId are left unset.
     */
    public KMessage(long msgId, int msgType, long senderId, String receiverId, List<Pair<String,String>> batchReceiver, String groupId,
            int conversationType, int direction, int isRead, long timeStamp, long requestSeq, int sendStatus,
            KMessageBody realMsgBody, Map<String, Object> realAttrs)
    {
        this.msgId = msgId;
        this.msgType = msgType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.groupId = groupId;
        this.conversationType = conversationType;
        this.batchReceiver = batchReceiver;
        this.direction = direction;
        this.isRead = isRead;
        this.timeStamp = timeStamp;
        this.sendStatus = sendStatus;
        this.realMsgBody = realMsgBody;
        this.realAttrs = realAttrs;
        this.requestSeq = requestSeq;
    }

    /**
     * Rebuilds a message from stored columns: msgBody goes to the parser of the body class
     * matching msgType, batchReceiverStr and attrs go through JsonUtil.
     */
    public KMessage(long autoId, long msgId, int msgType, long senderId, String receiverId,
                    String batchReceiverStr, String groupId,
                    int conversationType, String conversationId, int direction, int isRead, long timeStamp, long requestSeq, int sendStatus,
                    String msgBody, String attrs)
    {

        KMessageBody body;
        // The parser is chosen before any field is assigned, so an unknown type such as 9 throws
        // RuntimeException and no message is produced.
        switch(msgType) {
            case 0:
                body = KHintMsgBody.toJavaBody(msgBody);
                break;
            case 1:
                body = KTextMsgBody.toJavaBody(msgBody);
                break;
            case 2:
                body = KImageMsgBody.toJavaBody(msgBody);
                break;
            case 3:
                body = KVoiceMsgBody.toJavaBody(msgBody);
                break;
            case 4:
                body = KVideoMsgBody.toJavaBody(msgBody);
                break;
            case 5:
                body = KLocMsgBody.toJavaBody(msgBody);
                break;
            case 6:
                body = KFileMsgBody.toJavaBody(msgBody);
                break;
            case 7:
                body = KCmdMsgBody.toJavaBody(msgBody);
                break;
            case 8:
                body = KRecallMsgBody.toJavaBody(msgBody);
                break;
            default:
                throw new RuntimeException("未知类型");
        }

        this.autoId = autoId;

        this.msgId = msgId;
        this.msgType = msgType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.groupId = groupId;
        this.conversationType = conversationType;
        this.conversationId = conversationId;
        this.batchReceiver = JsonUtil.toPairList(batchReceiverStr);
        this.direction = direction;
        this.isRead = isRead;
        this.timeStamp = timeStamp;
        this.sendStatus = sendStatus;
        this.realMsgBody = body;
        this.realAttrs =  JsonUtil.toMap(attrs);
        this.requestSeq = requestSeq;

        // Logs the raw attribute JSON and then each parsed entry; the loop is skipped when
        // realAttrs is null.
        LogUtils.logi("AAAAAAAAA", "attrs: " + attrs);

        // 循环所有key
        if (realAttrs != null) {
            for (Map.Entry<String, Object> entry : realAttrs.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                LogUtils.logi("AAAAAAAAA", "attrs realAttrs entry: " + key + "  ----- " + value);
            }
        }


    }

    /**
     * 是否批量发送
     */
    public boolean isBatchSend()
    {
        // Types 3 and 4 are the batch ones; getBatchReceiver, getBatchReceiverStr and
        // getBatchConversationId all depend on this check.
        if(conversationType == 4
                ||conversationType == 3) {
            return true;
        }
        return false;
    }

    /**
     * Outgoing message: one generated id serves as msgId and requestSeq, direction 1, read 1,
     * sendStatus 0, local clock timestamp, no attributes.
     */
    public static KMessage obtainSendMsg(int conversationType, long senderId, String receiverId, String groupId, KMessageBody body)
    {
        long requestSeq = KMessageIdUtil.createUniqueId();
        return new KMessage(requestSeq, body.msgType(), senderId, receiverId, null,groupId, conversationType,
                1, 1, System.currentTimeMillis(),requestSeq,
                0, body,null);
    }


    /**
     * Like obtainSendMsg but with empty receiverId and groupId; getBatchReceiver only returns the
     * list when conversationType is 3 or 4.
     */
    public static KMessage obtainSendBatchMsg( int conversationType, long senderId,
                                          List<Pair<String,String>> batchReceiver, KMessageBody body)
    {
        long requestSeq = KMessageIdUtil.createUniqueId();
        return new KMessage(requestSeq, body.msgType(), senderId, "", batchReceiver,"", conversationType,
                1, 1, System.currentTimeMillis(),requestSeq,
                0, body,null);
    }

    /**
     * Keeps the server msgId, requestSeq and timestamp, sets direction 2 and sendStatus 2, and
     * maps isRead true or false to 1 or 0.
     */
    public static KMessage obtainReceivedMsg(int conversationType, long senderId, String receiverId, String groupId, boolean isRead,
                                             long msgId, long requestSeq, long timeStamp, Map<String, Object> attrs, KMessageBody body)
    {
        return new KMessage(msgId, body.msgType(), senderId, receiverId, null, groupId, conversationType,
                2, isRead?1:0, timeStamp,requestSeq, 2,
                body,attrs);
    }

    /**
     * Takes the caller's direction and timestamp, generates one id for msgId and requestSeq, and
     * marks the message read with sendStatus 2.
     */
    public static KMessage obtainHintMsg(int conversationType, long senderId, String receiverId,
                                         String groupId, int direction, Map<String, Object> attrs, KMessageBody body, long timeStamp)
    {
        long requestSeq = KMessageIdUtil.createUniqueId();
        return new KMessage(requestSeq, body.msgType(), senderId, receiverId, null, groupId, conversationType,
                direction, 1,
                timeStamp, requestSeq, 2, body,attrs);
    }

    /**
     * msgType is fixed at 7 whatever body.msgType() returns; outgoing, read, sendStatus 0.
     */
    public static KMessage obtainCmdMsg(int conversationType, long senderId, String receiverId,
                                        List<Pair<String,String>> batchReceiver, String groupId, Map<String, Object> attrs, KMessageBody body)
    {
        long requestSeq = KMessageIdUtil.createUniqueId();
        return new KMessage(requestSeq, 7, senderId, receiverId, batchReceiver, groupId, conversationType,
                1, 1, System.currentTimeMillis(),requestSeq,
                0, body,attrs);
    }

    /**
     * Unlike the other factories, msgId gets a freshly generated id while requestSeq comes from
     * the caller; isRead is 0 and an empty receiver list and attribute map are created instead of
     * null.
     */
    public static KMessage obtainLocalCmdMsg(int conversationType, long senderId, String receiverId,
                                             long requestSeq, String groupId, KMessageBody body)
    {
        long msgId = KMessageIdUtil.createUniqueId();
        return new KMessage(msgId, 7, senderId, receiverId, new ArrayList<Pair<String,String>>(), groupId, conversationType,
                1, 0, System.currentTimeMillis(),requestSeq,
                0, body,new HashMap<String, Object>());
    }

    /**
     * Type 8 message whose body wraps recallMsgId, the id of the message being recalled.
     */
    public static KMessage obtainRecallMsg(int conversationType, long senderId, String receiverId,
                                        List<Pair<String,String>> batchReceiver, String groupId, long recallMsgId)
    {
        long requestSeq = KMessageIdUtil.createUniqueId();
        return new KMessage(requestSeq, 8, senderId, receiverId, batchReceiver, groupId, conversationType,
                1, 1, System.currentTimeMillis(),requestSeq,
                0, new KRecallMsgBody(recallMsgId),null);
    }


    public long msgId()
    {
        return msgId;
    }

    public int msgType()
    {
        return msgType;
    }

    /**
     * Preview text: the text content for type 1, a bracketed label for media and location types,
     * empty for hint, command, recall and any unlisted type.
     */
    public String headLine()
    {
        String headLine = "";
        switch (msgType) {
            case 1:
                // Assumes a type 1 message holds a KTextMsgBody; any other body class makes this
                // cast throw ClassCastException.
                headLine = ((KTextMsgBody)msgBody()).content();
                break;
            case 2:
                headLine = "[图片]";
                break;
            case 4:
                headLine = "[视频]";
                break;
            case 6:
                headLine = "[文件]";
                break;
            case 8:
                headLine = "";
                break;
            case 7:
                headLine = "";
                break;
            case 0:
                headLine = "";
                break;
            case 5:
                headLine = "[位置]";
                break;
            case 3:
                headLine = "[语音]";
                break;

        }
        return headLine;
    }

    public long senderId()
    {
        return senderId;
    }

    public String getReceiverId()
    {
        return receiverId;
    }

    /**
     * receiverId must parse as a long for type 1, or Long.parseLong throws NumberFormatException;
     * other types return 0.
     */
    public long getSingleReceiverId()
    {
        if (conversationType == 1) {
            return Long.parseLong(receiverId);
        }
        return 0;
    }

    /**
     * Type 2 returns the receiverId string unchanged; other types return an empty string.
     */
    public String getGroupMemberList()
    {
        if (conversationType == 2) {
            return receiverId;
        }
        return "";
    }

    public List<Pair<String,String>> getBatchReceiver() {
        if(isBatchSend()) {
            return batchReceiver;
        }
        return null;
    }

    public String getBatchReceiverStr() {
        if(isBatchSend()) {
            return JsonUtil.toJson(batchReceiver);
        }
        return "";
    }

    /**
     * Joins the first value of each pair with commas, e.g. ("12","a"),("34","b") gives "12,34";
     * the size check guarantees a comma exists for deleteCharAt to remove.
     */
    public String getBatchConversationId() {
        if(isBatchSend() && batchReceiver!=null && batchReceiver.size() > 0) {
            StringBuilder s = new StringBuilder();
            for(Pair<String,String> receiver:batchReceiver)
            {
                s.append(receiver.first).append(',');
            }
            s.deleteCharAt(s.lastIndexOf(","));
            return s.toString();
        }
        return "";
    }

    public String getGroupId()
    {
        return groupId;
    }

    // 不提供set方法
    public int conversationType()
    {
        return conversationType;
    }

    /**
     * 对系统消息单独进行处理
     */
    public String conversationId() {
        // System command messages share one fixed id; type 1 keys by the peer (senderId when
        // received, receiverId when sent); type 2 by groupId; every other type, 3 and 4 included,
        // falls into one shared multi-target id.
        if (isSysMsg()) {
            return "KuliaoSystem0007";
        }else if ( conversationType == 1) {
            if (direction == 2) {
                return "" + senderId;
            }else {
                return receiverId;
            }
        } else if (conversationType == 2) {
            return groupId;
        } else if (conversationType == 4) {
            return "Ixvivex_MultiTarget";
        } else {
            return "Ixvivex_MultiTarget";
        }
    }

    /**
     * Only type 7 can qualify: command types 32, 19, 22, 23 and 31 always do; 18 does when
     * outgoing or when the apply user id in its body equals the stored user id; 17 does when
     * someone else sent it.
     */
    public boolean isSysMsg()
    {
        if(msgType == 7)
        {
            int cmdType = ((KCmdMsgBody)msgBody()).cmdType();
            if (cmdType == 32
                    || cmdType == 19
                    || cmdType == 22
                    || cmdType == 23
                    || cmdType == 31
            ) {
                return true;
            }

            if(cmdType == 18)
            {
                String cmdBody = ((KCmdMsgBody)msgBody()).cmdBody();
                // Parses the command body JSON on every call, so conversationId, which calls
                // isSysMsg, repeats this work for type 18.
                long applyUserId = CmdBodyHelper.getApplyUserId(JsonUtil.toJsonObject(cmdBody));

                if(direction() == 1
                        || applyUserId == ImStoreParamUtils.getPersistentUserId())
                {
                    return true;
                }
            }

            if(cmdType == 17)
            {
                if(senderId() != ImStoreParamUtils.getPersistentUserId())
                {
                    return true;
                }
            }
        }
        return  false;
    }

    public int direction()
    {
        return direction;
    }

    public KMessageBody msgBody()
    {
        return realMsgBody;
    }

    public boolean isRead()
    {
        return isRead == 1;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long timeStamp()
    {
        return timeStamp;
    }

    public int sendStatus()
    {
        return sendStatus;
    }




    /**
     * Outgoing messages never count. A received one counts if the mention-all flag is set or the
     * mention map has an entry for the stored user id; an id of -1 yields false.
     */
    public boolean isMentioned()
    {
        if (direction == 1) {
            return false;
        }
        // The cast expects a Boolean, which is what setMentionAll stores.
        if ((Boolean) getAttr("attr_mentioned_all", false)) {
            return true;
        }

        Map<Long, String> mentionList = mentionList();
        if (mentionList == null) {
            return false;
        }
        long currentUserId = ImStoreParamUtils.getPersistentUserId();
        if (currentUserId != -1) {
            return mentionList.get(currentUserId) != null;
        } else {
            return false;
        }
    }

    /**
     * Only received text messages yield a map, parsed from the JSON string stored under
     * attr_mentioned; otherwise null.
     */
    public Map<Long, String> mentionList()
    {
        if (direction == 1 || msgType != 1) {
            return null;
        }
        String mentionStr = (String) getAttr("attr_mentioned");
        if (mentionStr == null) {
            return null;
        }
        return JsonUtil.toMapLong(mentionStr);
    }

    /**
     * Ignored for non-text messages and for an empty map; a null map throws NullPointerException
     * at isEmpty.
     */
    public void setMentionList (Map<Long, String> mentionList) {
        if (msgType != 1) {
            return;
        }
        if (mentionList.isEmpty()) {
            return;
        }
        // Stored as a JSON string, which mentionList parses back.
        setAttrs("attr_mentioned",JsonUtil.toJson(mentionList));
    }


    public void setMentionAll ()
    {
        if (msgType != 1) {
            return;
        }
        setAttrs("attr_mentioned_all",true);
    }

    /**
     * Draft flag applies to text only, and isDraft reports it only for messages that are not
     * received.
     */
    public void setAsDraft()
    {
        if (msgType != 1) {
            return;
        }
        setAttrs("attr_draft",true);
    }

    public boolean isDraft()
    {
        if (direction == 2 || msgType != 1) {
            return false;
        } else {
            return (boolean) getAttr("attr_draft", false);
        }
    }

    /**
     * Returns 0 when attr_recall is absent; a stored value must be a Long for the unboxing cast to
     * succeed.
     */
    public long recallByWho()
    {
        return (long) getAttr("attr_recall", 0L);
    }

    /**
     * Creates the map on first use; a later put replaces an earlier value for the same key.
     */
    public void setAttrs(String key, Object value)
    {
        buildAttrsIfNecessary();
        realAttrs.put(key, value);
    }

    /**
     * A null map is ignored; incoming entries overwrite existing keys.
     */
    public void setAttrs(Map<String, Object> attrs)
    {
        if (attrs == null) {
            return;
        }
        buildAttrsIfNecessary();
        realAttrs.putAll(attrs);
    }

    /**
     * Returns null for a missing map, an empty map or a missing key alike; hasAttr tells a stored
     * null apart from absence.
     */
    public Object getAttr(String key)
    {
        if (realAttrs == null) {
            return null;
        } else if (realAttrs.isEmpty()) {
            return null;
        } else {
            return realAttrs.get(key);
        }
    }

    /**
     * The default is also returned when the key maps to null.
     */
    public Object getAttr(String key, Object defaultObj)
    {
        if (realAttrs == null) {
            return defaultObj;
        } else if (realAttrs.isEmpty()) {
            return defaultObj;
        } else {
            Object obj = realAttrs.get(key);
            if (obj == null) {
                return defaultObj;
            } else {
                return obj;
            }
        }
    }

    /**
     * Creates an empty map if needed and returns the field itself, so changes by the caller go
     * straight into this message.
     */
    public Map<String, Object> getAttrs()
    {
        buildAttrsIfNecessary();
        return realAttrs;
    }

    /**
     * Also creates an empty map as a side effect; getAttrsStr still renders that as an empty
     * string.
     */
    public boolean hasAttr(String key)
    {
        buildAttrsIfNecessary();
        return realAttrs.containsKey(key);
    }

    /**
     * After this, getAttr returns null or the default until a setter recreates the map.
     */
    public void resetAttr()
    {
        realAttrs = null;
    }

    public void setMsgSendStatus(int sendStatus)
    {
        this.sendStatus = sendStatus;
    }

    public void setMsgType(int type)
    {
        this.msgType = type;
    }

    /**
     * Points the body at this message's own id; msgType is not changed, so headLine and isSysMsg
     * keep the old type until setMsgType is called.
     */
    public void resetBodyAsRecall()
    {
        realMsgBody = new KRecallMsgBody(msgId);
    }

    public void setTimeStamp(Long time)
    {
        this.timeStamp = time;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setMsgAsRead() {
        this.isRead = 1;
    }

    /**
     * A LinkedHashMap created here keeps insertion order, so serialization lists keys in the order
     * they were set.
     */
    private void buildAttrsIfNecessary()
    {
        if (realAttrs != null) {
            return;
        }
        realAttrs = new LinkedHashMap<>();
    }

    public long getRequestSeq() {
        return requestSeq;
    }

    public void setRequestSeq(long requestSeq) {
        this.requestSeq = requestSeq;
    }

    /**
     * Produces the string the storage constructor later hands to the matching toJavaBody parser.
     */
    public String getMsgBodyStr() {
        return realMsgBody.toJsonBody();
    }

    /**
     * A null or empty map returns an empty string without calling JsonUtil.
     */
    public String getAttrsStr() {
        if (realAttrs == null) {
            return "";
        } else if (realAttrs.isEmpty()) {
            return "";
        } else {
            return JsonUtil.toJson(realAttrs);
        }
    }

    public long getAutoId() {
        return autoId;
    }

    public void setAutoId(long autoId) {
        this.autoId = autoId;
    }

    /**
     * Prints the conversationId field, which factory-built messages leave null, not the value
     * conversationId() computes.
     */
    @Override
    public String toString()
    {
        return "KMessage{" +
                "autoId=" + autoId +
                ", msgId=" + msgId +
                ", msgType=" + msgType +
                ", senderId=" + senderId +
                ", receiverId='" + receiverId + '\'' +
                ", batchReceiver=" + batchReceiver +
                ", groupId='" + groupId + '\'' +
                ", conversationType=" + conversationType +
                ", conversationId='" + conversationId + '\'' +
                ", direction=" + direction +
                ", isRead=" + isRead +
                ", timeStamp=" + timeStamp +
                ", requestSeq=" + requestSeq +
                ", sendStatus=" + sendStatus +
                ", realMsgBody=" + realMsgBody +
                ", realAttrs=" + realAttrs +
                '}';
    }
}
