/*
 * Keeps the user's stickers in step with the server. It fetches the sticker data, caches it as
 * JSON in shared preferences, deletes local sticker files and package folders that are no longer
 * in that data, downloads missing images, and then reloads the sticker view. ins() returns a
 * lazily created shared instance whose expResultData field holds the last data read from the
 * cache. A sync clears that field, so the next read parses the cache again. isUpdate and
 * resetLastTime use a stored sync time to decide whether a day has passed.
 */
package com.ixvivex.kl.expression;

import android.annotation.SuppressLint;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvivex.kl.data.http.api.ExpressionService;
import com.ixvivex.kl.image.callback.DownloadCallback;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;
import com.ixvivex.kuliaobase.data.bean.UserExpressionResultBean;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.pandaq.emoticonlib.PandaEmoManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExpDataManager {

    /**
     * Folder name for the user's own stickers. The package-folder pruning skips it, so those files
     * are only pruned by matching them against the expression list.
     */
    private final String SELF_STICKER = "selfSticker";//用户自定义表情包

    private static final String EXP_CACHE_KEY = "EXP_CACHE_KEY";
    private static final String EXP_CACHE_TIME_KEY = "EXP_CACHE_TIME_KEY";
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    private static final long oneDayMills = 24*60*60*1000;

    /**
     * Null until the cache is first read, and set back to null at the start of each sync.
     */
    private UserExpressionResultBean expResultData;

    public ExpDataManager() {
    }

    /**
     * Holder idiom: the JVM loads this class on the first ins() call, so the instance is created
     * once, lazily, under the class initialization lock.
     */
    private static final class ExpDataManagerHolder {
        private static final ExpDataManager INSTANCE = new ExpDataManager();
    }

    public static ExpDataManager ins() {
        return ExpDataManagerHolder.INSTANCE;
    }

    /**
     * Parses the cache on every call. A missing or unparseable cache leaves the field as it was,
     * so this can return stale data from memory, or null.
     */
    public UserExpressionResultBean getExpResultData() {
        try {
            String expCache = SPUtils.getInstance().getString(EXP_CACHE_KEY);
            Gson gson = new Gson();
            UserExpressionResultBean ex = gson.fromJson(expCache, new TypeToken<UserExpressionResultBean>(){}.getType());
            if (ex != null) {
                expResultData = ex;
            }
        } catch (Exception ignored) {
        }
        return expResultData;
    }

    /**
     * Matches on the file name without its extension, so "abc.png" matches an expression whose id
     * is "abc". An empty list returns false.
     */
    private boolean isUserExpExists(List<UserExpressionResultBean.ExpressionBean> list, String filePath) {
        for (UserExpressionResultBean.ExpressionBean exp : list) {
            if (FileUtils.getFileNameNoExtension(filePath).equals(exp.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match of a folder name against the package ids, used to decide which package folders
     * to delete.
     */
    private boolean isPackageExists(List<ExpressionPackageBean> list, String id) {
        for (ExpressionPackageBean bean : list) {
            if (id.equals(bean.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the cache only while the field is null. With no data at all, the answer is false.
     */
    public boolean isPackageExists(String id) {
        if (expResultData == null) {
            expResultData = getExpResultData();
        }
        if (expResultData == null) {
            return false;
        }
        for (ExpressionPackageBean bean : expResultData.getExpressionPkg()) {
            if (bean.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the package ids in cached order, or an empty list when nothing is cached.
     */
    public List<String> getPackageIds() {
        List<String> result = new ArrayList<>();
        if (expResultData == null) {
            expResultData = getExpResultData();
        }
        if (expResultData == null) {
            return result;
        }
        for (ExpressionPackageBean bean : expResultData.getExpressionPkg()) {
            result.add(bean.id);
        }
        return result;
    }

    /**
     * Queries on the io thread and handles the result on the main thread. A failure does nothing,
     * so the local stickers stay as they were.
     */
    public void syncExpData() {
        ExpressionService.Factory.api()
                .queryUserExp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserExpressionResultBean>() {
                    @Override
                    protected void onSuccess(ResultBean<UserExpressionResultBean> t) {
                        if (null != t && null != t.data) {
                            //sticker data cache to local
                            syncExpFileToLocal(t.data);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void syncExpFileToLocal(UserExpressionResultBean data) {
        syncExpFileToLocal(data, null);
    }

    /**
     * Runs on the io thread in a fixed order: cache the JSON, clear the in-memory copy, prune and
     * download the user's stickers, then prune and download the packages. If any step throws, the
     * error branch runs instead. The view still reloads, but the sync time is not stored, so
     * isUpdate keeps returning true.
     */
    @SuppressLint("CheckResult")
    public void syncExpFileToLocal(UserExpressionResultBean data, OnDownloadCallback callback) {
        Flowable.create((FlowableEmitter<Boolean> emitter) -> {
            SPUtils.getInstance().put(EXP_CACHE_KEY, new Gson().toJson(data));
            expResultData = null;
            /*
             * 同步表情前，先将本地保存的表情删除，以此保证和远程获取的表情同步
             */
            List<UserExpressionResultBean.ExpressionBean> userExpressions = data.getExpression();
            //用户自定义表情本地保存目录
            File dir = new File(PandaEmoManager.getInstance().getSelfStickerPath());
            // listFiles gives null when the folder is missing or is not a directory. It is treated
            // as empty so the prune loop simply skips.
            File[] currentDirs = dir.listFiles();
            if (currentDirs == null) {
                currentDirs = new File[0];
            }
            for (File fl : currentDirs) {
                if (fl.isFile()) {
                    if (!isUserExpExists(userExpressions, fl.getName())) {
                        FileUtils.delete(fl);
                    }
                }
            }
            //进行表情文件下载
            File selfStickerDir = new File(ExpHelper.getStickerPackagePath(SELF_STICKER));
            // The folder is usable if it already exists as a directory or mkdirs creates it.
            // Otherwise the user's sticker downloads are skipped.
            boolean dirExist = selfStickerDir.exists() && selfStickerDir.isDirectory() || selfStickerDir.mkdirs();
            if (dirExist) {
                for (UserExpressionResultBean.ExpressionBean expression : userExpressions) {
                    download(SELF_STICKER, expression.getSourceType(), expression.getImgUrl(), expression.getId(), selfStickerDir.getAbsolutePath());
                }
            }

            List<ExpressionPackageBean> packages = data.getExpressionPkg();
            File packagesDir = new File(PandaEmoManager.getInstance().getStickerPath());
            File[] packageDirs = packagesDir.listFiles();
            // Only directories other than the self-sticker folder are removed. Loose files in the
            // sticker root are left alone.
            for (File fl : packageDirs) {
                if (!fl.getName().equals(SELF_STICKER)) {
                    //except self stickers dir
                    if (fl.isDirectory()) {
                        if (!isPackageExists(packages, fl.getName())) {
                            FileUtils.delete(fl);
                        }
                    }
                }
            }
            for (ExpressionPackageBean pkg : packages) {
                String dirPath = ExpHelper.getStickerPackagePath(pkg.id);
                File file = new File(dirPath);
                boolean dirExists = file.exists() && file.isDirectory() || file.mkdirs();
                if (dirExists) {
                    for (ExpressionPackageBean.ExpressionBean expression : pkg.imgs) {
                        download(expression.expressionPackageId, expression.sourceType, expression.imgUrl, expression.id, file.getAbsolutePath());
                    }
                }
            }
            // Written only after every step above has finished without throwing.
            SPUtils.getInstance().put(EXP_CACHE_TIME_KEY, System.currentTimeMillis());
            emitter.onNext(true);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // The view is reloaded on both success and failure, so it reflects whatever
                    // files now exist.
                    refreshStickerView();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }, e -> {
                    refreshStickerView();
                    if (callback != null) {
                        callback.onFailed();
                    }
                });
    }

    /**
     * The file name is the id plus the URL's extension, so id "12" with a URL ending in ".gif"
     * gives "12.gif". The method returns at once if that file is already in packageId's folder,
     * and each completed download reloads the sticker view. Failures and progress are ignored.
     */
    private void download(String packageId, String sourceType, String imgUrl, String exId, String dirPath) {
        String fileName = String.format("%s.%s", exId, FileUtils.getFileExtension(imgUrl));
        String filePath = ExpHelper.getStickerPackagePath(packageId)+fileName;
        if (FileUtils.isFileExists(filePath)) return;
        ExpHelper.download(sourceType, imgUrl, fileName, dirPath, new DownloadCallback() {
            @Override
            public void next(String filePath) {
                ExpDataManager.ins().refreshStickerView();
            }

            @Override
            public void failed(int errorCode, String msg) {
            }

            @Override
            public void progress(int progress) {
            }
        });
    }

    public void refreshStickerView() {
        if (PandaEmoManager.getInstance().getManagedView() != null)
            PandaEmoManager.getInstance().getManagedView().reloadEmos(0);
    }

    /**
     * True once a full day has passed since the last stored sync time. A stored 0 from
     * resetLastTime makes it true, while a sync 23 hours ago gives false.
     */
    public boolean isUpdate() {
        long lastTime = SPUtils.getInstance().getLong(EXP_CACHE_TIME_KEY, 0L);
        return (System.currentTimeMillis() - lastTime) >= oneDayMills;
    }

    /**
     * Forces the next isUpdate check to return true.
     */
    public void resetLastTime() {
        SPUtils.getInstance().put(EXP_CACHE_TIME_KEY, 0L);
    }

    /**
     * Reports the outcome of syncExpFileToLocal, and is called on the main thread.
     */
    public interface OnDownloadCallback{
        void onSuccess();
        void onFailed();
    }
}
