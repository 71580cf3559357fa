package com.ixvivex.kl.collect.bean;

import com.ixvivex.kuliaobase.base.Common;

import java.io.Serializable;

/**
 * One favourite (im-service/collect/query). content is the text or the file id of the media,
 * videoCover the cover file id, bigTxt the long text, sourceType the file-server module;
 * select is the edit-mode check state.
 */
public class CollectBean implements Serializable {
    private int id;
    private Common.CollectType type;
    private String content;
    private String bigTxt;
    private String videoCover;
    private String sourceType;
    private String fileName;
    private long size;
    private long duration;
    private String headPortrait;
    private String userId;
    private String userName;
    private String addTime;
    private boolean select;

    public int getId() {
        return id;
    }

    public Common.CollectType getType() {
        return type;
    }

    public void setType(Common.CollectType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBigTxt() {
        return bigTxt;
    }

    public void setBigTxt(String bigTxt) {
        this.bigTxt = bigTxt;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAddTime() {
        return addTime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
