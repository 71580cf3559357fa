package com.ixvivex.kl.data.http.interceptor;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Deprecated
public class IMHeaderInterceptor implements Interceptor {

    /**
     * An OkHttp interceptor that copies each outgoing request and adds a JSON content type. When
     * the stored login preference is true, it also adds an actNo header taken from the user data
     * manager, then passes the copy down the chain.
     */
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {

        Request.Builder header = chain.request().newBuilder();
        boolean isLogin = PreferenceUtils.getPrefBoolean(KlApplication.context, PreferenceModel.ISLOGIN, false);

        // addHeader appends rather than replaces, so a header of the same name already on the
        // request stays.
        header.addHeader("Content-Type", "application/json; charset=utf-8");
        if (isLogin) {
            Log.e("XXXX", UserDataManager.getActNo() + "ADSADAS");
            header.addHeader("actNo", UserDataManager.getActNo());
        }

        return chain.proceed(header.build());
    }
}
