/*
 * Decides whether a stored file has outlived its module's retention period. The module name is
 * mapped to a FileModule, the storage name is parsed by FileStorageNameEntity's builder, its
 * storage id by UUIDEntity's builder, and the 14-character timestamp at the start of that id is
 * read as the creation time. Any failure along this chain counts as expired, with the reason
 * passed to the optional callback and logged as an error.
 */
package com.ixvivex.kuliaobase.data.http.livedata.entity;

import android.annotation.SuppressLint;

import com.ixvivex.kuliaobase.log.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageNameUtil {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private static final long sOneDayMills = 86400000l;

    private static void log(String message){
        LogManager.e("文件提示:", message);
    }

    /**
     * Takes the module's string value, such as im-chat; an unknown or null name counts as expired.
     */
    public static boolean expire(String moduleName, String storageName, CallBack callBack){
        FileModule module = convertFileModule(moduleName);
        if(module == null){
            if(callBack != null){
                callBack.next("模块名称不合法");
            }
            log("模块名称不合法");
            //不存在的模块则直接返回过期状态
            return true;
        }
        return expire(module, storageName, callBack);
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean expire(FileModule module, String storageName, CallBack callBack){
        // Modules kept forever return false before the name is parsed, so even an unparsable name
        // never expires there.
        if(module.getExpireDay() <= 0){
            return false;
        }
        FileStorageNameEntity nameEntiy = FileStorageNameEntity.Builder.buildFromStorageName(storageName);
        if(nameEntiy == null){
            if(callBack != null){
                callBack.next("文件不合法：" + storageName);
            }
            log("文件不合法：" + storageName);
            //文件名称不合法则直接返回过期状态
            return true;
        }
        UUIDEntity uuidEntity = UUIDEntity.Builder.build(nameEntiy.getStorageId());
        if(uuidEntity == null){
            if(callBack != null){
                callBack.next("文件不合法：" + storageName);
            }
            log("文件不合法：" + storageName);
            //文件名称不合法则直接返回过期状态
            return true;
        }
        String uuidTimeStamp = uuidEntity.getTimeStamp();
        if(uuidTimeStamp == null || uuidTimeStamp.length() != 14){
            if(callBack != null){
                callBack.next("文件不合法：" + storageName);
            }
            log("文件不合法：" + storageName);
            //文件名称不合法则直接返回过期状态
            return true;
        }
        long uuidTimeMills;//文件创建日期毫秒时间戳
        try {
            // Parsed in the device's default time zone; text that does not parse is reported as a
            // time error.
            uuidTimeMills = new SimpleDateFormat("yyyyMMddHHmmss").parse(uuidTimeStamp).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            if(callBack != null){
                callBack.next("时间不合法：" + storageName);
            }
            log("时间不合法：" + storageName);
            //时间不合法则直接返回过期状态
            return true;
        }
        // expireDay is widened to long by the multiplication; for IM_CHAT a timestamp more than
        // 86,400,000 ms old counts as expired.
        if(System.currentTimeMillis() - uuidTimeMills > module.getExpireDay() * sOneDayMills){
            if(callBack != null){
                callBack.next("已过期：" + storageName);
            }
            //打印日志
            log(module.getValue() + "模块-->" + storageName + "：已过期--->文件时间戳：（时间戳：" + uuidTimeMills + "   原始日期：" + uuidTimeStamp + "    格式化后的：" + new Date(uuidTimeMills).toString() + "）   当前日期：" + new Date());
            return true;
        }

        return  false;
    }

    private static FileModule convertFileModule(String moduleName){
        try{
            // Maps im-chat to IM_CHAT; valueOf throws for unknown names and toUpperCase for null,
            // and both become null.
            String m = moduleName.toUpperCase().replace("-", "_");
            return Enum.valueOf(FileModule.class, m);
        }catch (Exception e){
            return null;
        }
    }

    public interface CallBack{
        void next(String message);
    }
}
