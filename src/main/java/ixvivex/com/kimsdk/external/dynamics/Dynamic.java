/*
 * Holds one dynamic (a post) as a mutable record: its id, account, time, whether it is new or
 * forwarded, a validity flag and the id of its content row. DynamicHelper builds these from joined
 * database rows, and contentId is the key it uses to join a dynamic to its DynamicContent. The
 * constants hold the allowed dynamicType strings and valide values. Nothing here checks that the
 * fields stay within those constants.
 */
package ixvivex.com.kimsdk.external.dynamics;

import java.util.Date;

public class Dynamic {

    public final static String DYNAMIC_TYPE_NEW = "NEW";  // 新建的动态
    public final static String DYNAMIC_TYPE_FWD = "FWD";  // 转发的动态

    public final static int DYNAMIC_INVALIDE = 0;  // 无效
    public final static int DYNAMIC_VALIDE = 1;    // 有效

    private long dynamicId;       // 动态Id
    private String actNo;         // 账号
    private Date dynamicTime;     // 动态时间
    private String dynamicType;   // 新建的动态/转发的动态
    private int valide;           // 是否有效, 0-无效, 1-有效
    private long contentId;       // 内容Id, 未指定时为-1

    /**
     * Sets contentId to -1, the value the contentId field comment marks as unspecified.
     */
    public Dynamic(long dynamicId, String actNo, Date dynamicTime, String dynamicType, int valide) {

        this(dynamicId, actNo, dynamicTime, dynamicType, valide, -1);
    }

    /**
     * Stores every argument as given, with no validation; dynamicType is expected to be
     * DYNAMIC_TYPE_NEW or DYNAMIC_TYPE_FWD, and valide 0 or 1.
     */
    public Dynamic(long dynamicId, String actNo, Date dynamicTime, String dynamicType, int valide, long contentId) {

        this.dynamicId = dynamicId;
        this.actNo = actNo;
        this.dynamicTime = dynamicTime;
        this.dynamicType = dynamicType;
        this.valide = valide;
        this.contentId = contentId;
    }

    public long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getActNo() {
        return actNo;
    }

    public void setActNo(String actNo) {
        this.actNo = actNo;
    }

    public Date getDynamicTime() {
        return dynamicTime;
    }

    public void setDynamicTime(Date dynamicTime) {
        this.dynamicTime = dynamicTime;
    }

    public String getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(String dynamicType) {
        this.dynamicType = dynamicType;
    }

    public int getValide() {
        return valide;
    }

    public void setValide(int valide) {
        this.valide = valide;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    /**
     * Used by the log lines in DynamicHelper, which print each DynamicAndContent read from the
     * database.
     */
    @Override
    public String toString() {
        return "Dynamic{" +
                "dynamicId=" + dynamicId +
                ", actNo='" + actNo + '\'' +
                ", dynamicTime=" + dynamicTime +
                ", dynamicType='" + dynamicType + '\'' +
                ", valide=" + valide +
                ", contentId=" + contentId +
                '}';
    }
}
