package com.ixvivex.kl.search.model;

/**
 * 分类宫格的一格：名称、图标，以及各尺寸的 dimen 资源 id
 */
public class CategoryModel {
    private int id;
    private String name;
    private int drawable;
    private int paddingTop;
    private int paddingBottom;
    private int imageWidth;
    private int imageHeight;
    private int textTopMargin;
    private int textSize;
    private int extraId;

    public CategoryModel(int id, String name, int drawable) {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
    }

    public String getName() {
        return name;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setTextTopMargin(int textTopMargin) {
        this.textTopMargin = textTopMargin;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setExtraId(int extraId) {
        this.extraId = extraId;
    }
}
