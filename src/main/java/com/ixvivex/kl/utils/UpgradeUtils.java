/*
 * Runs the app upgrade flow for a Version the caller already holds. showUpgradeInfo either goes
 * straight to the media permission dialog or hands a prebuilt UpdateInfo to the ezy UpdateManager,
 * whose checker and parser just return that info. The manager then calls KUpdatePrompter to show
 * the update dialog, whose buttons go to KIMPromptClickListener; on the positive button that
 * listener starts the download through the agent, first sending the user to the unknown-sources
 * setting on Android O and later when installs are not allowed. KIMDownloadListener mirrors
 * download progress in a dialog.
 */
package com.ixvivex.kl.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.ixvivex.kimui.util.DialogHelper;
import com.ixvivex.kl.personalhomepage.model.Version;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.router.callback.RequestCallBack;
import com.ixvivex.kuliaobase.view.KIMAlertDialog;

import ezy.boost.update.DefaultPromptClickListener;
import ezy.boost.update.ICheckAgent;
import ezy.boost.update.IUpdateAgent;
import ezy.boost.update.IUpdateChecker;
import ezy.boost.update.IUpdateParser;
import ezy.boost.update.IUpdatePrompter;
import ezy.boost.update.OnDownloadListener;
import ezy.boost.update.UpdateInfo;
import ezy.boost.update.UpdateManager;

public class UpgradeUtils {

    public static void showUpgradeInfo(@NonNull Context mContext, @NonNull Version version,
                                        boolean isSetting, boolean isSilent, boolean showUpdateDialog,
                                       boolean ignorable, int notifyId, boolean showPermissionDialog){
        LogUtils.i("======showUpgradeInfo=======");
        // With no update pending, only the optional media permission dialog is shown; on the
        // update path it appears later, from the negative and neutral buttons.
        if (!version.needUpdate()){
            if (showPermissionDialog){
                DialogHelper.showMediaPermissionDialog();
            }
        }else {
            doUpdate(mContext,version,ignorable,isSilent,isSetting,notifyId);
        }
    }

    private static void doUpdate(Context mContext, Version version, boolean ignorable, boolean isSilent, boolean isSetting, int notifyId) {
        final UpdateInfo info = new UpdateInfo();
        // The other fields are filled only when an update is needed, which always holds when this
        // is reached from showUpgradeInfo.
        info.hasUpdate = version.needUpdate();
        if (info.hasUpdate) {
            info.url = version.getVersionUrl();
            info.updateContent = version.getUpdateDesc();
            info.md5 = version.getDigest();
            info.size = version.getSize();
            info.versionName = version.getVersionName();
            info.versionCode = version.getVersionNo();
            info.isForce = version.isForceUpdate();
            info.isIgnorable = ignorable;
            info.isSilent = isSilent;
        }
        // Wi-Fi-only is turned off so the download may run on any network.
        UpdateManager.create(mContext).setWifiOnly(false)
                .setChecker(new IUpdateChecker() {
                    // The empty string is only a token; the parser below ignores it and returns
                    // the prebuilt info.
                    @Override
                    public void check(ICheckAgent agent, String url) {
                        //在检查的方法里，由开发者自行去请求检测数据，一定要返回结果，哪怕是发生了异常
                        agent.setInfo("");
                    }
                })
                .setUrl("http://www.check.com")
                .setManual(isSetting) //是否是用户手动检查
                .setNotifyId(notifyId)
                .setOnDownloadListener(new KIMDownloadListener(mContext))
                .setPrompter(new KUpdatePrompter(mContext))
                .setParser(new IUpdateParser() {
                    // Returns the final info captured from the enclosing method, so the shown
                    // version data is exactly what the caller passed in.
                    @Override
                    public UpdateInfo parse(String source) throws Exception {
                        //直接返回已组装好的更新信息
                        return info;
                    }
                })
                .check();
    }

    /**
     * 下载对话框
     */
    private static class KIMDownloadListener implements OnDownloadListener{

        /**
         * Non-null only between onStart and onFinish, and only when the context was a live
         * Activity.
         */
        private Context mContext;
        private ProgressDialog mDialog;

        public KIMDownloadListener(Context context){
            mContext = context;
        }


        @Override
        public void onStart() {
            // For a non-Activity or finishing context no dialog is made, mDialog stays null, and
            // the progress and finish callbacks do nothing.
            if (mContext instanceof Activity){
                if (!((Activity) mContext).isFinishing()){
                    ProgressDialog progressDialog = new ProgressDialog(mContext);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.layer_update_progress_bg));
                    progressDialog.setMessage("下载中...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    mDialog = progressDialog;

                }

            }
        }

        @Override
        public void onProgress(int percent) {
            if (mDialog != null){
                // percent is passed straight through, matching the dialog's default maximum of
                // 100.
                mDialog.setProgress(percent);
            }

        }

        @Override
        public void onFinish() {
            if (mDialog != null){
                // Dismissing and clearing the field lets a later download start with a fresh
                // dialog.
                mDialog.dismiss();
                mDialog = null;
            }
        }

    }

    private static final class KUpdatePrompter implements IUpdatePrompter {
        private Context mContext;

        KUpdatePrompter(Context context) {
            mContext = context;
        }

        @Override
        public void prompt(IUpdateAgent agent) {
            // A finishing Activity gets no dialog; a non-Activity context still builds one.
            if (mContext instanceof Activity){
                if (((Activity) mContext).isFinishing()){
                    return;
                }
            }
            UpdateInfo info = agent.getInfo();
            // The size in bytes becomes a short human-readable string for the message.
            String size = Formatter.formatShortFileSize(mContext, info.size);
            String msg = String.format("最新版本：%1$s\n新版本大小：%2$s\n\n更新内容\n%3$s",
                    info.versionName, size, info.updateContent);

            KIMAlertDialog dialog = new KIMAlertDialog.Builder(mContext).create();
            dialog.setTitle("应用更新");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Pixel sizes are dp times density; at density 2 the text is capped at 500 px tall,
            // with 50 px side padding and 30 px top padding.
            float density = mContext.getResources().getDisplayMetrics().density;
            TextView tvMsg = new TextView(mContext);
            tvMsg.setMovementMethod(new ScrollingMovementMethod());
            tvMsg.setVerticalScrollBarEnabled(true);
            tvMsg.setTextSize(14f);
            // The height cap keeps long update notes from pushing the buttons off screen, and the
            // movement method lets the text scroll inside it.
            tvMsg.setMaxHeight((int) (250 * density));
            int padding25dp = (int) (25 * density);
            int padding15dp = (int) (15 * density);
            dialog.setView(tvMsg, padding25dp, padding15dp, padding25dp, 0);

            // One listener serves every button and dismisses the dialog after handling, unless it
            // returns early.
            KIMPromptClickListener clickListener = new KIMPromptClickListener(agent, true);
            // A forced update offers only the positive button and the dialog cannot be cancelled,
            // so the user cannot skip it.
            if (info.isForce) {
                tvMsg.setText(String.format("您需要更新应用才能继续使用\n\n%s", msg));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", clickListener);
            } else {
                tvMsg.setText(msg);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "立即更新", clickListener);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "以后再说", clickListener);
                // The neutral ignore-this-version button appears only when the caller allowed
                // ignoring.
                if (info.isIgnorable) {
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "忽略该版", clickListener);
                }
            }

            dialog.show();
        }
    }

    /**
     * Replaces the parent's click handling entirely; the agent and the dismiss flag are kept here
     * because onClick never calls super.
     */
    private static class KIMPromptClickListener extends DefaultPromptClickListener{

        private IUpdateAgent agent;
        private boolean isAutoDismiss;

        KIMPromptClickListener(IUpdateAgent agent, boolean autoDismiss) {
            super(agent, autoDismiss);
            this.agent = agent;
            this.isAutoDismiss = autoDismiss;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The unknown-sources flow needs a FragmentActivity on top to receive the
                    // settings result; without one the click returns without updating or
                    // dismissing.
                    Activity topActivity = ActivityUtils.getTopActivity();
                    if (topActivity == null){
                        return;
                    }
                    if (!(topActivity instanceof FragmentActivity)){
                        return;
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                        // On O and later, without install permission the settings prompt is shown
                        // and the method returns before agent.update and before the dialog is
                        // dismissed.
                        if (!topActivity.getPackageManager().canRequestPackageInstalls()) {
                            //26以前都是能安装未知来源应用的，所以当前版本肯定是26以上了，安装之前请先判断手机是否拥有安装未知来源应用的权限
                            showUnKnowDialog(agent);

                            return;
                        }
                    }

                    // Starts the download, which drives KIMDownloadListener.
                    agent.update();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    DialogHelper.showMediaPermissionDialog();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    // ignore marks this version as skipped before the permission dialog is shown.
                    agent.ignore();
                    DialogHelper.showMediaPermissionDialog();
                    break;
            }
            if (this.isAutoDismiss) {
                dialog.dismiss();
            }
        }

        private void showUnKnowDialog(final IUpdateAgent agent) {
            Activity topActivity = ActivityUtils.getTopActivity();
            if (topActivity == null){
                return;
            }
            if (!(topActivity instanceof FragmentActivity)){
                return;
            }

            // Confirming the prompt opens the unknown app sources settings screen through
            // KIMRouter with request code 1.
            final Activity activity = topActivity;

            //打开未知来源应用权限安装设置界面
            com.ixvivex.kuliaobase.view.helper.DialogHelper.showDialog("您必须打开未知来源权限才能更新app，是否去打开？", new DialogInterface.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.O)
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // When the router calls next after the user comes back from settings, the
                    // captured agent starts the download.
                    KIMRouter.start((FragmentActivity) activity, intent, 1, new RequestCallBack() {
                        @Override
                        public void next(Intent intent) {
                            agent.update();
                        }
                    });
                }
            },null);
        }
    }
}
