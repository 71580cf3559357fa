/*
 * Connects media to a UDP relay through native managers and moves audio and video frames over it,
 * or over a peer-to-peer session. initUdp stores the host and port in KimParameter, prepares the
 * native managers, and starts a worker. The worker may resolve the host, calls initUser, then
 * registers through transpondInit and goReg. In transpondInit a timer guards the registration: a
 * status reply cancels it, the first expiry retries once, and the second reports status 0. Send
 * methods pick the relay or the P2P session from ISP2PMESSAGE and tansportMode. Received frames
 * from either path are counted for loss figures and then forwarded. A P2P frame switches sending
 * to P2P, and cleanSize logs the counters and resets them.
 */
package media.kim.com.allefen.network;

import android.text.TextUtils;

import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import java.net.InetAddress;
import java.util.Timer;

import media.kim.com.allefen.jnimanager.NativeCallManager;
import media.kim.com.allefen.jnimanager.NativeP2pManager;
import media.kim.com.allefen.listener.StateListener;
import media.kim.com.allefen.util.LogUtils;
import media.kim.com.allefen.util.TimeUtil;

public class NetManager {

    private static final String TAG = "media:" + NetManager.class.getSimpleName();

    private static NetManager mInstance;
    /**
     * Both native managers are fetched lazily by initNative, and every public method that uses
     * them calls initNative first.
     */
    private NativeCallManager nativeCallManager;
    private NativeP2pManager nativeP2pManager;
    private InitNetListener initNetListener;

    //发送数据大小数据
    private long sendVideoSize;
    private long sendAudioSize;
    private long recVideoSize;
    private long recAudioSize;
    /**
     * Counts frames actually delivered on either receive path since the last cleanSize.
     */
    private int videoNumber;
    private int audioNumber;
    /**
     * Loss is the frame number reported with a frame minus the count received. For example, frame
     * 100 with 95 received gives loss 5 and rate 0.05.
     */
    private long audioLoseNumber;
    private long videoLoseNumber;
    private double audioLoseRate;
    private double videoLoseRate;


    /**
     * Counts timer expiries during one registration attempt. It is reset to 0 when a status
     * arrives or when the attempt gives up.
     */
    private int udpRegTimes;

    /**
     * Value 2 selects the P2P send path, but only while ISP2PMESSAGE is also true. setSendType
     * sets it to 2, and nothing here sets it back.
     */
    private int tansportMode;

    public int getTansportMode() {
        return tansportMode;
    }

    public void setTansportMode(int tansportMode) {
        this.tansportMode = tansportMode;
    }

    public static NetManager getInstance() {
        if (mInstance == null) {
            synchronized (NetManager.class) {
                if (mInstance == null) {
                    mInstance = new NetManager();
                }
            }
        }
        return mInstance;
    }

    private NetManager() {
    }

    public void initUdp(String userid, final String dhost, final int dport, final InitNetListener initNetListener) {
        // The listener is stored first so a failure on the worker can report to it. Host and port
        // go into KimParameter before the worker reads them back, and initNative runs before the
        // worker uses nativeCallManager.
        setInitNetListener(initNetListener);
        KimParameter.getInstance().setUDP_IP(dhost);
        KimParameter.getInstance().setPort_udpTop(dport);
        initNative();
        parseHostGetIPAddress(userid, KimParameter.getInstance().getUDP_IP());
    }

    public void transpondInit(String userid, String ip, int port) throws Exception {
        if (!TextUtils.isEmpty(userid)) {
            // Each call replaces timerUtils and timer, so the status callback in goReg cancels
            // only the most recent timer.
            timerUtils = new TimeUtil();
            timer = timerUtils.startTime(1000, new StateListener() {
                @Override
                public void onState(boolean isRight) throws Exception {
                    // Trace: the first expiry makes the count 1, which is below 2, so registration
                    // is retried with a new timer. The next expiry makes it 2, so the listener
                    // gets status 0 and the count resets.
                    udpRegTimes++;
                    if (udpRegTimes < 2) {
                        transpondInit(userid, ip, port);
                    } else {
                        if (initNetListener != null) {
                            initNetListener.onRecCallStatus(0);
                        }
                        udpRegTimes = 0;
                    }
                }
            });
            goReg(userid, ip, port);
        } else {
            // An empty or null userid is only logged, and the listener is not told.
            LogManager.IMMediaLog().file(TAG, "udp注册:userid 为 null or 空串");
        }
    }

    /**
     * Expects transpondInit to have set timerUtils, because the status callback cancels its timer
     * before resetting the count and forwarding the status.
     */
    public void goReg(String userid, String host, int port) {
        initNative();
        nativeCallManager.registUdp(userid, host,
                port, new NativeCallManager.CallRegistListener() {

                    @Override
                    public void onRecCallStatus(int status) {
                        timerUtils.cancel(timer);
                        udpRegTimes = 0;
                        if (initNetListener != null) {
                            initNetListener.onRecCallStatus(status);
                        }
                    }

                    @Override
                    public void onRecCallAddr(int type, String address, int port) {

                    }
                });
    }

    public void setInitNetListener(InitNetListener initNetListener) {
        this.initNetListener = initNetListener;
    }

    public void restUdp() {
        initNative();
        nativeCallManager.resetUser();
    }


    private void initNative() {
        if (nativeCallManager == null) {
            nativeCallManager = NativeCallManager.getInstance();
        }
        if (nativeP2pManager == null) {
            nativeP2pManager = NativeP2pManager.getInstance();
        }
    }

    public void sendVideoData(byte[] videoData, long dateTime, int num, String sender, String peer) {
        initNative();
        // sender must not be null. A frame whose two ids are equal is dropped.
        if (sender.equals(peer)) return;
        // Uses the relay unless both conditions hold. For example, ISP2PMESSAGE true with mode 0
        // still uses the relay. sender must not be null, and videoData is passed on unchecked.
        if (!KimParameter.getInstance().isISP2PMESSAGE() || getTansportMode() != 2) {
            nativeCallManager.sendVideoData(videoData, dateTime, num, sender, peer);
        } else {
            nativeP2pManager.sendVideoDataByMediaSession(videoData, dateTime, num, sender, peer);   //P2P 发送视频数据
        }
    }


    public void sendAudioData(byte[] audioData, long dateTime, int num, String sender, String peer) {
        initNative();
        if (sender.equals(peer)) return;
        if (!KimParameter.getInstance().isISP2PMESSAGE() || getTansportMode() != 2) {
            // Empty or null audio is dropped on both paths before reaching native code.
            if (audioData == null || audioData.length == 0) {
                return;
            }
            nativeCallManager.sendAudioData(audioData, dateTime, num, sender, peer);
        } else {
            if (audioData == null || audioData.length == 0) {
                return;
            }
            nativeP2pManager.sendAudioDataByMediaSession(audioData, dateTime, num, sender, peer);
        }
    }


    public void addRecVideoBack(final VideoRecListener listener) {
        initNative();
        // Both native receive paths feed the same counters and the same caller listener, so the
        // figures cover relay and P2P frames together.
        nativeCallManager.addRecVideoBack(new NativeCallManager.VideoRecListener() {
            @Override
            public void onRecVideoData(byte[] video, long time, int frame) {
                if (video == null || video.length == 0) {
                    return;
                }
                // Tag 1 matches no case in setSendType, so a relay frame leaves the transport mode
                // unchanged.
                setSendType(1);
                videoNumber++;
                videoLoseNumber = frame - videoNumber;
                // Division is in double, so a frame value of 0 does not throw. With one frame
                // received it gives -1/0, which is -Infinity.
                videoLoseRate = (double) videoLoseNumber / frame;
                KimParameter.getInstance().setVideoframenum(frame);
                listener.onRecVideoData(video, time, frame);
            }
        });
        nativeP2pManager.addVideoDataByMediaSession(new NativeP2pManager.VideoDataByMediaSession() {
            @Override
            public void onRecVideoDataByMediaSession(byte[] video, long time, int frame) {
                if (video == null || video.length == 0) {
                    return;
                }
                // A P2P frame turns on ISP2PMESSAGE and mode 2, so later sends use the P2P
                // session.
                setSendType(2);
                videoNumber++;
                videoLoseNumber = frame - videoNumber;
                videoLoseRate = (double) videoLoseNumber / frame;
                KimParameter.getInstance().setVideoframenum(frame);
                listener.onRecVideoData(video, time, frame);
            }
        });
    }


    public void addAudioBack(final AudioRecListener listener) {
        initNative();
        nativeCallManager.addAudioBack(new NativeCallManager.AudioRecListener() {
            @Override
            public void onRecAudioData(byte[] audio, long time, int frame) {
                if (audio == null || audio.length == 0) {
                    return;
                }
                // Audio follows the video scheme: relay frames leave the mode as it is, and P2P
                // frames switch sending to P2P.
                setSendType(1);
                audioNumber++;
                audioLoseNumber = frame - audioNumber;
                audioLoseRate = (double) audioLoseNumber / frame;
                KimParameter.getInstance().setAudioframenum(frame);
                listener.onRecAudioData(audio, time, frame);
            }
        });
        nativeP2pManager.addAudioDataByMediaSession(new NativeP2pManager.AudioDataByMediaSession() {
            @Override
            public void onRecAudioDataByMediaSession(byte[] audio, long time, int frame) {
                if (audio == null || audio.length == 0) {
                    return;
                }
                setSendType(2);
                audioNumber++;
                audioLoseNumber = frame - audioNumber;
                audioLoseRate = (double) audioLoseNumber / frame;
                KimParameter.getInstance().setAudioframenum(frame);

                listener.onRecAudioData(audio, time, frame);
            }
        });
    }


    /**
     * timer and timerUtils are set by transpondInit and read by the goReg status callback.
     */
    private Timer timer;
    private TimeUtil timerUtils;
    private long videoLastTime;


    public interface InitNetListener {
        void onRecCallStatus(int status);
    }

    public interface VideoRecListener {
        void onRecVideoData(byte[] video, long time, int frame);
    }


    public interface AudioRecListener {
        void onRecAudioData(byte[] audio, long time, int frame);
    }


    /**
     * Logs the expected frame numbers from KimParameter next to the counted, lost and rate
     * figures, then zeroes them. tansportMode, ISP2PMESSAGE and allFrameTime are not reset.
     */
    public void cleanSize() {
        LogManager.IMMediaLog().file(TAG, "video data----" + "应收:" + KimParameter.getInstance().getVideoframenum() + "----实收:" + videoNumber + "----丢失:" + videoLoseNumber + "----丢失率:" + videoLoseRate + "----模式:" + getTansportMode() + "----");
        LogManager.IMMediaLog().file(TAG, "audio data----" + "应收:" + KimParameter.getInstance().getAudioframenum() + "----实收:" + audioNumber + "----丢失:" + audioLoseNumber + "----丢失率:" + audioLoseRate + "----模式:" + getTansportMode() + "----");
        sendVideoSize = sendAudioSize = recVideoSize = recAudioSize = 0;
        videoNumber = audioNumber = 0;
        audioLoseNumber = videoLoseNumber = 0;
        audioLoseRate = videoLoseRate = 0;
        setVideoLastTime(0);
        KimParameter.getInstance().setAudioframenum(0);
        KimParameter.getInstance().setVideoframenum(0);
    }

    private long allFrameTime;

    /**
     * Records now as the last video time and adds the gap since lastTime to the running total. For
     * example, lastTime 1000 and now 1040 add 40. A lastTime of 0 adds nothing.
     */
    public long frametime(long lastTime) {
        long nowTime = System.currentTimeMillis();
        setVideoLastTime(nowTime);
        if (lastTime != 0) {
            allFrameTime = allFrameTime + nowTime - lastTime;
        }
        return allFrameTime;
    }

    public long getVideoLastTime() {
        return videoLastTime;
    }

    public void setVideoLastTime(long videoLastTime) {
        this.videoLastTime = videoLastTime;
    }

    public long getDataSize() {
        return sendAudioSize + sendVideoSize + recAudioSize + recVideoSize;
    }


    /**
     * Only tag 2 has an effect. It marks P2P messaging in KimParameter and sets this singleton's
     * mode to 2.
     */
    private void setSendType(int tag) {
        switch (tag) {
            case 2:
                KimParameter.getInstance().setISP2PMESSAGE(true);
                getInstance().setTansportMode(2);
                break;
        }
    }

    /**
     * Runs on a worker thread because getByName may block. The address is resolved only when the
     * stored host contains the substring; otherwise it is used as given. initUser must come before
     * transpondInit. A null dhost throws inside the try; it is logged and the listener gets status 0.
     */
    private void parseHostGetIPAddress(final String userid, final String dhost) {
        ThreadUtils.runOnThread(new ThreadUtils.ThreadCallBack() {
            @Override
            public void next() {
                InetAddress ipaddress = null;
                try {
                    if (dhost.contains("ixvivex")){
                        ipaddress = InetAddress.getByName(dhost);
                        KimParameter.getInstance().setUDP_IP(ipaddress.getHostAddress());
                        LogManager.IMMediaLog().file("udp域名IP....", KimParameter.getInstance().getUDP_IP());
                    }
                    nativeCallManager.initUser(KimParameter.getInstance().getUDP_IP(), KimParameter.getInstance().getPort_udpTop());
                    transpondInit(userid, KimParameter.getInstance().getUDP_IP(), KimParameter.getInstance().getPort_udpTop());
                } catch (Exception e) {
                    // Any exception, including one thrown from initUser or transpondInit, is
                    // logged and ends in the same status 0 report.
                    LogUtils.e(TAG, e.getMessage());
                    if (initNetListener != null) {
                        initNetListener.onRecCallStatus(0);
                    }
                }
            }
        });

    }
}
