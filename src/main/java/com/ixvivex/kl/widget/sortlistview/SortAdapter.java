/*
 * Feeds a ListView with SortModel rows grouped by sort letter, showing a header with the group's
 * member count on each group's first row. The caller owns the list and the letter-count map;
 * setData swaps them without a refresh, while updateListView refreshes. In edit mode,
 * onItemClicked toggles a selection keyed by row position, and getView shows checkboxes only on
 * rows the current role may select. A sort letter's first char code serves as the section number,
 * which lets SortListView's sidebar jump to a group.
 */
package com.ixvivex.kl.widget.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortAdapter extends BaseAdapter implements SectionIndexer
{
	private List<SortModel> list = null;
	private Context mContext;

	private int mScrollState=0;
	/**
	 * Member count per sort letter, read when formatting each group header; the "@" key holds the
	 * owner-and-admin count.
	 */
	private Map<String,Integer> lettersCount = null;

	/**
	 * Selected rows keyed by list position; cleared every time the edit mode is set.
	 */
	private Map<Integer, SortModel> mSelectedData = new HashMap<Integer, SortModel>();
	private boolean mInEditMode = false;
	private boolean mIsOwner = false;
	private String mSelfId;

	public SortAdapter(Context mContext, List<SortModel> list, Map<String,Integer> lettersCount)
	{
		this.mContext = mContext;
		this.list = list;
		this.lettersCount = lettersCount;
	}

	/**
	 * Swaps the data without calling notifyDataSetChanged; SortListView follows this with
	 * setAdapter, which redraws the list.
	 */
	public void setData(List<SortModel> list, Map<String,Integer> lettersCount)
	{
		this.list = list;
		this.lettersCount = lettersCount;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<SortModel> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Clears any earlier selection and rereads the current user id from preferences, with an empty
	 * string as the default.
	 */
	public void setInEditMode(boolean inEditMode, boolean isOwner)
	{
		mInEditMode = inEditMode;
		mSelectedData.clear();
		mIsOwner = isOwner;
		mSelfId = PreferenceUtils.getPrefString(mContext, PreferenceModel.USERID, "");
		notifyDataSetChanged();
	}

	/**
	 * Does nothing outside edit mode; otherwise it toggles the row, so clicking position 3 twice
	 * first adds and then removes it.
	 */
	public void onItemClicked(int position)
	{
		if(!mInEditMode)
		{
			return;
		}

		if(mSelectedData.containsKey(position))
		{
			mSelectedData.remove(position);
		}
		else
		{
			mSelectedData.put(position, list.get(position));
		}

		notifyDataSetChanged();
	}

	/**
	 * Returns the live map itself, so later clicks change what the caller holds.
	 */
	public Map<Integer, SortModel> getSelectedData()
	{
		return mSelectedData;
	}

	@Override
	public int getCount()
	{
		return this.list.size();
	}

	@Override
	public SortModel getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, final ViewGroup viewGroup)
	{
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.sortlist_item, viewGroup, false);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
			viewHolder.tvName = (TextView) view.findViewById(R.id.name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.letters);
			viewHolder.ivAvatar =  (CircleImagView) view.findViewById(R.id.avatar);
			viewHolder.icon = (ImageView) view.findViewById(com.lqr.emoji.R.id.icon);
			view.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)){
			// The "@" header shows only its count, while letter groups show the letter and count,
			// e.g. the first of three "B" rows gets a header formatted with "B" and 3.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			if (mContent.getSortLetters().equals("@")){
				viewHolder.tvLetter.setText(mContext.getString(R.string.group_members_owner_admin, lettersCount.get("@")));
			}else{
				String mLetter = mContent.getSortLetters();
				viewHolder.tvLetter.setText(mContext.getString(R.string.group_members_normal, mLetter, lettersCount.get(mLetter)));
			}
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		
		viewHolder.tvName.setText(mContent.getName());

		KGlide.loadAvatar(mContext, mContent.getAvatar(), viewHolder.ivAvatar, false);

		// Identity 1 gets the owner badge and 2 the admin badge; any other identity hides the icon
		// with INVISIBLE, which keeps its space in the layout.
		if(mContent.getIdentity() == 1)
		{
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(R.drawable.group_member_list_owner);
		}
		else  if(mContent.getIdentity() == 2)
		{
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(R.drawable.group_member_list_admin);
		}
		else
		{
			viewHolder.icon.setVisibility(View.INVISIBLE);
		}

		// Reset before the mode checks, because a recycled row view may still show a checkbox from
		// another row.
		viewHolder.checkBox.setVisibility(View.GONE);

		if(mInEditMode)
		{
			// An owner may select anyone except identity 1, and a non-owner only identity 3. The
			// checked state comes from the selection map, so it survives view recycling.
			if(mIsOwner)
			{
				if(mContent.getIdentity() != 1)
				{
					viewHolder.checkBox.setVisibility(View.VISIBLE);
					viewHolder.checkBox.setChecked(mSelectedData.containsKey(position));
				}
			}
			else
			{
				if(mContent.getIdentity() == 3)
				{
					viewHolder.checkBox.setVisibility(View.VISIBLE);
					viewHolder.checkBox.setChecked(mSelectedData.containsKey(position));
				}
			}
		}



		return view;

	}
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the code of the first char as the section, e.g. "B" gives 66 and "@" gives 64;
		// unlike getPositionForSection, this does not upper-case the letter.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose upper-cased first char equals the section; returns
		// -1 when no row matches, so callers must check the result.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Takes the first char after trimming, so an empty or whitespace-only string throws from
		// substring.
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	
	@Override
	public Object[] getSections() {
		// Offers no section labels; sections are handled only through the char-code methods above.
		return null;
	}

	final static class ViewHolder
	{
		TextView tvLetter;
		TextView tvName;
		CircleImagView ivAvatar;
		CheckBox checkBox;
		ImageView icon;
	}

}
