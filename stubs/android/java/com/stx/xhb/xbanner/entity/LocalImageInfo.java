// Stand-in for XBanner (com.stx.xhb.xbanner.entity.LocalImageInfo): a banner page from a drawable.
package com.stx.xhb.xbanner.entity;

public class LocalImageInfo {
    private final int res;

    public LocalImageInfo(int res) {
        this.res = res;
    }

    public int getXBannerUrl() {
        return res;
    }
}
