package com.ixvivex.kuliaobase.picture;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.PictureSelector;

/**
 * PictureSelector 入口：选图、拍照改为打开 KIMPictureSelectorActivity（拍照时忽略手势密码）
 */
public class KIMPictureSelector extends PictureSelector {

    private KIMPictureSelector(Activity activity, Fragment fragment) {
        super(activity, fragment);
    }

    public static KIMPictureSelector create(Activity activity) {
        return new KIMPictureSelector(activity, null);
    }

    public static KIMPictureSelector create(Fragment fragment) {
        return new KIMPictureSelector(fragment.getActivity(), fragment);
    }

    @Override
    protected Class<? extends Activity> pickerActivity() {
        return KIMPictureSelectorActivity.class;
    }
}
