/*
 * Carries a loading flag that BaseViewModelActivity and the two base fragments observe to show or
 * hide their progress dialog.
 */
package com.ixvivex.kuliaobase.base.aac;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel {

    /**
     * Package-private so the base screens in this package can observe it; null is ignored by their
     * observers.
     */
    MutableLiveData<Boolean> progressLiveData = new MutableLiveData<>();

    protected void showLoadingDialog() {
        // postValue, unlike setValue, may be called from a background thread; the value reaches
        // observers later on the main thread.
        progressLiveData.postValue(true);
    }

    protected void dismissLoadingDialog() {
        progressLiveData.postValue(false);
    }
}
