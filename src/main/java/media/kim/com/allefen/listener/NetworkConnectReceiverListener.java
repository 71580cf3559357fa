/*
 * Broadcast receiver for connectivity changes. If there is no active network or it is not
 * connected, it broadcasts a no-network action, plus a network-change action while media status is
 * 1. If a network is connected, it pings a host on a background thread. Only when the ping exits
 * with status 0 does it re-register the local account with the dispatcher, reconnect the WebSocket
 * from the stored server, account and room, and broadcast the change action again while media
 * status is 1.
 */
package media.kim.com.allefen.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.allefen.kimsdk.kimchat.KimClient;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import java.io.IOException;

import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.network.DispatcherManger;

public class NetworkConnectReceiverListener extends BroadcastReceiver {
    public static final String TAG = "media:" + NetworkConnectReceiverListener.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, and that case is
            // handled the same as a disconnected one.
            if (activeNetworkInfo == null) {
                LogManager.IMMediaLog().file(TAG, " activeNetworkInfo==null");
                noticeNetWorkFail();
            } else {
                if (!activeNetworkInfo.isConnected()) {
                    LogManager.IMMediaLog().file(TAG, " activeNetworkInfo  disconnect");
                    noticeNetWorkFail();
                } else {
                    isNetWork();
                }
            }
        }
    }


    private void isNetWork() {
        // waitFor blocks until ping ends, so the ping runs through ThreadUtils instead of inside
        // onReceive.
        ThreadUtils.runOnThread(new ThreadUtils.ThreadCallBack() {
            @Override
            public void next() {
                Runtime r = Runtime.getRuntime();
                String isNetWorkSuccess = "start";
                Process p = null;
                try {
                    // -w 100 gives the whole ping run a 100-second deadline, so this thread may
                    // block that long.
                    String command = "ping -c 3 -w 100 " + "www.baidu.com";// -c 发送次数
                    p = r.exec(command);
                    int status = p.waitFor();
                    if (status == 0) {
                        isNetWorkSuccess = "success";
                    } else {
                        isNetWorkSuccess = "failed";
                    }

                } catch (InterruptedException e) {
                    isNetWorkSuccess = "InterruptedException";
                    // Restores the interrupt flag that the InterruptedException cleared, so
                    // callers up the thread can still see it.
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    isNetWorkSuccess = "IOException";
                } finally {
                    if (p != null) {
                        p.destroy();
                    }
                    LogManager.IMMediaLog().file(TAG, " activeNetworkInfo网络切换: " + isNetWorkSuccess);
                    // Only a zero exit status leads to reconnecting; failed, IOException and
                    // InterruptedException results are just logged.
                    if (isNetWorkSuccess.equals("success")) {
                        changeNetWork();
                    }
                }
            }
        });
    }

    private void noticeNetWorkFail() {
        Intent intent = new Intent();
        intent.setAction("com.allefen.networke.no");
        KimClient.getInstance().getContext().sendBroadcast(intent);
        // Sending the change action here too lets its receivers hear about the loss as well as
        // about the recovery in changeNetWork.
        if (KimParameter.getInstance().getMediaStatus() == 1) {
            Intent changeIntent = new Intent();
            changeIntent.setAction("com.allefen.networke.change");
            KimClient.getInstance().getContext().sendBroadcast(changeIntent);

        }
    }

    private void changeNetWork() {
        // Without a stored local account, nothing is re-registered, reconnected or broadcast.
        if (!TextUtils.isEmpty(KimParameter.getInstance().getLocalAccount())) {
            DispatcherManger.register(KimParameter.getInstance().getLocalAccount());
            // Values are concatenated unencoded: port 8080, account 42 and room 7 give an address
            // ending in :8080/chat?userid=42&&roomid=7.
            String url = "ws://" + KimParameter.getInstance().getWebSocketSrvIP() + ":" + KimParameter.getInstance().getWebSocketSrvPort() + "/chat?userid=" + KimParameter.getInstance().getLocalAccount() + "&&roomid=" + KimParameter.getInstance().getRoomid();
            LogManager.IMMediaLog().file("TAG", "changeNetWork---" + url);
            CallManager.getInstance().connect(url);
            if (KimParameter.getInstance().getMediaStatus() == 1) {
                Intent intent = new Intent();
                intent.setAction("com.allefen.networke.change");
                KimClient.getInstance().getContext().sendBroadcast(intent);
            }
        }
    }

}
