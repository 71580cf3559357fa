package com.ixvivex.kl.expression.bean;

/**
 * A sticker the user collected (im-service/collect/queryExp); sel is the edit-mode check state.
 */
public class MyCollectExpBean {
    private long id;
    private String imgUrl;
    private String sourceType;
    private boolean sel;

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
