/*
 * Holds the content of a dynamic: author account and nickname, content type, the body and a
 * related URL, keyed by contentId. DynamicHelper fills it from the left-joined dynamicContent
 * columns of the same row as the Dynamic. The two objects share the contentId value read from that
 * row. When no content row matched the join, the text fields come from NULL columns.
 */
package ixvivex.com.kimsdk.external.dynamics;

public class DynamicContent {

    /**
     * Allowed contentType values; the constructor and setter accept any string, so callers must
     * keep to these.
     */
    public final static String CONTENT_TYPE_TEXT = "TEXT";  // 文本
    public final static String CONTENT_TYPE_IMG = "IMG";    // 图片
    public final static String CONTENT_TYPE_VIDEO = "VIDEO";// 视频

    /**
     * Join key shared with Dynamic.contentId; DynamicHelper joins the tables on dynamic.contentId
     * = dynamicContent.contentId.
     */
    private long contentId;

    private String authorActNo; // 作者账号
    private String authorNickName; // 作者昵称

    private String contentType; // 内容类型, 文本, 图片, 视频
    private String content;     // 动态内容
    private String refUrl;      // 内容关联URL

    /**
     * Stores every argument as given, with no validation.
     */
    public DynamicContent(long contentId, String authorActNo, String authorNickName, String contentType,
                          String content, String refUrl) {

        this.contentId = contentId;
        this.authorActNo = authorActNo;
        this.authorNickName = authorNickName;
        this.contentType = contentType;
        this.content = content;
        this.refUrl = refUrl;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getAuthorActNo() {
        return authorActNo;
    }

    public void setAuthorActNo(String authorActNo) {
        this.authorActNo = authorActNo;
    }

    public String getAuthorNickName() {
        return authorNickName;
    }

    public void setAuthorNickName(String authorNickName) {
        this.authorNickName = authorNickName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    /**
     * Prints content and refUrl in full, so log lines that include this object carry the whole
     * body.
     */
    @Override
    public String toString() {
        return "DynamicContent{" +
                "contentId=" + contentId +
                ", authorActNo='" + authorActNo + '\'' +
                ", authorNickName='" + authorNickName + '\'' +
                ", contentType='" + contentType + '\'' +
                ", content='" + content + '\'' +
                ", refUrl='" + refUrl + '\'' +
                '}';
    }
}
