/*
 * Keeps the bound device and one day's stats in a process-wide singleton and uploads them to the
 * health service. Callers set both values through the chainable update methods, then call
 * syncData. syncData builds the request body from those values and picks the request form by the
 * exit flag. It can tie the request to an activity or fragment lifecycle, and it reports the
 * outcome to the callback on the main thread. Both values persist between calls, so a later sync
 * reuses them until they are replaced.
 */
package com.ixvivex.kl.healthy;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.HealthService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.data.http.bean.KRequestHeader;
import com.ixvivex.kl.healthy.entity.DayInitialEntity;
import com.ixvivex.kl.healthy.entity.DayStatsDataEntity;
import com.ixvivex.kl.healthy.model.HealthBinding;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kuliaobase.base.RxBaseActivity;
import com.ixvivex.kuliaobase.base.RxBaseFragment;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import retrofit2.Response;

public final class SyncDataManager {
    /**
     * These two fields are the only input syncData uploads; each stays until replaced, and while
     * either is null syncData returns without calling the callback.
     */
    private HealthBinding mBindedDevice;
    private DayStatsDataEntity mDayStatsDataEntity;

    /**
     * Holder class: MANAGER is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static final class SyncDataManagerBuilder {
        private static final SyncDataManager MANAGER = new SyncDataManager();
    }

    private SyncDataManager() {}

    public static SyncDataManager getInstance() {

        return SyncDataManagerBuilder.MANAGER;
    }

    /**
     * Returns this so calls chain, as in
     * getInstance().updateBindedDevice(b).updateDayStatsData(s).syncData(owner, cb).
     */
    public SyncDataManager updateBindedDevice(@NonNull HealthBinding binding) {
        mBindedDevice = binding;
        return this;
    }

    public SyncDataManager updateDayStatsData(@NonNull DayStatsDataEntity daySatsData) {
        mDayStatsDataEntity = daySatsData;
        return this;
    }

    /**
     * 返回新的服务器的日统计计算好的数据
     */
    @SuppressLint("CheckResult")
    public void syncData(@Nullable Object object, @Nullable SyncResultCallback callback) {
        // Logged before the guards below, so an entry appears even when the sync is skipped.
        LogManager.healthyLog().file("syncData():actNo=" + UserDataManager.getActNo() + " 是主动退出吗？" + PreferenceModel.EXIT_METHOD);
        if (callback == null) return;
        if (mBindedDevice == null) return;
        if (mDayStatsDataEntity == null) return;
        // Only an RxBaseActivity or RxBaseFragment gets lifecycle binding; a null or other object
        // still syncs, but the request is not tied to any screen's lifecycle.
        boolean result = object instanceof RxBaseActivity ||object instanceof RxBaseFragment;
        final DayStatsDataEntity sentStats = mDayStatsDataEntity;
        KDataBody body = new KDataBody.Builder()
                .put("deviceId", mBindedDevice.getDeviceId())
                .put("statsDate", mDayStatsDataEntity.getStatsDate())
                .put("dayStepNum", mDayStatsDataEntity.getDayStepNum())
                .put("dayDistance", mDayStatsDataEntity.getDayDistance())
                .put("dayBaseCalorie", mDayStatsDataEntity.getDayBaseCalorie())
                .put("daySportCalorie", mDayStatsDataEntity.getDaySportCalorie())
                .put("dayAvgExe", mDayStatsDataEntity.getDayAvgExe())
                .put("dayTimeStamp", mDayStatsDataEntity.getDayTimestamp()).build();

        LogManager.healthyLog().file("同步监康鞋数据:" + mDayStatsDataEntity.toString() + " deviceId=" + mBindedDevice.getDeviceId());

        Flowable<Response<ResultBean<DayStatsDataEntity>>> flowable;
        // With EXIT_METHOD false, the call carries the header map from
        // KRequestHeader.getRequestHeader(true); otherwise the body-only overload is used.
        if (!PreferenceModel.EXIT_METHOD) {
            Map<String,Object> map = KRequestHeader.getRequestHeader(true);
             flowable = HealthService.Factory.api().syncHealthy(map,body);

        } else {
             flowable = HealthService.Factory.api().syncHealthy(body);

        }
        if (result) flowable = flowable.compose(object instanceof RxBaseActivity?((RxBaseActivity) object).bindToLifecycle():((RxBaseFragment) object).bindToLifecycle());
        // The request runs on the io scheduler, and both callbacks below run on the Android main
        // thread.
        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<DayStatsDataEntity>() {
                    @Override
                    protected void onSuccess(ResultBean<DayStatsDataEntity> resultBean) {
                        LogManager.healthyLog().file("同步成功啦:" + JSON.toJSONString(resultBean.data, true));
                        // On success the callback gets server data and a fresh ApiException
                        // wrapping an empty Throwable rather than null. The ae argument is
                        // therefore non-null here, and syncStatus is what tells success from
                        // failure.
                        callback.next(true, DayInitialEntity.Builder.build(resultBean.data), new ApiException(new Throwable()));
                    }

                    @Override
                    protected void onFailure(ApiException ae) {
                        LogManager.healthyLog().file("同步失败啦: " + ae.getMessage());
                        // On failure the locally held stats are returned instead of server data.
                        // They are the stats that were sent, so a later updateDayStatsData call
                        // does not change what comes back.
                        callback.next(false, DayInitialEntity.Builder.build(sentStats), ae);
                    }
                });

    }

    /**
     * 同步数据的回调
     */
    public interface SyncResultCallback {
        /**
         * 下一步
         *
         * @param syncStatus 同步状态
         * @param model      统计数据对象 （此参数可为 null）
         * @param ae         异常对象
         */
        void next(boolean syncStatus, @Nullable DayInitialEntity model, ApiException ae);
    }
}
