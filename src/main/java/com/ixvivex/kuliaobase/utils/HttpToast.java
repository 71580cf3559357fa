/*
 * Turns an ApiException into toast text and shows it through the shared ToastManager, in short or
 * long form. Every public failure method goes through convertMessage, which picks a string
 * resource for known API codes and otherwise falls back to the caller's text or the exception's
 * own message. Resource text is read through the application context held in KBaseApp.
 */
package com.ixvivex.kuliaobase.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.toast.ToastManager;

/**
 * 描述: 显示异常信息
 * 包名: com.ixvivex.kuliaobase.utils
 */

public class HttpToast {
    /**
     * Passing null makes convertMessage fall back to the exception's message for any code it does
     * not map.
     */
    public static void showFailureToast(ApiException exception) {
        showFailureToast(exception, null);
    }

    /**
     * For a code with its own resource, the message argument is ignored; it is used only in the
     * default branch.
     */
    public static void showFailureToast(ApiException exception, String message) {
        shortMessage(convertMessage(exception, message));
    }

    public static void showFailureToastLong(ApiException exception) {
        showFailureToastLong(exception, null);
    }

    public static void showFailureToastLong(ApiException e, String message) {
        longMessage(convertMessage(e, message));
    }

    public static void shortMessage(@NonNull String message) {
        ToastManager.getInstance().shortToast(message);
    }

    private static void longMessage(@NonNull String message){
        ToastManager.getInstance().longToast(message);
    }

    /**
     * 根据返回码，转换生成Toast信息
     *
     * @param exception 接口异常
     * @param message 显示信息
     * @return string
     */
    private static String convertMessage(ApiException exception, @Nullable String message) {
        // apiCode() is switched on as a String, so a null code throws NullPointerException here
        // before any toast is shown.
        switch (exception.apiCode()) {
            case "001101":
                message = getMessage(R.string.unopened_group_building);
                break;
            case "001102":
                message = getMessage(R.string.group_does_not_exist);
                break;
            case "001111":
                message = getMessage(R.string.non_group_members);
                break;
            case "001112":
                message = getMessage(R.string.group_members_already_exist);
                break;
            case "001113":
                message = getMessage(R.string.group_members_no_privileges);
                break;
            case "001104":
                message = getMessage(R.string.group_inityvalid);
                break;
            case "001115":
                message = getMessage(R.string.group_full);
                break;
            case "001117":
                message = getMessage(R.string.admin_full);
                break;
            case "001116":
                message = getMessage(R.string.user_add_group_full);
                break;
            case "001103":
                // 群号已存在
                message = getMessage(R.string.group_number_already_exist);
                break;
            case "001121":
                // 通知不存在
                message = getMessage(R.string.notice_does_not_exist);
                break;
            case "100214":
                message = getMessage(R.string.group_apply_limit_wrong);
                break;
            case "100213":
                message = getMessage(R.string.group_master_quit_wrong);
                break;

            // These three codes show the server's exception message even when the caller supplied
            // its own text.
            case "0x001":
            case "0x002":
            case "001114":
                message = exception.getMessage();
                break;
            default:
                // 未传入信息时显示异常信息
                if (message == null) {
                    message = exception.getMessage();
                }
                break;
        }

        return message;
    }

    /**
     * 根据Id获取字符串
     *
     * @return 字符串
     */
    private static String getMessage(@StringRes int idMessage) {
        // KBaseApp.context must already be set when a mapped code is converted.
        return KBaseApp.context.getString(idMessage);
    }
}
