/*
 * Shows a two-level job picker and returns the chosen second-level job to the caller. On creation
 * the job tree is read from the jobtype.txt asset, parsed into parent beans that each hold a child
 * list, and bound to the left list. Tapping a parent highlights it and copies its children into a
 * shared list shown in the right list. Tapping a child puts its name and id into the result and
 * finishes. Both row click listeners pass the click to AspectViewClickManager through a closure,
 * and their real work sits in onClickBody methods that read and write the activity's highlight
 * index and shared child list.
 */
package com.ixvivex.kl.registered;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivex.kl.personalhomepage.model.JobClassificationModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

//选择职业
public class SelectJobActivity extends KLActivity {

    /**
     * Built once in the static block; each listener's onClick pairs its static part with the
     * clicked view when handing the click to AspectViewClickManager.
     */
    private static final JoinPoint.StaticPart ONE_LEVEL_CLICK;

    private static final JoinPoint.StaticPart TWO_LEVEL_CLICK;

    private ListView mListViewOneLeve;

    private JobOneLeveAdapter jobOneLeveAdapter;

    ListView mListViewTwoLeve;

    JobTwoLeveAdapter jobTwoLeveAdapter;

    /**
     * Index of the highlighted first-level row, or -1 before any tap; JobOneLeveAdapter.getView
     * compares each position against it to pick the background, and only OneLevelClickListener
     * changes it.
     */
    int bgPositionCategory = -1;// 默认没有一项被选中

    /**
     * Replaced, not filled, by getAssetsJson, so parsing must finish before JobOneLeveAdapter is
     * built: the adapter keeps the list reference it was given and would not see a later
     * reassignment.
     */
    private List<JobClassificationModel.JoblistBean> jobList = new ArrayList<>();

    /**
     * The one list object the second-level adapter holds; clicks clear and refill it in place so
     * that adapter can be refreshed with notifyDataSetChanged instead of being rebuilt.
     */
    List<JobClassificationModel.JoblistBean.ChildrenBean> childrenBeen = new ArrayList<>();

    static {
        // Each listener class gets its own Factory and static part, so the two click paths report
        // different join points.
        Factory oneLevelFactory = new Factory("SelectJobActivity.java", OneLevelClickListener.class);
        ONE_LEVEL_CLICK = oneLevelFactory.makeSJP("method-execution",
                oneLevelFactory.makeMethodSig("1", "onClick", "com.ixvivex.kl.registered.SelectJobActivity$JobOneLeveAdapter$1",
                        "android.view.View", "view", "", "void"), 117);
        Factory twoLevelFactory = new Factory("SelectJobActivity.java", TwoLevelClickListener.class);
        TWO_LEVEL_CLICK = twoLevelFactory.makeSJP("method-execution",
                twoLevelFactory.makeMethodSig("1", "onClick", "com.ixvivex.kl.registered.SelectJobActivity$JobTwoLeveAdapter$1",
                        "android.view.View", "view", "", "void"), 194);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_job);
        initView();
    }

    private void initView() {
        mListViewOneLeve = (ListView) findViewById(R.id.lv_father_job);
        mListViewTwoLeve = (ListView) findViewById(R.id.lv_children_job);
        // Must run before the adapter below is created, because it assigns jobList a new list; if
        // no text is read, jobList stays the empty list and the left list shows no rows.
        getAssetsJson();
        jobOneLeveAdapter = new JobOneLeveAdapter(SelectJobActivity.this, jobList);
        mListViewOneLeve.setAdapter(jobOneLeveAdapter);

    }

    public void getAssetsJson() {
        // 获取AssetManager对象
        AssetManager assetManager = getAssets();
        // 获取数据并存到StringBuilder中
        StringBuilder stringBuffer = new StringBuilder();
        try {
            // open()方法中填写刚放进去的文件名
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("jobtype.txt"), "UTF-8"));

            String line;
            while ((line = bf.readLine()) != null) {
                stringBuffer.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(stringBuffer.toString())) {
             jobList = parseJob(stringBuffer.toString());
        }
    }


    /**
     * Expects a top-level object whose "joblist" array holds parent objects, each with id, level,
     * name and a "children" array of objects with id, level, parentId and name. For example
     * {"joblist":[{"id":1,"level":1,"name":"A","children":[{"id":11,"level":2,"parentId":1,"name":"B"}]}]}
     * yields one parent bean A holding one child bean B with parentId 1. fastjson's getIntValue
     * gives 0 for a missing key.
     */
    public List<JobClassificationModel.JoblistBean> parseJob(String jsonString) {
        JSONObject jsonObject = JSON.parseObject(jsonString);
        JSONArray jsonArray = jsonObject.getJSONArray("joblist");

        List<JobClassificationModel.JoblistBean> joblistBeanList = new ArrayList<>();

        // The catch sits outside the loop, so a JSONException while converting one entry stops
        // parsing and returns only the parents already completed.
        try {
            for (int i = 0; i < jsonArray.size(); i++) {

                JSONObject parentObject = (JSONObject) jsonArray.get(i);
                JSONArray childArray = parentObject.getJSONArray("children");

                List<JobClassificationModel.JoblistBean.ChildrenBean> childrenBeanList = new ArrayList<>();
                for (int j = 0; j < childArray.size(); j++) {
                    JSONObject childObject = (JSONObject) childArray.get(j);
                    JobClassificationModel.JoblistBean.ChildrenBean childrenBean = new JobClassificationModel.JoblistBean.ChildrenBean();
                    childrenBean.setId(childObject.getIntValue("id"));
                    childrenBean.setLevel(childObject.getIntValue("level"));
                    childrenBean.setParentId(childObject.getIntValue("parentId"));
                    childrenBean.setName(childObject.getString("name"));

                    childrenBeanList.add(childrenBean);
                }

                // The parent bean is built after its children so the finished child list is
                // attached in one call; parents get no parentId.
                JobClassificationModel.JoblistBean joblistBean = new JobClassificationModel.JoblistBean();
                joblistBean.setId(parentObject.getIntValue("id"));
                joblistBean.setLevel(parentObject.getIntValue("level"));
                joblistBean.setName(parentObject.getString("name"));
                joblistBean.setChildren(childrenBeanList);

                joblistBeanList.add(joblistBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return joblistBeanList;
    }

    public class JobOneLeveAdapter extends BaseAdapter {
        private List<JobClassificationModel.JoblistBean> mList;
        Context mContex;

        public JobOneLeveAdapter(Context context, List<JobClassificationModel.JoblistBean> jobOneLevList) {
            this.mContex = context;
            this.mList = jobOneLevList;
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

        /**
         * Rows are recycled through the holder stored in the view's tag, so the background is set
         * again on every bind; otherwise a recycled row would keep a stale highlight. Each bind
         * also attaches a fresh listener carrying this row's position and bean.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderOneLeve holderTwoLeve = null;
            if (convertView == null) {
                holderTwoLeve = new ViewHolderOneLeve();
                convertView = LayoutInflater.from(mContex).inflate(R.layout.layout_category_list__item, null);
                holderTwoLeve.jobTwoLeveName = (TextView) convertView.findViewById(R.id.post_item);
                convertView.setTag(holderTwoLeve);
            } else {
                holderTwoLeve = (ViewHolderOneLeve) convertView.getTag();
            }

            if (bgPositionCategory == position) {
                holderTwoLeve.jobTwoLeveName.setBackgroundResource(R.color.srcee_bg);
            } else {
                holderTwoLeve.jobTwoLeveName.setBackgroundResource(com.ixvivex.kimui.R.color.white);
            }
            final JobClassificationModel.JoblistBean joblistBean = getItem(position);
            holderTwoLeve.jobTwoLeveName.setText(joblistBean.getName().toString());
            holderTwoLeve.jobTwoLeveName.setOnClickListener(new OneLevelClickListener(this, position, joblistBean));
            return convertView;
        }

        private class ViewHolderOneLeve {
            TextView jobTwoLeveName;
        }
    }

    /**
     * Holds the adapter, row position and parent bean captured at bind time, so a click acts on
     * the data that row showed when it was bound.
     */
    class OneLevelClickListener implements View.OnClickListener {

        final JobOneLeveAdapter adapter;

        final int position;

        final JobClassificationModel.JoblistBean joblistBean;

        OneLevelClickListener(JobOneLeveAdapter adapter, int position, JobClassificationModel.JoblistBean joblistBean) {
            this.adapter = adapter;
            this.position = position;

            this.joblistBean = joblistBean;
        }

        // 点击交给 AspectViewClickManager 统一处理
        @Override
        public void onClick(View v) {
            // The click is not handled here: the closure wraps this listener and the view, and
            // onClickBody runs only when AspectViewClickManager.methodAroundClick invokes the
            // closure's run method.
            try {
                JoinPoint joinPoint = Factory.makeJP(ONE_LEVEL_CLICK, this, this, v);
                AspectViewClickManager manager = AspectViewClickManager.aspectOf();
                Object[] state = {this, v, joinPoint};
                manager.methodAroundClick(new OneLevelClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Rethrows whatever the manager throws, checked or not, without wrapping it.
                throw sneakyThrow(throwable);
            }
        }

        void onClickBody(View v) {
            // A tap on the row already highlighted does nothing, so the child list is not rebuilt.
            // Example: after tapping row 2, bgPositionCategory is 2, and tapping row 2 again lands
            // in this empty branch.
            if (bgPositionCategory == position) {
            } else {
                bgPositionCategory = position;
                if (joblistBean.getChildren() != null) {
                    bgPositionCategory = position;
                    // Clearing and refilling keeps the same list object the second-level adapter
                    // holds.
                    childrenBeen.clear();
                    childrenBeen.addAll(joblistBean.getChildren());
                    // The right list is made visible and its adapter created only on the first
                    // parent tap; later taps just refresh. Example: starting at -1, tapping row 2
                    // creates the adapter over row 2's children; tapping row 0 then swaps the list
                    // contents and calls notifyDataSetChanged.
                    if (jobTwoLeveAdapter == null) {
                        mListViewTwoLeve.setVisibility(View.VISIBLE);
                        jobTwoLeveAdapter = new JobTwoLeveAdapter(adapter.mContex, childrenBeen);
                        mListViewTwoLeve.setAdapter(jobTwoLeveAdapter);
                    } else {
                        jobTwoLeveAdapter.notifyDataSetChanged();
                    }
                }
                // Redraws the first-level rows so the old highlight clears and the new position
                // shows, also when the parent has no child list.
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Calls the listener's onClickBody with the listener and view stored at state[0] and state[1];
     * the args given to run are ignored and it returns null.
     */
    private static class OneLevelClickClosure extends AroundClosure {

        OneLevelClickClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] args) {
            ((OneLevelClickListener) state[0]).onClickBody((View) state[1]);
            return null;
        }
    }

    /**
     * Binds the shared child list; every row gets the same background and no selection is tracked
     * here.
     */
    public class JobTwoLeveAdapter extends BaseAdapter {

        private List<JobClassificationModel.JoblistBean.ChildrenBean> childrenBeanLists;

        private Context mContex;

        public JobTwoLeveAdapter(Context context, List<JobClassificationModel.JoblistBean.ChildrenBean> childrenBeanList) {
            this.mContex = context;
            this.childrenBeanLists = childrenBeanList;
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
            ViewHolderTwoLeve holderTwoLeve = null;
            if (convertView == null) {
                holderTwoLeve = new ViewHolderTwoLeve();
                convertView = LayoutInflater.from(mContex).inflate(R.layout.layout_category_list__item, null);
                holderTwoLeve.jobOneLeveName = (TextView) convertView.findViewById(R.id.post_item);
                convertView.setTag(holderTwoLeve);
            } else {
                holderTwoLeve = (ViewHolderTwoLeve) convertView.getTag();
            }

            holderTwoLeve.jobOneLeveName.setBackgroundResource(R.color.srcee_bg);

            final JobClassificationModel.JoblistBean.ChildrenBean childrenBean = getItem(position);
            holderTwoLeve.jobOneLeveName.setText(childrenBean.getName());
            // A fresh listener per bind makes the click return the child bean this row currently
            // shows.
            holderTwoLeve.jobOneLeveName.setOnClickListener(new TwoLevelClickListener(childrenBean));

            return convertView;
        }

        private class ViewHolderTwoLeve {
            TextView jobOneLeveName;
        }
    }

    class TwoLevelClickListener implements View.OnClickListener {

        final JobClassificationModel.JoblistBean.ChildrenBean childrenBean;

        TwoLevelClickListener(JobClassificationModel.JoblistBean.ChildrenBean childrenBean) {
            this.childrenBean = childrenBean;
        }

        // 点击交给 AspectViewClickManager 统一处理
        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(TWO_LEVEL_CLICK, this, this, v);
                AspectViewClickManager manager = AspectViewClickManager.aspectOf();
                Object[] state = {this, v, joinPoint};
                manager.methodAroundClick(new TwoLevelClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Returns the child's name and id under "selectjobname" and "selectjobid" with RESULT_OK
         * and closes the picker; a caller receives them only if it started this activity for a
         * result.
         */
        void onClickBody(View v) {
            Intent intent = new Intent();
            intent.putExtra("selectjobname", childrenBean.getName());
            intent.putExtra("selectjobid", childrenBean.getId());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Same role as OneLevelClickClosure, for the second-level listener.
     */
    private static class TwoLevelClickClosure extends AroundClosure {

        TwoLevelClickClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] args) {
            ((TwoLevelClickListener) state[0]).onClickBody((View) state[1]);
            return null;
        }
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept rethrowing any Throwable; the
        // RuntimeException return type lets callers write throw sneakyThrow(...), although the
        // method never returns.
        throw (T) thrown;
    }
}
