/*
 * Wraps common Intent launches: starting an activity by class with optional string, int or
 * Serializable extras, closing the caller, opening a file for viewing, and starting the camera so
 * it writes into a given file. On API 24 and above both file helpers expose the file through a
 * FileProvider with the authority of the package name plus ".fileprovider" and add URI grant
 * flags; older versions pass a plain file Uri.
 */
package com.ixvivex.kl.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.Serializable;

public class ToActivityUtil {
    // 直接跳转页面
    public static void toActivity(Context mContext, Class<?> toActivity) {
        Intent intent = new Intent(mContext, toActivity);
        mContext.startActivity(intent);
    }

    //直接跳转页面并删除原页面
    public static void toActivityAndFinish(Context mContext, Class<?> toActivity) {
        Intent intent = new Intent(mContext, toActivity);
        mContext.startActivity(intent);
        // The context must be an Activity, since the cast throws ClassCastException otherwise;
        // finish runs only after the launch has been requested.
        Activity activity = (Activity) mContext;
        activity.finish();
    }

    // 关闭当前页面
    public static void finish(Activity activity) {
        activity.finish();
    }

    // 带参数的正向跳转页面
    public static void toActivity(Context mContext, Class<?> toActivity, String[][] strings) {
        Intent intent = new Intent(mContext, toActivity);
        // Each row is one pair, index 0 the key and index 1 the value; extra columns are ignored
        // and a row shorter than two throws.
        for (String[] s : strings) {
            intent.putExtra(s[0], s[1]);
        }
        mContext.startActivity(intent);
    }

    // 带键值对参数的正向跳转页面
    public static void toActivity(Context mContext, Class<?> toActivity, String key, String value) {
        Intent intent = new Intent(mContext, toActivity);
        intent.putExtra(key, value);
        mContext.startActivity(intent);
    }

    // 直接跳转页面 并传递int参数
    public static void toNextActivity(Context mContext, Class<?> toActivity, String[] keys, int[] values) {
        Intent intent = new Intent(mContext, toActivity);
        // The loop runs over values, so keys needs at least as many entries; extra keys are
        // ignored.
        for (int i = 0; i < values.length; i++) {
            intent.putExtra(keys[i], values[i]);
        }
        mContext.startActivity(intent);
    }

    // 直接跳转页面 并传递序列化对象
    public static void toNextActivity(Context mContext, Class<?> toActivity, String key, Serializable value) {
        Intent intent = new Intent(mContext, toActivity);
        intent.putExtra(key, value);
        mContext.startActivity(intent);
    }

    // 打开文件
    public static void toViewActivity(Context mContext, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // getUriForFile needs a FileProvider registered under this authority and throws
            // IllegalArgumentException when the path lies outside its configured roots.
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(path));
            intent.setDataAndType(contentUri, type);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            intent.setDataAndType(uri, type);
        }
        mContext.startActivity(intent);
    }

    //获取相机打开的intent
    private static Intent getCaptureIntent(Context mContext, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            //兼容7.0
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            // EXTRA_OUTPUT tells the camera app to write the full image into this file instead of
            // returning only a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        return intent;
    }

    public static void toCaptureActivity(Activity activity, File file, int reqCode) {
        // The result comes back to the caller's onActivityResult with reqCode.
        activity.startActivityForResult(getCaptureIntent(activity,file), reqCode);
    }

    public static void toCaptureActivity(Fragment fragment, File file, int reqCode) {
        // The intent is built from the host activity but started through the fragment, so the
        // result is delivered to the fragment.
        fragment.startActivityForResult(getCaptureIntent(fragment.getActivity(),file), reqCode);
    }

    public static void toCaptureActivity(android.support.v4.app.Fragment fragment, File file, int reqCode) {
        // Same for the support Fragment, building the intent from its context.
        fragment.startActivityForResult(getCaptureIntent(fragment.getContext(),file), reqCode);
    }
}
