/*
 * Turns the health endpoints into LiveData for the UI. Each public method calls the matching
 * HealthDataRepos method, passes this view model to setStateCallBack, and observes the reply with
 * two observers. On success the result is posted to one of four public MutableLiveData fields; on
 * ApiException a failure toast is shown and nothing is posted. Replies that need a typed body go
 * through observeEntity with a target class, and the rest arrive as a raw ResultBean. Callers
 * subscribe to the fields before calling the methods, then read the results from them.
 */
package com.ixvivex.kl.module.user.compat.healthdata.aac;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.module.user.compat.base.AbsRetrofitViewModel;
import com.ixvivex.kl.module.user.compat.healthdata.entity.DayStatsDataEntity;
import com.ixvivex.kl.module.user.compat.healthdata.entity.DeviceBindEntity;
import com.ixvivex.kl.module.user.compat.healthdata.entity.HealthQueryEntity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.utils.HttpToast;

import java.util.Map;

public class HealthDataViewModel extends AbsRetrofitViewModel {

    /**
     * Never assigned in this class; it carries the base class's BindService annotation. Every
     * method here dereferences it, so it must be set before any call or a NullPointerException
     * follows.
     */
    @AbsRetrofitViewModel.BindService
    private HealthDataRepos dataRepos;

    /**
     * Shared by register, update, unbinding, activate and updateDeviceName, so an observer cannot
     * tell which request a ResultBean came from. Because postValue hands values to the main
     * thread, two replies arriving before that thread runs leave observers seeing only the later
     * one.
     */
    public MutableLiveData<ResultBean> mutableLiveData = new MutableLiveData<>();
    /**
     * Fed only by queryHealthy.
     */
    public MutableLiveData<HealthQueryEntity> queryHealthLiveData = new MutableLiveData<>();
    /**
     * Fed by both syncHealthy overloads, so results with and without extra headers land in the
     * same field.
     */
    public MutableLiveData<DayStatsDataEntity> dayStatsDataLiveData = new MutableLiveData<>();
    /**
     * Fed only by bindingHealthy.
     */
    public MutableLiveData<DeviceBindEntity> deviceBindLiveData = new MutableLiveData<>();

    //注册
    public void registerHealthy(KDataBody body) {
        // postValue is used rather than setValue, so this callback may run off the main thread;
        // LiveData still delivers the value to observers on the main thread.
        dataRepos.registerHealthy(body).setStateCallBack(this).observe(new Observer<ResultBean>() {
            @Override
            public void onChanged(@Nullable ResultBean resultBean) {
                mutableLiveData.postValue(resultBean);
            }
        }, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException e) {
                // On failure mutableLiveData keeps its previous value, so the toast is the only
                // signal that this request failed.
                HttpToast.showFailureToast(e);
            }
        });
    }

    //更新个人数据
    public void updateHealthy(KDataBody body) {
        dataRepos.updateHealthy(body).setStateCallBack(this).observe(new Observer<ResultBean>() {
            @Override
            public void onChanged(@Nullable ResultBean resultBean) {
                mutableLiveData.postValue(resultBean);
            }
        }, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException e) {
                HttpToast.showFailureToast(e);
            }
        });
    }

    //绑定设备
    public void bindingHealthy(KDataBody body) {
        // Unlike the plain observe calls, observeEntity is given DeviceBindEntity.class, and its
        // success observer receives that type instead of a ResultBean.
        dataRepos.bindingHealthy(body).setStateCallBack(this).observeEntity(DeviceBindEntity.class, new Observer<DeviceBindEntity>() {
            @Override
            public void onChanged(@Nullable DeviceBindEntity bindEntity) {
                deviceBindLiveData.postValue(bindEntity);
            }
        }, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException e) {
                // On failure deviceBindLiveData is left unchanged, so a screen waiting on it gets
                // nothing beyond the toast.
                HttpToast.showFailureToast(e);
            }
        });
    }

    //解除设备
    public void unbindingHealthy(KDataBody body) {
        dataRepos.unbindingHealthy(body).setStateCallBack(this).observe(new Observer<ResultBean>() {
            @Override
            public void onChanged(@Nullable ResultBean resultBean) {
                mutableLiveData.postValue(resultBean);
            }
        }, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException e) {
                HttpToast.showFailureToast(e);
            }
        });
    }

    //激活设备
    public void activateHealthy(KDataBody body) {
        dataRepos.activateHealthy(body).setStateCallBack(this).observe(new Observer<ResultBean>() {
            @Override
            public void onChanged(@Nullable ResultBean resultBean) {
                mutableLiveData.postValue(resultBean);
            }
        }, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException e) {
                HttpToast.showFailureToast(e);
            }
        });
    }

    //修改设备名称
    public void updateDeviceName(KDataBody body) {
        dataRepos.updateDeviceName(body).setStateCallBack(this).observe(new Observer<ResultBean>() {
            @Override
            public void onChanged(@Nullable ResultBean resultBean) {
                mutableLiveData.postValue(resultBean);
            }
        }, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException e) {
                HttpToast.showFailureToast(e);
            }
        });
    }

    //查询数据
    public void queryHealthy(KDataBody body) {
        // Given HealthQueryEntity.class, so the success observer receives the typed query reply.
        dataRepos.queryHealthy(body).setStateCallBack(this).observeEntity(HealthQueryEntity.class, new Observer<HealthQueryEntity>() {
            @Override
            public void onChanged(@Nullable HealthQueryEntity entity) {
                queryHealthLiveData.postValue(entity);
            }
        }, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException e) {
                HttpToast.showFailureToast(e);
            }
        });
    }

    //同步数据
    public void syncHealthy(KDataBody body) {
        dataRepos.syncHealthy(body).setStateCallBack(this).observeEntity(DayStatsDataEntity.class, new Observer<DayStatsDataEntity>() {
            @Override
            public void onChanged(@Nullable DayStatsDataEntity dayStatsDataEntity) {
                dayStatsDataLiveData.postValue(dayStatsDataEntity);
            }
        }, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException e) {
                HttpToast.showFailureToast(e);
            }
        });
    }

    //带请求头同步数据
    public void syncHealthy(Map<String, Object> header, KDataBody body) {
        // Passes the header map straight to the HeaderMap parameter; the body and result handling
        // match the overload above.
        dataRepos.syncHealthy(header, body).setStateCallBack(this).observeEntity(DayStatsDataEntity.class, new Observer<DayStatsDataEntity>() {
            @Override
            public void onChanged(@Nullable DayStatsDataEntity dayStatsDataEntity) {
                dayStatsDataLiveData.postValue(dayStatsDataEntity);
            }
        }, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException e) {
                HttpToast.showFailureToast(e);
            }
        });
    }

}
