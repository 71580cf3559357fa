/*
 * A full-screen pager that shows the image messages of one conversation. It opens on a single
 * picture and grows in both directions as the user reaches either end. A background ImageTask
 * queries the message database around the current picture, turns image messages into ChatPicture
 * items and posts each one to adapterHandler. On the main thread, adapterHandler inserts the item
 * at the front or back of imageList and re-centres the pager. Long-pressing a page opens a popup
 * whose save button passes through SaveClickListener and the permission aspect before
 * saveImageToPhoneBody downloads and copies the file. Any recall event closes the screen after a
 * dialog.
 */
package com.ixvivex.kimui.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.app.KimUIConfig;
import com.ixvivex.kimui.app.KimUIFileHelper;
import com.ixvivex.kimui.event.RecallMessageEvent;
import com.ixvivex.kimui.proxy.ImuiImage;
import com.ixvivex.kuliaobase.aspect.AspectPermissionManager;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.view.KIMAlertDialog;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;
import com.luck.picture.lib.photoview.PhotoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.storage.DbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 看图界面
 */

public class ImageGalleryActivity extends AppCompatActivity {

    /**
     * A Parcelable snapshot of one image message, carried by the launch Intent and by Handler
     * bundles. Equality and hash use only msgId, so imageList.contains treats two items with the
     * same msgId as one, whatever their paths or timestamps.
     */
    public static class ChatPicture implements Parcelable {

        long autoId;//消息自增id
        long msgId;//消息id
        long fromUserId;//消息发送者id
        String localPath;
        String remotePath;
        long timestamp;
        String sourceType;//item数据源类型 回话 other

        public ChatPicture(long autoId, long msgId, long fromUserId, String localPath, String remotePath, long timestamp,
                           String sourceType) {
            this.autoId = autoId;
            this.msgId = msgId;
            this.fromUserId = fromUserId;
            this.localPath = localPath;
            this.remotePath = remotePath;
            this.timestamp = timestamp;
            this.sourceType = sourceType;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing the order on one
         * side only would shift every later value into the wrong field.
         */
        protected ChatPicture(Parcel in) {
            this.autoId = in.readLong();
            this.msgId = in.readLong();
            this.fromUserId = in.readLong();
            this.localPath = in.readString();
            this.remotePath = in.readString();
            this.timestamp = in.readLong();
            this.sourceType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.autoId);
            dest.writeLong(this.msgId);
            dest.writeLong(this.fromUserId);
            dest.writeString(this.localPath);
            dest.writeString(this.remotePath);
            dest.writeLong(this.timestamp);
            dest.writeString(this.sourceType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets getParcelableExtra and Bundle.getParcelable rebuild instances, as the Parcelable
         * contract requires.
         */
        public static final Creator<ChatPicture> CREATOR = new Creator<ChatPicture>() {
            @Override
            public ChatPicture createFromParcel(Parcel source) {
                return new ChatPicture(source);
            }

            @Override
            public ChatPicture[] newArray(int size) {
                return new ChatPicture[size];
            }
        };

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;//getClass方法返回运行时获取此对象的类
            final ChatPicture other = ((ChatPicture) obj);
            if (this.msgId == other.msgId) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(msgId);
        }
    }

    private final static String INTENT_CONVERSATION = "conversationId";
    private final static String INTENT_MSG_FOR_IMAGE = "picture";
    private String conversationId;//聊天回话Id
    private ChatPicture chatPicture;
    /**
     * The ordered pages behind the adapter. They are changed only on the main thread, but are
     * locked both there and in ImageTask, because the task reads them for duplicate checks from a
     * pool thread.
     */
    LinkedList<ChatPicture> imageList = new LinkedList<>();
    private int direction = 0; // 0 是初始值；1 向前(prior)查找；2 向后求索(later)
    private ImageAdapter adapter;
    private LoadProgressDialog progressDialog;
    private CompositeDisposable disposable;
    /**
     * The number of messages in the batch ImageTask last drained. handleChangedDataSet uses it to
     * keep the opening picture in view after the first two-sided load, then resets it to 0.
     */
    private int forSize = 0;
    /**
     * Static, so every instance shares it; initData replaces both the pool and the queue each time
     * the screen is created.
     */
    private static ExecutorService executorService;
    private static BlockingQueue<KMessage> messageQueue = new LinkedBlockingQueue<>();
    /**
     * Built once in the static initializer, so it exists before the first save builds a join point
     * from it.
     */
    private static JoinPoint.StaticPart saveImageToPhoneStaticPart;

    static {
        initJoinPoints();
    }

    PopupWindow optionsPop;
    private RelativeLayout parent;
    private Button save;
    private Button cancel;

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to that
     * looper and handleMessage runs there. The hasIndex flag chooses insertion at index 0 or at
     * the end, and every insertion triggers handleChangedDataSet.
     */
    @SuppressLint("HandlerLeak")
    private Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            synchronized (imageList) {
                if (bundle.getBoolean("hasIndex")){
                    imageList.add(0,bundle.getParcelable("picture"));
                }else {
                    imageList.add(bundle.getParcelable("picture"));
                }
            }
            handleChangedDataSet();
        }
    };

    ViewPager vpContent;

    // AspectJ 织入用的连接点描述
    private static void initJoinPoints() {
        Factory factory = new Factory("ImageGalleryActivity.java", ImageGalleryActivity.class);
        // Describes saveImageToPhone as a method-execution join point with two String parameters,
        // imgUrl and sourceType, returning void.
        saveImageToPhoneStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "saveImageToPhone", "com.ixvivex.kimui.ui.activity.ImageGalleryActivity",
                        "java.lang.String:java.lang.String", "imgUrl:sourceType", "", "void"), 507);
    }

    /**
     * The popup is built before initData. The page listener is attached after the adapter is set,
     * so selecting a page routes to _onPageSelected, which may start another load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        vpContent = findViewById(R.id.vpContent);
        optionsPop = showPop(R.layout.save_options_pop);
        initData();
        initBus();
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // reloaded while swiping.
        vpContent.setOffscreenPageLimit(3);
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ImageGalleryActivity.this._onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @SuppressLint("CheckResult")
    private void initBus() {
        disposable = new CompositeDisposable();
        disposable.add(RxBus.get().toObservable(RecallMessageEvent.class)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(recallMessageEvent -> {
                    showRecallDialog();
                }, throwable -> {
                }));
    }

    /**
     * Not cancelable, so the only way out is the positive button, which finishes the activity.
     */
    private void showRecallDialog() {
        KIMAlertDialog.Builder builder = new KIMAlertDialog.Builder(this);
        builder.setMessage("消息已被撤回");
        builder.setCancelable(false);
        builder.setPositiveButton((dialog, which) -> ImageGalleryActivity.this.finish());
        builder.create().show();
    }

    /**
     * Entry point for callers; it packs the conversation id and the starting picture into the
     * Intent that initData reads back.
     */
    public static void start(Activity activity, String conversationId, ChatPicture picture) {
        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        intent.putExtra(INTENT_CONVERSATION, conversationId);
        intent.putExtra(INTENT_MSG_FOR_IMAGE, picture);
        activity.startActivity(intent);
    }

    /**
     * Resets the shared list and queue, shows only the starting picture at page 0, then starts the
     * first two-sided search while direction is still 0.
     */
    private void initData() {
        Intent intent = getIntent();
        conversationId = intent.getStringExtra(INTENT_CONVERSATION);
        chatPicture = (ChatPicture) intent.getParcelableExtra(INTENT_MSG_FOR_IMAGE);
        imageList.clear();
        messageQueue.clear();
        imageList.add(chatPicture);
        adapter = new ImageAdapter();
        vpContent.setAdapter(adapter);
        vpContent.setCurrentItem(0);
        executorService = Executors.newCachedThreadPool();//创建一个可缓存线程池，如果线程池长度超过处理需要，可灵活回收空闲线程，若无可回收，则新建线程。
        messageQueue = new LinkedBlockingQueue<>();//不指定时默认大小为Integer.MAX_VALUE
        executeTask();
    }

    /**
     * Makes the selected picture the anchor whose autoId loadMoreMessages searches from, and
     * starts a new search only at either end of the list. With a single page, position 0 is both
     * ends, so direction is set to 1 and then overwritten with 2. Example: with 3 pages, selecting
     * position 2 sets direction 2, and new results are appended.
     */
    public void _onPageSelected(int position) {
        if (optionsPop != null) {
            optionsPop.dismiss();
        }
        chatPicture = imageList.get(position);
        if (position == imageList.size() - 1 || position == 0) {
            if (position == 0) {
                direction = 1;//向前
            }
            if (position == imageList.size() - 1) {
                direction = 2;//向后
            }
            executeTask();
        }
    }

    /**
     * Queries the conversation around the current picture's autoId. Type 0 and type 1 differ only
     * in the last argument (false and true), and addMessagesToQueue treats their results as prior
     * and later messages. Any other type behaves like type 1.
     */
    private List<KMessage> loadMoreMessages(int type) {
        boolean hasIndex = false;
        switch (type) {
            case 0:
                hasIndex = true;
                break;
            case 1:
                hasIndex = false;
                break;
            default:
                break;
        }
        List<KMessage> messages = DbManager.getInstance().getMsgTbManager().searchMsgByConversationId(conversationId, 2, chatPicture.autoId, 1, !hasIndex);
        return messages;
    }

    /**
     * Submits a fresh ImageTask. The task reads direction and chatPicture when it runs, not when
     * it is submitted.
     */
    private void executeTask() {
        ImageTask imageTask = new ImageTask();
        executorService.execute(imageTask);
    }

    /**
     * Runs on a pool thread, and always queries both sides. Only on the first load (direction 0)
     * does an empty side decide the direction: no prior results sets 2, no later results sets 1,
     * and when both are empty the later check wins with 1. Prior results are queued before later
     * ones, which ImageTask relies on for the two-sided first load.
     */
    private void addMessagesToQueue() {
        List<KMessage> messagesPrior = loadMoreMessages(0);
        List<KMessage> messagesLater = loadMoreMessages(1);
        List<KMessage> messages = new ArrayList<>();
        if (direction == 0) {
            if (messagesPrior.size() == 0)
                direction = 2;
            if (messagesLater.size() == 0)
                direction = 1;
        }
        messages.addAll(messagesPrior);
        messages.addAll(messagesLater);

        try {
            for (KMessage message : messages) {
                messageQueue.put(message);
            }
        } catch (InterruptedException e) {
            // shutdownNow in onDestroy interrupts pool threads; restoring the flag keeps that
            // interruption visible instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Hands a picture to the main thread. hasIndex true inserts it at the front of imageList;
     * false appends it.
     */
    private void sendMsgWithBundle(ChatPicture picture,boolean hasIndex){
        Bundle bundle = new Bundle();
        Message msg = new Message();
        bundle.putParcelable("picture", picture);
        bundle.putBoolean("hasIndex",hasIndex);
        msg.setData(bundle);
        adapterHandler.sendMessage(msg);
    }

    /**
     * Runs on the main thread after each insertion. A front insertion shifts everything right by
     * one, so direction 1 selects page 1, the page the user was on. Direction 2 selects size - 2,
     * the previous last page. Example: [A, B] viewing B, with C appended, gives [A, B, C] and
     * selects 1, still B. On the first load, forSize 2 selects page 1 (the starting picture) after
     * the front insert. Resetting it to 0 means the second insert of that batch does not move the
     * pager.
     */
    private void handleChangedDataSet() {
        adapter.notifyDataSetChanged();
        switch (direction) {
            case 0:
                if (forSize == 2)
                    vpContent.setCurrentItem(1);
                break;
            case 1://prior
                vpContent.setCurrentItem(1);
                break;
            case 2://later
                vpContent.setCurrentItem(imageList.size() - 2);
                break;
        }
        messageQueue.clear();
        forSize  = 0;
    }

    /**
     * A pool-thread job that turns queued messages into ChatPicture items, drops any whose msgId
     * is already in imageList, and posts the rest through sendMsgWithBundle. Any exception, such
     * as a message body failing the KImageMsgBody cast, is caught and printed, which abandons the
     * rest of the batch.
     */
    class ImageTask implements Runnable {
        public ImageTask() {
        }

        @Override
        public void run() {
            try {
                addMessagesToQueue();
                if (messageQueue.size() > 0) {
                    // The size is read before draining, since drainTo empties the queue; it bounds
                    // the drain and drives the direction 0 case below.
                    int size = messageQueue.size();
                    forSize = size;
                    List<KMessage> taken = new ArrayList<>();
                    messageQueue.drainTo(taken, size);
                    for (int index = 0; index < taken.size(); index++) {
                        KMessage message = taken.get(index);
                        messageQueue.remove(message);
                        KImageMsgBody imageMsgBody = (KImageMsgBody) message.msgBody();
                        // The source type comes from the message attribute when present, otherwise
                        // from KimUIConfig.MODULE_IM_CHAT; the loader and the save call receive it
                        // unchanged.
                        String sourceType = message.hasAttr("attr_friend_not_im_chat_type") ? (String) message.getAttr("attr_friend_not_im_chat_type") : KimUIConfig.MODULE_IM_CHAT;
                        ChatPicture picture = new ChatPicture(message.getAutoId(), message.msgId(),
                                message.senderId(), imageMsgBody.localPath(), imageMsgBody.remoteUrl(), message.timeStamp(), sourceType);
                        synchronized (imageList) {
                            // The lock pairs with the one in adapterHandler, so the check never
                            // sees the list halfway through an insertion.
                            if (imageList.contains(picture)) continue;//跳过是查过的
                        }
                        switch (direction) {
                            case 0:
                                // Direction still 0 means both queries returned results. Pictures
                                // are posted only when the batch holds exactly two: the first,
                                // queued from the prior query, goes to the front, and the second
                                // goes to the end.
                                if (size == 2 && index == 0){//第一次加载的逻辑，需要前后都拿
                                    sendMsgWithBundle(picture,true);
                                }else if (size == 2 && index == 1){
                                    sendMsgWithBundle(picture,false);
                                }
                                break;
                            case 1://prior
                                sendMsgWithBundle(picture,true);
                                break;
                            case 2://later
                                sendMsgWithBundle(picture,false);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pages are built directly from imageList by position, so the count always tracks the list
     * size.
     */
    class ImageAdapter extends PagerAdapter {

        private int mChildCount = 0;

        @Override
        public int getCount() {
            return imageList.size();
        }

        /**
         * Each page is a FrameLayout holding a PhotoView and a centred ProgressBar. The bar starts
         * hidden and shows only between the loader's start and its finish, error or expire. The
         * local path is preferred, and the remote one is used when the local path is empty. One
         * tap closes the screen; a long press opens the save popup. A loader exception is printed
         * and the page is still added.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final FrameLayout layoutImg = new FrameLayout(container.getContext());
            final ProgressBar progressBar = new ProgressBar(container.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
            progressBar.setVisibility(View.GONE);
            final PhotoView imageView = new PhotoView(container.getContext());
            imageView.setOnPhotoTapListener((view, x, y) -> onBackPressed());
            imageView.setOnLongClickListener(v -> {
                if (!isDestroyed() && !isFinishing()) {//防止崩溃的新版窗体和PopupWindow错乱问题
                    optionsPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                return true;
            });
            layoutImg.addView(imageView);
            layoutImg.addView(progressBar);
            try {
                ImuiImage.getProxy().loadChat(TextUtils.isEmpty(imageList.get(position).localPath) ? imageList.get(position).remotePath : imageList.get(position).localPath,
                        imageList.get(position).sourceType, imageView, new ImuiImage.ImageLoadCallback() {
                            @Override
                            public void error(String e) {
                                showErrorImg(imageView);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void expire(String e) {
                                showErrorImg(imageView);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void start() {
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void finish() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(layoutImg);
            return layoutImg;
        }

        /**
         * Shrinks the view to its content, centred, shows the failure drawable and turns off zoom
         * so the placeholder can't be pinched.
         */
        private void showErrorImg(PhotoView imageView) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.message_image_load_failed);
            imageView.setZoomable(false);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((FrameLayout) object);
        }

        /**
         * Records the page count so getItemPosition answers POSITION_NONE for that many calls,
         * which makes the ViewPager rebuild every existing page. This is needed because a front
         * insertion shifts every item's position, which the default unchanged answer would ignore.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Example: with 3 pages, the next 3 calls return POSITION_NONE, and later calls fall
            // back to the default.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Stops the pool, which interrupts running tasks, and clears the recall subscription before
     * teardown.
     */
    @Override
    protected void onDestroy() {
        shutDownThreadPool();
        if (disposable != null) {
            disposable.clear();
        }
        super.onDestroy();
    }

    public void shutDownThreadPool() {
        if (!executorService.isShutdown()) {
            //ExecutorService#shutdownNow和ExecutorService#shutdown 的区别
            //ShutdownNow方法试图停止所有正在运行的线程，拒绝处理排队的任务，并返回等待执行的任务列表。
            //而关闭方法启动了一个有序的关闭，在这个关闭中先前提交的任务将被执行，但是不会接受任何新的任务。
            executorService.shutdownNow();
        }
    }

    /**
     * Builds the long-press options popup and wires its buttons; the popup is stored in optionsPop
     * as well as returned. It is focusable and closes on an outside touch, a tap on its parent
     * background, or cancel. Every dismissal resets the window alpha to 1.
     */
    public PopupWindow showPop(int layoutId) {
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        optionsPop = new PopupWindow(view);
        View root = null;
        try {
            // findViewById returns null when there is no navigation bar background view, which
            // leads to a full-height popup.
            root = findViewById(android.R.id.navigationBarBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (root != null && root.getVisibility() != View.GONE) {//有底部导航栏时高度自适应，否则铺满
            optionsPop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        } else
            optionsPop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        optionsPop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        optionsPop.setOutsideTouchable(true);
        optionsPop.setFocusable(true);
        optionsPop.setOnDismissListener(() -> {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().setAttributes(params);
        });
        parent = view.findViewById(R.id.parent);
        save = view.findViewById(R.id.item_options_save_to_phone);
        cancel = view.findViewById(R.id.item_viewpager_options_cancel);

        parent.setOnClickListener(v -> optionsPop.dismiss());

        // Saving passes through SaveClickListener, so the click goes through the view-click aspect
        // before saveImageToPhone.
        save.setOnClickListener(new SaveClickListener(this));

        cancel.setOnClickListener(v -> {
            optionsPop.dismiss();
        });

        return optionsPop;
    }

    /**
     * 图片保存到本地（实际逻辑，由权限切面在授权后调用）
     */
    static final void saveImageToPhoneBody(ImageGalleryActivity activity, String imgUrl, String sourceType, JoinPoint joinPoint) {
        // The loading dialog stays up until a callback dismisses it. On success, the cached file
        // is copied into the save directory and a media scan is requested; on failure, a toast
        // reports it.
        activity.showLoading();
        ImuiImage.getProxy().saveImageToLocal(imgUrl, sourceType, new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                activity.dismissLoading();
                ToastManager.getInstance().shortToast("保存失败");
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target,
                                           DataSource dataSource, boolean isFirstResource) {
                activity.dismissLoading();
                // The destination name comes from imgUrl's file name; for example, .../x/pic.png
                // becomes <save dir>/pic.png.
                String distPath = KimUIFileHelper.ins().getSaveImagePath() + File.separator + FileUtils.getFileName(imgUrl);
                com.ixvivex.kuliaobase.utils.FileUtils.copyFile(resource.getPath(), distPath, false);
                ToastManager.getInstance().shortToast("保存成功");
                activity.scanPhotoBroadcast(new File(distPath));
                // Returning false lets Glide go on to deliver the file to the target too, whose
                // onResourceReady also dismisses the loading dialog.
                return false;
            }
        }, new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                activity.dismissLoading();
            }
        });
    }

    /**
     * 图片保存到本地
     */
    @RequestPermission(permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void saveImageToPhone(String imgUrl, String sourceType) {
        // Does not save directly. It builds a join point for this call and gives the permission
        // aspect a SaveImageToPhoneClosure holding [this, imgUrl, sourceType, joinPoint]. The
        // closure's run calls saveImageToPhoneBody, so saving happens only when the aspect
        // proceeds.
        try {
            JoinPoint joinPoint = Factory.makeJP(saveImageToPhoneStaticPart, this, this, imgUrl, sourceType);
            AspectPermissionManager manager = AspectPermissionManager.aspectOf();
            Object[] args = {this, imgUrl, sourceType, joinPoint};
            manager.processMethod(new SaveImageToPhoneClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Writing throw before the call tells the compiler this path never completes normally,
            // while rethrow lets any Throwable escape undeclared.
            throw rethrow(throwable);
        }
    }

    /**
     * Creates the dialog once, lazily, and reuses it; the isShowing check avoids a second show
     * while one is already visible.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = LoadDialogUtils.netProgressDialog(this, false, "正在保存...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so each callback of one
     * save may call it.
     */
    final void dismissLoading() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Asks the media scanner to index the copied file so it shows up in gallery apps; failures are
     * printed and ignored.
     */
    final void scanPhotoBroadcast(File file) {
        try {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            scanIntent.setData(uri);
            sendBroadcast(scanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets a checked
        // Throwable be thrown as it is; the method never returns.
        throw (T) thrown;
    }

}
