package com.ixvivex.kl.search.model;

import android.content.Context;
import android.text.TextUtils;

import com.ixvivex.ixvivex.R;

import java.text.DecimalFormat;

/**
 * Search result for one listing. The get methods that take a Context turn raw fields into display
 * text and return "" when the data is missing.
 */
public class HouseSearchResult {
    private String title;
    private String plot;
    private int money;
    private String identityTypeName;
    private String img;
    private String secondTypeName;
    private float dis;
    private String locationCodeName;
    private String shitingwei;
    private String decorateTypeName;
    private String storeTypeName;
    private int area;
    private String keyId;
    private Integer secondType;
    private Integer thirdType;
    private String userId;
    private String thirdTypeName;
    private Integer rentMoneyType;

    public String getThirdTypeName() {
        return thirdTypeName;
    }

    /**
     * Parses what follows the first underscore in keyId, e.g. "h_42" gives 42. With no underscore,
     * indexOf returns -1 and the whole keyId is parsed. A non-numeric tail throws
     * NumberFormatException, and a null keyId throws NullPointerException.
     */
    public int getId() {
        return Integer.parseInt(keyId.substring(keyId.indexOf("_")+1,keyId.length()));
    }

    /**
     * thirdType wins over secondType. If both are null, unboxing secondType throws
     * NullPointerException.
     */
    public int getType(){
        if (thirdType != null) {
            return thirdType;
        }else {
            return secondType;
        }
    }
    /**
     * img may hold several ';'-separated paths and only the first is shown, e.g. "a.jpg;b.jpg"
     * gives "a.jpg". A null or empty img gives "".
     */
    public String getDisplayImage() {
        if (TextUtils.isEmpty(img)) {
            return "";
        }
        if (img.contains(";")) {
            return img.split(";")[0];
        } else {
            return img;
        }
    }
    /**
     * Only codes 1 to 3 have a label. A null code, 4 or any other value gives "".
     */
    public String getRentMoneyType(Context context) {
        if (rentMoneyType == null) {
            return "";
        }
        switch (rentMoneyType) {
            case 1:
                return context.getResources().getString(R.string.house_rent_price_type_1);
            case 2:
                return context.getResources().getString(R.string.house_rent_price_type_2);
            case 3:
                return context.getResources().getString(R.string.house_rent_price_type_3);
            case 4:
                return "";
                default:
                    return "";
        }
    }

    /**
     * An area of 0 counts as unknown and is shown as "".
     */
    public String getAreaString(Context context) {
        if (area == 0) {
            return "";
        } else {
            return context.getResources().getString(R.string.house_area_square, String.valueOf(area));
        }
    }

    /**
     * Joins shitingwei and the formatted area with "-", leaving out an empty shitingwei or a zero
     * area. The dash appears only when both parts are present, and if both are absent the result
     * is "".
     */
    public String getDisplayArea(Context context) {
        if (area == 0 && TextUtils.isEmpty(shitingwei)) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(shitingwei)) {
                sb.append(shitingwei);
            }
            if (area != 0) {
                if (!TextUtils.isEmpty(shitingwei)) {
                    sb.append("-");
                }
                sb.append(context.getResources().getString(R.string.house_area_square, String.valueOf(area)));
            }
            return sb.toString();
        }
    }

    /**
     * Three ranges. Below 10000 (including negatives) the raw amount is shown. From 10000 up to
     * but not including 100000000 it is divided by 10000. From 100000000 up it is also divided by
     * 10000. The float cast keeps one decimal accurate enough for display.
     */
    public String getDisplayPrice(Context context) {
        if (money < 10000) {
            return context.getString(R.string.rmb, String.valueOf(money));
        } else if (money >= 10000 && money < 100000000) {
            // e.g. 25000 gives "2.5" and 12345 gives "1.2". The pattern ".0" always prints one
            // decimal, and since this range starts at 1.0 an integer digit is always present.
            return context.getString(R.string.million, new DecimalFormat(".0").format(((float) money) / 10000));
        } else {
            return context.getString(R.string.million, new DecimalFormat(".0").format(((float) money) / 10000));
        }
    }

    public String getDecorateTypeName() {
        return decorateTypeName;
    }

    public void setDecorateTypeName(String decorateTypeName) {
        this.decorateTypeName = decorateTypeName;
    }


    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getIdentityTypeName() {
        return identityTypeName;
    }

    public void setIdentityTypeName(String identityTypeName) {
        this.identityTypeName = identityTypeName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSecondTypeName() {
        return secondTypeName;
    }

    public void setSecondTypeName(String secondTypeName) {
        this.secondTypeName = secondTypeName;
    }

    public float getDis() {
        return dis;
    }

    public void setDis(float dis) {
        this.dis = dis;
    }

    public String getLocationCodeName() {
        return locationCodeName;
    }

    public void setLocationCodeName(String locationCodeName) {
        this.locationCodeName = locationCodeName;
    }

    public String getShitingwei() {
        return shitingwei;
    }

    public void setShitingwei(String shitingwei) {
        this.shitingwei = shitingwei;
    }

    public String getStoreTypeName() {
        return storeTypeName;
    }

    public void setStoreTypeName(String storeTypeName) {
        this.storeTypeName = storeTypeName;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public Integer getSecondType() {
        return secondType;
    }

    public void setSecondType(Integer secondType) {
        this.secondType = secondType;
    }

    public Integer getThirdType() {
        return thirdType;
    }

    public void setThirdType(Integer thirdType) {
        this.thirdType = thirdType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Covers every field except thirdTypeName and rentMoneyType.
     */
    @Override
    public String toString() {
        return "HouseSearchResult{" +
                "title='" + title + '\'' +
                ", plot='" + plot + '\'' +
                ", money=" + money +
                ", identityTypeName='" + identityTypeName + '\'' +
                ", img='" + img + '\'' +
                ", secondTypeName='" + secondTypeName + '\'' +
                ", dis=" + dis +
                ", locationCodeName='" + locationCodeName + '\'' +
                ", shitingwei='" + shitingwei + '\'' +
                ", decorateTypeName='" + decorateTypeName + '\'' +
                ", storeTypeName='" + storeTypeName + '\'' +
                ", area=" + area +
                ", keyId='" + keyId + '\'' +
                ", secondType=" + secondType +
                ", thirdType=" + thirdType +
                ", userId='" + userId + '\'' +
                '}';
    }
}
