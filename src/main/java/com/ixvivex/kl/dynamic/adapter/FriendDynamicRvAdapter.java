/*
 * Binds each feed post into a RecyclerView row: author avatar, name and time, post text with emoji
 * and web links, a six-line collapse toggle, a likes summary, a nested comment list, an image grid
 * and the like, comment, delete and forward buttons. The adapter does not change its data itself;
 * each user action is passed to OnBtnClickListener or OnCommentBtnClickListener for the host to
 * carry out. All rows share the host activity's bottom input bar, and each reply or comment tap
 * re-points that bar's send listener at the tapped post. Collapse state lives in mTextStateList,
 * keyed by dynamic id, so it survives recycling. The upReturn flag links the long-click listener
 * on the post text with the touch listener, so that a long press swallows the finger-up that
 * follows.
 */
package com.ixvivex.kl.dynamic.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kimui.widget.input.KChatInputMainLayout;
import com.ixvivex.kimui.widget.rv.manager.FullGridLayoutManager;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.dynamic.DynamicUtils;
import com.ixvivex.kl.dynamic.model.MyDynamicsBean;
import com.ixvivex.kl.dynamic.ui.ImagePagerActivity;
import com.ixvivex.kl.dynamic.ui.ShowAllLikeActivity;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.kl.utils.SmileUtils;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.Utils;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are bound in convert, which the base adapter calls on every bind of a recycled row holder,
 * so each view it touches has to be set in both directions every time.
 */
public class FriendDynamicRvAdapter extends BaseQuickAdapter<MyDynamicsBean, BaseViewHolder> {
    /**
     * Loaded once in the constructor and played on the like icon only when a like is added, not
     * when it is removed.
     */
    private Animation animation;
    /**
     * Icon for a post the current user has liked; likeUnPressed is the icon for one they have not.
     */
    private Drawable likePressed;
    private Drawable likeUnPressed;
    Activity context;
    LayoutInflater inflater;
    private List<MyDynamicsBean> myDynamicsBeans;
    /**
     * Rebuilt on every bind, so it only ever holds the photos of the row bound most recently.
     */
    private List<LocalMedia> mPhotos;
    /**
     * Read once in the constructor. Compared with post and comment authors to choose between
     * delete and forward, and between deleting and replying to a comment.
     */
    String currentUserId;
    /**
     * 用于展开折叠文字
     */
    private final int MAX_LIKE_COUNT=20;
    /**
     * Number of lines shown while collapsed. Text that lays out to more lines than this gets the
     * view-full-text toggle.
     */
    private final int MAX_LINE_COUNT = 6;
    /**
     * Also serves as the default that mTextStateList returns for a post that has never been
     * measured, which makes the next bind measure it.
     */
    private final int STATE_UNKNOW = -1;
    /**
     * Text fits within MAX_LINE_COUNT lines, so no toggle is needed.
     */
    private final int STATE_NOT_OVERFLOW = 1;
    /**
     * Text is cut to MAX_LINE_COUNT lines and the toggle offers to expand it.
     */
    private final int STATE_COLLAPSED = 2;
    /**
     * Text is shown in full and the toggle offers to retract it.
     */
    private final int STATE_EXPANDED = 3;
    /**
     * 图文混排评论点击事件
     */
    private boolean upReturn;
    /**
     * Text placed before the total liker count. people_think_awesome is the text placed after it,
     * giving etc + count + people_think_awesome.
     */
    private String etc;
    private String people_think_awesome;
    /**
     * Shared by the delete and forward confirmations. Each click fetches it again through
     * NiftyDialogBuilder.getInstance before configuring it.
     */
    private NiftyDialogBuilder dialog;
    ClipboardManager cbm;

    /**
     * 用于记录每个Item 的展开折叠的状态
     */
    SparseArray<Integer> mTextStateList;
    /**
     * Bottom comment bar found in the host activity's layout and shared by all rows. Showing it
     * and setting its listener decides which post the next send goes to.
     */
    KChatInputMainLayout kChatInputMainLayout;
    /**
     * Limited to 500 characters in the constructor. The send handlers check the trimmed text
     * against the same limit.
     */
    EditText et_input_comment;
    /**
     * The host carries out these requests. mOnBtnClickListener is called without a null check, so
     * it must be set before the user can tap a row.
     */
    public interface OnBtnClickListener {
        void onAddLike(long dynamicId);

        void onDelLike(long dynamicId);

        void onDelDynamic(long dynamicId);

        /**
         * targetId is the account number of the user being replied to, and replyId is that
         * comment's id as a string. A top-level comment passes "" and null.
         */
        void onAddCmmt(String targetId, String replyId, long dynamicId, String sComment);

        /**
         * Sent only for comments written by the current user, with the comment's id, target
         * account and post id.
         */
        void onDelCmmt(long replyId, String targetId, long dynamicId);

        /**
         * Sent after the forward confirmation, and only for posts whose isValid() is true.
         */
        void onFwdDynamic(long contentId,long dynamicId);


    }

    /**
     * Swaps only the list reference and keeps every cached collapse state. Because states are
     * keyed by dynamic id, they stay with the same posts.
     */
    public void refreshList(List<MyDynamicsBean> myDynamicsBeans) {
        this.myDynamicsBeans = myDynamicsBeans;
    }

    /**
     * Also clears the collapse states, so every post is measured again on its next bind. Neither
     * refresh method notifies the RecyclerView, so the caller has to trigger the redraw.
     */
    public void refreshListManual(List<MyDynamicsBean> myDynamicsBeans){
        this.myDynamicsBeans = myDynamicsBeans;
        if (mTextStateList != null) {
            /* 改变数据后，之前的位置状态都改变了，全部清空，重置为unknow */
            mTextStateList.clear();
        }
    }

    OnBtnClickListener mOnBtnClickListener;

    /**
     * Reports the adapter position of the row whose comment button or other user's comment was
     * tapped. The callback is null-checked before each use.
     */
    public interface OnCommentBtnClickListener {
        void onCommentBtnClick(int handlerAdapterPosition);
    }

    OnCommentBtnClickListener mOnCommentBtnClickListener;

    public void setOnCommentBtnClickListener(OnCommentBtnClickListener onCommentBtnClickListener) {
        mOnCommentBtnClickListener = onCommentBtnClickListener;
    }


    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
    }

    /**
     * context must be the activity whose layout contains R.id.kChatInputMainLayout. If it does
     * not, findViewById returns null and the constructor throws when it reads the input bar.
     */
    public FriendDynamicRvAdapter(Activity context, int layoutId,
                                  @Nullable List<MyDynamicsBean> data) {
        super(layoutId, data);
        this.context = context;
        this.myDynamicsBeans = data;
        // Must run before the DynamicUtils.getInstance() calls that convert makes.
        DynamicUtils.init(context);
        mTextStateList = new SparseArray<>();
        this.inflater = LayoutInflater.from(context);
        animation =
                AnimationUtils.loadAnimation(context, R.anim.like_button_anim);
        currentUserId = UserDataManager.getActNo();
        likePressed = context.getResources().getDrawable(R.drawable.friendsdynamic_like_icon_liked);
        likeUnPressed = context.getResources().getDrawable(R.drawable.friendsdynamic_like_icon_normal);


        etc=context.getString(R.string.etc);
        people_think_awesome=context.getString(R.string.people_think_awesome);
        //底部输入评论栏
        kChatInputMainLayout = context.findViewById(R.id.kChatInputMainLayout);
        et_input_comment = kChatInputMainLayout.getChatInputBar().getEditText();
        // Caps typed input at 500 characters, so the longer-than-500 branches in the send handlers
        // can only trigger on text that reaches the field in some other way.
        et_input_comment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
    }

    @Override
    protected void convert(BaseViewHolder holder, MyDynamicsBean myDynamicsBean) {
        holder.getAdapterPosition();
        ImageView imageView = (ImageView) holder.getView(R.id.headerImage);
        ImageView iv_camera_post_like = (ImageView) holder.getView(R.id.iv_dongtai_like);
        TextView myTextView = (TextView) holder.getView(R.id.content);
        TextView tv_delete_post = (TextView) holder.getView(R.id.delete_dongtai);
        TextView tv_view_full_text = (TextView) holder.getView(R.id.view_full_text);
        TextView tv_like_count = (TextView) holder.getView(R.id.tv_like_count);
        TextView tv_people_like = (TextView) holder.getView(R.id.tv_people_like);
        LinearLayout ll_content_images=(LinearLayout)holder.getView(R.id.ll_content_images);
        LinearLayout ll_relay=(LinearLayout)holder.getView(R.id.ll_relay);
        RelativeLayout rl_wrap_like_and_comment=(RelativeLayout)holder.getView(R.id.rl_wrap_like_and_comment);
        RecyclerView rvComment = holder.getView(R.id.rvcomment);
        LinearLayout ll_like = (LinearLayout) holder.getView(R.id.ll_like);
        LinearLayout ll_reply = (LinearLayout) holder.getView(R.id.ll_reply);
        LinearLayout ll_wrap_like = (LinearLayout) holder.getView(R.id.ll_wrap_like);
        View divider_view = (View) holder.getView(R.id.divider_view);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
        List<MyDynamicsBean.MyRepliesBean> myRepliesBeans;
        myRepliesBeans = myDynamicsBean.getRepliesModels();
        String authorID = myDynamicsBean.getActNo();
        String upDynamic_authorID = myDynamicsBean.getAuthorActNo();
        // Formats the post date and asks DynamicUtils for a display form. When that comes back
        // empty, the plain formatted date is used instead.
        String dynamicTime = DynamicUtils.getInstance().handleDynamicTime(TimeUtils.date2String(myDynamicsBean.getDynamicTime()));

        if (!TextUtils.isEmpty(dynamicTime)) {
            holder.setText(R.id.time, dynamicTime);
        } else {
            holder.setText(R.id.time, TimeUtils.date2String(myDynamicsBean.getDynamicTime()));
        }
        // The title shows the name of the account that posted this entry, which for a forward is
        // the forwarder, not the original author.
        holder.setText(R.id.title, DynamicUtils.getInstance().getDynamicsName(authorID));
        //头像加载
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);

        // Circle-cropped avatar of the poster, with the default avatar shown both while loading
        // and on error. The image id comes from getDynamicsAvatarUrl for the same account.
        ImageManager.getInstance().net()
                .setModule(ImageManager.MODULE_IM_AVATAR)
                .setType("https://im.chatservice.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(DynamicUtils.getInstance().getDynamicsAvatarUrl(authorID))
                .setOption(requestOptions)
                .load(context, imageView,
                        null);
        //内容显示
        myTextView.setAutoLinkMask(Linkify.WEB_URLS);
        myTextView.setLinkTextColor(context.getResources().getColor(R.color.blue));
        String authorNickName;
        String myContent = myDynamicsBean.getContent();

        // "NEW" is an original post on a white, unpadded block. "FWD" is a forward on a grey,
        // padded block, prefixed by the original author's name. Any other type leaves the text,
        // background and padding as the recycled view had them.
        switch (myDynamicsBean.getDynamicType()){
            case "NEW":
                ll_content_images.setBackgroundColor(Color.parseColor("#ffffff"));
                ll_content_images .setPadding(0,0,0,0);

                // A post with no text shows the post_picture string, so the row is never blank.
                if (StringUtils.isEmpty(myContent)) {
                    myTextView.setText(context.getString(R.string.post_picture));
                } else {
                    myTextView.setText(SmileUtils.replaceEmojicon(context, myContent), TextView.BufferType.SPANNABLE);

                }
                break;
            case "FWD":
                ll_content_images.setBackgroundColor(Color.parseColor("#f5f5f5"));
                ll_content_images .setPadding(20,20,0,20);
                Spannable spannable;
                // For a forward, the nickname comes from the original author's account
                // (getAuthorActNo), not from the forwarder.
                authorNickName  = DynamicUtils.getInstance().getDynamicsAuthorNickName(myDynamicsBean, upDynamic_authorID);
                if(myDynamicsBean.isValid()){
                    if (StringUtils.isEmpty(myContent)) {

                        // The text is built as nickname + ": " + body + " ", and the nickname
                        // length goes along with the original author's id. For nickname "Ann" the
                        // helper receives length 3.
                        spannable = DynamicUtils.getInstance().setClickableSpan(authorNickName + ": " + context.getString(R.string.post_picture) + " ", authorNickName.length(), upDynamic_authorID, true);

                        myTextView.setText(spannable, TextView.BufferType.SPANNABLE);
                    } else {

                        spannable = DynamicUtils.getInstance().setClickableSpan(authorNickName + ": " + myContent + " ", authorNickName.length(), upDynamic_authorID, true);
                        myTextView.setText(SmileUtils.replaceEmojicon(context, spannable), TextView.BufferType.SPANNABLE);
                    }
                }else{
                    spannable = DynamicUtils.getInstance().setClickableSpan(authorNickName + ": " + context.getString(R.string.dynamic_delete) + " ", authorNickName.length(), upDynamic_authorID, true);
                    myTextView.setText(SmileUtils.replaceEmojicon(context, spannable), TextView.BufferType.SPANNABLE);
                }
                break;
        }


        //复制功能监听
        myTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The text to copy is captured now, as plain text without spans. A long press copies what
        // this bind displayed.
        myTextView.setOnLongClickListener(new CommentLongClickListener(myTextView.getText().toString()));
        // Works together with CommentLongClickListener through upReturn, so a long press does not
        // also fire a link or click when the finger lifts.
        myTextView.setOnTouchListener(new CommentTouchListener());

        int state = mTextStateList.get((int) myDynamicsBean.getDynamicId(), STATE_UNKNOW);
        // Line count is only known after layout, so a one-shot pre-draw listener measures the text
        // just before it is first drawn and stores the result for later binds.
        if (state == STATE_UNKNOW) {
            myTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the measurement runs once for this bind. Returning true
                    // lets the frame draw.
                    myTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (myTextView.getLineCount() > MAX_LINE_COUNT) {
                        myTextView.setMaxLines(MAX_LINE_COUNT);
                        tv_view_full_text.setVisibility(View.VISIBLE);
                        tv_view_full_text.setText(context.getString(R.string.view_full_text));
                        mTextStateList.put((int) myDynamicsBean.getDynamicId(), STATE_COLLAPSED);
                    } else {
                        tv_view_full_text.setVisibility(View.GONE);
                        mTextStateList.put((int) myDynamicsBean.getDynamicId(), STATE_NOT_OVERFLOW);
                    }
                    return true;
                }
            });
            // Until the listener runs, the row starts collapsed with the toggle hidden, which
            // overrides whatever a recycled view was showing.
            myTextView.setMaxLines(MAX_LINE_COUNT);
            tv_view_full_text.setVisibility(View.GONE);

        } else {
            // A post measured before restores its stored look without measuring again.
            switch (state) {
                case STATE_NOT_OVERFLOW:
                    tv_view_full_text.setVisibility(View.GONE);

                    break;
                case STATE_COLLAPSED:
                    tv_view_full_text.setVisibility(View.VISIBLE);
                    tv_view_full_text.setText(context.getString(R.string.view_full_text));
                    myTextView.setMaxLines(MAX_LINE_COUNT);
                    break;
                case STATE_EXPANDED:
                    tv_view_full_text.setVisibility(View.VISIBLE);
                    tv_view_full_text.setText(context.getString(R.string.retract_full_text));
                    myTextView.setMaxLines(Integer.MAX_VALUE);
                    break;
                default:
                    tv_view_full_text.setVisibility(View.GONE);
                    break;
            }
        }
        // Reads the state at click time, not at bind time, so it follows changes the pre-draw
        // listener made after this bind. While the state is still unknown, a click does nothing.
        tv_view_full_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int state = mTextStateList.get((int) myDynamicsBean.getDynamicId(), STATE_UNKNOW);
                if (state == STATE_COLLAPSED) {
                    tv_view_full_text.setText(context.getString(R.string.retract_full_text));
                    myTextView.setMaxLines(Integer.MAX_VALUE);
                    mTextStateList.put((int) myDynamicsBean.getDynamicId(), STATE_EXPANDED);
                    // Expanding posts "STATE_COLLAPSED", the name of the state being left, on the
                    // app's RxBus. Collapsing posts "STATE_EXPANDED" only when the text has more
                    // than 25 lines.
                    RxBus.get().post("STATE_COLLAPSED");
                } else if (state == STATE_EXPANDED) {
                    tv_view_full_text.setText(context.getString(R.string.view_full_text));
                    myTextView.setMaxLines(MAX_LINE_COUNT);
                    mTextStateList.put((int) myDynamicsBean.getDynamicId(), STATE_COLLAPSED);
                    if (myTextView.getLineCount() > 25) {
                        RxBus.get().post("STATE_EXPANDED");
                    }
                }
            }
        });
        // The current user's own post shows delete and hides forward. Another user's post shows
        // forward only while valid. Another user's invalid post shows neither.
        if(myDynamicsBean.isValid()){
            if(authorID.equals(currentUserId)){
                tv_delete_post.setVisibility(View.VISIBLE);
                ll_relay.setVisibility(View.GONE);
            }else {

                tv_delete_post.setVisibility(View.GONE);
                ll_relay.setVisibility(View.VISIBLE);
            }
        }else {
            if(authorID.equals(currentUserId)){
                tv_delete_post.setVisibility(View.VISIBLE);
                ll_relay.setVisibility(View.GONE);
            }else {
                tv_delete_post.setVisibility(View.GONE);
                ll_relay.setVisibility(View.GONE);
            }
        }

        // Only on API 21 and below, vertical padding of 20px is added around the like and comment
        // bar.
        if (Build.VERSION.SDK_INT <= 21) {
            rl_wrap_like_and_comment.setPadding(0, 20, 0, 20);
        }

        // 拿到全部点赞者名字添加到likerName集合
        ArrayList<String> likerName = new ArrayList<>();
        ArrayList<MyDynamicsBean.MyRepliesBean> myCommentReply = new ArrayList<>();
        ArrayList<String> likerID = new ArrayList<>();
        likerName.clear();
        myCommentReply.clear();


        // With null replies, the comment list keeps whatever adapter the recycled view had. It
        // stays hidden only because both lists are empty, which sends the visibility step to its
        // all-GONE case.
        if (myRepliesBeans != null) {
            for (MyDynamicsBean.MyRepliesBean myRepliesBean : myRepliesBeans) {
                // Reply type "L" is a like and "C" is a comment. Any other type is ignored.
                switch (myRepliesBean.getReplyType()) {
                    case "L":
                        if (likerName.size() <MAX_LIKE_COUNT) {
                            likerName.add(DynamicUtils.getInstance().getDynamicsName(myRepliesBean.getActNo()));
                        }
                        likerID.add(myRepliesBean.getActNo());
                        break;
                    case "C":
                        // 拿到评论信息集合
                        myCommentReply.add(myRepliesBean);
                        break;
                }
                // 处理完点赞，评论点击，
                rvComment.setOnTouchListener(new CommentTouchListener());
            }
            // 一些点赞评论布局配置，根据有没有点赞评论影响布局
            DynamicCommentAdapter dynamicCommentAdapter = new DynamicCommentAdapter(context, R.layout.dynamic_comment_listitem, myCommentReply);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvComment.setLayoutManager(layoutManager);
            rvComment.setAdapter(dynamicCommentAdapter);

            // 评论复制功能监听
            dynamicCommentAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
                @Override
                public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                    AlertDialog.Builder adb_builder = new AlertDialog.Builder(context);
                    adb_builder.setItems(new String[]{context.getString(R.string.copy)}, (dialog, which) -> {
                        cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("copy", myCommentReply.get(position).getReplyContent());
                        cbm.setPrimaryClip(clip);
                        ToastManager.getInstance().shortToast(R.string.copy_succeed);
                        dialog.dismiss();
                    });
                    adb_builder.show();

                    // Returning true consumes the long click, so no child click follows it.
                    return true;
                }
            });

            // 评论回复，删除监听
            dynamicCommentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {

                    MyDynamicsBean.MyRepliesBean bean = myCommentReply.get(position);
                    if (bean.getActNo().equals(currentUserId)) {
                        // The keyboard is hidden first so the bottom popup is not covered by it.
                        KeyboardUtils.hideSoftInput(context);
                        View contentView = inflater.inflate(R.layout.delete_comment_pop, null);
                        // showDeletePop dims the window as soon as the popup is created.
                        // Dismissing the popup by any route restores the dimming.
                        PopupWindow popupWindow = showDeletePop(context, contentView);
                        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                        Button item_popupwindows_delete = (Button) contentView.findViewById(R.id.item_popupwindows_delete);
                        Button item_popupwindows_cancel = (Button) contentView.findViewById(R.id.item_popupwindows_cancel);

                        item_popupwindows_cancel.setOnClickListener(v -> {

                            popupWindow.dismiss();
                        });

                        item_popupwindows_delete.setOnClickListener(v -> {
                            popupWindow.dismiss();
                            mOnBtnClickListener.onDelCmmt(bean.getReplyId(), bean.getTargetActNo(), bean.getDynamicId());
                        });
                    } else {
                        // Tells the host which row is being replied to before the input bar is
                        // shown.
                        if (mOnCommentBtnClickListener != null) {
                            mOnCommentBtnClickListener.onCommentBtnClick(holder.getAdapterPosition());
                        }
                        kChatInputMainLayout.setVisibility(View.VISIBLE);
                        // Hint reads the reply label followed by the commenter's name and a colon.
                        // Earlier text is cleared so it cannot go into this reply.
                        et_input_comment.setHint(context.getString(R.string.tv_reply) + DynamicUtils.getInstance().getDynamicsName(bean.getActNo()) + ":");
                        et_input_comment.setText("");
                        et_input_comment.setFocusable(true);
                        et_input_comment.setFocusableInTouchMode(true);
                        et_input_comment.requestFocus();
                        KeyboardUtils.showSoftInput(context);
                        // Replaces the shared bar's listener, so the send button now targets this
                        // comment until another tap re-points it. The other callbacks are left
                        // empty.
                        kChatInputMainLayout.setKChatInputMainListener(new KChatInputMainLayout.KChatInputMainListener() {

                            @Override
                            public void onSendBtnClicked(String text) {
                                // Reads the field directly, not the text parameter, and trims it.
                                // Whitespace-only input counts as empty, and the 500 limit applies
                                // to the trimmed length.
                                String comment = et_input_comment.getText().toString().trim();
                                if (!TextUtils.isEmpty(comment)) {
                                    if (comment.length() <= 500) {
                                        // The commenter becomes the reply target, and their
                                        // comment id is passed as a string.
                                        mOnBtnClickListener.onAddCmmt(bean.getActNo(), String.valueOf(bean.getReplyId()), myDynamicsBean.getDynamicId(), comment);
                                    } else {
                                        ToastManager.getInstance().shortToast(R.string.word_count_than_limit);
                                    }
                                } else {
                                    ToastManager.getInstance().shortToast(R.string.not_allow_empty);
                                }


                            }

                            @Override
                            public void onAudioStart() {

                            }

                            @Override
                            public void onAudioFinish(String path, long duration) {

                            }

                            @Override
                            public void onTouchEditText() {

                            }

                            @Override
                            public void onMoreItemClick(int position) {

                            }

                            @Override
                            public void onTyping(CharSequence speeh, int beginIndex, int before, int count) {

                            }
                        });


                    }
                }
            });



        }

        //处理点赞显示
        if (myDynamicsBean.isMyLike()) {
            iv_camera_post_like.setImageDrawable(likePressed);
        } else {
            iv_camera_post_like.setImageDrawable(likeUnPressed);
        }

        // ll_wrap_like布局配置
        if (likerName.size() > 0 && myCommentReply.size() > 0) {
            ll_wrap_like.setVisibility(View.VISIBLE);
            divider_view.setVisibility(View.VISIBLE);
            rvComment.setVisibility(View.VISIBLE);
        } else if (likerName.size() > 0 && myCommentReply.size() == 0) {
            ll_wrap_like.setVisibility(View.VISIBLE);
            divider_view.setVisibility(View.GONE);
            rvComment.setVisibility(View.GONE);
        } else if (likerName.size() == 0 && myCommentReply.size() > 0) {
            ll_wrap_like.setVisibility(View.GONE);
            divider_view.setVisibility(View.GONE);
            rvComment.setVisibility(View.VISIBLE);
        } else if (likerName.size() == 0 && myCommentReply.size() == 0) {
            ll_wrap_like.setVisibility(View.GONE);
            divider_view.setVisibility(View.GONE);
            rvComment.setVisibility(View.GONE);
        }

        // 对取到的所有？点赞者名字循环处理
        StringBuilder likeResult = new StringBuilder();
        // Joins names with " , " and no separator after the last one, so ["A","B","C"] becomes "A
        // , B , C".
        for (int j = 0; j < likerName.size(); j++) {
            String s = likerName.get(j);
            if (j == likerName.size() - 1) {
                likeResult.append(s);
            } else {
                likeResult.append(s + " , ");
            }
        }


        // likerName never exceeds 20, so this branch means exactly 20 names shown, possibly with
        // more likers. The count label shows the total from likerID. The suffix is added to likerName
        // as its last element, so the list of span pieces lines up with the text it is appended
        // to.
        if(likerName.size()>=MAX_LIKE_COUNT) {
            // With 25 likers, 20 names are listed, the text ends with etc + "25" +
            // people_think_awesome, and the count label shows 25.
            String like_count_ETC=etc+likerID.size()+people_think_awesome;
            tv_like_count.setText(String.valueOf(likerID.size()));
            likerName.add(like_count_ETC);
            DynamicUtils.getInstance().setClickableSpanLike(likeResult.append(like_count_ETC).toString(),likerName,likerID,tv_people_like,true);
        }else if(likerName.size()<MAX_LIKE_COUNT&& likerName.size()>0){
            tv_like_count.setText(String.valueOf(likerName.size()));
            DynamicUtils.getInstance().setClickableSpanLike(likeResult.toString(),likerName,likerID,tv_people_like,false);
        }else {
            tv_like_count.setText(ResUtils.getString(R.string.like));

        }

        //点赞监听
        ll_like.setOnClickListener(v -> {
            // isFastClick drops rapid repeat taps. The add-or-remove choice uses the liked flag
            // from bind time.
            if (!Utils.isFastClick()) {
                if (myDynamicsBean.isMyLike()) {
                    mOnBtnClickListener.onDelLike(myDynamicsBean.getDynamicId());

                } else {
                    iv_camera_post_like.startAnimation(animation);
                    mOnBtnClickListener.onAddLike(myDynamicsBean.getDynamicId());
                }
            }
        });
        //动态发布者头像
        imageView.setOnClickListener(v -> {
            // Opens the profile of the poster of this entry, the same account the title and avatar
            // show.
            DynamicUtils.getInstance().jumpToPersonalInfo(authorID);
        });

        //删除动态
        tv_delete_post.setOnClickListener(view -> {
            dialog = NiftyDialogBuilder.getInstance(context);
            Effectstype effect = Effectstype.Shake;
            dialog.withTitle(ResUtils.getString(R.string.warning))
                    .withMessage(ResUtils.getString(R.string.delete_dynamic))
                    .withButton1Text(ResUtils.getString(R.string.delete))
                    .setButton1Click(button -> {
                        dialog.dismiss();
                        mOnBtnClickListener.onDelDynamic(myDynamicsBean.getDynamicId());

                    })
                    .withButton2Text(ResUtils.getString(R.string.cancel))
                    .setButton2Click(button -> dialog.dismiss())
                    .withDuration(700)
                    .withEffect(effect);
            dialog.show();
        });
        //评论动态
        ll_reply.setOnClickListener(view -> {
            if (mOnCommentBtnClickListener != null) {
                mOnCommentBtnClickListener.onCommentBtnClick(holder.getAdapterPosition());
            }
            kChatInputMainLayout.setVisibility(View.VISIBLE);
            et_input_comment.setText("");
            et_input_comment.setHint(R.string.comment_hint);
            et_input_comment.setFocusable(true);
            et_input_comment.setFocusableInTouchMode(true);
            et_input_comment.requestFocus();
            KeyboardUtils.showSoftInput(context);
            kChatInputMainLayout.setKChatInputMainListener(new KChatInputMainLayout.KChatInputMainListener() {

                @Override
                public void onSendBtnClicked(String text) {
                    // Reads the field's editable text and trims it, then rejects empty text and
                    // text longer than 500 characters with a toast.
                    String comment = et_input_comment.getEditableText().toString().trim();

                    if (TextUtils.isEmpty(comment)) {
                        ToastManager.getInstance().shortToast(R.string.not_allow_empty);
                    } else {
                        if (comment.length() <= 500) {
                            // An empty target and a null reply id mark the comment as made
                            // directly on the post.
                            mOnBtnClickListener.onAddCmmt("", null, myDynamicsBean.getDynamicId(), comment);
                        } else {
                            ToastManager.getInstance().shortToast(R.string.word_count_than_limit);
                        }

                    }
                }

                @Override
                public void onAudioStart() {

                }

                @Override
                public void onAudioFinish(String path, long duration) {

                }

                @Override
                public void onTouchEditText() {

                }

                @Override
                public void onMoreItemClick(int position) {

                }

                @Override
                public void onTyping(CharSequence speeh, int beginIndex, int before, int count) {

                }
            });


        });
        //转发
        ll_relay.setOnClickListener(v -> {
            // Forwarding asks for confirmation only for a valid post. For an invalid one it shows
            // a toast, although the button is hidden in that case anyway.
            if(myDynamicsBean.isValid()) {
                dialog = NiftyDialogBuilder.getInstance(context);
                Effectstype effect = Effectstype.FadeIn;
                dialog.withTitle(ResUtils.getString(R.string.tv_relay))
                        .withMessage(ResUtils.getString(R.string.relay_something))
                        .withButton1Text(ResUtils.getString(R.string.ok))
                        .setButton1Click(button -> {
                            dialog.dismiss();
                            // The host receives both the content id and this entry's dynamic id.
                            mOnBtnClickListener.onFwdDynamic(myDynamicsBean.getContentId(), myDynamicsBean.getDynamicId());
                        })
                        .withButton2Text(ResUtils.getString(R.string.cancel))
                        .setButton2Click(button -> dialog.dismiss())
                        .withDuration(500)
                        .withEffect(effect);
                dialog.show();
            }else {
                ToastManager.getInstance().shortToast(context.getString(R.string.dynamic_delete));
            }
        });

        // Opens the full liker list. It receives every liker's account under "zanAllId", including
        // those past the 20 shown.
        ll_wrap_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏
                KeyboardUtils.hideSoftInput(context);
                Intent intent = new Intent(context, ShowAllLikeActivity.class);
                intent.putStringArrayListExtra("zanAllId", likerID);
                context.startActivity(intent);
            }
        });

        // 多图片的显示
        if (!StringUtils.isEmpty(myDynamicsBean.getContentType())) {
            if (myDynamicsBean.getContentType().equals("IMG") && myDynamicsBean.isValid()) {
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        mPhotos = new ArrayList<>();
        mPhotos.clear();
        if (myDynamicsBean.isValid()) {
            if (myDynamicsBean.getRefUrl() != null) {
                if (!myDynamicsBean.getRefUrl().isEmpty()) {
                    for (String s : myDynamicsBean.getRefUrl()) {
                        final LocalMedia media = new LocalMedia(s, 0, 1, "");
                        mPhotos.add(media);
                    }
                }

            }
            ImageDynamicAdapter mImageDynamicAdapter = new ImageDynamicAdapter(context, mPhotos);
            //圖片動態布局调整
            if (mPhotos.size() == 1 || mPhotos.size() == 2 || mPhotos.size() == 3) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                //reset the height and width of recyclerview
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                recyclerView.setLayoutParams(layoutParams);
            } else if (mPhotos.size() == 4) {
                FullGridLayoutManager fullGridLayoutManager = new FullGridLayoutManager(context, 2);
                recyclerView.setLayoutManager(fullGridLayoutManager);
                //reset the height and width of recyclerview
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ScreenUtils.getScreenWidth() - (ScreenUtils.getScreenWidth() - (SizeUtils.dp2px(100))) / 3 - SizeUtils.dp2px(80);
                recyclerView.setLayoutParams(layoutParams);
            } else if (mPhotos.size() == 5 || mPhotos.size() == 6 || mPhotos.size() == 7 || mPhotos.size() == 8 || mPhotos.size() == 9) {
                FullGridLayoutManager fullGridLayoutManager = new FullGridLayoutManager(context, 3);
                recyclerView.setLayoutManager(fullGridLayoutManager);
                //reset the height and width of recyclerview
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                recyclerView.setLayoutParams(layoutParams);

            }
            // The list is handed to the adapter before it is attached to the grid.
            mImageDynamicAdapter.setList(mPhotos);
            recyclerView.setAdapter(mImageDynamicAdapter);
            // This callback opens the image pager at the chosen index with every URL of the post.
            // It passes the original author's nickname, avatar and id.
            mImageDynamicAdapter.setOnItemLongClickListener(new ImageDynamicAdapter.MyOnItemClickListener() {
                @Override
                public void MyOnItemClick(ImageView imageView, int itemPosition) {
                    KeyboardUtils.hideSoftInput(context);
                    ImagePagerActivity.start(context, itemPosition, (ArrayList<String>) myDynamicsBean.getRefUrl(), "DYNAMIC", DynamicUtils.getInstance().getDynamicsAuthorNickName(myDynamicsBean, upDynamic_authorID), DynamicUtils.getInstance().getDynamicsAvatarUrl(upDynamic_authorID), upDynamic_authorID);
                }
            });

        }

    }

    // 点击监听
    class CommentTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                return upReturn;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                upReturn = false;
            }
            return false;
        }
    }

    // 长点击监听
    class CommentLongClickListener implements View.OnLongClickListener {
        /**
         * Plain text captured at bind time, copied when the user picks the copy item.
         */
        String tv_copy;

        CommentLongClickListener(String tv_copy) {
            this.tv_copy = tv_copy;
        }

        @Override
        public boolean onLongClick(View v) {
            // Marks this gesture as a long press so CommentTouchListener swallows the coming
            // finger-up. Returning false leaves the long click itself unconsumed.
            upReturn = true;
            AlertDialog.Builder adb_builder = new AlertDialog.Builder(context);
            adb_builder.setItems(new String[]{context.getString(R.string.copy)}, (dialog, which) -> {

                cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy", tv_copy);
                cbm.setPrimaryClip(clip);
                ToastManager.getInstance().shortToast(R.string.copy_succeed);
                dialog.dismiss();

            });
            adb_builder.show();
            return false;
        }
    }

    // 删除评论弹窗，显示时调暗背景
    @SuppressLint("HandlerLeak")
    public static PopupWindow showDeletePop(Activity context, View view) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        // Focusable with outside touch enabled, so a tap outside or the back key closes it. A
        // non-null background is what lets outside touches dismiss on older platform versions.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 0.9f;
        context.getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(() ->
                popShadowDismiss(context)

        );
        return popupWindow;
    }

    /**
     * Restores full window opacity after the delete popup is dismissed, undoing the 0.9 alpha that
     * showDeletePop set.
     */
    private static void popShadowDismiss(Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1f;
        context.getWindow().setAttributes(lp);
    }
}
