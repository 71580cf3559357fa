// Stand-in for PictureSelector (com.luck.picture.lib): an event for the picker screen; one carrying medias ends the pick with them.
package com.luck.picture.lib.entity;

import java.util.List;

public class EventEntity {
    public int what;
    public List<LocalMedia> medias;
}
