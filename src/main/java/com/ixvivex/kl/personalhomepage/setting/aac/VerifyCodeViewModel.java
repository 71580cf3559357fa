/*
 * Each public method starts one request through VerifyCodeRepos, registers this view model as the
 * request's state callback, and observes the reply decoded as a given entity class, with one
 * observer for success and one for failure. Success results reach the screen through public
 * MutableLiveData fields via postValue, which may be called from any thread. The two code-fetching
 * methods also post failures to their own exception LiveData. The check method and the two update
 * methods instead handle failures themselves by showing a toast, and they post nothing.
 */
package com.ixvivex.kl.personalhomepage.setting.aac;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.data.http.bean.KRequestHeader;
import com.ixvivex.kl.module.user.compat.base.AbsRetrofitViewModel;
import com.ixvivex.kl.module.user.compat.inputphone.entity.VerifyCodeEntity;
import com.ixvivex.kl.registered.model.VerifyCodeBean;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.util.Map;

/**
 * Keeps no request state between calls, so calling a method again starts another request, and both
 * replies post to the same LiveData.
 */
public class VerifyCodeViewModel extends AbsRetrofitViewModel {

    @BindService
    private VerifyCodeRepos verifyCodeRepos;

    public MutableLiveData<VerifyCodeBean> verifyCodeLiveData = new MutableLiveData<>();
    public MutableLiveData<ApiException> verifyCodeLiveExceptionData = new MutableLiveData<>();

    /**
     * This field and the two update flags only ever receive true, and only on success; a failed
     * call leaves their previous value in place, so observers learn of a failure only through the
     * toast.
     */
    public MutableLiveData<Boolean> chkVerifyCodeData = new MutableLiveData<>();

    public MutableLiveData<VerifyCodeEntity> verifyCodeLiveNewData = new MutableLiveData<>();
    public MutableLiveData<ApiException> verifyCodeLiveNewExceptionData = new MutableLiveData<>();

    public MutableLiveData<Boolean> updMobileVData = new MutableLiveData<>();
    public MutableLiveData<Boolean> updMobileQData = new MutableLiveData<>();


    public void getVerifyCode(@NonNull String mobileNo) {
        // Both results are forwarded unchanged, so whatever entity or exception the wrapper
        // delivers, including null, is what observers receive.
        verifyCodeRepos.getVerifyCode(mobileNo)
                .setStateCallBack(this)
                .observeEntity(VerifyCodeBean.class, new Observer<VerifyCodeBean>() {
                    @Override
                    public void onChanged(@Nullable VerifyCodeBean verifyCodeNetEntity) {
                        verifyCodeLiveData.postValue(verifyCodeNetEntity);
                    }
                }, new Observer<ApiException>() {
                    @Override
                    public void onChanged(@Nullable ApiException apiException) {
                        verifyCodeLiveExceptionData.postValue(apiException);
                    }
                });

    }
    public void getChkVerifyCode(@NonNull String uuid, @NonNull String verifyCode) {
        // The uuid goes only into the request headers built by KRequestHeader, while the entered
        // code travels as the verifyCode query parameter.
        Map<String, Object> headerMap = KRequestHeader.getRequestHeaderUuid(uuid);

        verifyCodeRepos.getChkVerifyCode(headerMap, verifyCode)
                .setStateCallBack(this)
                .observeEntity(ResultBean.class, new Observer<ResultBean>() {
                    @Override
                    public void onChanged(@Nullable ResultBean chkVerifyCodeKVEntity) {
                        // The decoded ResultBean is ignored; reaching this observer at all is what
                        // counts as a passed check.
                        chkVerifyCodeData.postValue(true);
                    }
                }, new Observer<ApiException>() {
                    @Override
                    public void onChanged(@Nullable ApiException apiException) {
                        // Code 000210 shows the server's own message, E99001 shows the
                        // reselect-code string, and any other code falls back to the
                        // enter-right-code string; for example, a reply with code E99001 toasts
                        // please_input_reselect_code and posts nothing to chkVerifyCodeData.
                        if(apiException.apiCode().equals("000210")){
                            ToastManager.getInstance().shortToast(apiException.getMessage());
                        }else if(apiException.apiCode().equals("E99001")){
                            ToastManager.getInstance().shortToast(R.string.please_input_reselect_code);
                        }else {
                            ToastManager.getInstance().shortToast(R.string.please_input_right_code);
                        }
                    }
                });
    }


    public void getNewVerifyCode(@NonNull String mobileNo) {
        // Same flow as getVerifyCode but against the registerCode endpoint, decoding into
        // VerifyCodeEntity and posting to the New pair of LiveData fields, so observers of
        // verifyCodeLiveData are not notified.
        verifyCodeRepos.getRegisterCode(mobileNo)
                .setStateCallBack(this)
                .observeEntity(VerifyCodeEntity.class, new Observer<VerifyCodeEntity>() {
                    @Override
                    public void onChanged(@Nullable VerifyCodeEntity verifyCodeNetEntity) {
                        verifyCodeLiveNewData.postValue(verifyCodeNetEntity);
                    }
                }, new Observer<ApiException>() {
                    @Override
                    public void onChanged(@Nullable ApiException apiException) {
                        verifyCodeLiveNewExceptionData.postValue(apiException);
                    }
                });

    }

    /**
     * The body is passed through unchanged; the failure handling repeats the code-to-toast mapping
     * of getChkVerifyCode, so a change to that mapping has to be made in all three places.
     */
    public void postUpdMobileV(@NonNull KDataBody body) {
        verifyCodeRepos.updMobileV(body)
                .setStateCallBack(this)
                .observeEntity(ResultBean.class, new Observer<ResultBean>() {
                    @Override
                    public void onChanged(@Nullable ResultBean chkVerifyCodeKVEntity) {
                        updMobileVData.postValue(true);
                    }
                }, new Observer<ApiException>() {
                    @Override
                    public void onChanged(@Nullable ApiException apiException) {
                        if(apiException.apiCode().equals("000210")){
                            ToastManager.getInstance().shortToast(apiException.getMessage());
                        }else if(apiException.apiCode().equals("E99001")){
                            ToastManager.getInstance().shortToast(R.string.please_input_reselect_code);
                        }else {
                            ToastManager.getInstance().shortToast(R.string.please_input_right_code);
                        }
                    }
                });
    }

    /**
     * Differs from postUpdMobileV only in calling the updMobileQ endpoint and posting to
     * updMobileQData.
     */
    public void postUpdMobileQ(@NonNull KDataBody body) {
        verifyCodeRepos.updMobileQ(body)
                .setStateCallBack(this)
                .observeEntity(ResultBean.class, new Observer<ResultBean>() {
                    @Override
                    public void onChanged(@Nullable ResultBean chkVerifyCodeKVEntity) {
                        updMobileQData.postValue(true);
                    }
                }, new Observer<ApiException>() {
                    @Override
                    public void onChanged(@Nullable ApiException apiException) {
                        if(apiException.apiCode().equals("000210")){
                            ToastManager.getInstance().shortToast(apiException.getMessage());
                        }else if(apiException.apiCode().equals("E99001")){
                            ToastManager.getInstance().shortToast(R.string.please_input_reselect_code);
                        }else {
                            ToastManager.getInstance().shortToast(R.string.please_input_right_code);
                        }
                    }
                });
    }
}
