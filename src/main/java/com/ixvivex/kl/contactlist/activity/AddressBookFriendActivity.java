/*
 * Lists the accounts matched to the user's phone contacts, and tapping a row opens that user's
 * profile. On start it hashes the raw contacts' version values and compares the result with the
 * hash stored for the current account. If they differ or none is stored, it reads phone numbers
 * from the contacts provider on an IO thread and uploads them; otherwise it only asks the server
 * for the previously matched list. Both network paths replace matchAccountModels in place and
 * refresh the adapter on the main thread. stringToMd5 writes the md5 field during that check, and
 * the field is saved only after a successful upload.
 */
package com.ixvivex.kl.contactlist.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kl.contactlist.model.contact.LocalContactModel;
import com.ixvivex.kl.contactlist.model.contact.MatchAccountModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;
import com.ixvivex.kuliaobase.base.quickadapter.QuickAdapter;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录好友
 */

public class AddressBookFriendActivity extends BaseActivity {
    private QuickAdapter<MatchAccountModel> quickAdapter;
    private List<MatchAccountModel> matchAccountModels = new ArrayList<>();
    private String md5;
    @Override
    protected int layoutId() {
        return R.layout.activity_address_book_friend;
    }

    @Override
    protected void initView() {
        // Shared by every row: the default avatar shows while loading and on error, and images are
        // not cached on disk.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        RecyclerView rvContent = findViewById(R.id.rvContent);
        // The adapter is built on matchAccountModels itself, so the callbacks only change that
        // list in place and then call notifyDataSetChanged.
        quickAdapter = new QuickAdapter<MatchAccountModel>(this, R.layout.row_contact, matchAccountModels) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final MatchAccountModel item) {
                // Any exception while binding a row is swallowed, so the row stays partly filled
                // instead of breaking the whole list.
                try {
                    helper.getView(R.id.child_divider).setVisibility(View.VISIBLE);
                    ImageView iv = helper.getImageView(R.id.imgAvatar);
                    // Null, empty and the literal text "null" are all treated as having no avatar.
                    if (item.getAvatarUrl() != null&& !item.getAvatarUrl().equals("")&&!item.getAvatarUrl().equals("null")) {
                        try {
                            ImageManager.getInstance().net()
                                    .setOption(options)
                                    .setModule("im-avatar")
                                    .setType("https://im.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                                    .setImageId(item.getAvatarUrl())
                                    .load(iv, null);
                        }catch (Exception e){
                            iv.setImageResource(R.drawable.default_avatar);
                        }

                    } else {
                        iv.setImageResource(R.drawable.default_avatar);
                    }

                    helper.getTextView(R.id.name).setText(item.getNickName());
                    helper.getTextView(R.id.signatures).setText(item.getSignature());
                    // Opens the profile for this row's account number.
                    helper.itemView.setOnClickListener(view -> {
                        UserInformationActivity.start(AddressBookFriendActivity.this,item.getActNo());
                    });
                } catch (Exception ignored) {

                }
            }
        };
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(quickAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A changed hash, or none saved yet, triggers a fresh contact upload; an unchanged hash
        // only fetches the earlier match result.
        if(isContactUpdate()){
            getLocalContact();
        }else{
            queryMatchAccount();
        }

    }

    /**
     * 通讯录匹配账号
     */
    private void queryMatchAccount() {
        IMService.Factory.api()
                .queryMatchAccount()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<MatchAccountModel>>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<List<MatchAccountModel>> resultBean) {
                        // A null payload leaves the current list and rows untouched.
                        if (resultBean.data != null) {
                            matchAccountModels.clear();
                            matchAccountModels.addAll(resultBean.data);
                            quickAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }


    /**
     * 发送通讯录数据
     */
    private void mobileMatchAccount(List<LocalContactModel> localContactModel) {
        // A null or empty list sends nothing, so the hash is not stored and the next start reads
        // contacts again.
        if (localContactModel != null && localContactModel.size() > 0) {
            Map<String, List<LocalContactModel>> param = new HashMap<>();
            param.put("data", localContactModel);
            IMService.Factory.api()
                    .mobileMatchAccount(param)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CommonSubscriber<List<MatchAccountModel>>(loadingDialog()) {
                        @Override
                        protected void onSuccess(ResultBean<List<MatchAccountModel>> resultBean) {
                            if (resultBean.data != null) {

                                // Saves the hash that isContactUpdate computed only after the
                                // server answered with data, so a failed upload is tried again on
                                // the next start.
                                SPUtils.getInstance().put(getContactVersionKey(), md5);
                                matchAccountModels.clear();
                                matchAccountModels.addAll(resultBean.data);
                                quickAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        protected void onFailure(ApiException e) {
                            ToastManager.getInstance().shortToast(e.getMessage());
                        }
                    });
        }
    }


    @SuppressLint("CheckResult")
    private void getLocalContact() {
        // Reads contacts off the main thread and emits a single list before completing;
        // mobileMatchAccount then receives it on the main thread.
        Flowable.create((FlowableOnSubscribe<List<LocalContactModel>>) e -> {
            List<LocalContactModel> contactModels = new ArrayList<>();
            try {
                //搜索字段
                String[] cols = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
                //获取ContentResolver
                ContentResolver resolver = this.getContentResolver();
                //获取游标
                Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cols, null, null, null);
                try {
                // If query returned null, calling getCount throws; the outer catch takes it and an
                // empty list is still emitted.
                for (int i = 0; i < cursor.getCount(); i++) {
                    //游标移动到指定行
                    cursor.moveToPosition(i);
                    //获取索引
                    int nameIndex = cursor.getColumnIndex(cols[0]);
                    int phoneIndex = cursor.getColumnIndex(cols[1]);
                    //根据索引值获取对应的数据
                    String name = cursor.getString(nameIndex);
                    String phone = cursor.getString(phoneIndex);
                    // Example: "+86 138-1234-5678" loses its spaces and dashes, then the +86
                    // prefix, giving "13812345678"; only numbers of exactly 11 characters are
                    // kept.
                    phone = phone.replace(" ", "").replace("-", "");
                    phone = phone.replace("+86", "");
                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                        boolean isAdd = true;
                        // This linear scan drops repeated numbers, so for each number only the
                        // first contact name seen is sent.
                        for (LocalContactModel localContactModel : contactModels) {
                            if (localContactModel.mobileNo.equals(phone)) {
                                isAdd = false;
                                break;
                            }
                        }
                        if (isAdd) {
                            LocalContactModel localContactModel = new LocalContactModel(name, phone);
                            contactModels.add(localContactModel);
                        }
                    }
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
            }
            // Emitted even when reading stopped part way, carrying whatever rows were collected
            // before the exception.
            e.onNext(contactModels);
            e.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        localContactModel -> {
                            mobileMatchAccount(localContactModel);
                        }
                        , e -> {

                        });
    }

    private String getContactsVersion() {
        StringBuilder result = new StringBuilder();
        try {
            // Concatenates the VERSION column of every raw contact, so an edit that bumps a
            // contact's version changes this string and therefore its hash.
            Cursor cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result.append(cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION)));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        } catch (Exception ignored) {
        }

        // Empty when the query fails or returns no rows; an empty string still hashes to one fixed
        // value.
        return result.toString();
    }

    private String stringToMd5(String version) {
        byte[] data = version.getBytes();

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            // MD5的计算结果是一个 128 位的长整数，
            // 用字节表示就是 16 个字节
            byte[] md5s = md5.digest();
            // 把每一个byte做一个与运算 0xff;
            StringBuilder sb = new StringBuilder();
            for (byte b : md5s) {
                // 与运算
                int number = b & 0xff;
                // 转成16进制字符串
                String str = Integer.toHexString(number);
                sb.append(str);
            }
            // Kept in the field so that mobileMatchAccount can store it once the upload succeeds.
            this.md5 = sb.toString();

            return this.md5;
        } catch (NoSuchAlgorithmException ignored) {
        }

        // Null only when MD5 is unavailable; the comparison in isContactUpdate then reports the
        // contacts as changed.
        return null;
    }

    private boolean isContactUpdate() {
        String contactsVersion = stringToMd5(getContactsVersion());
        // The "first" default contains letters outside hex digits, so it never equals a computed
        // hash and the first start always uploads.
        String loginContactVersion = SPUtils.getInstance().getString(getContactVersionKey(), "first");
        if (!loginContactVersion.equals(contactsVersion)) {
            return true;
        } else {
            return false;
        }
    }

    private String getContactVersionKey() {
        // The key includes the account number, so a different logged-in user finds no saved hash
        // and uploads contacts again.
        return "contactVersion-" + UserDataManager.getActNo();
    }
}
