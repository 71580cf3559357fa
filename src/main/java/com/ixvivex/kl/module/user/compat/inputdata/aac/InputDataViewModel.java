/*
 * Runs the two requests of the profile input flow and republishes their results as plain strings
 * through LiveData that the screen observes. getPK fetches the key and posts its tk value, and
 * submitData posts the form and publishes the returned act number. A failure in either call shows
 * a toast and posts nothing, so the observers fire only on success.
 */
package com.ixvivex.kl.module.user.compat.inputdata.aac;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.ixvivex.kl.module.user.compat.base.AbsRetrofitViewModel;
import com.ixvivex.kl.module.user.compat.inputdata.entity.PublicKeyEntity;
import com.ixvivex.kl.module.user.compat.inputdata.entity.SubmitEntity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.utils.HttpToast;

import java.util.Map;

public class InputDataViewModel extends AbsRetrofitViewModel {

    @BindService
    private InputDataRepos dataRepos;

    /**
     * Holds the latest fetched key; the activity submits the form each time a value is posted
     * here.
     */
    public MutableLiveData<String> publicKeyLiveData = new MutableLiveData<>();
    /**
     * Holds the act number from a successful submit; the activity opens the success screen when it
     * changes.
     */
    public MutableLiveData<String> submitLiveData = new MutableLiveData<>();

    /**
     * Reports its progress to this view model through setStateCallBack and parses the response
     * body as a PublicKeyEntity.
     */
    public void getPK() {
        dataRepos
                .getPublicTK()
                .setStateCallBack(this)
                .observeEntity(PublicKeyEntity.class, new Observer<PublicKeyEntity>() {
                    @Override
                    public void onChanged(@Nullable PublicKeyEntity keyEntity) {
                        // postValue rather than setValue lets this callback run off the main
                        // thread.
                        publicKeyLiveData.postValue(keyEntity.getTk());
                    }
                }, new Observer<ApiException>() {
                    @Override
                    public void onChanged(@Nullable ApiException e) {
                        HttpToast.showFailureToast(e);
                    }
                });
    }

    public void submitData(Map<String, Object> headerParams, Map<String, Object> params) {
        dataRepos
                .submitData(headerParams, params)
                .setStateCallBack(this)
                .observeEntity(SubmitEntity.class, new Observer<SubmitEntity>() {
                    @Override
                    public void onChanged(@Nullable SubmitEntity entity) {
                        submitLiveData.postValue(entity.getActNo());
                    }
                }, new Observer<ApiException>() {
                    @Override
                    public void onChanged(@Nullable com.ixvivex.kuliaobase.data.http.exception.ApiException e) {
                        HttpToast.showFailureToast(e);
                    }
                });
    }

}
