package com.ixvivex.kl.personalhomepage.model;

/**
 * “我”页菜单的一行：文字与图标的资源 id
 */
public class AllSettingModel {
    private int settingText;
    private int settingIcon;

    public int getSettingText() {
        return settingText;
    }

    public void setSettingText(int settingText) {
        this.settingText = settingText;
    }

    public int getSettingIcon() {
        return settingIcon;
    }

    public void setSettingIcon(int settingIcon) {
        this.settingIcon = settingIcon;
    }
}
