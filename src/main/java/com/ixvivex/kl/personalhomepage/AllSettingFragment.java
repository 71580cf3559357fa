/*
 * Profile tab showing the current user's avatar, nickname and account number, a vertical list of
 * seven setting entries, and a QR image encoding the account number. onActivityCreated binds
 * views, builds the list and starts QR encoding, while onResume rereads the user from
 * UserDataManager and refreshes the header text and avatar. Tapping the QR image opens a dialog
 * card holding the user's details and the encoded bitmap. Tapping setting_rl opens
 * UserInformationActivity for the stored account number. View clicks pass through
 * AspectViewClickManager via AllSettingFragment$AjcClosure1, and the dialog is dismissed when the
 * fragment is hidden, shown or has its view destroyed.
 */
package com.ixvivex.kl.personalhomepage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.collect.activity.CollectListActivity;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.dynamic.ui.FriendDynamicActivity;
import com.ixvivex.kl.expression.activity.ExpressionStoreActivity;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.main.adapter.AllSettingAdapter;
import com.ixvivex.kl.personalhomepage.model.AllSettingModel;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.personalhomepage.setting.activity.SettingsActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.qrcode.QRUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 所有设置界面fragment
 */

public class AllSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Built once by the static initializer and combined with each click in onClick.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private Context context;
    /**
     * Holds the inflated root, so onCreateView inflates the layout only on its first call.
     */
    private View view;

    private TextView mTextView1;
    private RelativeLayout mRlTitle;
    private ImageView mInfoIcon;
    private TextView mInfoName;
    private TextView mTextView2;
    private TextView mInfoLevel;
    private RelativeLayout mRlMiddle;
    private TextView mTextView3;
    private TextView mInfoNum;
    private ImageView mQrCodeImg;
    private RelativeLayout mSettingRl;
    private RecyclerView mSettingListView;
    private ScrollView mSvAllSetting;

    private AllSettingAdapter allSettingAdapter;

    //已有的所有设置界面的的TextView数据
    private int[] allSettingText_already = {R.string.my_dynamic, R.string.house_mycollect, R.string.purse, R.string.card_ticket,
            R.string.homepage_expression, R.string.homepage_dift, R.string.setting};
    //已有的所有设置界面的的ImageView数据
    private int[] allSettingIcon_already = {R.drawable.homepage_dynamic, R.drawable.homepage_collection, R.drawable.homepage_wallet,
            R.drawable.homepage_card, R.drawable.homepage_expressionmall, R.drawable.homepage_gift, R.drawable.homepage_setting};

    //所有需要显示的列表信息
    private List<AllSettingModel> allSettingModelList = new ArrayList<>();
    /**
     * Reread in onActivityCreated and onResume; while it is null, the header refresh, QR encoding
     * and QR dialog are all skipped.
     */
    private UserInfo userInfo;
    /**
     * Stays null until encoding delivers a non-null bitmap; the QR dialog reads it.
     */
    private Bitmap mBmpQrCode;
    /**
     * Latest QR dialog, kept so onHiddenChanged and onDestroyView can dismiss it.
     */
    private Dialog qrDialog;

    static {
        // Runs at class load, so ajc$tjp_0 is set before any click builds a join point from it.
        ajc$preClinit();
    }

    // Static join point describing onClick, used by the click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("AllSettingFragment.java", AllSettingFragment.class);
        // The modifier string "1" is Modifier.PUBLIC, and the signature matches onClick(View v)
        // returning void.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.AllSettingFragment",
                        "android.view.View", "v", "", "void"), 196);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls return the same view instance, so its views and listeners carry over.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_allsetting, container, false);

        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // context and userInfo are set before initView and initData; initData reads userInfo, and
        // the click body and QR dialog use context.
        context = this.getActivity();
        userInfo = UserDataManager.getUserinfoModel();
        initView(view);
        initData();
        // super runs only after the fragment's own setup.
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {

        // This one id comes from com.ixvivex.kimui.R, while the rest come from the app's own R.
        mTextView1 = (TextView) view.findViewById(com.ixvivex.kimui.R.id.textView1);
        mRlTitle = (RelativeLayout) view.findViewById(R.id.rl_title);
        mInfoIcon = (ImageView) view.findViewById(R.id.info_icon);
        mInfoName = (TextView) view.findViewById(R.id.info_name);
        mTextView2 = (TextView) view.findViewById(R.id.textView2);
        mInfoLevel = (TextView) view.findViewById(R.id.info_level);
        mRlMiddle = (RelativeLayout) view.findViewById(R.id.rl_middle);
        mTextView3 = (TextView) view.findViewById(R.id.textView3);
        mInfoNum = (TextView) view.findViewById(R.id.info_num);
        mQrCodeImg = (ImageView) view.findViewById(R.id.qrCodeImg);
        mSettingRl = (RelativeLayout) view.findViewById(R.id.setting_rl);
        mSettingListView = (RecyclerView) view.findViewById(R.id.setting_listView);
        mSvAllSetting = (ScrollView) view.findViewById(R.id.sv_all_setting);

        //设置监听
        mSettingRl.setOnClickListener(this);
        // Only these two views are routed to onClick; list rows use onItemClickListener instead.
        mQrCodeImg.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume, so the header reflects the currently stored model; if it is
        // null, the previous text and avatar stay.
        userInfo = UserDataManager.getUserinfoModel();
        if (userInfo == null) {
            return;
        }
        //图片圆形展示
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);
        // Avatar is circle-cropped, with default_avatar shown while loading and on error.
        ImageManager.getInstance().net()
                .setOption(options)
                .setImageId(userInfo.getAvatarUrl())
                .setModule(ImageManager.MODULE_IM_AVATAR)
                .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .load(this, mInfoIcon, null);
        mInfoName.setText(userInfo.getNickName());

        mInfoNum.setText(userInfo.getActNo());
    }


    @SuppressLint("CheckResult")
    private void initData() {
        //封装列表需要的所有信息
        allSettingModelList.clear();
        // Text i and icon i form row i, so both arrays need the same length and order; the item
        // click switch also depends on these positions.
        for (int i = 0; i < allSettingText_already.length; i++) {
            AllSettingModel allSettingModel = new AllSettingModel();
            allSettingModel.setSettingText(allSettingText_already[i]);
            allSettingModel.setSettingIcon(allSettingIcon_already[i]);
            allSettingModelList.add(allSettingModel);
        }

        //创建Adapter
        allSettingAdapter = new AllSettingAdapter(getActivity(), R.layout.allsetting_list_item, allSettingModelList);
        //设置布局格式
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Rows stack vertically in the RecyclerView.
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mSettingListView.setLayoutManager(layoutManager);
        //绑定Adapter;
        mSettingListView.setAdapter(allSettingAdapter);

        //设置点击事件
        allSettingAdapter.setOnItemClickListener(onItemClickListener);

        // The list is built even without a user; only the QR encoding is skipped.
        if (userInfo == null) {
            return;
        }
        // QR content is "IM-A" followed by the account number, so account 12345 gives "IM-A12345".
        final String codeUrl = "IM-A" + userInfo.getActNo();

        // One bitmap is emitted and then completion follows. Encoding runs on the io scheduler,
        // and the result is delivered on the main thread where views may be touched.
        Flowable.create(new FlowableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(FlowableEmitter<Bitmap> emitter) throws Exception {
                // Width and height both come from Utils.dip2px(getActivity(), 50), so the code is
                // square.
                emitter.onNext(QRUtils.encodeQRCode(codeUrl, Utils.dip2px(getActivity(), 50), Utils.dip2px(getActivity(), 50)));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // A null bitmap leaves both mBmpQrCode and the image unchanged.
                        if (bitmap != null) {
                            mBmpQrCode = bitmap;
                            mQrCodeImg.setImageBitmap(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // An encoding error leaves mBmpQrCode null, so the QR dialog opens with an
                    // empty code image.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }

    //列表每一项的监听
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            // Positions follow the array order: 0 dynamic, 1 collection, 4 expression store and 6
            // settings open screens, while 2, 3 and 5 do nothing.
            switch (position) {
                case 0:

                    //我的动态
                    FriendDynamicActivity.start(getActivity(), true);
                    break;
                case 1:

                    //收藏

                    startActivity(new Intent(getActivity(), CollectListActivity.class));
                    break;
                case 2:

                    break;
                case 3:

                    break;
                case 4:

                    //表情商城
                    startActivity(new Intent(getActivity(), ExpressionStoreActivity.class));
                    break;
                case 5:

                    break;
                case 6:

                    //设置页面
                    ToActivityUtil.toActivity(getActivity(), SettingsActivity.class);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Click body reached only through the closure's run; ids other than the QR image and
     * setting_rl are ignored.
     */
    static final void onClick_aroundBody0(AllSettingFragment fragment, View view, JoinPoint point) {
        int id = view.getId();
        if (id == R.id.qrCodeImg) {
            //二维码
            fragment.showGroupQrCodeDialog();
        } else if (id == R.id.setting_rl) {
            //打开个人资料页面
            UserInformationActivity.start(fragment.context, UserDataManager.getActNo());
        }
    }

    // Clicks are routed through AspectViewClickManager before reaching onClick_aroundBody0
    @Override
    public void onClick(View view) {
        try {
            // Binds this as both this and target, with the view as the single argument, matching
            // the signature in ajc$tjp_0.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, point};
            // The aspect receives the closure, and the click body runs only when the closure's run
            // is invoked.
            manager.methodAroundClick(new AllSettingFragment$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow lets any Throwable leave onClick unwrapped, even though onClick declares no
            // checked exceptions.
            throw rethrow(throwable);
        }
    }

    /**
     * Does nothing without userInfo. mBmpQrCode is null until encoding finishes, and then the code
     * image stays empty.
     */
    private void showGroupQrCodeDialog() {
        if (userInfo == null) {
            return;
        }
        // Each call builds a new dialog and stores it in qrDialog for the lifecycle hooks.
        qrDialog = new Dialog(context, R.style.BGDimDialog);
        View view = View.inflate(context, R.layout.my_qrcode, null);

        LinearLayout llQr = view.findViewById(R.id.qrLL);
        // Width is four fifths of element 0 of Utils.getScreenDispaly, dividing first: 1080 gives
        // 216 × 4 = 864, and 1082 also gives 864.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getScreenDispaly(getActivity())[0] / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        llQr.setLayoutParams(params);
        // title and message ids come from com.lqr.emoji.R, not the app's R.
        TextView title = view.findViewById(com.lqr.emoji.R.id.title);
        ImageView codebg = view.findViewById(R.id.codebg);
        ImageView usergender = view.findViewById(R.id.user_gender);
        CircleImagView myPhoto = view.findViewById(R.id.myPhoto);
        TextView nickname = view.findViewById(R.id.nickname);
        TextView username = view.findViewById(R.id.username);
        TextView message = view.findViewById(com.lqr.emoji.R.id.message);
        title.setText(R.string.ixvivex_qr_code_card);
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);
        ImageManager.getInstance().net()
                .setImageId(userInfo.getAvatarUrl())
                .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setModule(ImageManager.MODULE_IM_AVATAR)
                .setOption(options)
                .load(this, myPhoto, null);
        nickname.setText(userInfo.getNickName());
        username.setText(userInfo.getActNo());
        // Shows no code if encoding has not delivered a bitmap yet.
        codebg.setImageBitmap(mBmpQrCode);
        usergender.setVisibility(View.VISIBLE);
        // Any sex other than "M" shows the woman icon, and a null value throws
        // NullPointerException here.
        if (userInfo.getSex().equals("M")) {
            usergender.setImageResource(R.drawable.homepage_man_new);
        } else {
            usergender.setImageResource(R.drawable.homepage_woman_new);
        }
        message.setText(R.string.qrcode_hint);

        qrDialog.setContentView(view);
        // A tap outside the card closes the dialog.
        qrDialog.setCanceledOnTouchOutside(true);
        qrDialog.show();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hiding and showing; the reference is kept, so a later dismiss acts on the
        // same dialog.
        if (qrDialog != null) {
            qrDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed and cleared before the view goes, so it does not outlive the
        // fragment's view.
        if (qrDialog != null) {
            qrDialog.dismiss();
            qrDialog = null;
        }
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
