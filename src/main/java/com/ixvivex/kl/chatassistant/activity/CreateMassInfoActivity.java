/*
 * Lets the user write one text message and send it as a batch to a set of contacts, then keeps a
 * local record of what was sent. The contact map (id to name) and an optional draft arrive as
 * intent extras through start. initView turns the map into comma-joined id and name strings kept
 * in fields, fills the draft into the input bar, and wires the add-contacts icon. Pressing send in
 * the input layout calls sendMsg, which checks those fields and hands the message to KimClient. On
 * success the text, ids and names are saved to preferences and the screen closes.
 */
package com.ixvivex.kl.chatassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kimui.app.KimUI;
import com.ixvivex.kimui.util.StickerManager;
import com.ixvivex.kimui.widget.input.KChatInputMainLayout;
import com.ixvivex.kl.chatassistant.model.MassInfoModel;
import com.ixvivex.kl.contactlist.activity.SelectContactsActivity;
import com.ixvivex.kl.data.PreferenceTools;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.pandaq.emoticonlib.PandaEmoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;

public class CreateMassInfoActivity extends BaseActivity {

    private static final String SELECTED_CONTACTS_ID_MAP_EXTRA = "selected_contacts_id_map";
    private static final String MASS_INFO_EXTRA = "mass_info";

    private RelativeLayout rlTitle;
    private RelativeLayout rlTopLeftBack;
    private ImageView imgBack;
    private TextView tvTitle;
    private RelativeLayout relativeLayout3;
    private TextView massInfoNumTv;
    private ImageView addContactsIv;
    private TextView contactsInfoTv;
    private KChatInputMainLayout kChatInputMainLayout;

    private HashMap<Long, String> nameMap;
    /**
     * Text read from the edit box at send time; saveMassInfo2Pref stores it with the id and name
     * strings.
     */
    private String sendContent;
    private String content;
    /**
     * Comma-joined ids and names built in initView; userIdArr stays null when no map was passed,
     * and sendMsg treats that as no contacts chosen.
     */
    private String userIdArr = null;
    private String userNameArr = null;
    private StringBuilder userIdSb;

    /**
     * Any existing instance of this screen in the task has the activities above it closed, so the
     * screen does not stack a second copy on top of itself.
     */
    public static void start(Activity activity, HashMap<Long, String> nameMap, String content) {
        Intent intent = new Intent(activity, CreateMassInfoActivity.class)
                .putExtra(SELECTED_CONTACTS_ID_MAP_EXTRA, nameMap)
                .putExtra(MASS_INFO_EXTRA, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_create_mass_info;
    }

    @Override
    protected boolean translucentNavBar() {
        return false;
    }

    @Override
    protected void initView() {
        KimUI.ins().regActivityGetKeyboardHeight(this);
        if (PandaEmoManager.getInstance().isShowStickers()) {
            StickerManager.ins().configSimplePandaEmoView(this);
        }

        rlTitle = findViewById(R.id.rl_title);
        rlTopLeftBack = findViewById(R.id.rl_top_left_back);
        imgBack = findViewById(com.ixvivex.kimui.R.id.img_back);
        tvTitle = findViewById(R.id.tvTitle);
        relativeLayout3 = findViewById(R.id.relativeLayout3);
        massInfoNumTv = findViewById(R.id.mass_info_num_tv);
        addContactsIv = findViewById(R.id.add_contacts_iv);
        contactsInfoTv = findViewById(R.id.contacts_info_tv);
        kChatInputMainLayout = findViewById(R.id.kChatInputMainLayout);
        kChatInputMainLayout.bindToContent(findViewById(R.id.svContent));
        kChatInputMainLayout.setKChatInputMainListener(new KChatInputMainLayout.KChatInputMainListener() {
            @Override
            public void onTouchEditText() {

            }

            @Override
            public void onTyping(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onAudioStart() {

            }

            @Override
            public void onAudioFinish(String filePath, long audioRecordTime) {

            }

            @Override
            public void onSendBtnClicked(String msgContent) {
                // Whitespace-only input is rejected here with a toast; sendMsg repeats the blank
                // check on the edit text itself.
                if (TextUtils.isEmpty(msgContent.trim())){
                    ToastManager.getInstance().shortToast("不能发送空白消息");
                }else{
                    kChatInputMainLayout.reset();
                    sendMsg();
                }
            }

            @Override
            public void onMoreItemClick(int id) {

            }
        });
        // Unchecked cast matching the HashMap<Long, String> that start puts; the value is null
        // when the screen is opened without that extra.
        nameMap = (HashMap<Long, String>) getIntent().getSerializableExtra(SELECTED_CONTACTS_ID_MAP_EXTRA);
        content = getIntent().getStringExtra(MASS_INFO_EXTRA);
        // A draft passed in is restored with the cursor placed after its last character.
        if (!TextUtils.isEmpty(content)) {
            kChatInputMainLayout.getChatInputBar().getEditText().setText(content);
            kChatInputMainLayout.getChatInputBar().getEditText().setSelection(content.length());
        }
        StringBuilder name = new StringBuilder();
        userIdSb = new StringBuilder();
        if (nameMap != null) {
            // Both builders are filled in the same pass, so the i-th id and the i-th name belong
            // to the same contact; for example {7=Ann, 9=Bo} gives "7,9," and "Ann,Bo," in the
            // map's iteration order.
            for (Map.Entry<Long, String> entry : nameMap.entrySet()) {
                Long key = entry.getKey();
                String value = entry.getValue();
                name.append(value).append(',');
                userIdSb.append(key).append(',');
            }
            // The last character, the trailing comma, is cut off, so "7,9," becomes "7,9".
            userIdArr = userIdSb.toString().substring(0, userIdSb.length() - 1);
            userNameArr = name.toString().substring(0, name.length() - 1);
            contactsInfoTv.setText(userNameArr);
            massInfoNumTv.setText(getString(R.string.send_message_tag, nameMap.size()));
        }
        // Passes the current map and whatever is typed so far along to contact selection.
        addContactsIv.setOnClickListener(v -> SelectContactsActivity.selectContact2MassInfo(CreateMassInfoActivity.this, nameMap, kChatInputMainLayout.getChatInputBar().getEditText().getText().toString()));

        loadingDialog().setContent(getString(R.string.sending));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Needs the userIdArr that initView set. Each map key becomes a receiver pair with an empty
     * second element, and the body is the edit text untrimmed. The loading dialog is shown when
     * the message is attached and dismissed on success or on failure.
     */
    private void sendMsg() {
        if (userIdArr == null) {
            ToastManager.getInstance().shortToast(R.string.please_add_contact);
            return;
        }
        if (TextUtils.isEmpty(kChatInputMainLayout.getChatInputBar().getEditText().getText().toString().trim())) {
            ToastManager.getInstance().shortToast(R.string.please_edit_msg);
            return;
        }
        sendContent = kChatInputMainLayout.getChatInputBar().getEditText().getText().toString();
        KMessage kMessage;
        List<Pair<String, String>> rId = new ArrayList<>();
        for (Map.Entry<Long, String> entry : nameMap.entrySet()) {
            rId.add(new Pair<>(String.valueOf(entry.getKey()), ""));
        }
        kMessage = KMessage.obtainSendBatchMsg(3, UserDataManager.getActId(), rId, new KTextMsgBody(sendContent));
        KimClient.getInstance().sendBatchMessage(kMessage, UserDataManager.getActNo(), UserDataManager.getUserinfoModel().getDigest(), new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage kMessage) {
                loadingDialog().show();
            }

            @Override
            public void onSuccess(KMessage kMessage) {
                loadingDialog().dismiss();
                saveMassInfo2Pref();
                finish();
            }

            @Override
            public void onFailed(KMessage kMessage, int code, String info) {
                // Any failure code other than 2051 only dismisses the dialog and leaves the screen
                // open.
                loadingDialog().dismiss();
                // code 2051 is still recorded and closes the page like a success
                if (code == 2051) {
                    saveMassInfo2Pref();
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The input layout gets the first chance to consume back; the activity closes only when it
        // declines.
        if (!kChatInputMainLayout.interceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        kChatInputMainLayout.reset();
    }

    /**
     * Saves one record holding the text, the comma-joined ids and the comma-joined names;
     * GroupAssistantActivity reads these records back and splits them on commas.
     */
    private void saveMassInfo2Pref() {
        MassInfoModel massInfoModel = new MassInfoModel(sendContent, userIdArr, userNameArr);
        PreferenceTools.setPrefMassInfoList(massInfoModel);
    }
}
