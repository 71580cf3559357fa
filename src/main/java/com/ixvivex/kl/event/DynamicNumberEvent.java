/*
 * Holds a count, the actId it belongs to and the isDynamic flag. All three are set in the
 * constructor and can be changed through the setters, and no value is checked.
 */
package com.ixvivex.kl.event;

public class DynamicNumberEvent {
    private int count;
    private long actId;
   private boolean isDynamic;

    public DynamicNumberEvent(int count, long actId,boolean isDynamic){
        this.count = count;
        this.actId = actId;
        this.isDynamic = isDynamic;

    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public boolean isDynamic() {
        return isDynamic;
    }

    public void setDynamic(boolean dynamic) {
        isDynamic = dynamic;
    }
}
