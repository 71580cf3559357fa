/*
 * Send states as ints from 0 to 3. CREATE is 0, so a default-initialized int equals CREATE.
 */
package ixvivex.com.kimsdk.external.assistant;

public class MessageSendStatus {
    /** 创建出来，准备发 */
    public static final int CREATE = 0;
    /** 发送中 */
    public static final int SENDING = 1;
    /** 发送成功 */
    public static final int SUCCESS = 2;
    /** 发送失败 */
    public static final int FAILED = 3;
}
