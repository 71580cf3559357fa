package ixvivex.com.kimsdk.external.systemMsg;

/**
 * 申请状态
 */

public class ApplyStatus {
    /**
     * 不同意
     */
    public static final int STATUS_DISAGREE = 0;
    /**
     * 同意
     */
    public static final int STATUS_AGREE = 1;
    /**
     * 处理中
     */
    public static final int STATUS_INIT = 2;

}
