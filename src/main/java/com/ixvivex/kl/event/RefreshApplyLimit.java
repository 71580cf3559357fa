package com.ixvivex.kl.event;

public class RefreshApplyLimit {
    private String applyLimit;
    private String groupId;


    /**
     * The groupId comes first and applyLimit second, the reverse of the field order, so callers
     * must pass the arguments in this order.
     */
    public RefreshApplyLimit(String groupId, String applyLimit) {
        this.groupId = groupId;
        this.applyLimit = applyLimit;
    }

    public String getApplyLimit() {
        return applyLimit;
    }

    public void setApplyLimit(String applyLimit) {
        this.applyLimit = applyLimit;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
