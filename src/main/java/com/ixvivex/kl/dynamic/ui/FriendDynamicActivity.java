/*
 * Shows a paged feed of dynamics, either the user's own or friends', with pull-to-refresh and
 * load-more, and lets the user comment, like, unlike, delete and forward items. Pages come from
 * DynamicService. When the device is offline, the friends' feed is read from the local
 * DynamicHelper store instead, and getList writes each server page back to that store. Every
 * result lands in myDynamicsBeans, the list the adapter shares, and maxId tells each callback
 * whether to replace that list (0) or append a page. Comments, likes and forwards also send
 * KimClient command messages to matching friends, and view clicks pass through
 * AspectViewClickManager before a handleClick runs.
 */
package com.ixvivex.kl.dynamic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.TimeUtils;
import com.google.common.base.Joiner;
import com.ixvivex.kimui.app.KimUI;
import com.ixvivex.kimui.util.KeyboardUtils;
import com.ixvivex.kimui.util.StickerManager;
import com.ixvivex.kimui.widget.input.KChatInputMainLayout;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.DynamicService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.dynamic.adapter.FriendDynamicRvAdapter;
import com.ixvivex.kl.dynamic.model.AddLike;
import com.ixvivex.kl.dynamic.model.DynamicsOkhttpModel;
import com.ixvivex.kl.dynamic.model.MyDynamicsBean;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.pandaq.emoticonlib.PandaEmoManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.dynamics.Dynamic;
import ixvivex.com.kimsdk.external.dynamics.DynamicAndContent;
import ixvivex.com.kimsdk.external.dynamics.DynamicContent;
import ixvivex.com.kimsdk.external.dynamics.DynamicHelper;
import ixvivex.com.kimsdk.external.dynamics.DynamicReply;
import ixvivex.com.kimsdk.external.dynamics.DynamicWhole;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 显示朋友的最近动态
 */
public class FriendDynamicActivity extends BaseActivity implements View.OnClickListener{
    private TwinklingRefreshLayout mRefreshLayout;
    private RecyclerView mRvFriendDynamic;
    private ImageView fab;
    /**
     * Time in milliseconds of the last title tap that started a double-tap window; handleClick
     * compares each new tap against it.
     */
    private long previousClickTime;
    /**
     * Adapter position of the last comment button tapped; when the soft keyboard opens, its
     * listener scrolls this row into view.
     */
    private int commentBtnPosition = 0;
    /**
     * Page size, sent as "limit" with each query; a page shorter than this is taken to mean no
     * more pages exist.
     */
    private int limit = 10; //一次获取的数量，初始10
    private KChatInputMainLayout kChatInputMainLayout;
    /**
     * Paging cursor shared by the query and result methods. 0 means a refresh that replaces the
     * list; any other value is the dynamicId of the last loaded item, sent as "maxId", and makes
     * the callbacks append. Every caller sets it before calling myDynmQuery.
     */
    long maxId = 0;
    private FriendDynamicRvAdapter dynamicRvAdapter;
    /**
     * Both are overwritten by getList with the server's lists, which it sorts in place.
     */
    private List<DynamicsOkhttpModel.DynamicsBean> dynamicModels = new ArrayList<>();
    private List<DynamicsOkhttpModel.RepliesBean> repliesModels = new ArrayList<>();
    /**
     * The exact list instance given to the adapter in initData, so every change here is made in
     * place and followed by a notify or refresh call.
     */
    private List<MyDynamicsBean> myDynamicsBeans = new ArrayList<>();
    private TextView tvtitle;
    private Context context;
    private TextView loading_text;
    private ProgressBar loading_bar;
    private KimClient instance;
    private View footerView;
    private RelativeLayout rlBack;
    private BlankPageView mBlankView;
    /**
     * Refreshed on every scroll; the keyboard listener compares it with commentBtnPosition.
     */
    private int firstVisibleItemPosition = 0;
    /**
     * Saved when the RxBus stream reports STATE_COLLAPSED and scrolled back to on STATE_EXPANDED.
     */
    private int firstVisibleItemPositionss = 0;
    /**
     * Read from the "isMine" intent extra, default false; true queries only the user's own
     * dynamics, always from the server.
     */
    private boolean isMine = false;
    /**
     * Created and shown in initData; each query callback dismisses it, and a blank-page retry
     * shows it again.
     */
    private LoadProgressDialog dialog;

    /**
     * Opens the screen with the flag stored under the "isMine" extra, the key initData reads.
     */
    public static void start(Activity activity, boolean ismine){
        activity.startActivity(new Intent(activity, FriendDynamicActivity.class).putExtra("isMine", ismine));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_friend_dynamic;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initStatusBar(false);
        super.onCreate(savedInstanceState);
        KimUI.ins().regActivityGetKeyboardHeight(this);
        KeyboardUtils.hideSoftInput(this);
        // Subscribes to the collapse/expand string events that save and restore the scroll
        // position.
        addRxBus();
    }

    @SuppressLint("CheckResult")
    private void addRxBus() {
        // Bound to the lifecycle and observed on the main thread, because the handler touches the
        // RecyclerView; strings other than the two states are ignored.
        RxBus.get().toObservable(String.class)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // On collapse the first visible row is saved; on expand the list jumps back to
                    // it without animation.
                    if ("STATE_COLLAPSED".equals(result)) {
                        //保存RecyclerView当前的位置
                        if (mRvFriendDynamic.getLayoutManager() instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRvFriendDynamic.getLayoutManager();
                            //获取第一个可见view的位置
                            firstVisibleItemPositionss = linearLayoutManager.findFirstVisibleItemPosition();
                        }
                    } else if ("STATE_EXPANDED".equals(result)) {
                        //滚动到之前的位置
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mRvFriendDynamic.getLayoutManager();
                        // Casts without an instanceof check, relying on initData always installing
                        // a LinearLayoutManager.
                        layoutManager.scrollToPosition(firstVisibleItemPositionss);
                    }
                },throwable -> {


                });
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView() {
        //显示表情view
        if (PandaEmoManager.getInstance().isShowStickers()) {
            StickerManager.ins().configSimplePandaEmoView(this);
        }
        mRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        mRvFriendDynamic = (RecyclerView) findViewById(R.id.rv_friend_dynamic);
        mBlankView = (BlankPageView) findViewById(R.id.blank_view);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        kChatInputMainLayout = (KChatInputMainLayout) findViewById(R.id.kChatInputMainLayout);
        // Attaches the chat input layout to the kimui content frame, so the same input bar serves
        // every item's comment.
        kChatInputMainLayout.bindToContent(findViewById(com.ixvivex.kimui.R.id.fl_content));
        fab = (ImageView) findViewById(R.id.fab);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        // The back button uses BackClickListener so its click also passes through the click
        // aspect.
        rlBack.setOnClickListener(new BackClickListener(this));

        //脚布局
        footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_view, null);
        loading_text  = (TextView) footerView.findViewById(com.chad.library.R.id.loading_text);
        loading_bar  = (ProgressBar) footerView.findViewById(R.id.loading_bar);

        mRefreshLayout.setHeaderView(new SinaRefreshView(this));
        // Pull-down calls onRefresh and pull-up calls onLoadMore on mRefreshLayout's listener
        // below.
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        //监听动态是否发送成功
        RxBus.get().toObservable(DynamicsOkhttpModel.DynamicsBean.class)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DynamicsOkhttpModel.DynamicsBean>() {
                    @Override
                    public void accept(DynamicsOkhttpModel.DynamicsBean dynamicsBean) throws Exception {
                        //刷新
                        MyDynamicsBean myDynamicsBean = new MyDynamicsBean(dynamicsBean.getDynamicId(), dynamicsBean.getActNo(), dynamicsBean.getDynamicTime(), dynamicsBean.getDynamicType(), dynamicsBean.getAuthorActNo(), dynamicsBean.getAuthorNickName()
                                , dynamicsBean.getContentId(), dynamicsBean.isValid(), false, dynamicsBean.getContentType(),  dynamicsBean.getContent(),  dynamicsBean.getRefUrl(), null);
                        // Any DynamicsBean posted on RxBus, including the one postDynmFwd posts,
                        // is turned into an item with no replies and myLike false, then inserted
                        // at index 0 so it shows first. Nothing is written to the local store
                        // here.
                        myDynamicsBeans.add(0, myDynamicsBean);
                        if(dynamicRvAdapter != null){
                            dynamicRvAdapter.notifyDataSetChanged();
                        }
                        // A new item replaces the blank page with the list if the feed was empty.
                        if(mBlankView.getVisibility() == View.VISIBLE){
                            mBlankView.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on initView having already run, since loading_bar, mRvFriendDynamic and the other
        // views are used right away.
        context = this;
        isMine = getIntent().getBooleanExtra("isMine", false);
        instance = KimClient.getInstance();
        loading_bar.setVisibility(View.GONE);
        // The adapter keeps myDynamicsBeans itself, so later in-place edits become visible through
        // notifyDataSetChanged.
        dynamicRvAdapter = new FriendDynamicRvAdapter(this, R.layout.frienddynamic_list_item, myDynamicsBeans);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvFriendDynamic.setLayoutManager(layoutManager);
        mRvFriendDynamic.setAdapter(dynamicRvAdapter);
        // With the footer added, an item count of 1 means no dynamics are shown; the failure and
        // offline paths test for exactly that.
        dynamicRvAdapter.addFooterView(footerView);
        initListener();
        // Opening the screen marks all dynamic notices read and sets the read flag in preferences;
        // onRefresh does the same again.
        DynamicHelper.setAllDynamicNoticeRead();
        PreferenceUtils.setPrefBoolean(context, PreferenceModel.IS_DYNAMICREAD, true);
        dialog = LoadDialogUtils.netProgressDialog(this,false);
        // The dialog is shown here, so the first query is started with false to avoid showing it
        // twice.
        dialog.show();
        // A cursor of 0 makes the result callbacks replace the list instead of appending.
        maxId=0;
        myDynmQuery(false);

    }

    @SuppressLint("NewApi")
    private void initListener(){
        fab.setOnClickListener(this);
        tvtitle.setOnClickListener(this);
        // Only records the tapped position; the keyboard listener uses it when the keyboard
        // appears.
        dynamicRvAdapter.setOnCommentBtnClickListener(position -> commentBtnPosition = position);
        //回调接口
        dynamicRvAdapter.setOnBtnClickListener(new FriendDynamicRvAdapter.OnBtnClickListener() {
            @Override
            public void onAddCmmt(String targetActNo, String replyToId, long dynamicId, String replyContent) {
                // The input bar is hidden and cleared before the network check, so it closes even
                // when the send is refused offline.
                kChatInputMainLayout.setVisibility(View.GONE);
                kChatInputMainLayout.reset();
                if(Utils.isNetworkAvailable(context)){
                    // targetActNo is not sent to the server; postDynmCmmtAdd uses it for the local
                    // reply, the store and the notification.
                    postDynmCmmtAdd(targetActNo, replyToId, dynamicId, replyContent );
                }else{
                    ToastManager.getInstance().shortToast(FriendDynamicActivity.this.getString(R.string.connect_failuer_toast));
                }

            }

            @Override
            public void onDelCmmt(long replyId, String targetActNo, long dynamicId) {
                if(Utils.isNetworkAvailable(context)){
                    postDynmCmmtDel(replyId, targetActNo, dynamicId);
                }else{
                    ToastManager.getInstance().shortToast(FriendDynamicActivity.this.getString(R.string.connect_failuer_toast));
                }

            }

            @Override
            public void onAddLike(long dynamicId) {
                if(Utils.isNetworkAvailable(context)){
                    postDynmLikeAdd(dynamicId);
                }else{
                    ToastManager.getInstance().shortToast(FriendDynamicActivity.this.getString(R.string.connect_failuer_toast));
                }
            }

            @Override
            public void onDelLike(long dynamicId) {
                if(Utils.isNetworkAvailable(context)){
                    postDynmLikeDel(dynamicId);
                }else{
                    ToastManager.getInstance().shortToast(FriendDynamicActivity.this.getString(R.string.connect_failuer_toast));
                }

            }

            @Override
            public void onDelDynamic(long dynamicId) {
                // Logs the network state, then applies the same offline check as the other
                // actions.
                LogUtils.i(Utils.isNetworkAvailable(context));
                if(Utils.isNetworkAvailable(context)){
                    postDynmDel(dynamicId);
                }else{
                    ToastManager.getInstance().shortToast(FriendDynamicActivity.this.getString(R.string.connect_failuer_toast));
                }

            }

            @Override
            public void onFwdDynamic(long contentId, long dynamicId) {
                if(Utils.isNetworkAvailable(context)){
                    postDynmFwd(contentId,  dynamicId);
                }else{
                    ToastManager.getInstance().shortToast(FriendDynamicActivity.this.getString(R.string.connect_failuer_toast));
                }

            }
        });
        //recycler滚动监听
        mRvFriendDynamic.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps firstVisibleItemPosition current for the keyboard listener's decision to
                // scroll.
                if (mRvFriendDynamic.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRvFriendDynamic.getLayoutManager();
                    //获取第一个可见view的位置
                    firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                }
            }  @Override

            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The fab is hidden while the list moves and shown again when it stops; a drag
                // also closes and clears the comment input.
                switch (newState) {
                    //无滚动
                    case RecyclerView.SCROLL_STATE_IDLE:
                        fab.setVisibility(View.VISIBLE);
                        break;
                    //拖动
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        fab.setVisibility(View.GONE);

                        kChatInputMainLayout.setVisibility(View.GONE);

                        kChatInputMainLayout.reset();
                        break;

                    //惯性滚动
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        fab.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

        });
        // The blank page's button goes through BlankClickListener, which retries the query.
        mBlankView.setButtonClickListener(new BlankClickListener(this));
        //软键盘变化监听
        com.blankj.utilcode.util.KeyboardUtils.registerSoftInputChangedListener(this, new com.blankj.utilcode.util.KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // A height of 0 or less means the keyboard closed, so there is nothing to scroll.
                if (height <= 0) {
                    //软键盘关闭
                    return;
                }
                // Scrolls to the commented row only if it is not already the first visible row and
                // the adapter has more than 5 items, footer included. Example: first visible 2,
                // comment at 7, 12 items, so the list smooth-scrolls to 7 about 200 ms later.
                if (firstVisibleItemPosition != commentBtnPosition && mRvFriendDynamic.getAdapter().getItemCount() > 5) {
                    mRvFriendDynamic.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRvFriendDynamic.smoothScrollToPosition(commentBtnPosition);
                        }
                    }, 200);
                }
            }
        });


    }
    //刷新监听
    private RefreshListenerAdapter mRefreshListener = new RefreshListenerAdapter(){
        @Override
        public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
            super.onRefresh(refreshLayout);
            // A refresh marks notices read again and resets the cursor so the result replaces the
            // list.
            DynamicHelper.setAllDynamicNoticeRead();
            PreferenceUtils.setPrefBoolean(context, PreferenceModel.IS_DYNAMICREAD, true);
            maxId=0;
            myDynmQuery(false);
        }

        /**
         * 加载更多
         * @param refreshLayout
         */
        @Override
        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            super.onLoadMore(refreshLayout);
            // Shows the footer spinner; afterGetData or dbDynmQuery hides it again when the page
            // arrives.
            loading_bar.setVisibility(View.VISIBLE);
            loading_text.setText(getString(com.chad.library.R.string.loading));
            // The cursor becomes the id of the last loaded item, so this needs a non-empty list:
            // size()-1 is the index read.
            maxId = myDynamicsBeans.get(myDynamicsBeans.size()-1).getDynamicId();
            myDynmQuery(false);

        }
    };
    @SuppressLint("CheckResult")
    public void myDynmQuery(boolean isblankorfirst){
        // Only the blank-page retry passes true; other callers show the dialog themselves or run
        // without it.
        if(isblankorfirst){
            dialog.show();
        }
        // The user's own dynamics are always requested from the server, with no offline fallback.
        if(isMine){
            tvtitle.setText(getString(R.string.my_dynamic));
            //查询本人的动态
            postDynmQueryMine();
        }else{
            tvtitle.setText(getString(R.string.friends_dynamic));
            //查询好友的所有动态
            if(Utils.isNetworkAvailable(context)){
                postDynmQuery();
            }else{
                // A cursor of 0 is passed to the store as -1, any other value as it is: maxId 0
                // becomes -1, maxId 8812 stays 8812.
                long maxIds = (maxId == 0 ? -1 : maxId);
                // The store is read on an io thread and the result is handled on the main thread
                // by dbDynmQuery.
                Flowable.create(new FlowableOnSubscribe<DynamicWhole>() {
                    @Override
                    public void subscribe(FlowableEmitter<DynamicWhole> emitter) throws Exception {
                        emitter.onNext(DynamicHelper.searchDynamicsAllInfo(maxIds,limit));
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<DynamicWhole>() {
                            @Override
                            public void accept(DynamicWhole dynamicWhole) throws Exception {
                                dbDynmQuery(dynamicWhole);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failed store read shows the empty page and hides the list,
                                // whatever was loaded before.
                                dialog.dismiss();
                                mBlankView.showEmpty();
                                mBlankView.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);

                            }
                        });

            }

        }
    }

    //点击事件交由AspectViewClickManager切面处理
    @Override
    public void onClick(View v) {
        // A JoinPoint for this call and a closure holding activity, view and join point are handed
        // to the aspect's around advice; handleClick runs when the advice runs the closure.
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            ClickClosure closure = new ClickClosure(new Object[]{this, v, joinPoint});
            AspectViewClickManager.aspectOf().methodAroundClick(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows whatever the advice threw without wrapping it; the throw keyword lets the
            // compiler see this path ends.
            throw sneakyThrow(throwable);
        }
    }
    /**
     * Declared with "= null" before the static block. Static initializers run in textual order, so
     * initJoinPoints assigns the real value after this null; if the block were moved above, the
     * null would overwrite it.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    /**
     * Set by a blank-page retry so the next result shows a single toast (load succeeded, or no
     * network when offline and empty); the callback then clears it.
     */
    boolean isBlank = false;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Builds the one static part that describes this class's onClick(View); each click reuses
        // it in Factory.makeJP.
        Factory factory = new Factory("FriendDynamicActivity.java", FriendDynamicActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.dynamic.ui.FriendDynamicActivity",
                        "android.view.View", "v", "", "void"), 499);
    }


    /**
     * Runs after the aspect lets the click through; a view id that matches neither case does
     * nothing.
     */
    static final void handleClick(FriendDynamicActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.fab:
                // Hides the keyboard before opening PublishDynamicActivity.
                KeyboardUtils.hideSoftInput(activity);
                ToActivityUtil.toActivity(activity, PublishDynamicActivity.class);
                break;
            case R.id.tvtitle:
                // Two title taps within 1000 ms scroll to the top. Example: a tap at 5000 with
                // previousClickTime 0 only records 5000; a tap at 5600 (600 ms later) scrolls to
                // 0. A tap that scrolls does not update previousClickTime, so a further tap at
                // 5900 scrolls again.
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - activity.previousClickTime > 1000) {
                    activity.previousClickTime = currentClickTime;
                } else {
                    activity.mRvFriendDynamic.smoothScrollToPosition(0);
                }

                break;

            default:
                break;
        }

    }

    //返回按钮点击,同样经过点击切面
    static class BackClickListener implements View.OnClickListener {
        /**
         * Same textual-order rule as the activity's field: the null initializer must stay above
         * the static block.
         */
        private static JoinPoint.StaticPart clickJoinPoint = null;
        final FriendDynamicActivity activity;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            // The static part describes this listener's own onClick, so the aspect sees back
            // clicks as a separate join point.
            Factory factory = new Factory("FriendDynamicActivity.java", BackClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.dynamic.ui.FriendDynamicActivity$1",
                            "android.view.View", "v", "", "void"), 203);
        }

        BackClickListener(FriendDynamicActivity activity) {
            this.activity = activity;
        }

        /**
         * Hides the keyboard first, then closes the activity.
         */
        static final void handleClick(BackClickListener listener, View v, JoinPoint joinPoint) {
            KeyboardUtils.hideSoftInput(listener.activity);
            listener.activity.finish();
        }

        @Override
        public void onClick(View v) {
            try {
                // Same aspect routing as the activity's onClick, with the listener as this and
                // target.
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                BackClickClosure closure = new BackClickClosure(new Object[]{this, v, joinPoint});
                AspectViewClickManager.aspectOf().methodAroundClick(closure.linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        static class BackClickClosure extends AroundClosure {

            BackClickClosure(Object[] args) {
                super(args);
            }

            @Override
            public Object run(Object[] args) {
                // Unpacks the state the way onClick stored it: listener, view, join point.
                Object[] state = this.state;
                BackClickListener.handleClick((BackClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }
    }

    //空白页按钮点击,同样经过点击切面
    static class BlankClickListener implements View.OnClickListener {
        /**
         * The null initializer must stay above the static block, for the same ordering reason as
         * the other listeners.
         */
        private static JoinPoint.StaticPart clickJoinPoint = null;
        final FriendDynamicActivity activity;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("FriendDynamicActivity.java", BlankClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.dynamic.ui.FriendDynamicActivity$7",
                            "android.view.View", "v", "", "void"), 414);
        }

        BlankClickListener(FriendDynamicActivity activity) {
            this.activity = activity;
        }

        /**
         * Only the middle blank-page button retries. Setting isBlank after myDynmQuery still comes
         * before any result, because every result callback is delivered later on this same main
         * thread.
         */
        static final void handleClick(BlankClickListener listener, View v, JoinPoint joinPoint) {
            if(v.getId() == com.ixvivex.kimui.R.id.tv_blank_middle){
                //信息为空,点击刷新
                listener.activity.maxId = 0;
                // Passing true shows the loading dialog, which the result callbacks dismiss.
                listener.activity.myDynmQuery(true);
                listener.activity.isBlank = true;
            }
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                BlankClickClosure closure = new BlankClickClosure(new Object[]{this, v, joinPoint});
                AspectViewClickManager.aspectOf().methodAroundClick(closure.linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        static class BlankClickClosure extends AroundClosure {

            BlankClickClosure(Object[] args) {
                super(args);
            }

            @Override
            public Object run(Object[] args) {
                // State order matches what onClick stored: listener, view, join point.
                Object[] state = this.state;
                BlankClickListener.handleClick((BlankClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }
    }

    //在不声明受检异常的情况下重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    //查询朋友的动态
    private void postDynmQuery() {
        Map<String,Object> map = new HashMap<String, Object>();
        // "limit" is always sent; "maxId" only for later pages, so a refresh asks for the newest
        // page.
        map.put("limit", limit);
        if(maxId != 0){
            map.put("maxId", maxId);
        }
        KDataBody body = new KDataBody.Builder()
                .setData(map)
                .build();

        // Runs on an io thread, handles the result on the main thread and is tied to the activity
        // lifecycle through BaseActivity.
        DynamicService.Factory.api().dynmQuery(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<DynamicsOkhttpModel>() {
                    @Override
                    protected void onSuccess(ResultBean<DynamicsOkhttpModel> result) {
                        // Logs the response as pretty-printed JSON before converting it.
                        LogUtils.i(JSON.toJSONString(result.data, true));
                        afterGetData(result.data);

                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // The failure path ends whichever gesture started the request, judged by
                        // maxId. It switches to the blank page with a retry button only if no
                        // dynamics are shown, then toasts the error.
                        dialog.dismiss();
                        if(maxId==0){
                            mRefreshLayout.finishRefreshing();
                        }else{
                            mRefreshLayout.finishLoadmore();
                        }
                        if(dynamicRvAdapter == null || dynamicRvAdapter.getItemCount() == 1){
                            mBlankView.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.GONE);
                            mBlankView.showEmpty(e.getMessage(), context.getString(com.ixvivex.kimui.R.string.again_refresh));
                        }
                        ToastManager.getInstance().shortToast(e.getMessage());

                    }
                });

    }

    //查询自己的动态
    private void postDynmQueryMine() {
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("limit", limit);
        if(maxId != 0){
            map.put("maxId", maxId);
        }
        KDataBody body = new KDataBody.Builder()
                .setData(map)
                .build();
        // Same request shape as postDynmQuery, sent to the user's own endpoint.
        DynamicService.Factory.api().dynmQueryMine(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<DynamicsOkhttpModel>() {
                    @Override
                    protected void onSuccess(ResultBean<DynamicsOkhttpModel> result) {
                        LogUtils.i(JSON.toJSONString(result.data, true));
                            afterGetData(result.data);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // Unlike the friends' query, this failure always swaps to the blank page,
                        // even when items are already shown.
                        dialog.dismiss();
                        if(maxId==0){
                            mRefreshLayout.finishRefreshing();
                        }else{
                            mRefreshLayout.finishLoadmore();
                        }
                        mBlankView.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mBlankView.showEmpty(e.getMessage(), context.getString(com.ixvivex.kimui.R.string.again_refresh));
                        ToastManager.getInstance().shortToast(e.getMessage());

                    }
                });

    }

    //无网络---查询数据库是否有数据--动态
    private void dbDynmQuery( DynamicWhole dynamicWhole){
        //没有加载到数据
        if(dynamicRvAdapter != null && dynamicRvAdapter.getItemCount() == 1 && (dynamicWhole == null || dynamicWhole.getDynamicList().size() == 0)){
            mBlankView.showEmpty();
            mBlankView.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            dialog.dismiss();
            if(isBlank){
                isBlank = !isBlank;
                ToastManager.getInstance().shortToast(context.getString(com.ixvivex.kimui.R.string.not_network));

            }
            return;
        }
        // From here dynamicWhole is read without a null check, so the early return above must
        // cover the null case.
        List<DynamicAndContent> dynamicList = dynamicWhole.getDynamicList();
        List<DynamicReply> dynamicReplies = dynamicWhole.getDynamicReplies();
        // Refresh: the list is replaced with the converted rows and handed to the adapter again.
        if(maxId == 0){ //刷新数据
            dialog.dismiss();
            mRefreshLayout.finishRefreshing();
            mBlankView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            myDynamicsBeans.clear();
            myDynamicsBeans.addAll(getDbList(dynamicList, dynamicReplies));
            if(myDynamicsBeans == null){
                return;
            }
            dynamicRvAdapter.refreshListManual(myDynamicsBeans);

        }else { //加载更多
            // Load-more: converted rows are appended, with a toast that says whether anything came
            // back.
            if (getDbList(dynamicList, dynamicReplies).size() != 0) {
                myDynamicsBeans.addAll(getDbList(dynamicList, dynamicReplies));
                ToastManager.getInstance().shortToast(context.getString(R.string.load_succeed));
            } else {
                ToastManager.getInstance().shortToast(context.getString(R.string.no_load_more_data));
            }
            loading_bar.setVisibility(View.GONE);
            mRefreshLayout.finishLoadmore();
        }

        dynamicRvAdapter.notifyDataSetChanged();
        // Load-more is enabled from the raw row count: with limit 10, 10 rows keep it on, 4 rows
        // turn it off and change the footer text.
        if (dynamicList.size() < limit) {
            mRefreshLayout.setEnableLoadmore(false);
            loading_text.setText(getString(R.string.no_load_more_data));
        } else {
            mRefreshLayout.setEnableLoadmore(true);
            loading_text.setText(getString(R.string.check_more_data));
        }

    }


    //增加评论
    private void postDynmCmmtAdd(String targetActNo, String replyToId, long dynamicId, String replyContent  ){
        // The body carries the reply target, dynamic and text; the author is not sent.
        KDataBody body = new KDataBody.Builder()
                .put("replyToId", replyToId)
                .put("dynamicId", dynamicId)
                .put("replyContent", replyContent)
                .build();
        DynamicService.Factory.api().dynmCmmtAdd(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<AddLike>() {
                    @SuppressLint("CheckResult")
                    @Override
                    protected void onSuccess(ResultBean<AddLike> result) {
                        //刷新
                        List<MyDynamicsBean.MyRepliesBean> myRepliesBeans = new ArrayList<>();
                        //获取动态的发布人的actNo
                        String dynmActNo = "";
                        //本地刷新
                        for(int i=0; i < myDynamicsBeans.size(); i++){
                            // Only the first item with this dynamicId gets the reply; its actNo
                            // becomes the owner to notify.
                            if(myDynamicsBeans.get(i).getDynamicId() == dynamicId){
                                //先查询原来的列表
                                myRepliesBeans = myDynamicsBeans.get(i).getRepliesModels();
                                dynmActNo = myDynamicsBeans.get(i).getActNo();
                                if(myRepliesBeans == null){
                                    //如果原来的列表是空,新建立列表
                                    myRepliesBeans = new ArrayList<>();
                                }
                                // The reply uses the server's replyId, the current user, the local
                                // time and type "C".
                                myRepliesBeans.add(new MyDynamicsBean.MyRepliesBean(result.data.replyId, dynamicId, UserDataManager.getActNo(), targetActNo
                                        , TimeUtils.getNowDate(), "C", replyContent));
                                //存入本地
                                myDynamicsBeans.get(i).setRepliesModels(myRepliesBeans);
                                break;
                            }
                        }
                        // Refreshes the adapter from the shared list before writing the reply to
                        // the local store.
                        dynamicRvAdapter.refreshList(myDynamicsBeans);
                        dynamicRvAdapter.notifyDataSetChanged();
                        //存数据库
                        long replyId = result.data.replyId;
                        // The same reply is written to the local store, so the offline feed shows
                        // it.
                        DynamicReply dynamicReply = new DynamicReply(replyId, dynamicId, UserDataManager.getActNo(), targetActNo
                                , TimeUtils.getNowDate(), "C", replyContent);
                        DynamicHelper.addOrUpdateDynamicReply(dynamicReply);
                        //通知回复动态的人
                        Set<String> actNos = new LinkedHashSet<String>();
                        for(MyDynamicsBean.MyRepliesBean reply : myRepliesBeans){
                            if(reply.getActNo().equals(UserDataManager.getActNo())){
                                continue;
                            }else{
                                actNos.add(reply.getActNo());
                            }
                        }
                        // The dynamic's actNo is added unless it is the current user, so the user
                        // is never notified of their own comment.
                        if(dynmActNo.equals(UserDataManager.getActNo())){
                            //是自己
                        }else{
                            actNos.add(dynmActNo);
                        }

                        // All friends are read from the local table on an io thread before the
                        // message is built on the main thread.
                        Flowable.create(new FlowableOnSubscribe<List<User>>() {
                            @Override
                            public void subscribe(FlowableEmitter<List<User>> emitter) throws Exception {

                                emitter.onNext(DbManager.getInstance().getFriendTbManager().getAllFriends());
                                emitter.onComplete();
                            }
                        }, BackpressureStrategy.BUFFER)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<User>>() {
                                    @Override
                                    public void accept(List<User> userList) throws Exception {
                                        String actNo = UserDataManager.getActNo();
                                        List<Pair<String, String>> receivers = new ArrayList<Pair<String, String>>();
                                        // Each collected actNo is matched to a friend by imUserNo,
                                        // and the friend's imUserId becomes a receiver; actNos
                                        // with no friend match get no message. Example: actNos {A,
                                        // B}, only A is a friend, so there is one receiver.
                                        for (String imUserNo : actNos ) {
                                            for(User friend : userList){
                                                if(friend.getImUserNo().equals(imUserNo)){
                                                    long actId = friend.getImUserId();
                                                    receivers.add(Pair.create(actId+"", ""));
                                                    LogUtils.i("==actId=="+actId);
                                                    break;
                                                }
                                            }
                                        }
                                        // The command body repeats the new reply's fields so
                                        // receivers can update their copy; the send callbacks only
                                        // log.
                                        KCmdMsgBody kCmdMsgBody = CmdBodyHelper.dynamicReplyChange("comment", 1, replyId, dynamicId, actNo, targetActNo, replyContent);
                                        KMessage msg = KMessage.obtainCmdMsg(3,
                                                UserDataManager.getActId(), null,
                                                receivers,null,null, kCmdMsgBody);
                                        instance.sendCmdMessage(msg, UserDataManager.getActNo(),UserDataManager.getUserinfoModel().getDigest(), new MessageStatusCallBack() {
                                            @Override
                                            public void onAttach(KMessage message) {//进入发送队列
                                                LogUtils.i("====onAttach====");
                                            }

                                            @Override
                                            public void onSuccess(KMessage message) {//发送成功
                                                LogUtils.i("====onSuccess====");
                                            }

                                            @Override
                                            public void onFailed(KMessage message, int errorCode, String reason) { //发送失败
                                                LogUtils.i("====onFailed====");

                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                    }
                                });



                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());

                    }
                });

    }

    //删除动态回复
    private void postDynmCmmtDel(long replyId, String targetActNo, long dynamicId){
        // Only the replyId is sent; targetActNo and dynamicId are not used in the request.
        KDataBody body = new KDataBody.Builder()
                .put("replyId", replyId)
                .build();
        DynamicService.Factory.api().dynmCmmtDel(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @SuppressLint("CheckResult")
                    @Override
                    protected void onSuccess(ResultBean<String> result) {

                        // Every dynamic's reply list is scanned from the end, and the first reply
                        // with this id in each list is removed.
                        for(int i = 0; i < myDynamicsBeans.size(); i++){
                            List<MyDynamicsBean.MyRepliesBean> repliesModels = myDynamicsBeans.get(i).getRepliesModels();
                            if(repliesModels != null){
                                for(int j = repliesModels.size() - 1; j >= 0; j--){
                                    if (repliesModels.get(j).getReplyId() == replyId){
                                        repliesModels.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        // The local copy is updated before the stored reply is deleted; no message
                        // is sent to others.
                        dynamicRvAdapter.refreshList(myDynamicsBeans);
                        dynamicRvAdapter.notifyDataSetChanged();
                        //存数据库
                        DynamicHelper.deleteDynamicReply(replyId);

                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());

                    }
                });


    }

    //添加点赞
    private void postDynmLikeAdd(long dynamicId){
        // The body carries only the dynamicId.
        KDataBody body = new KDataBody.Builder()
                .put("dynamicId", dynamicId)
                .build();
        DynamicService.Factory.api().dynmLikeAdd(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<AddLike>() {
                    @SuppressLint("CheckResult")
                    @Override
                    protected void onSuccess(ResultBean<AddLike> result) {


                        //刷新
                        List<MyDynamicsBean.MyRepliesBean> myRepliesBeans = new ArrayList<>();
                        String dynmActNo = "";
                        //本地刷新
                        for(MyDynamicsBean myDynamicsBean : myDynamicsBeans){
                            // The loop does not stop at the first match, so every item with this
                            // dynamicId is updated.
                            if(myDynamicsBean.getDynamicId() == dynamicId){
                                //先判断该条动态是否已被自己点赞,如果以被点赞,直接阻止自己再次点赞
                                if(myDynamicsBean.isMyLike()){
                                    return;
                                }
                                //先查询原来的列表
                                myRepliesBeans = myDynamicsBean.getRepliesModels();
                                if(myRepliesBeans == null){
                                    //如果原来的列表是空,新建立列表
                                    myRepliesBeans = new ArrayList<>();
                                }

                                dynmActNo = myDynamicsBean.getActNo();
                                // The like is stored as a reply of type "L" with empty content,
                                // aimed at the dynamic's actNo.
                                myRepliesBeans.add(new MyDynamicsBean.MyRepliesBean(result.data.replyId, dynamicId, UserDataManager.getActNo(), myDynamicsBean.getActNo()
                                        , TimeUtils.getNowDate(), "L", ""));
                                //存入本地
                                myDynamicsBean.setRepliesModels(myRepliesBeans);
                                //标记自己已点赞
                                myDynamicsBean.setMyLike(true);
                            }
                        }
                        dynamicRvAdapter.refreshList(myDynamicsBeans);
                        dynamicRvAdapter.notifyDataSetChanged();
                        // The like is written to the store with the server's replyId, the same as
                        // a comment.
                        long replyId = result.data.replyId;
                        DynamicReply dynamicReply = new DynamicReply(replyId, dynamicId, UserDataManager.getActNo(), dynmActNo
                                , TimeUtils.getNowDate(), "L", "");
                        DynamicHelper.addOrUpdateDynamicReply(dynamicReply);
                        //通知回复动态的人
                        Set<String> actNos = new LinkedHashSet<String>();
                        // Recipients are built the same way as for comments: earlier repliers
                        // other than the user, plus the owner unless that is the user.
                        for(MyDynamicsBean.MyRepliesBean reply : myRepliesBeans){
                            if(reply.getActNo().equals(UserDataManager.getActNo())){
                                continue;
                            }else{
                                actNos.add(reply.getActNo());
                            }
                        }
                        //判断点赞的是否是自己
                        if(dynmActNo.equals(UserDataManager.getActNo())){
                            //是自己
                        }else{
                            actNos.add(dynmActNo);
                        }

                        // dynmActNo is reassigned above, so it cannot be captured by the inner
                        // class; this final copy can.
                        String finalTargetActNo = dynmActNo;
                        Flowable.create(new FlowableOnSubscribe<List<User>>() {
                            @Override
                            public void subscribe(FlowableEmitter<List<User>> emitter) throws Exception {
                                emitter.onNext(DbManager.getInstance().getFriendTbManager().getAllFriends());
                                emitter.onComplete();
                            }
                        }, BackpressureStrategy.BUFFER)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<User>>() {
                                    @Override
                                    public void accept(List<User> userList) throws Exception {
                                        String actNo = UserDataManager.getActNo();
                                        List<Pair<String, String>> receivers = new ArrayList<Pair<String, String>>();
                                        for (String imUserNo : actNos ) {
                                            for(User friend : userList){
                                                if(friend.getImUserNo().equals(imUserNo)){
                                                    long actId = friend.getImUserId();
                                                    receivers.add(Pair.create(actId+"", ""));
                                                    LogUtils.i("==actId=="+actId);
                                                    break;
                                                }
                                            }
                                        }
                                        LogUtils.i("==UserDataManager.getActId()=="+UserDataManager.getActId());
                                        LogUtils.i("==finalTargetActNo=="+finalTargetActNo);
                                        // Sent as a "like" change with empty content; the error
                                        // consumer only logs.
                                        KCmdMsgBody kCmdMsgBody = CmdBodyHelper.dynamicReplyChange("like", 1, replyId, dynamicId, actNo, finalTargetActNo, "");
                                        KMessage msg = KMessage.obtainCmdMsg(3,
                                                UserDataManager.getActId(), null,
                                                receivers,null,null, kCmdMsgBody);
                                        instance.sendCmdMessage(msg, UserDataManager.getActNo(),UserDataManager.getUserinfoModel().getDigest(), new MessageStatusCallBack() {
                                            @Override
                                            public void onAttach(KMessage message) {//进入发送队列
                                                LogUtils.i("====onAttach====");
                                            }

                                            @Override
                                            public void onSuccess(KMessage message) {//发送成功
                                                LogUtils.i("====onSuccess====");
                                            }

                                            @Override
                                            public void onFailed(KMessage message, int errorCode, String reason) { //发送失败
                                                LogUtils.i("====onFailed====");
                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.i("====accept====");
                                    }
                                });
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());

                    }
                });

    }

    //删除点赞
    private void postDynmLikeDel(long dynamicId){
        KDataBody body = new KDataBody.Builder()
                .put("dynamicId", dynamicId)
                .build();
        DynamicService.Factory.api().dynmLikeDel(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @SuppressLint("CheckResult")
                    @Override
                    protected void onSuccess(ResultBean<String> result) {
                        // Stays 0 if no like by the current user is found; that value still goes
                        // to deleteDynamicReply.
                        long replyId = 0;//存储点赞回复的id
                        //刷新
                        for(MyDynamicsBean myDynamicsBean : myDynamicsBeans){
                            if(myDynamicsBean.getDynamicId() == dynamicId){
                                String dynmActNo = myDynamicsBean.getActNo();
                                List<MyDynamicsBean.MyRepliesBean> myRepliesBeans = myDynamicsBean.getRepliesModels();
                                if(myRepliesBeans != null){
                                    // Walks backwards so remove(j) does not shift entries not yet
                                    // checked, and removes every like by the current user; replyId
                                    // ends as the lowest-index one removed.
                                    for(int j = myRepliesBeans.size() - 1; j >= 0; j--){
                                        if (myRepliesBeans.get(j).getActNo().equals(UserDataManager.getActNo())
                                                && myRepliesBeans.get(j).getReplyType().equals("L")){
                                            replyId = myRepliesBeans.get(j).getReplyId();
                                            myRepliesBeans.remove(j);
                                        }
                                    }
                                }
                                //置为false
                                myDynamicsBean.setMyLike(false);




                            }
                        }
                        // The local copy is updated before the stored like is removed; no message
                        // is sent.
                        dynamicRvAdapter.refreshList(myDynamicsBeans);
                        dynamicRvAdapter.notifyDataSetChanged();

                        //存数据库
                        DynamicHelper.deleteDynamicReply(replyId);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());

                    }
                });

    }

    //删除动态
    private void postDynmDel(long dynamicId){
        // The body carries only the dynamicId.
        KDataBody body = new KDataBody.Builder()
                .put("dynamicId", dynamicId)
                .build();
        DynamicService.Factory.api().dynmDel(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> result) {
                        Toast.makeText(context, R.string.delete_succeed, Toast.LENGTH_SHORT).show();
                        long contentId = 0;
                        boolean forward = false;
                        //刷新
                        for(int i = myDynamicsBeans.size() - 1; i >= 0; i--){
                            // Walks backwards so every item with this id is removed safely;
                            // contentId and the forward flag come from the last one removed.
                            if(myDynamicsBeans.get(i).getDynamicId() == dynamicId){
                                contentId = myDynamicsBeans.get(i).getContentId();
                                forward = "FWD".equals(myDynamicsBeans.get(i).getDynamicType());
                                myDynamicsBeans.remove(i);
                            }
                        }
                        // An empty list starts a refresh through the layout, which reloads from
                        // the first page.
                        if(myDynamicsBeans.size() == 0){
                            mRefreshLayout.startRefresh();
                        }

                        // Refreshes the adapter after the list change and before the store delete
                        // below.
                        dynamicRvAdapter.refreshList(myDynamicsBeans);
                        dynamicRvAdapter.notifyDataSetChanged();
                        //存数据库 (a forward shares the original's content row, which stays cached)
                        DynamicHelper.deleteDynamicAndContent(dynamicId, forward ? 0 : contentId);

                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();


                    }
                });


    }

    //转发动态
    private void postDynmFwd(long ctntId, long dynamicId){
        // Forwarding sends only the contentId; the server returns the new dynamic as a
        // DynamicsBean.
        KDataBody body = new KDataBody.Builder()
                .put("contentId", ctntId)
                .build();
        DynamicService.Factory.api().dynmFwd(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<DynamicsOkhttpModel.DynamicsBean>() {
                    @SuppressLint("CheckResult")
                    @Override
                    protected void onSuccess(ResultBean<DynamicsOkhttpModel.DynamicsBean> result) {
                        Toast.makeText(context, R.string.relay_succeed, Toast.LENGTH_SHORT).show();
                        RxBus rxBus = RxBus.get();
                        // Posting the new dynamic on RxBus makes the subscriber set up in initView
                        // insert it at the top of this list.
                        rxBus.post(result.data);
                        //存数据库
                        long contentId = 0;
                        // The source item is found by its dynamicId and stored with its content;
                        // the first match ends the loop.
                        for(MyDynamicsBean bean : myDynamicsBeans){
                            if(dynamicId == bean.getDynamicId()){

                                contentId = bean.getContentId();
                                //存入dynamic
                                long dynamicId = bean.getDynamicId();
                                // Validity is stored as 1 or 0, which getDbList turns back into a
                                // boolean.
                                Dynamic dynamic = new Dynamic(dynamicId, bean.getActNo(), bean.getDynamicTime(), bean.getDynamicType(), bean.isValid() ? 1 : 0);
                                // Reference URLs are joined with commas for storage; getDbList
                                // splits them again.
                                String refUrlsStr = bean.getRefUrl() == null ? "" : Joiner.on(",").join(bean.getRefUrl());
                                //存入内容
                                DynamicContent dynamicContent = new DynamicContent(contentId, bean.getAuthorActNo(), bean.getAuthorNickName(), bean.getContentType(),bean.getContent(),refUrlsStr);
                                DynamicAndContent dynamicAndContent = new DynamicAndContent(dynamic, dynamicContent);
                                DynamicHelper.addDynamicAndContent(dynamicAndContent);
                                //通知所有人
                                Flowable.create(new FlowableOnSubscribe<List<User>>() {
                                    @Override
                                    public void subscribe(FlowableEmitter<List<User>> emitter) throws Exception {

                                        emitter.onNext(DbManager.getInstance().getFriendTbManager().getAllFriends());
                                        emitter.onComplete();
                                    }
                                }, BackpressureStrategy.BUFFER)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<List<User>>() {
                                            @Override
                                            public void accept(List<User> userList) throws Exception {
                                                // The notification carries the new forward's id from
                                                // the response, not the source item's id.
                                                long dynamicId = result.data.getDynamicId();
                                                List<Pair<String, String>> receivers = new ArrayList<Pair<String, String>>();
                                                for(User friend : userList){
                                                    // Every friend except the current user, found by
                                                    // matching imUserId to the user's actId, receives
                                                    // the change message.
                                                    if(friend.getImUserId() == UserDataManager.getActId()){
                                                        continue;
                                                    }
                                                    receivers.add(Pair.create(friend.getImUserId()+"", ""));
                                                    LogUtils.i(friend.getImUserId());
                                                }
                                                KCmdMsgBody kCmdMsgBody = CmdBodyHelper.dynamicChange(1, dynamicId);
                                                KMessage msg = KMessage.obtainCmdMsg(3,
                                                        UserDataManager.getActId(), null,
                                                        receivers,null,null, kCmdMsgBody);
                                                instance.sendCmdMessage(msg, UserDataManager.getActNo(),UserDataManager.getUserinfoModel().getDigest(), new MessageStatusCallBack() {
                                                    @Override
                                                    public void onAttach(KMessage message) {//进入发送队列
                                                        LogUtils.i("====onAttach====");
                                                    }

                                                    @Override
                                                    public void onSuccess(KMessage message) {//发送成功
                                                        LogUtils.i("====onSuccess====");
                                                    }

                                                    @Override
                                                    public void onFailed(KMessage message, int errorCode, String reason) { //发送失败
                                                        LogUtils.i("====onFailed====");

                                                    }
                                                });
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {

                                            }
                                        });
                                
                                break;

                            }
                        }

                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());

                    }
                });



    }

    //获取数据后刷新列表
    private void afterGetData(DynamicsOkhttpModel dynamicsModel) {
        // maxId 0 means a refresh; any other value means this page is appended.
        if (maxId == 0) { //刷新数据
            mRefreshLayout.finishRefreshing();
            // A refresh with no dynamics shows the empty page instead of clearing the list.
            if (dynamicsModel.getDynamics() != null && dynamicsModel.getDynamics().size() != 0) {
                mBlankView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                myDynamicsBeans.clear();
                myDynamicsBeans.addAll(getList(dynamicsModel));
                if (myDynamicsBeans == null) {
                    return;
                }
                dynamicRvAdapter.refreshListManual(myDynamicsBeans);
                // Load-more stays on only if the converted page filled the limit: 10 items with
                // limit 10 keep it on, 7 turn it off.
                if (myDynamicsBeans.size() < limit) {
                    mRefreshLayout.setEnableLoadmore(false);
                } else {
                    mRefreshLayout.setEnableLoadmore(true);
                }
            } else {
                mBlankView.showEmpty();
                mBlankView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
            }
            // A blank-page retry toasts success once, then clears the flag.
            if (isBlank) {
                isBlank = !isBlank;
                ToastManager.getInstance().shortToast(context.getString(R.string.load_succeed));
            }
            // The dialog is dismissed on every refresh result, empty or not.
            dialog.dismiss();
        } else { //加载更多
            // Load-more appends the page, or toasts that nothing more came back, then ends the
            // load-more gesture.
            if (getList(dynamicsModel).size() != 0) {
                myDynamicsBeans.addAll(getList(dynamicsModel));
                ToastManager.getInstance().shortToast(context.getString(R.string.load_succeed));
            } else {
                ToastManager.getInstance().shortToast(context.getString(R.string.no_load_more_data));
            }
            loading_bar.setVisibility(View.GONE);
            mRefreshLayout.finishLoadmore();
        }
        dynamicRvAdapter.notifyDataSetChanged();
        // The footer text follows the raw page size; a missing list counts as a short page.
        if (dynamicsModel.getDynamics() == null || dynamicsModel.getDynamics().size() < limit) {
            loading_text.setText(getString(R.string.no_load_more_data));
        } else {
            loading_text.setText(getString(R.string.check_more_data));
        }
    }

    //获取列表
    public List<MyDynamicsBean> getList(DynamicsOkhttpModel dynamicsModels){
        // Converts a server page to list items, marks the user's likes and writes the page to the
        // local store as a side effect.
        List<MyDynamicsBean> myDynamicsBeans1 = new ArrayList<>();
        myDynamicsBeans1.clear();
        dynamicModels = dynamicsModels.getDynamics();
        repliesModels = dynamicsModels.getReplies();
        // A missing replies list counts as no data, as do missing or empty dynamics: the result is
        // an empty list and nothing is stored.
        if(dynamicModels == null || repliesModels == null || !(dynamicModels.size() > 0)){

            return new ArrayList<>();
        }
        //动态排序id从大到小
        Collections.sort(dynamicModels, new Comparator<DynamicsOkhttpModel.DynamicsBean>() {
            @Override
            public int compare(DynamicsOkhttpModel.DynamicsBean o1, DynamicsOkhttpModel.DynamicsBean o2) {
                // Newest first by dynamicId. Comparing instead of subtracting avoids overflow:
                // (int)(o1 - o2) on longs could wrap and flip the sign.
                if(o1.getDynamicId() > o2.getDynamicId()){
                    return -1;
                }else if(o1.getDynamicId() == o2.getDynamicId()){
                    return 0;
                }else{
                    return 1;
                }
            }
        });
        //回复排序id从小到大
        Collections.sort(repliesModels, new Comparator<DynamicsOkhttpModel.RepliesBean>() {
            @Override
            public int compare(DynamicsOkhttpModel.RepliesBean o1, DynamicsOkhttpModel.RepliesBean o2) {
                // Oldest reply first, so each item's replies keep server order by replyId.
                if(o1.getReplyId() > o2.getReplyId()){
                    return 1;
                }else if(o1.getReplyId() == o2.getReplyId()){
                    return 0;
                }else{
                    return -1;
                }
            }
        });

        //先循环动态
        for(DynamicsOkhttpModel.DynamicsBean dynamicsBean : dynamicModels) {
            MyDynamicsBean myDynamicsBean = new MyDynamicsBean();
            myDynamicsBean.setDynamicId(dynamicsBean.getDynamicId());
            myDynamicsBean.setActNo(dynamicsBean.getActNo());
            myDynamicsBean.setDynamicTime(dynamicsBean.getDynamicTime());
            myDynamicsBean.setDynamicType(dynamicsBean.getDynamicType());
            myDynamicsBean.setAuthorActNo(dynamicsBean.getAuthorActNo());
            myDynamicsBean.setAuthorNickName(dynamicsBean.getAuthorNickName());
            myDynamicsBean.setContentId(dynamicsBean.getContentId());
            myDynamicsBean.setValid(dynamicsBean.isValid());
            myDynamicsBean.setContentType(dynamicsBean.getContentType());
            myDynamicsBean.setContent(dynamicsBean.getContent());
            myDynamicsBean.setRefUrl(dynamicsBean.getRefUrl());
            List<MyDynamicsBean.MyRepliesBean> myRepliesModels = new ArrayList<>();


            //在循环回复
            for (DynamicsOkhttpModel.RepliesBean repliesBean : repliesModels) {
                //动态id相同
                if (dynamicsBean.getDynamicId() == repliesBean.getDynamicId()) {
                    //回复的数据
                    myRepliesModels.add(new MyDynamicsBean.MyRepliesBean(repliesBean.getReplyId(), repliesBean.getDynamicId(),
                            repliesBean.getActNo(), repliesBean.getTargetActNo(), repliesBean.getReplyTime(),
                            repliesBean.getReplyType(), repliesBean.getReplyContent()));
                    // Replies are attached only when at least one matches, so an item with none
                    // keeps the bean's default reply list.
                    myDynamicsBean.setRepliesModels(myRepliesModels);
                }
            }
            // myLike ends true if any matching reply is a like by the current user. Example:
            // matching replies [C by me, L by me] set false then true and stop; [L by other]
            // leaves it false.
            for (DynamicsOkhttpModel.RepliesBean repliesBean : repliesModels) {
                if(dynamicsBean.getDynamicId() != repliesBean.getDynamicId()) {
                    continue;
                }else{
                    if (repliesBean.getReplyType().equals("L") && repliesBean.getActNo().equals(UserDataManager.getActNo())) {
                        myDynamicsBean.setMyLike(true);
                        break;
                    } else {
                        myDynamicsBean.setMyLike(false);
                    }
                }

            }
            // With no replies at all, the loop above never runs, so myLike is set false here.
            if(repliesModels.size() == 0){
                myDynamicsBean.setMyLike(false);
            }
            myDynamicsBeans1.add(myDynamicsBean);
        }

        //======存数据库==========
        if (myDynamicsBeans1.size() > 0) {
            List<DynamicAndContent> dynamicList = new ArrayList<DynamicAndContent>();
            List<DynamicReply> dynamicReplies = new ArrayList<DynamicReply>();
            for (MyDynamicsBean item : myDynamicsBeans1) {
                List<MyDynamicsBean.MyRepliesBean> repliesModels1 = item.getRepliesModels();
                long contentId = item.getContentId();
                //存入动态
                long dynamicId = item.getDynamicId();
                // The stored row keeps the contentId so getDbList can rebuild the item from the
                // store.
                Dynamic dynamic = new Dynamic(dynamicId, item.getActNo(), item.getDynamicTime(), item.getDynamicType(), item.isValid() ? 1 : 0, contentId);
                // Reference URLs are kept as one comma-joined string.
                String refUrls = item.getRefUrl() == null ? "" : Joiner.on(",").join(item.getRefUrl());
                //存入内容
                DynamicContent dynamicContent = new DynamicContent(contentId, item.getAuthorActNo(), item.getAuthorNickName(), item.getContentType(), item.getContent(), refUrls);
                DynamicAndContent dynamicAndContent = new DynamicAndContent(dynamic, dynamicContent);

                dynamicList.add(dynamicAndContent);
                //存入回复

                if(repliesModels1 != null) {
                    for (MyDynamicsBean.MyRepliesBean myRepliesBean : repliesModels1) {
                        long replyId = myRepliesBean.getReplyId();
                        long dynamicId1 = myRepliesBean.getDynamicId();
                        DynamicReply dynamicReply = new DynamicReply(replyId, dynamicId1, myRepliesBean.getActNo(), myRepliesBean.getTargetActNo(), myRepliesBean.getReplyTime(), myRepliesBean.getReplyType(), myRepliesBean.getReplyContent());
                        dynamicReplies.add(dynamicReply);
                    }
                }
            }
            DynamicWhole dynamicWhole = new DynamicWhole(dynamicList, dynamicReplies);
            // The page is stored with its smallest dynamicId (last after the descending sort) and
            // the cursor that requested it.
            DynamicHelper.addDynamicsAllInfo(myDynamicsBeans1.get(myDynamicsBeans1.size() - 1).getDynamicId(), maxId, dynamicWhole);
        }
        return myDynamicsBeans1;
    }


    //获取数据库的列表
    public List<MyDynamicsBean> getDbList( List<DynamicAndContent> dynamicAndContents, List<DynamicReply> dynamicReplies) {

        // Rebuilds list items from stored dynamics and replies with the same reply grouping and
        // like rules as getList.
        List<MyDynamicsBean> myDynamicsBeans = new ArrayList<>();
        myDynamicsBeans.clear();

        // A missing reply list or no dynamics gives an empty result.
        if(dynamicAndContents == null || dynamicReplies == null || !(dynamicAndContents.size() > 0)){
            return new ArrayList<>();
        }

        //先循环动态
        for(DynamicAndContent dynamicAndContent : dynamicAndContents) {
            Dynamic dynamic = dynamicAndContent.getDynamic();
            DynamicContent dynamicContent = dynamicAndContent.getDynamicContent();
            MyDynamicsBean myDynamicsBean = new MyDynamicsBean();
            myDynamicsBean.setDynamicId(dynamic.getDynamicId());
            myDynamicsBean.setActNo(dynamic.getActNo());
            myDynamicsBean.setDynamicTime(dynamic.getDynamicTime());
            myDynamicsBean.setDynamicType(dynamic.getDynamicType());
            // Stored validity 1 becomes true and any other value false.
            myDynamicsBean.setValid(dynamic.getValide() == 1 ? true : false);
            myDynamicsBean.setContentId(dynamic.getContentId());
            //内容
            myDynamicsBean.setAuthorActNo(dynamicContent.getAuthorActNo());
            myDynamicsBean.setAuthorNickName(dynamicContent.getAuthorNickName());
            myDynamicsBean.setContentType(dynamicContent.getContentType());
            myDynamicsBean.setContent(dynamicContent.getContent());
            // The comma-joined URL string is split back into a mutable list for the item.
            List<String> refurl = Arrays.asList(dynamicContent.getRefUrl().split(","));
            ArrayList<String> refurlList = new ArrayList<>(refurl);
            myDynamicsBean.setRefUrl(refurlList);
            List<MyDynamicsBean.MyRepliesBean> myRepliesModels = new ArrayList<>();


            //在循环回复
            for (DynamicReply dynamicReply : dynamicReplies) {
                //动态id相同
                if (dynamic.getDynamicId() == dynamicReply.getDynamicId()) {
                    //回复的数据
                    myRepliesModels.add(new MyDynamicsBean.MyRepliesBean(dynamicReply.getReplyId(), dynamicReply.getDynamicId(),
                            dynamicReply.getActNo(), dynamicReply.getTargetActNo(), dynamicReply.getReplyTime(),
                            dynamicReply.getReplyType(), dynamicReply.getReplyContent()));



                    myDynamicsBean.setRepliesModels(myRepliesModels);
                }
            }
            // Same like rule as in getList: true if any stored reply to this dynamic is a like by
            // the current user.
            for (DynamicReply dynamicReply : dynamicReplies) {
                if(dynamic.getDynamicId() != dynamicReply.getDynamicId()) {
                    continue;
                }else{
                    if (dynamicReply.getReplyType().equals("L") && dynamicReply.getActNo().equals(UserDataManager.getActNo())) {
                        myDynamicsBean.setMyLike(true);
                        break;
                    } else {

                        myDynamicsBean.setMyLike(false);
                    }
                }

            }

            if(dynamicReplies.size() == 0){
                myDynamicsBean.setMyLike(false);
            }
            myDynamicsBeans.add(myDynamicsBean);
        }

        return myDynamicsBeans;


    }

    @Override
    public void onBackPressed() {
        // The input layout gets the back press first; the activity closes only if the layout does
        // not consume it.
        if(!kChatInputMainLayout.interceptBackPress()){
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the comment input each time the screen returns to the foreground.
        kChatInputMainLayout.reset();
    }


}
