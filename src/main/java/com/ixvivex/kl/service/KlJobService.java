package com.ixvivex.kl.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Needs API 21 for JobScheduler. Keeps one persisted periodic job registered under kJobId.
 */
@TargetApi(value = 21)
public class KlJobService extends JobService {
    //任务的ID，通过 JobInfo.Builder 来关联，并传递到 JobService
    private int kJobId = 1000;

    /**
     * Every start schedules again. Scheduling with the same job id replaces the pending job rather
     * than adding a second one. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleJob(getJobInfo());
        return START_STICKY;
    }
    /**
     * 本方法调用证明 JobService 服务已经开启
     * 如需要在此方法中执行耗时任务，应开启线程
     * @param params
     * @return boolean false: 没有更多任务的情况下可返回 false，结束该Job。   true: 让任务一直运行，需手动销毁该任务
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true keeps the job marked as running. Nothing here calls jobFinished, so the
        // job ends only when the system stops it.
        isServiceWork(this, "com.ixvivex.kl.service.KIMService");
        return true;
    }

    /**
     * 任务停止时，即取消任务，系统调用。
     * 如果任务完成了， jobFinished（JobParameters params，boolean needsReschedule）方法被调用的话，则此方法不会被调用
     * @param params
     * @return 如果任务不完整，应返回 true，停止后重新调度该任务。
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Schedules again on top of returning true, so the periodic job is re-registered after a
        // stop.
        scheduleJob(getJobInfo());
        return true;
    }

    public void scheduleJob(JobInfo job) {
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    public JobInfo getJobInfo() {
        JobInfo.Builder builder = new JobInfo.Builder(kJobId, new ComponentName(this, KlJobService.class));
        //设置网络状态
        //NETWORK_TYPE_UNMETERED 非计费网络
        //NETWORK_TYPE_NONE 无网络条件
        //NETWORK_TYPE_ANY 网络环境无限制
        //NETWORK_TYPE_CELLULAR 蜂窝网络(2G、3G、4G)
        //NETWORK_TYPE_METERED 计费网络
        //NETWORK_TYPE_NOT_ROAMING 非漫游网络
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        //连续调度之间的时间间隔（毫秒）
        //同样的需要注意的是，setPeriodic(long time)和setOverride或者和minLatency都是不兼容使用
        //（也就是说不可以同时使用，否则抛出异常）
        //设置间隔不能小于 JobInfo.getMinPeriodMillis()
        builder.setPeriodic(15 * 60 * 1000);

        // A persisted job survives reboot, which requires the RECEIVE_BOOT_COMPLETED permission.
        // Without it, scheduling fails.
        builder.setPersisted(true);
        return builder.build();
    }

    /**
     * 判断service是否已经开启
     * @param mContext
     * @param className
     * @return
     */
    public boolean isServiceWork(Context mContext, String className) {
        // Only the first 100 running services are checked. The class name must match exactly,
        // including the package.
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
        if (runningService.size() <= 0){
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(className)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
}
