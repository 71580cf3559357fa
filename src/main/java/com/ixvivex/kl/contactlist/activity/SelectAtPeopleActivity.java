/*
 * Lists the members of one chat group, sorted alphabetically by the pinyin of each display name,
 * with a side letter bar for jumping, and returns the tapped member's IM id and display name as
 * the activity result. initData loads the members on an IO thread. On the main thread the result
 * is rebuilt into a second list of slimmer beans that carry a pinyin and a section letter; that
 * list is sorted and given to the adapter. When the current user is the group's MASTER, an extra
 * all-members header row sits above the list, and click positions shift by one.
 */
package com.ixvivex.kl.contactlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivex.kl.contactlist.adapter.SelectAtPeopleAdapter;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.widget.sortlistview.SideBar;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;

/**
 * 选择群成员
 */
public class SelectAtPeopleActivity extends BaseActivity {
    /**
     * The caller reads "Id" and "Name" back in onActivityResult; the all-members row returns only
     * "Name".
     */
    public static void start(Activity activity, String groupId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectAtPeopleActivity.class).putExtra("groupId", groupId), requestCode);
    }

    private ChatGroupMemberBean groupMembers;

    private ListView listView;
    /**
     * contactList holds the members as loaded, while anotherContactList holds the rebuilt, sorted
     * copies behind the adapter, so adapter positions refer to anotherContactList.
     */
    private List<ChatGroupMemberBean> contactList = new ArrayList<>();
    private List<ChatGroupMemberBean> anotherContactList = new ArrayList<>();
    private SelectAtPeopleAdapter contactAdapter;

    private SideBar mSideBar;//侧边栏
    private TextView mFloatingHeader;
    private String groupId;
    /**
     * Set only after the members load, and it decides both whether the header row exists and how
     * click positions map to adapter items.
     */
    private boolean isOwner = false;//群拥有者默认无
    private long currentUserId;
    private Disposable loadDisposable;

    @Override
    protected int layoutId() {
        return R.layout.activity_select_at_people;
    }

    @Override
    protected void initView() {
        //初始化控件
        initFindView();
        //初始化监听器
        initListener();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //初始化数据加载
        initCodeLogic();
    }

    //初始化控件
    protected void initFindView() {
        listView = (ListView) findViewById(R.id.listView);
        mSideBar = (SideBar) findViewById(R.id.side_bar);
        mFloatingHeader = (TextView) findViewById(R.id.floating_header);
        mSideBar.setTextView(mFloatingHeader);
    }

    //初始化监听
    protected void initListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isOwner) {
                    //位置0是全部人员
                    if (position != 0) {
                        // The header takes list position 0, so list position n maps to adapter
                        // item n - 1; without a header, in the else branch, positions map one to
                        // one.
                        groupMembers = contactAdapter.getItem(position - 1);
                        String groupNickName = "";
                        // The display name prefers the group remark name and falls back to the
                        // nickname, the same order classifyByPingYin uses.
                        if (TextUtils.isEmpty(groupMembers.getGroupRemarkName())) {
                            groupNickName = groupMembers.getNickname();
                        } else {
                            groupNickName = groupMembers.getGroupRemarkName();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("Id", groupMembers.getMemberImId());
                        intent.putExtra("Name", groupNickName);
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent();
                        // This result carries only a Name extra and no Id.
                        intent.putExtra("Name", getString(R.string.all_group_members));
                        setResult(Activity.RESULT_OK, intent);
                    }
                } else {
                    groupMembers = contactAdapter.getItem(position);
                    String groupNickName = "";
                    if (TextUtils.isEmpty(groupMembers.getGroupRemarkName())) {
                        groupNickName = groupMembers.getNickname();
                    } else {
                        groupNickName = groupMembers.getGroupRemarkName();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("Id", groupMembers.getMemberImId());
                    intent.putExtra("Name", groupNickName);
                    setResult(Activity.RESULT_OK, intent);
                }
                // finish runs after every tap, so one selection always closes the picker.
                finish();

            }
        });

        //侧边联系人监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (contactAdapter != null) {
                    //根据首字母定位到对应分组的位置
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    protected void initCodeLogic() {
        // Both lists are cleared first so that a repeated call does not duplicate members.
        contactList.clear();
        anotherContactList.clear();
        groupId = getIntent().getStringExtra("groupId");
        currentUserId = UserDataManager.getActId();
        final SelectAtPeopleActivity activity = this;
        loadingDialog().show();
        // The disposable is kept so onDestroy can stop the load before its callbacks touch the
        // views of a destroyed activity.
        loadDisposable = Flowable.create((FlowableEmitter<List<ChatGroupMemberBean>> e) -> {
            e.onNext(ChatGroupHelper.searchGroupMembers(activity.groupId));
            e.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    loadingDialog().dismiss();
                    // An empty result leaves contactList empty from the clear above, and the
                    // adapter is still created with an empty list.
                    if (list.size() > 0) {
                        contactList.clear();
                        contactList.addAll(list);
                    }
                    classifyByPingYin(contactList, anotherContactList);
                    sortByPingYin(anotherContactList);

                    // Roles are read from the loaded list because the copies built by
                    // classifyByPingYin carry no role. Each MASTER member overwrites isOwner, so
                    // the last one decides, and isOwner is true only when that member's IM id
                    // equals the logged-in account id.
                    for (ChatGroupMemberBean bean : list) {
                        if (bean.getRole().equals("MASTER")) {
                            isOwner = bean.getMemberImId() == currentUserId ? true : false;
                        }
                    }

                    if (isOwner) {
                        //全部
                        View headView = null;
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        int item_contact = R.layout.row_contact_no_check;
                        headView = inflater.inflate(item_contact, listView, false);
                        ImageView avatar = (ImageView) headView.findViewById(R.id.avatar);
                        TextView name = (TextView) headView.findViewById(R.id.name);
                        name.setText(getString(R.string.all_group_num));
                        avatar.setImageResource(R.drawable.group_icon);
                        // The header is added before setAdapter, so it sits above every member
                        // row.
                        listView.addHeaderView(headView);
                    }
                    contactAdapter = new SelectAtPeopleAdapter(activity, anotherContactList);
                    listView.setAdapter(contactAdapter);
                }, e -> {
                    loadingDialog().dismiss();
                    ToastManager.getInstance().shortToast(e.getMessage());
                });
        // Index 1 of the array is the screen height, so the side bar gets a fixed 60-pixel width
        // and half the screen height, centred vertically; on a 1920-pixel-tall screen that is 960.
        // This runs right after subscribing, without waiting for the load.
        int[] WH = getScreenHeightAndWidth(this);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(60, WH[1] / 2);//创建LayoutParams对象
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        mSideBar.setLayoutParams(linearParams);
    }

    @Override
    protected void onDestroy() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Returns width at index 0 and height at index 1, both in pixels, read from the default
     * display's metrics.
     */
    public static int[] getScreenHeightAndWidth(Activity activity) {
        final WindowManager wm = activity.getWindowManager();
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Adds one new bean per member to anotherContactList, copying only avatar, IM id, nickname and
     * remark name, plus the computed pinyin and section letter. The text converted to pinyin is
     * the remark name, else the nickname, else the IM id as a string.
     */
    private void classifyByPingYin(List<ChatGroupMemberBean> contactList, List<ChatGroupMemberBean> anotherContactList) {
        ChatGroupMemberBean user = null;
        for (int i = 0; i < contactList.size(); i++) {
            String fPinyin = "";
            String title = "";
            if (TextUtils.isEmpty(contactList.get(i).getGroupRemarkName())) {
                title = contactList.get(i).getNickname();
            } else {
                title = contactList.get(i).getGroupRemarkName();
            }
            if (TextUtils.isEmpty(title)) {
                title = String.valueOf(contactList.get(i).getMemberImId());
            }
            String pinYin = Utils.getPingYin(title);
            // The section letter is the upper-cased first character of the pinyin; anything
            // outside A-Z, including an empty pinyin, files the member under "#". For example, a
            // pinyin starting with "z" gives "Z", and one starting with "3" gives "#".
            if (!pinYin.equals("")) {
                fPinyin = pinYin.substring(0, 1).toUpperCase();
            }
            user = new ChatGroupMemberBean();
            user.setPinyin(pinYin);
            user.setAvatarUrl(contactList.get(i).getAvatarUrl());
            user.setMemberImId(contactList.get(i).getMemberImId());
            user.setNickname(contactList.get(i).getNickname());
            user.setGroupRemarkName(contactList.get(i).getGroupRemarkName());
            if (fPinyin.matches("[A-Z]")) {
                user.setFpinyin(fPinyin);
            } else {
                user.setFpinyin("#");
            }
            anotherContactList.add(user);
        }
    }

    /**
     * Sorts in place: members in different sections are ordered by letter with "#" always last,
     * and members in the same section are ordered by nickname text, with a null nickname placed
     * after any non-null one.
     */
    private void sortByPingYin(List<ChatGroupMemberBean> refinedList) {
        Collections.sort(refinedList, new Comparator<ChatGroupMemberBean>() {
                    @Override
                    public int compare(ChatGroupMemberBean o1, ChatGroupMemberBean o2) {
                        if (o1.getFpinyin().equals(o2.getFpinyin())) {
                            int corp = 0;
                            try {
                                corp = o1.getNickname() == null ? (o2.getNickname() == null ? 0 : 1)
                                        : (o2.getNickname() == null ? -1 : o1.getNickname().compareTo(o2.getNickname()));
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            return corp;
                        } else {
                            // For example, comparing "B" with "#" returns -1 from the next branch,
                            // so the B member comes first, and "#" against "#" never reaches here
                            // because equal letters go to the nickname comparison.
                            if ("#".equals(o1.getFpinyin())) {
                                return 1;
                            } else if ("#".equals(o2.getFpinyin())) {
                                return -1;
                            } else {
                                return o1.getFpinyin().compareTo(o2.getFpinyin());
                            }
                        }


                    }
                }
        );

    }
}
