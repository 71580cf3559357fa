/*
 * Pairs one Dynamic with its DynamicContent. DynamicHelper uses it to return a row of the
 * dynamic/dynamicContent join and to write both tables in one transaction.
 */
package ixvivex.com.kimsdk.external.dynamics;

public class DynamicAndContent {

    private Dynamic dynamic;
    private DynamicContent dynamicContent;

    /**
     * Leaves both parts null until the setters are called.
     */
    public DynamicAndContent() {

    }

    public DynamicAndContent(Dynamic dynamic, DynamicContent dynamicContent) {

        this.dynamic = dynamic;
        this.dynamicContent = dynamicContent;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    public DynamicContent getDynamicContent() {
        return dynamicContent;
    }

    public void setDynamicContent(DynamicContent dynamicContent) {
        this.dynamicContent = dynamicContent;
    }

    @Override
    public String toString() {
        return "DynamicAndContent{" +
                "dynamic=" + dynamic +
                ", dynamicContent=" + dynamicContent +
                '}';
    }
}
