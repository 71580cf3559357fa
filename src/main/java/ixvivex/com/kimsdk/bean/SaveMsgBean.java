/*
 * Holds a save status as a long, with optional hint messages and a system message.
 */
package ixvivex.com.kimsdk.bean;

import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;

public class SaveMsgBean {
    private long saveMsgStatus;
    private List<KMessage> hintMsgs;

    private SystemMessage sysMsg;

    /**
     * hintMsgs and sysMsg stay null with this constructor.
     */
    public SaveMsgBean(long saveMsgStatus) {
        this.saveMsgStatus = saveMsgStatus;
    }

    /**
     * The list is stored as passed, not copied.
     */
    public SaveMsgBean(long saveMsgStatus, List<KMessage> hintMsgs, SystemMessage sysMsg) {
        this.saveMsgStatus = saveMsgStatus;
        this.hintMsgs = hintMsgs;
        this.sysMsg = sysMsg;
    }

    public long getSaveMsgStatus() {
        return saveMsgStatus;
    }

    public void setSaveMsgStatus(long saveMsgStatus) {
        this.saveMsgStatus = saveMsgStatus;
    }

    public SystemMessage getSysMsg() {
        return sysMsg;
    }

    public void setSysMsg(SystemMessage sysMsg) {
        this.sysMsg = sysMsg;
    }

    public List<KMessage> getHintMsgs() {
        return hintMsgs;
    }

    public void setHintMsgs(List<KMessage> hintMsgs) {
        this.hintMsgs = hintMsgs;
    }
}
