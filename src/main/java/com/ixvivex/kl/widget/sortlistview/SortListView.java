/*
 * Composite view that inflates a ListView, a letter SideBar and a dialog TextView, which it hands
 * to the sidebar. setData sorts the caller's list in place with PinyinComparator, passes it to the
 * one SortAdapter and sets that adapter on the ListView. Touching a sidebar letter scrolls to the
 * first row with that letter. Row clicks go to an OnItemClickedListener, while edit mode and
 * selection are delegated to the adapter.
 */
package com.ixvivex.kl.widget.sortlistview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SortListView extends FrameLayout
{
	private List<SortModel> mData;
	private Map<String,Integer> mLettersCount;

	private ListView mListView;
	private SideBar mSidebar;
	private TextView mDialog;
	private SortAdapter mAdapter;
	private Context mContext;

	private PinyinComparator mPinyinComparator;
	private OnItemClickedListener mItemClickedListener;

	public SortListView(Context context)
	{
		super(context);
		init(context);
	}

	public SortListView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SortListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		View.inflate(mContext, R.layout.sortlistview, this);

		mListView = (ListView) this.findViewById(R.id.listview);
		mSidebar  = (SideBar) this.findViewById(R.id.sidebar);
		mDialog   = (TextView) this.findViewById(R.id.dialog);
		mSidebar.setTextView(mDialog);

		//设置右侧触摸监听
		mSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// Until setData has run, the ListView has no adapter, so letter touches are
				// ignored.
				if(mListView.getAdapter() == null)
				{
					return;
				}

				//该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					mListView.setSelection(position);
				}

			}
		});

		//ListView的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Only reports the click; toggling the selection is left to the listener, e.g. by
				// calling onItemClicked.
				if(mItemClickedListener != null)
				{
					mItemClickedListener.onItemClicked(i, mAdapter.getItem(i));
				}
			}
		});

		// Created with null data so that setInEditMode and getSelectedData work before setData.
		mAdapter = new SortAdapter(mContext, null, null);
		mPinyinComparator = new PinyinComparator();

	}

	public void setItemClickedListener(OnItemClickedListener itemClickedListener)
	{
		mItemClickedListener = itemClickedListener;
	}

	public void setData(List<SortModel> data, Map<String,Integer> lettersCount)
	{
		// Null or empty input is ignored and the previous data stays shown, so an empty list
		// cannot clear the view.
		if(data == null || data.size() == 0)
		{
			return;
		}
		// Keeps the caller's list itself, and the sort below reorders it in place, so the caller
		// sees the new order.
		mData = data;
		mLettersCount = lettersCount;

		// 根据a-z进行排序源数据
		Collections.sort(mData, mPinyinComparator);

		if(mAdapter == null)
		{
			mAdapter = new SortAdapter(mContext, mData, mLettersCount);
		}
		else
		{
			mAdapter.setData(mData, mLettersCount);
		}

		// setAdapter rebinds the list, which redraws it after the adapter's data was swapped
		// without a notify.
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 获取拼音的首字母
	 * @param mContent
	 * @return
	 */
	public String getLetter(String mContent)
	{
		// Null or empty input maps to "#", the group the comparator sorts last.
		if (TextUtils.isEmpty(mContent))
		{
			return "#";
		}

		//汉字转换成拼音
		CharacterParser characterParser = CharacterParser.getInstance();
		String pinyin = characterParser.getSelling(mContent);
		// The upper-cased first char of the pinyin becomes the group letter, e.g. pinyin starting
		// with "z" gives "Z", while pinyin starting with "5" falls back to "#".
		String sortString = pinyin.substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			return sortString.toUpperCase();
		} else {
			return "#";
		}
	}

	public void setInEditMode(boolean inEditMode, boolean isOwner)
	{
		mAdapter.setInEditMode(inEditMode, isOwner);
	}

	public int getItemCount()
	{
		// Returns 0 before any data is set, which avoids calling getCount on the adapter's null
		// list.
		return mData == null ? 0 : mAdapter.getCount();
	}

	public Map<Integer, SortModel> getSelectedData()
	{
		return mAdapter.getSelectedData();
	}	

	/**
	 * Toggles the selection at a row position; it has no effect unless edit mode is on.
	 */
	public void onItemClicked(int i)
	{
		mAdapter.onItemClicked(i);
	}

	/**
	 * Receives the clicked row's position and its SortModel, both in the sorted order.
	 */
	public interface OnItemClickedListener
	{
		public void onItemClicked(int pos, SortModel item);
	}

}
