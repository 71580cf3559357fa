/*
 * Builds a horizontal bar of equally wide tabs, each opening a dropdown panel of one of five
 * kinds, and reports the user's choices to listeners. Tab types and names come either from XML
 * attributes at construction or from setBarData, which creates one tab view and one panel per
 * entry, indexed alike. A tab click reaches onToggleButtonClicked, which shows that tab's panel in
 * one shared popup window created on first use. The popup's dismiss listener clears the tab
 * highlights and resets per-panel state. The set…Data methods, called after setBarData, fill each
 * panel from lists or JSON asset files and set the tab label to the chosen item.
 */
package com.ixvivex.kl.view.tab_dropdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.common.base.Strings;
import com.ixvivex.kimui.R;
import com.ixvivex.kl.view.tab_dropdown.bean.FilterBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelOneBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelThreeBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelTwoBean;
import com.ixvivex.kl.view.tab_dropdown.bean.ScreenSpModel;
import com.ixvivex.kl.view.tab_dropdown.pop.DropDownDoubleView;
import com.ixvivex.kl.view.tab_dropdown.pop.DropDownFilterView;
import com.ixvivex.kl.view.tab_dropdown.pop.DropDownSeekBarView;
import com.ixvivex.kl.view.tab_dropdown.pop.DropDownSingleView;
import com.ixvivex.kl.view.tab_dropdown.pop.DropDownThreeView;
import com.ixvivex.kuliaobase.view.PopupWindowCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class KLDropdownTabBar extends LinearLayout {

    /**
     * Panel kinds matched against each entry of the type array in setBarData; an entry equal to
     * none of these five values gets no panel, leaving its slot null.
     */
    private static final int TYPE_LEVEL_ONE = 1; // one level
    private static final int TYPE_LEVEL_TWO = 2; // two level
    private static final int TYPE_FILTER = 3; // filter
    private static final int TYPE_TLEVEL_HREE = 4;
    private static final int TYPE_LEVEL_ONE_SEEKBAR = 5;

    /**
     * Hold the last seek-bar and level-two panel created, so the dismiss listener can reset them;
     * with several tabs of one kind only the last one is kept here.
     */
    private DropDownSeekBarView dropDownSeekBarView;
    private DropDownDoubleView dropDownDoubleView;

    private Context mContext;
    /**
     * One popup shared by every tab, created on first show; its content view is swapped to the
     * clicked tab's panel.
     */
    private PopupWindowCompat mPopupWindow;

    /**
     * Panel for each tab, at the same index as the tab child views and mTypeArr.
     */
    private View[] mPopupViews;

    /**
     * Index of the tab whose panel is in the popup, or -1 when none is showing; the dismiss
     * listener reads it before resetting it.
     */
    private int mCurrentShowingPop = -1;

    /**
     * Both are set from XML attributes in init, defaulting to true there; mShowSelectedItem must
     * be set before setBarData, which allocates mBarContentTextView only when it is true, and the
     * list set…Data methods relabel tabs only when both are true.
     */
    private boolean mShowSelectedItem = false;
    private boolean mShowDefaultItem = false;

    /**
     * Label view of each tab, kept only when selected items are shown, so a tab's text can be
     * replaced by the chosen item's name.
     */
    private TextView[] mBarContentTextView;

    // Display the original type according to the filter type（TYPE_LEVEL_ONE， TYPE_LEVEL_TWO， TYPE_FILTER）
    private int[] mTypeArr;

    // Display the original name according to the filter
    private String[] mOriginNameArr;

    /**
     * Each listener is held singly; a later add call replaces the earlier one.
     */
    private OnSelectedListener mSelectedListener;

    private OnSelectedSeekListener mSelectedSeekListener;




    /**
     * Both constructors go through init, which reads the attributes and may build the tabs at
     * once.
     */
    public KLDropdownTabBar(Context context) {
        super(context);
        init(context, null);
    }

    public KLDropdownTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Forces the bar to the dimen height whatever the parent allows, while the width spec passes
     * through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.expand_tab_item_height);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Reads type integers and tab names from resource arrays; names are read by tab index, so the
     * name array needs at least as many entries as the type array.
     */
    public void setBarData(int typeArrId, int originArrId) {
        int types[] = mContext.getResources().getIntArray(typeArrId);
        String originArray[] = mContext.getResources().getStringArray(originArrId);

        setBarData(types, originArray);
    }

    /**
     * Builds one tab per type entry plus its panel; a null or empty type array leaves the bar
     * untouched, and originNameArr is indexed with each type's index.
     */
    public void setBarData(int[] typeArr, String[] originNameArr) {
        if (typeArr == null || typeArr.length == 0) {
            return;
        }

        // Zero width with weight 1 splits the width evenly, e.g. three tabs on a 1080-pixel bar
        // get about 360 pixels each.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;

        mTypeArr = new int[typeArr.length];
        mPopupViews = new View[typeArr.length];
        // The caller's name array is kept as given; getDisplayName falls back to it by position.
        mOriginNameArr = originNameArr;

        if (mShowSelectedItem) {
            mBarContentTextView = new TextView[typeArr.length];

        }

        for (int i = 0; i < typeArr.length; i++) {
            mTypeArr[i] = typeArr[i];

            // Each tab is a fresh view inflated without a parent; addView applies the weighted
            // params.
            View tabItem = LayoutInflater.from(mContext).inflate(com.ixvivex.ixvivex.R.layout.kl_dropdown_toggle_button, null);

            final TextView tvName = (TextView) tabItem.findViewById(com.ixvivex.ixvivex.R.id.tv_name);

            tvName.setText(originNameArr[i]);
            addView(tabItem, params);
            // index and tvName are final per iteration, so each panel's callbacks update their own
            // tab's label.
            final int index = i;
            // The click goes through the aspect-wrapped listener, which ends in
            // onToggleButtonClicked with this index.
            tabItem.setOnClickListener(new KLDropdownTabBar$1(this, index));

            if (mShowSelectedItem) {
                mBarContentTextView[i] = tvName;
            }

            // Each selection callback first dismisses the popup, then notifies the listener, then,
            // when labels are shown, sets the tab text through getDisplayName; the filter and
            // seek-bar cases leave the label alone.
            switch (mTypeArr[i]) {
                case TYPE_LEVEL_ONE:
                    mPopupViews[i] = new DropDownSingleView(mContext, i, new DropDownSingleView.OnSelectListener() {
                        @Override
                        public void onSelected(int position, LevelOneBean data) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }

                            if (mSelectedListener != null) {
                                mSelectedListener.onLevelOneSelected(position, data);
                            }

                            if (mShowSelectedItem) {
                                tvName.setText(getDisplayName(index, data.getName()));

                            }

                        }
                    }, new DropDownSingleView.OnHildListener() {
                        // This secondary callback only closes the popup; no selection is reported.
                        @Override
                        public void hildDrow() {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                    ((DropDownSingleView) mPopupViews[i]).setDropDownTabBar(this);
                    break;

                case TYPE_LEVEL_TWO:
                    // Also kept in dropDownDoubleView so the dismiss listener can call
                    // setmSelected on it; setmSelected is called here as well, before the first
                    // show.
                    dropDownDoubleView = new DropDownDoubleView(mContext, i, null, new DropDownDoubleView.OnSelectListener() {
                        @Override
                        public void onSelected(int position, LevelTwoBean data) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }

                            if (mSelectedListener != null) {
                                mSelectedListener.onLevelTwoSelected(position, data);
                            }

                            if (mShowSelectedItem) {
                                tvName.setText(getDisplayName(index, data.getName()));
                            }
                        }
                    }, new DropDownDoubleView.OnShadowAreaListener() {
                        @Override
                        public void shadowClick() {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                    dropDownDoubleView.setmSelected();
                    mPopupViews[i] = dropDownDoubleView;
                    ((DropDownDoubleView) mPopupViews[i]).setDropDownTabBar(this);
                    break;

                case TYPE_FILTER:
                    // Filter choices report a list of picked entries and never change the tab
                    // label.
                    mPopupViews[i] = new DropDownFilterView(mContext, i, new DropDownFilterView.OnSelectListener() {
                        @Override
                        public void onSelected(int position, List<FilterBean.Filter> selectedBean) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }

                            if (mSelectedListener != null) {
                                mSelectedListener.onFilterSelected(position, selectedBean);
                            }
                        }
                    });
                    ((DropDownFilterView) mPopupViews[i]).setDropDownTabBar(this);
                    break;

                case TYPE_TLEVEL_HREE:
                    // Reports the bean and four positions to onLevelThreeSelected; the label uses
                    // that bean's name.
                    mPopupViews[i] = new DropDownThreeView(mContext, i, null, new DropDownThreeView.OnSelectListener() {
                        @Override
                        public void onSelected(int firstPosition, LevelThreeBean secondPosition, int thirdPosition, int finalPosition, int fourthPosition) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }

                            if (mSelectedListener != null) {
                                mSelectedListener.onLevelThreeSelected(firstPosition, secondPosition, thirdPosition, finalPosition, fourthPosition);
                            }

                            if (mShowSelectedItem) {
                                tvName.setText(getDisplayName(index, secondPosition.getName()));
                            }
                        }
                    }, new DropDownThreeView.OnShadowAreaListener() {
                        @Override
                        public void shadowClick() {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                    ((DropDownThreeView) mPopupViews[i]).setDropDownTabBar(this);
                    break;


                case TYPE_LEVEL_ONE_SEEKBAR:
                    // Seek-bar choices go to mSelectedSeekListener rather than mSelectedListener.
                    dropDownSeekBarView = new DropDownSeekBarView(mContext, i, new DropDownSeekBarView.OnSelectListener() {
                        @Override
                        public void onSelected(int position, ScreenSpModel data) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }

                            if (mSelectedSeekListener != null) {
                                mSelectedSeekListener.onSeekSelected(position, data);
                            }

                        }
                    }, new DropDownSeekBarView.OnHildListener() {
                        @Override
                        public void hildDrow() {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                    mPopupViews[i] = dropDownSeekBarView;
                    ((DropDownSeekBarView) mPopupViews[i]).setDropDownTabBar(this);
                    break;
            }

        }
    }

    /**
     * Runs from both constructors; when the type attribute is present the bar is built at once,
     * otherwise the caller must call setBarData.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);

        // Get custom properties
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.ixvivex.ixvivex.R.styleable.KLDropdownTabBar);
        // Attribute index 3 supplies the types and index 0 the names; entries are text, parsed as
        // integers below, so a non-numeric type throws NumberFormatException.
        CharSequence[] typeArrId = typedArray.getTextArray(3);
        CharSequence[] originTextId = typedArray.getTextArray(0);

        // Read before setBarData runs below, so the label array is allocated when it should be.
        mShowSelectedItem = typedArray.getBoolean(2, true);
        mShowDefaultItem = typedArray.getBoolean(1, true);

        // Recycled only after every value is copied out, since a recycled TypedArray must not be
        // read again.
        typedArray.recycle();

        // At least one definition
        if (typeArrId != null && typeArrId.length > 0) {
            // 类型
            int[] typeArr = new int[typeArrId.length];
            for (int i = 0; i < typeArrId.length; i++) {
                typeArr[i] = Integer.parseInt(typeArrId[i].toString());
            }


            String[] originArr = new String[originTextId.length];

            for (int i = 0; i < originTextId.length; i++) {
                originArr[i] = originTextId[i].toString();
            }
            setBarData(typeArr, originArr);
        }
    }

    /**
     * Clicking the tab whose panel is open does nothing; clicking another tab dismisses first, so
     * the dismiss listener clears highlights and index before showPopupWindow sets them for the
     * new tab.
     */
    final void onToggleButtonClicked(View v, int index) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            if (mCurrentShowingPop != index) {
                mPopupWindow.dismiss();
                showPopupWindow(index);
            }

        } else {
            showPopupWindow(index);
        }
    }

    /**
     * On API 24 and above, sizes the popup to the space below the anchor's visible bottom, e.g. a
     * 1920-pixel display and an anchor ending at 300 give 1620; older versions keep the popup's
     * own height.
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;

            popupWindow.setHeight(height);
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        } else {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
    }

    /**
     * Closes the popup if it was ever created; the dismiss listener runs as for any other close.
     */
    public void dismissWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Highlights the tab before showing; the popup is built once, focusable so it takes touches
     * and back presses, and its dismiss listener fires on every close.
     */
    private void showPopupWindow(int index) {
        updateToggleButtons(index);

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindowCompat(ScreenUtils.getScreenWidth(), LayoutParams.MATCH_PARENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.ixvivex.ixvivex.R.color.gray_8888)));
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // -1 matches no child, so every tab loses its highlight.
                    updateToggleButtons(-1);
                    // Index 1 is the only tab whose dismiss resets the seek bar. A bar without a
                    // seek bar or a level-two tab (the job filters) has neither view.
                    if (mCurrentShowingPop == 1 && dropDownSeekBarView != null) {
                        dropDownSeekBarView.setSeekBar();
                    }
                    // Reset only after the seek-bar check, which needs the old index.
                    mCurrentShowingPop = -1;
                    if (dropDownDoubleView != null) {
                        dropDownDoubleView.setmSelected();
                    }
                }
            });
        }
        // The same popup is reused with the panel for this index as content.
        mPopupWindow.setContentView(mPopupViews[index]);
        // Calls the popup's own showAsDropDown, not the static helper above.
        mPopupWindow.showAsDropDown(this, 0, 0);
        // Set after showing, so the dismiss listener knows which tab was open.
        mCurrentShowingPop = index;
    }

    /**
     * Tab children are added in tab order, so child i is tab i and only the child at selectIndex
     * ends up selected.
     */
    private void updateToggleButtons(int selectIndex) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (i == selectIndex) {
                childView.setSelected(true);
            } else {
                childView.setSelected(false);
            }
        }
    }

    // NOTICE: Here you get the tree diagram data based on your actual business
    public void setLevelOneData(int position, List<LevelOneBean> data, LevelOneBean selectedBean) {
        ((DropDownSingleView) mPopupViews[position]).setData(data, selectedBean);
        // The label uses the given selection, else the first item, so data must be non-empty when
        // selectedBean is null.
        if (mShowSelectedItem && mShowDefaultItem) {
            String defaultName = selectedBean != null ? selectedBean.getName() : data.get(0).getName();
            mBarContentTextView[position].setText(getDisplayName(position, defaultName));
        }
    }

    public void setLevelTwoDataCity(int position, String filePath, final int selectedId) {

    }

    /**
     * Gives the list to the level-two panel, then labels the tab with the selected bean or the
     * first group, going down to its first child when it has children, e.g. a group with children
     * A and B shows A.
     */
    public void setLevelTwoData(int position, List<LevelTwoBean> data, LevelTwoBean selectedBean) {
        ((DropDownDoubleView) mPopupViews[position]).setData(data, selectedBean);

        if (mShowSelectedItem && mShowDefaultItem) {
            if (selectedBean == null) {
                selectedBean = data.get(0);
            }
            if (selectedBean.getChildren() != null && selectedBean.getChildren().size() > 0) {
                selectedBean = selectedBean.getChildren().get(0);
            }
            mBarContentTextView[position].setText(getDisplayName(position, selectedBean.getName()));
        }
    }

    // NOTICE: Here you get the tree diagram data based on your actual business

    private void setLevelThreeData(int position, List<LevelTwoBean> data, LevelTwoBean selectedBean) {
        ((DropDownDoubleView) mPopupViews[position]).setData(data, selectedBean);
    }

    /**
     * Hands parsed groups and picks straight to the filter panel at position.
     */
    private void setFilterData(int position, List<FilterBean> filterData, List<FilterBean.Filter> selectedBean) {
        ((DropDownFilterView) mPopupViews[position]).setData(filterData, selectedBean);
    }

    /**
     * Reads an asset JSON array of groups, each with a title and a content array of entries
     * holding serverId and name. With no ids, the first entry of each group is picked; otherwise
     * the entries of group i are compared with selectedServerId at index i.
     */
    public void setFilterData(int position, String filePath, List<String> selectedServerId) {
        boolean needSelectDefault = selectedServerId == null || selectedServerId.size() == 0;
        JSONArray filterArr = JSON.parseArray(getJsonFromAssets(filePath));
        List<FilterBean> filters = new ArrayList<>(filterArr.size());
        List<FilterBean.Filter> selectedFilters = new ArrayList<>(filterArr.size());
        for (int i = 0; i < filterArr.size(); i++) {
            FilterBean filterBean = new FilterBean();
            JSONObject filter = (JSONObject) filterArr.get(i);
            filterBean.setTitle(filter.getString("title"));
            JSONArray filterContent = filter.getJSONArray("content");
            List<FilterBean.Filter> filterContentList = new ArrayList<>(filterContent.size());
            for (int j = 0; j < filterContent.size(); j++) {
                FilterBean.Filter content = new FilterBean.Filter();
                JSONObject contentJb = (JSONObject) filterContent.get(j);
                content.setServerId(contentJb.getString("serverId"));
                content.setName(contentJb.getString("name"));
                filterContentList.add(content);
                // A group with no match adds nothing and duplicate matching ids add each match, so
                // selectedFilters need not hold one entry per group.
                if (needSelectDefault) {
                    if (j == 0) {
                        selectedFilters.add(content);
                    }
                } else {
                    if (content.getServerId().equals(selectedServerId.get(i))) {
                        selectedFilters.add(content);
                    }
                }
            }
            filterBean.setFilters(filterContentList);
            filters.add(filterBean);
        }
        setFilterData(position, filters, selectedFilters);
    }


    /**
     * Parses an asset JSON array of entries with serverId and name; an empty id picks the first
     * entry, otherwise the last entry whose serverId equals it wins, since the loop never stops
     * early.
     */
    public void setLevelOneData(int position, String filePath, String selectedServerId) {
        boolean needSelectDefault = TextUtils.isEmpty(selectedServerId);
        // Starts as a blank bean rather than null, so when nothing matches this blank bean is
        // passed on and the label comes from it instead of the first item.
        LevelOneBean selectedBean = new LevelOneBean();
        JSONArray levelOneArr = JSON.parseArray(getJsonFromAssets(filePath));
        List<LevelOneBean> levelOneBeans = new ArrayList<>(levelOneArr.size());

        for (int i = 0; i < levelOneArr.size(); i++) {
            LevelOneBean levelOneBean = new LevelOneBean();
            JSONObject levelOne = (JSONObject) levelOneArr.get(i);
            levelOneBean.setsId(levelOne.getString("serverId"));
            levelOneBean.setName(levelOne.getString("name"));
            levelOneBeans.add(levelOneBean);
            if (needSelectDefault) {
                if (i == 0) {
                    selectedBean = levelOneBean;
                }

            } else {
                if (selectedServerId.equals(levelOneBean.getsId())) {
                    selectedBean = levelOneBean;
                }
            }
        }
        setLevelOneData(position, levelOneBeans, selectedBean);
    }

    /**
     * Builds groups with optional children from an asset JSON array; -1 selects the default, any
     * other value is looked up as an id. Each group's children are checked before the group and
     * the first match wins, e.g. id 5 on group 0 and on a child of group 1 selects group 0.
     */
    public void setLevelTwoData(int position, String filePath, int selectedServerId) {
        boolean needSelectDefault = selectedServerId == -1;
        LevelTwoBean selectedBean = null;
        JSONArray levelTwoArr = JSON.parseArray(getJsonFromAssets(filePath));
        List<LevelTwoBean> levelTwoBeans = new ArrayList<>(levelTwoArr.size());
        for (int i = 0; i < levelTwoArr.size(); i++) {
            JSONObject levelTwoGroup = (JSONObject) levelTwoArr.get(i);
            JSONArray levelTwoChild = levelTwoGroup.getJSONArray("children");
            // Stays null when the group has no children array; the list overload then labels with
            // the group itself.
            List<LevelTwoBean> children = null;
            if (levelTwoChild != null) {
                children = new ArrayList<>(levelTwoChild.size());
                for (int j = 0; j < levelTwoChild.size(); j++) {
                    JSONObject childG = (JSONObject) levelTwoChild.get(j);
                    LevelTwoBean child = new LevelTwoBean();
                    child.setId(childG.getIntValue("id"));
                    child.setLevel(childG.getIntValue("level"));
                    child.setParentId(childG.getIntValue("parentId"));
                    child.setName(childG.getString("name"));
                    children.add(child);
                    if (!needSelectDefault) {
                        if (selectedServerId == child.getId()) {
                            if (selectedBean == null) {
                                selectedBean = child;
                            }
                        }
                    }
                }
            }
            LevelTwoBean levelTwoBean = new LevelTwoBean();

            levelTwoBean.setId(levelTwoGroup.getIntValue("id"));
            levelTwoBean.setLevel(levelTwoGroup.getIntValue("level"));
            levelTwoBean.setName(levelTwoGroup.getString("name"));
            levelTwoBean.setChildren(children);
            levelTwoBeans.add(levelTwoBean);

            if (needSelectDefault) {
                // The default is the first group's first child, or the first group when it has
                // none.
                if (i == 0 && selectedBean == null) {
                    if (children != null && children.size() > 0) {
                        selectedBean = children.get(0);
                    } else {
                        selectedBean = levelTwoBean;
                    }
                }
            } else {
                if (selectedBean == null && selectedServerId == levelTwoBean.getId()) {
                    selectedBean = levelTwoBean;
                }

            }

        }
        // An id with no match throws with that id in the message; an empty array throws on either
        // path.
        if (selectedBean == null) {
            throw new RuntimeException("Cannot find default selected id :" + selectedServerId);
        }

        setLevelTwoData(position, levelTwoBeans, selectedBean);
    }

    public void setLevelThreeData(int position, String filePath, final int selectedId, final int childId, final int childSerId, String cityPath) {

        mPopupViews[position].setEnabled(false);
    }


    /**
     * Recursively turns a JSON array into LevelThreeBean trees, nesting as deep as the children
     * arrays go; state is set only when non-empty and parentId only when present.
     */
    private List<LevelThreeBean> parseLevelThree(JSONArray array) throws JSONException {
        List<LevelThreeBean> data = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            LevelThreeBean threeBean = new LevelThreeBean();
            threeBean.setId(object.getIntValue("id"));
            threeBean.setLevel(object.getIntValue("level"));
            threeBean.setName(object.getString("name"));
            if (!Strings.isNullOrEmpty(object.getString("state"))) {
                threeBean.setState(object.getString("state"));
            }
            if (object.getInteger("parentId") != null) {
                threeBean.setParentId(object.getIntValue("parentId"));
            }
            JSONArray children = object.getJSONArray("children");
            if (children != null) {
                List<LevelThreeBean> childrenBeans = parseLevelThree(children);
                threeBean.setChildren(childrenBeans);
            }
            data.add(threeBean);
        }

        return data;
    }

    /**
     * Returns true when it closed an open popup, letting the host consume the back press, and
     * false when nothing was showing.
     */
    public boolean onPressBack() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    private class ObservablerBean {
        private List<LevelTwoBean> list;
        private LevelTwoBean selectedBean;

        public List<LevelTwoBean> getList() {
            return list;
        }

        public void setList(List<LevelTwoBean> list) {
            this.list = list;
        }

        public LevelTwoBean getSelectedBean() {
            return selectedBean;
        }

        public void setSelectedBean(LevelTwoBean selectedBean) {
            this.selectedBean = selectedBean;
        }
    }

    /**
     * Reads a UTF-8 asset into one string, joining lines without their line breaks; an I/O failure
     * or empty file becomes a RuntimeException naming the path, so callers never get an empty
     * string.
     */
    private String getJsonFromAssets(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    mContext.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            throw new RuntimeException("IOException while parse json. path->" + fileName + "," + e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(stringBuilder.toString())) {
            throw new RuntimeException("Json donot allow null. path ->" + fileName);
        }

        return stringBuilder.toString();
    }

    /**
     * 设置seek监听回调
     */
    public void addOnSelectedSeekListener(OnSelectedSeekListener listener) {
        // Replaces any earlier seek listener.
        this.mSelectedSeekListener = listener;
    }

    /**
     * 设置筛选监听回调
     */
    public void addOnSelectedListener(OnSelectedListener listener) {
        // Replaces any earlier selection listener.
        this.mSelectedListener = listener;
    }


    /**
     * 获取显示的名字
     */
    private final String getDisplayName(int position, String name) {
        // Returns the tab's original name when the chosen name contains the text of either string
        // resource, so such catch-all choices show the tab title; null or empty names come back
        // unchanged.
        if (!TextUtils.isEmpty(name) && (name.contains(mContext.getResources().getString(com.ixvivex.ixvivex.R.string.dropdown_bar_filter)) || name.contains(mContext.getResources().getString(com.ixvivex.ixvivex.R.string.all)))) {
            return mOriginNameArr[position];
        }
        return name;
    }

    /**
     * Receives selections from the level-one, level-two, filter and level-three panels, each after
     * the popup has been dismissed.
     */
    public interface OnSelectedListener {
        void onLevelOneSelected(int position, LevelOneBean data);

        void onLevelTwoSelected(int position, LevelTwoBean data);

        void onFilterSelected(int position, List<FilterBean.Filter> data);

        void onLevelThreeSelected(int firstPosition, LevelThreeBean secondBean, int thirdPositio, int fourthPosition, int finalPosition);// NOTICE: Add three-level filtering behavior
    }

    /**
     * Receives seek-bar panel selections, kept apart from OnSelectedListener.
     */
    public interface OnSelectedSeekListener {
        void onSeekSelected(int position, ScreenSpModel data);
    }
}
