/*
 * Carries a batch of dynamics, each paired with its content, together with a flat list of replies
 * across all of them. DynamicHelper returns it from searchDynamicsAllInfo and accepts it in
 * addDynamicsAllInfo, where a null list means that part is skipped.
 */
package ixvivex.com.kimsdk.external.dynamics;

import java.util.List;

public class DynamicWhole {

    private List<DynamicAndContent> dynamicList;
    private List<DynamicReply> dynamicReplies;

    /**
     * Both lists stay null until set; addDynamicsAllInfo treats a batch whose lists are both null
     * as nothing to write.
     */
    public DynamicWhole() {

    }

    /**
     * Keeps the given lists without copying them.
     */
    public DynamicWhole(List<DynamicAndContent> dynamicList, List<DynamicReply> dynamicReplies) {

        this.dynamicList = dynamicList;
        this.dynamicReplies = dynamicReplies;
    }

    public List<DynamicAndContent> getDynamicList() {
        return dynamicList;
    }

    public void setDynamicList(List<DynamicAndContent> dynamicList) {
        this.dynamicList = dynamicList;
    }

    public List<DynamicReply> getDynamicReplies() {
        return dynamicReplies;
    }

    public void setDynamicReplies(List<DynamicReply> dynamicReplies) {
        this.dynamicReplies = dynamicReplies;
    }

    @Override
    public String toString() {
        return "DynamicWhole{" +
                "dynamicList=" + dynamicList +
                ", dynamicReplies=" + dynamicReplies +
                '}';
    }
}
