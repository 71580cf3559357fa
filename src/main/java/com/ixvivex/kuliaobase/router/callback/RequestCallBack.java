/*
 * Callback given the result Intent when a launched activity returns RESULT_OK.
 */
package com.ixvivex.kuliaobase.router.callback;

import android.content.Intent;

/**
 * 描述：路由跳转之后发起
 */

public interface RequestCallBack {

    void next(Intent data);
}
