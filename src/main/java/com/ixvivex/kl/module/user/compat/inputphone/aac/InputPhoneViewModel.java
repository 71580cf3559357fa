/*
 * Sends the two verification-code requests through the bound InputPhoneRepos service and
 * republishes their outcomes as LiveData for the screen to observe. getVerifyCode posts the
 * returned entity to verifyCodeLiveData. checkVerifyCode sends the phone and code as query
 * parameters plus uuid-based headers, and posts success to checkVerifyCodeLiveData. Failures
 * become toasts, and one error code also posts true to resetDataLiveData. Both requests register
 * this ViewModel as their state callback.
 */
package com.ixvivex.kl.module.user.compat.inputphone.aac;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvivex.kl.data.http.bean.KRequestHeader;
import com.ixvivex.kl.module.user.compat.base.AbsRetrofitViewModel;
import com.ixvivex.kl.module.user.compat.inputphone.entity.VerifyCodeEntity;
import com.ixvivex.kl.registered.model.RegisterCodeBean;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;

import java.util.HashMap;
import java.util.Map;

public class InputPhoneViewModel extends AbsRetrofitViewModel {


    /**
     * Receives the entity from a successful code request; its uuid is needed later to check the
     * code.
     */
    public  MutableLiveData<VerifyCodeEntity> verifyCodeLiveData = new MutableLiveData<>();

    public  MutableLiveData<RegisterCodeBean> checkVerifyCodeLiveData = new MutableLiveData<>();

    /**
     * Posted true only when the check fails with code E99001, so the screen can drop its stored
     * code state.
     */
    public  MutableLiveData<Boolean> resetDataLiveData = new MutableLiveData<>();

    /**
     * 绑定的网络服务
     */
    @BindService
    private InputPhoneRepos repos;

    public void getVerifyCode(@NonNull String phone) {
        repos.getRegisterCode(phone)
                .setStateCallBack(this)
                .observeEntity(VerifyCodeEntity.class, new Observer<VerifyCodeEntity>() {
                    @Override
                    public void onChanged(@Nullable VerifyCodeEntity codeEntity) {
                        verifyCodeLiveData.postValue(codeEntity);
                    }
                }, new Observer<ApiException>() {
                    @Override
                    public void onChanged(@Nullable ApiException apiException) {
                        HttpToast.showFailureToast(apiException);
                    }
                });
    }


    public void checkVerifyCode(String regCode,String mobileNo,String uuid){
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("mobileNo", mobileNo);
        parameters.put("regCode", regCode);

        // The uuid from the earlier code request travels in the headers, while the phone and code
        // go in the query map.
        Map<String, Object> header = KRequestHeader.getRequestHeaderUuid(uuid);


        repos.getChkRegisterCode(header, parameters)
                .setStateCallBack(this)
                .observeEntity(RegisterCodeBean.class, new Observer<RegisterCodeBean>() {
                    @Override
                    public void onChanged(@Nullable RegisterCodeBean registerCodeBean) {
                        checkVerifyCodeLiveData.postValue(registerCodeBean);
                    }
                }, new Observer<ApiException>() {
                    @Override
                    public void onChanged(@Nullable ApiException apiException) {
                        // E99001 triggers a reset plus a toast asking for a new code. 000210 shows
                        // the failure toast built from the exception. Any other code shows a
                        // generic wrong-code toast.
                        if (apiException.apiCode().equals("E99001")){ // 验证码和regcode的必须重新
                            resetDataLiveData.postValue(true);
                            ToastManager.getInstance()
                                    .shortToast(R.string.please_input_reselect_code);
                        }else if (apiException.apiCode().equals("000210")){
                            HttpToast.showFailureToast(apiException);
                        }else {
                            ToastManager.getInstance()
                                    .shortToast(R.string.please_input_right_code);
                        }
                    }
                });


    }

}
