/*
 * Singleton listener that asks DispatcherManger for a websocket server address and reacts to the
 * result. On the result it unsubscribes itself, hands the returned address and timestamp together
 * with the stored media model to MediaParameter, and builds a chat URL from KimParameter. It then
 * connects CallManager to that URL. The media model is static and replaced by every getInstance
 * call, so result() uses whichever model was passed last.
 */
package media.kim.com.allefen.mediacontrol;

import com.allefen.kimsdk.bean.MediaModel;
import com.allefen.kimsdk.bean.MediaParameter;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import media.kim.com.allefen.listener.DispatcherGetWebSocketSrvListener;
import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.network.DispatcherManger;
import media.kim.com.allefen.network.dispatcher.DispatcherController;

public class DispatcherListener implements DispatcherGetWebSocketSrvListener {

    public static final String TAG="media:"+DispatcherListener.class.getSimpleName();

    private static DispatcherListener mInstance=null;
    private static MediaModel mAudioModel;
     DispatcherController dispatcherController;

    /**
     * Not synchronized. The instance is created once, but mAudioModel is overwritten on every
     * call, even when the instance already exists.
     */
    public static DispatcherListener getInstance(MediaModel audioModel){
        if (mInstance==null){
            mInstance=new DispatcherListener();
        }
        mAudioModel=audioModel;
        return mInstance;
    }

    /**
     * The returned controller is kept, so unGetWebSocketSrvIp and result() can unsubscribe it
     * later.
     */
    public DispatcherController getDispatcher(String userId, String remoteId){
        dispatcherController = DispatcherManger.getWebSocketSrvIp(userId, remoteId, this);
        return dispatcherController;
    }

    public void unGetWebSocketSrvIp(){
        if (dispatcherController!=null)
            DispatcherManger.unGetWebSocketSrvIp(dispatcherController,this);
    }

    /**
     * This overload does not store its controller, so result() unsubscribes whatever
     * dispatcherController currently holds.
     */
    public DispatcherController getDispatcher(){
        return DispatcherManger.getWebSocketSrvIp(this);

    }

    /**
     * The work moves onto ThreadUtils' thread. Unsubscribing comes before the success check, so a
     * failed lookup also detaches the listener.
     */
    @Override
    public void result(final boolean success, final String webSocketSrvIp, final int webSocketSrvPort, final long ts) {
        ThreadUtils.runOnThread(new ThreadUtils.ThreadCallBack() {
            @Override
            public void next() {

                DispatcherManger.unGetWebSocketSrvIp(dispatcherController,DispatcherListener.this);

                if (!success){
                    LogManager.IMMediaLog().file(TAG,"信令获取失败......."+success);
                    return;
                }

                // Runs before the URL is built, and the URL reads server IP, port, account and
                // room id from KimParameter rather than from this method's arguments.
                MediaParameter.getMediaSignallingData(webSocketSrvIp,
                        webSocketSrvPort,
                        ts,
                        mAudioModel);

                String url = "ws://" + KimParameter.getInstance().getWebSocketSrvIP() + ":"
                        + KimParameter.getInstance().getWebSocketSrvPort()
                        + "/chat?userid=" + KimParameter.getInstance().getLocalAccount()
                        + "&&roomid=" + KimParameter.getInstance().getRoomid();

                LogManager.IMMediaLog().file(TAG, url + "-----WebSocket");

                CallManager.getInstance().connect(url);
            }
        });
    }

}
