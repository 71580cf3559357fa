/*
 * Holds one first-level menu entry as a display name plus a string id, and builds a list of such
 * entries from a pair of parallel array resources. Equality is decided by the id alone.
 */
package com.ixvivex.kl.view.tab_dropdown.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LevelOneBean {

    private String name;//一级菜单文字内容

    private String sId;//如无二级则需要设置id

    public LevelOneBean(){}

    public LevelOneBean(String name, String sId){
        this.name = name;
        this.sId = sId;
    }

    /**
     * 把arrays.xml的数组资源解析为List<LevelOneBean>
     * @param context
     * @param ids  integer-array资源id
     * @param sids string-array资源id
     * @return
     */
    public static List<LevelOneBean> parseFromArray(Context context, int ids, int sids){
        // Names come from sids and ids come from ids. The loop follows the name array, so the int
        // array must have at least as many entries: names {"A","B"} with ints {3,7} give (A,"3")
        // and (B,"7").
        String[] nameArray = context.getResources().getStringArray(sids);
        int[] idArray = context.getResources().getIntArray(ids);
        List<LevelOneBean> optionalItemObjectList = new ArrayList<>(nameArray.length);
        for (int i = 0; i < nameArray.length; i++) {
            optionalItemObjectList.add(new LevelOneBean(nameArray[i],idArray[i] + ""));
        }
        return optionalItemObjectList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    @Override
    public String toString() {
        return "LevelOneBean{" +
                "name='" + name + '\'' +
                ", sId='" + sId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if ( obj == null ){
            return false;
        }
        // Only sId is compared and name is ignored; if either side's sId is null the beans are not
        // equal.
        if ( sId != null && ((LevelOneBean)obj).getsId() != null) {
            return this.sId.equals(((LevelOneBean)obj).getsId());
        }
        return false;
    }
}
