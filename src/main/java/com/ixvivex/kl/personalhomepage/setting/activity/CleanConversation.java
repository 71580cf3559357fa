/*
 * Lists every chat conversation, newest first, so the user can select and delete them.
 * getAllConversation loads and sorts the list off the main thread, then rebuilds the adapter and
 * toggles the empty page, whose button reloads through BlankPageClickListener. Selection lives in
 * CleanStorageAdapter, driven by item taps and the select-all box. The clear button hands the
 * selection to ClearClickListener, whose DeleteResultObserver later trims the conversations list
 * and refreshes the adapter.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.personalhomepage.adapter.CleanStorageAdapter;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.conversation.KConversationManager;

public class CleanConversation extends BaseActivity {


	CheckBox mCheckAllBox;
	private TextView mTvSelectAll;
	private TextView mTvClearButton;
	private RelativeLayout mRlCheckAll;
	private RecyclerView mRvConversationList;
	private LoadProgressDialog dialog;
	private Context context;
	BlankPageView mBlankviewNodata;
	/**
	 * Replaced with the SDK's list on each load and trimmed in place by DeleteResultObserver after
	 * a deletion.
	 */
	List<KConversation> conversations = new ArrayList<>();
	/**
	 * Null until the first load succeeds; the click handlers check it, so taps before then do
	 * nothing.
	 */
	CleanStorageAdapter cleanStorageAdapter;

	@Override
	protected int layoutId() {
		return R.layout.activity_clean_conversation;
	}

	@Override
	protected void initView() {
		mCheckAllBox = (CheckBox) findViewById(R.id.check_all_box);
		mTvSelectAll = (TextView) findViewById(R.id.tv_select_all);
		mTvClearButton = (TextView) findViewById(R.id.tv_clear_button);
		mRlCheckAll = (RelativeLayout) findViewById(R.id.rl_check_all);
		mRvConversationList = (RecyclerView) findViewById(R.id.rvConversationList);
		mBlankviewNodata = (BlankPageView) findViewById(R.id.blankview_nodata);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		context = this;
		//创建对话框
		dialog = LoadDialogUtils.netProgressDialog(context, false);
		// The dialog is created just above because this call shows it at once; the first load
		// passes false so no success toast appears.
		getAllConversation(false);
		mBlankviewNodata.setButtonClickListener(new BlankPageClickListener(this));
		// Select-all is ignored until the adapter exists.
		mCheckAllBox.setOnClickListener(view -> {
			if (cleanStorageAdapter != null) {
				cleanStorageAdapter.setAllSelected();
			}
		});
		mTvClearButton.setOnClickListener(new ClearClickListener(this));
	}

	@SuppressLint("CheckResult")
	final void getAllConversation(boolean isManualRefresh) {
		dialog.show();
		Flowable.create((FlowableEmitter<List<KConversation>> e) -> {
			// The field is reassigned here on the io thread; the subscriber below receives this
			// same list as its parameter, which shadows the field.
			conversations = KConversationManager.getInstance().getAllConversation(false);
			Collections.sort(conversations, new ConversationTimeComparator(this));
			e.onNext(conversations);
			e.onComplete();
			LogUtils.i(conversations.size());
		}, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(conversations -> {
					dialog.dismiss();
					cleanStorageAdapter = new CleanStorageAdapter(this, R.layout.clean_storage_items, conversations);
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
					linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
					mRvConversationList.setLayoutManager(linearLayoutManager);
					mRvConversationList.setAdapter(cleanStorageAdapter);
					cleanStorageAdapter.setOnItemClickListener(itemClickListener);
					if (conversations.size() <= 0) {
						mBlankviewNodata.showEmpty();
						mBlankviewNodata.setVisibility(View.VISIBLE);
					} else {
						mBlankviewNodata.setVisibility(View.GONE);
					}
					if (isManualRefresh) {
						ToastManager.getInstance().shortToast(R.string.load_succeed);
					}
				}, error -> {
					dialog.dismiss();
					mBlankviewNodata.showEmptyNoButton(getResources().getString(R.string.group_not_data));
					mBlankviewNodata.setVisibility(View.VISIBLE);
				});
	}


	/**
	 * Passes the tapped position to the adapter's setSelected; no-op before the first load.
	 */
	BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			if (cleanStorageAdapter != null) {
				cleanStorageAdapter.setSelected(position);
			}
		}
	};


	/**
	 * Sets the box without firing its click listener, because setChecked does not call
	 * OnClickListener.
	 */
	public void setCheckBoxSelectAll(boolean isChecked) {
		mCheckAllBox.setChecked(isChecked);
	}
}
