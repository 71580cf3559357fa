// Stand-in for PictureSelector (com.luck.picture.lib): the thread a subscriber runs on.
package com.luck.picture.lib.rxbus2;

public enum ThreadMode {
    MAIN
}
