/*
 * Turns one raw sensor frame into a CalculateResultEntity. It feeds the user's weight, height,
 * age, gender digit and the hour from the timestamp to a native routine, then copies its outputs
 * into the entity. Finally it saves the raw frame to two file stores. On the main thread the saves
 * move to a new thread, so the result can return before they finish.
 */
package com.ixvivex.kl.healthy.calculate;

import android.annotation.SuppressLint;
import android.os.Looper;

import com.ixvivex.kl.healthy.NativeHelper;
import com.ixvivex.kl.healthy.entity.CalculateResultEntity;
import com.ixvivex.kl.healthy.entity.UserInfoEntity;
import com.ixvivex.kl.utils.FileUtils;
import com.ixvivex.kuliaobase.log.LogManager;

import java.io.IOException;
import java.util.Arrays;

public class DataFrameCalculate {
    private UserInfoEntity userInfo;
    private String deviceId;

    public DataFrameCalculate(UserInfoEntity userInfo, String deviceId) {
        this.userInfo = userInfo;
        this.deviceId = deviceId;
    }

    @SuppressLint("SimpleDateFormat")
    public CalculateResultEntity calculate(String userId, String time, byte[] frame) {
        // 计算
        int hour = Integer.parseInt(time.substring(8, 10));
        // Only an exact "M" gives 1; any other value, null included, gives 0.
        int genderDigit = "M".equals(userInfo.getSex()) ? 1 : 0;
        LogManager.healthyLog().file("DataFrameCalculate",
                String.format("%s,%s,%s,%s,%s",
                        userInfo.getWeight(), userInfo.getHeight(), userInfo.getAge(), genderDigit, hour));
        // Indexes 0 to 12 are read below, so a shorter array throws
        // ArrayIndexOutOfBoundsException.
        float[] smartDataNew_calorie = NativeHelper.smartDataNew_b(
                userInfo.getWeight(),
                userInfo.getHeight(),
                userInfo.getAge(),
                genderDigit,
                hour,
                frame);
        LogManager.healthyLog().file("DataFrameCalculate---算法输出：" + Arrays.toString(smartDataNew_calorie));
        // 记录新数据
        CalculateResultEntity result = new CalculateResultEntity();
        result.setTimeStamp(time);
        // The int casts truncate toward zero, so 12.9 steps become 12; the same holds for exercise
        // average, level and heart rate.
        result.setStepNum((int) smartDataNew_calorie[0]);
        result.setDistance(smartDataNew_calorie[1]);
        result.setStepSpeed(smartDataNew_calorie[2]);
        result.setStepLength(smartDataNew_calorie[3]);
        result.setBaseCalorie(smartDataNew_calorie[4]);
        result.setSportCalories(smartDataNew_calorie[5]);
        result.setStepFreqs(smartDataNew_calorie[6]);
        result.setLegPeak(smartDataNew_calorie[7]);
        result.setFreqLevel(smartDataNew_calorie[8]);
        result.setAvgExe((int) smartDataNew_calorie[9]);
        result.setExecLevel((int) smartDataNew_calorie[10]);
        result.setHeartRate((int) smartDataNew_calorie[11]);
        result.setOxygen(smartDataNew_calorie[12]);

        // An IOException while saving is logged, not thrown, so it does not stop the result from
        // returning.
        storageData(userId, time, deviceId, frame);
        return result;
    }

    /**
     * 储存帧数据
     */
    private void storageData(String userId, String time, String deviceId, byte[] frame) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                FileUtils.storage(userId, time, deviceId, frame);
                // Both saves share one try, so if the first throws, the second is skipped.
                FileUtils.externalStorage(userId, time, deviceId, frame);
            } catch (IOException e) {
                LogManager.healthyLog().file("帧数据文件存储，处理异常");
                e.printStackTrace();
            }
        } else {
            new Thread(() -> {
                try {
                    FileUtils.storage(userId, time, deviceId, frame);
                    FileUtils.externalStorage(userId, time, deviceId, frame);
                } catch (IOException e) {
                    LogManager.healthyLog().file("帧数据文件存储，处理异常");
                    e.printStackTrace();
                }
            }).start();
        }
    }
}
