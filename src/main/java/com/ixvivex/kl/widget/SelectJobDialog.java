/*
 * Shows a two-level job category picker whose data comes from a JSON asset. onCreate reads and
 * parses the asset into jobList, then binds the first-level list. While binding the selected
 * first-level row, the first adapter copies that category's children into the shared childrenBeen
 * list and creates or refreshes the second-level adapter. Both adapters read and write the shared
 * bgPositionCategory and children fields. A tap on a child reports the category index, child index
 * and child name through OnMyClickListener and closes the dialog.
 */
package com.ixvivex.kl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivex.kl.personalhomepage.model.JobClassificationModel;
import com.ixvivex.ixvivex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SelectJobDialog extends Dialog implements View.OnClickListener {
	private Context context;
	OnMyClickListener clickListener;
	private TextView btnSure;
	private TextView btnCancel;
	/**
	 * Index into jobList of the highlighted first-level row. -1 matches no row, so nothing is
	 * highlighted and the second list stays unfilled until a tap. A value passed in restores an
	 * earlier selection.
	 */
	int bgPositionCategory = -1;
	/**
	 * Index of the highlighted child within the current category; reset to 0 whenever the category
	 * changes.
	 */
	int children = 0;
	private ListView mListViewOneLeve;
	ListView mListViewTwoLeve;
	private JobOneLeveAdapter jobOneLeveAdapter;
	JobTwoLeveAdapter jobTwoLeveAdapter;
	private RelativeLayout rljob;
	private List<JobClassificationModel.JoblistBean> jobList = new ArrayList();
	/**
	 * The single list instance that JobTwoLeveAdapter holds. It is refilled with clear/addAll, not
	 * replaced, so the adapter sees the new contents after notifyDataSetChanged.
	 */
	List<JobClassificationModel.JoblistBean.ChildrenBean> childrenBeen = new ArrayList();

	public SelectJobDialog(Context context,int bgPositionCategory,int children) {
		super(context, R.style.custom_dialog);
		this.context = context;
		this.bgPositionCategory = bgPositionCategory;
		this.children = children;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selectjob);
		Window window = getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置dialog的宽和高
		window.setWindowAnimations(R.style.mypopwindow_anim_style);
		rljob = findViewById(R.id.rljob);
		mListViewOneLeve = findViewById(R.id.lv_father_job);
		mListViewTwoLeve = findViewById(R.id.lv_children_job);
		btnSure = findViewById(R.id.btnSubmit);
		btnCancel = findViewById(R.id.btnCancel);

		// Must run before the adapter is built, because it reassigns jobList and the adapter keeps
		// the reference it is given.
		getAssetsJson();
		jobOneLeveAdapter = new JobOneLeveAdapter(context, jobList);
		mListViewOneLeve.setAdapter(jobOneLeveAdapter);

		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		rljob.setOnClickListener(this);

	}

	/**
	 * This listener is called directly on a child tap, so it needs to be set before the user can
	 * tap a child.
	 */
	public void setClickListener(OnMyClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		// Each path ends in dismiss, so submit, cancel and the background layout all just close
		// the dialog; only a child tap calls the listener.
		switch (v.getId()) {
			case R.id.btnSubmit:
				dismiss();
				break;
			default:
				dismiss();
				break;
		}
		dismiss();
	}

	public interface OnMyClickListener {
		void onClick(int categoryPosition, int childPosition, String value);
	}

	/**
	 * 解析分类列表json
	 */
	public void getAssetsJson() {
		String fileName = "jobtype.txt";
		StringBuilder stringBuilder = new StringBuilder();
		try {
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					context.getAssets().open(fileName), "UTF-8"));
			String line;
			// Lines are appended without separators, which is harmless for JSON. On an IOException
			// the text read so far is kept.
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// If nothing was read, jobList stays the initial empty list and the first list shows no
		// rows.
		if (!TextUtils.isEmpty(stringBuilder.toString())) {
			jobList = parseJob(stringBuilder.toString());
		}
	}

	/**
	 * Expects a top-level object with a "joblist" array. Each entry has id, level, name and a
	 * "children" array whose items have id, level, parentId and name. fastjson's getIntValue
	 * yields 0 for a missing key. JSON order is kept, so list positions match array order. On a
	 * JSONException, the categories already built are returned.
	 */
	public List<JobClassificationModel.JoblistBean> parseJob(String response) {
		JSONObject jsonObject = JSON.parseObject(response);
		com.alibaba.fastjson.JSONArray array = jsonObject.getJSONArray("joblist");
		List<JobClassificationModel.JoblistBean> jobList = new ArrayList();
		try {
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonObject1 = (JSONObject) array.get(i);
				com.alibaba.fastjson.JSONArray jsonArray1 = jsonObject1.getJSONArray("children");
				// Each category gets its own children list; the shared childrenBeen field only
				// ever receives copies through addAll.
				List<JobClassificationModel.JoblistBean.ChildrenBean> childrenBeen = new ArrayList();
				for (int j = 0; j < jsonArray1.size(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray1.get(j);
					JobClassificationModel.JoblistBean.ChildrenBean childrenBean = new JobClassificationModel.JoblistBean.ChildrenBean();
					childrenBean.setId(jsonObject2.getIntValue("id"));
					childrenBean.setLevel(jsonObject2.getIntValue("level"));
					childrenBean.setParentId(jsonObject2.getIntValue("parentId"));
					childrenBean.setName(jsonObject2.getString("name"));
					childrenBeen.add(childrenBean);
				}
				JobClassificationModel.JoblistBean joblistBean = new JobClassificationModel.JoblistBean();
				joblistBean.setId(jsonObject1.getIntValue("id"));
				joblistBean.setLevel(jsonObject1.getIntValue("level"));
				joblistBean.setName(jsonObject1.getString("name"));
				joblistBean.setChildren(childrenBeen);
				jobList.add(joblistBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return jobList;
	}

	public class JobOneLeveAdapter extends BaseAdapter {
		Context mContex;

		private List<JobClassificationModel.JoblistBean> mList;

		public JobOneLeveAdapter(Context context, List<JobClassificationModel.JoblistBean> list) {
			this.mContex = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public JobClassificationModel.JoblistBean getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderOneLeve holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContex).inflate(R.layout.layout_category_list__item, null);
				holder = new ViewHolderOneLeve();
				holder.jobTwoLeveName = convertView.findViewById(R.id.post_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderOneLeve) convertView.getTag();
			}
			final JobClassificationModel.JoblistBean jobBean = getItem(position);
			// Binding the selected row also fills the second list. This is how a
			// bgPositionCategory passed to the constructor shows its children on first layout. For
			// example, with 2 passed in, binding row 2 copies category 2's children to the
			// right-hand list.
			if (bgPositionCategory == position) {
				holder.jobTwoLeveName.setBackgroundResource(R.color.srcee_bg);//判断选中的position与数据源相同，设置背景颜色
				if (jobBean.getChildren() != null) {
					bgPositionCategory = position;
					childrenBeen.clear();
					childrenBeen.addAll(jobBean.getChildren());
					// The second adapter is created lazily, the first time a category with
					// children is shown, and the second ListView is made visible at that moment.
					// Later selections only notify it.
					if (jobTwoLeveAdapter == null) {
						mListViewTwoLeve.setVisibility(View.VISIBLE);
						jobTwoLeveAdapter = new JobTwoLeveAdapter(mContex, childrenBeen);
						mListViewTwoLeve.setAdapter(jobTwoLeveAdapter);
					} else {
						jobTwoLeveAdapter.notifyDataSetChanged();
					}
				}
			} else {
				holder.jobTwoLeveName.setBackgroundResource(com.ixvivex.kimui.R.color.white);
			}
			holder.jobTwoLeveName.setText(jobBean.getName().toString());
			holder.jobTwoLeveName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断记录选中 item position 与数据 position 是否相同，不同则更新背景颜色
					if (bgPositionCategory != position) {
						// Only a tap on a different row acts. For example, with row 1 selected,
						// tapping row 3 sets bgPositionCategory to 3 and children to 0. The right
						// list then shows category 3's children with the first highlighted.
						// Notifying this adapter rebinds the rows so the backgrounds move.
						bgPositionCategory = position;
						children = 0;
						if (jobBean.getChildren() != null) {
							bgPositionCategory = position;
							childrenBeen.clear();
							childrenBeen.addAll(jobBean.getChildren());
							if (jobTwoLeveAdapter == null) {
								mListViewTwoLeve.setVisibility(View.VISIBLE);
								jobTwoLeveAdapter = new JobTwoLeveAdapter(mContex, childrenBeen);
								mListViewTwoLeve.setAdapter(jobTwoLeveAdapter);
							} else {
								jobTwoLeveAdapter.notifyDataSetChanged();
							}
						}

						//通知某些视图，数据已发生改变，视图应该进行刷新操作
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		private class ViewHolderOneLeve {
			TextView jobTwoLeveName;

		}
	}

	/**
	 * Lists the children of the selected category from the shared childrenBeen list, so its
	 * contents change whenever the first adapter refills that list.
	 */
	public class JobTwoLeveAdapter extends BaseAdapter {

		private Context mContex;
		private List<JobClassificationModel.JoblistBean.ChildrenBean> childrenBeanLists;

		public JobTwoLeveAdapter(Context context, List<JobClassificationModel.JoblistBean.ChildrenBean> childrenBeen) {
			this.mContex = context;
			this.childrenBeanLists = childrenBeen;
		}

		@Override
		public int getCount() {
			return childrenBeanLists.size();
		}

		@Override
		public JobClassificationModel.JoblistBean.ChildrenBean getItem(int position) {
			return childrenBeanLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderTwoLeve holder;
			if (convertView == null) {
				holder = new ViewHolderTwoLeve();
				convertView = LayoutInflater.from(mContex).inflate(R.layout.layout_category_list__item, null);
				holder.jobOneLeveName = convertView.findViewById(R.id.post_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderTwoLeve) convertView.getTag();
			}
			// Highlights the row at the children index. Since that index resets to 0 on a category
			// change, the first child is highlighted by default.
			if (children == position){
				holder.jobOneLeveName.setBackgroundResource(R.color.srcee_bg);
			}else {
				holder.jobOneLeveName.setBackgroundResource(com.ixvivex.kimui.R.color.white);

			}
			final JobClassificationModel.JoblistBean.ChildrenBean childBean = getItem(position);
			holder.jobOneLeveName.setText(childBean.getName());
			holder.jobOneLeveName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Reports list positions, not the ids parsed from JSON: the first-level
						// index, this child's index within its category, and the child's name.
						children = position;
						clickListener.onClick(bgPositionCategory, children, childBean.getName());
						dismiss();
				}
			});
			return convertView;
		}

		private class ViewHolderTwoLeve {
			TextView jobOneLeveName;
		}
	}
}
