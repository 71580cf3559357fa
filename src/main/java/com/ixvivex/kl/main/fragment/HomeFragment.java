/*
 * Home screen fragment that shows three pages in a ViewPager under a horizontal title bar, and
 * lets the user reorder the titles in a popup grid. titleIds is the list the title bar and the
 * popup both draw from: dragging in the popup reorders it in place, and any dismissal of the popup
 * rebuilds mFragments in that order and hands it to MyAdapter. Because a title's index is used
 * directly as a page index, the two lists must stay in the same order. Title taps and page swipes
 * keep each other in step. initData uses the views initView looks up, so initView must run first.
 */
package com.ixvivex.kl.main.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixvivex.kl.main.adapter.HomeTitleAdapter;
import com.ixvivex.kl.main.adapter.HomeTitlePopupAdapter;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.OnRecyclerItemClickListener;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.LazyFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class HomeFragment extends LazyFragment implements View.OnClickListener {

    /**
     * Static description of onClick, set by ajc$preClinit and used by onClick to build each join
     * point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    private ViewPager mViewPager;
    private ImageView ivmore;
    private RecyclerView recyclerViewtitle;
    private ItemTouchHelper mItemTouchHelper;
    private HomeTitlePopupAdapter homeTitlePopupAdapter;
    private TextView mTvLocationCity;


    /**
     * String resource ids of the titles in display order. The same list object is passed to both
     * title adapters, and onMove reorders it in place.
     */
    List<Integer> titleIds;
    HomeTitleAdapter homeTitleAdapter;

    /**
     * The three pages are created once with this fragment and reused across every reorder;
     * syncPagesToTitles only rearranges these same instances.
     */
    NearSinglePersonFragment nearSinglePersonFragment = new NearSinglePersonFragment();
    NearPersonFragment nearPersonFragment = new NearPersonFragment();
    HealthyFragment healthyFragment = new HealthyFragment();

    private int selectedCityCode = 0;
    private String selectedCityName = "";

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("HomeFragment.java", HomeFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.HomeFragment", "android.view.View",
                        "v", "", "void"), 380);
    }

    /**
     * Stores the starting page index; initData applies it once the pager has its adapter. For
     * example, newInstance(2) opens on the healthy page in the default order.
     */
    public static HomeFragment newInstance(int selectedFragmentPos) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selectedFragmentPos", selectedFragmentPos);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Page list shared with MyAdapter; its order must follow titleIds.
     */
    List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected int layoutId() {
        LogUtils.i("layoutId()----");
        return R.layout.fragment_near_by;
    }

    @Override
    protected void initView(View view) {
        LogUtils.i("initView()----");
        mViewPager = view.findViewById(R.id.pager_near_by);
        recyclerViewtitle = view.findViewById(R.id.recyclerViewtitle);
        ivmore = view.findViewById(R.id.ivmore);
        // The fragment handles this click itself through onClick.
        ivmore.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LogUtils.i("initData()----");
        // Default order is single, near person, healthy, matching the order in which the pages are
        // added below.
        titleIds = new ArrayList<>();
        titleIds.add(Integer.valueOf(R.string.single));
        titleIds.add(Integer.valueOf(R.string.near_person));
        titleIds.add(Integer.valueOf(R.string.main_healthy));

        homeTitleAdapter = new HomeTitleAdapter(getActivity(), R.layout.item_hometitle_list, titleIds);
        LinearLayoutManager mLinearLayoutManage = new LinearLayoutManager(getActivity());
        mLinearLayoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewtitle.setLayoutManager(mLinearLayoutManage);
        recyclerViewtitle.setAdapter(homeTitleAdapter);
        homeTitleAdapter.setOnItemClickListener(onItemClickListener);

        mFragments.add(nearSinglePersonFragment);
        mFragments.add(nearPersonFragment);
        mFragments.add(healthyFragment);
        // With three pages, a limit of 2 keeps the other two pages alive from any current page, so
        // swiping never destroys one.
        mViewPager.setOffscreenPageLimit(2);
        myAdapter = new HomeFragment.MyAdapter(getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(myAdapter);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        if (getArguments() != null) {
            // Set after setAdapter so the index falls within the adapter's count; a missing key
            // reads as 0.
            mViewPager.setCurrentItem(getArguments().getInt("selectedFragmentPos"));
        }

    }

    /**
     * Puts the pages in the order of titleIds and redraws the title bar.
     */
    private void syncPagesToTitles() {
        // Example: titleIds [near_person, single, main_healthy] rebuilds the list as
        // [nearPersonFragment, nearSinglePersonFragment, healthyFragment]. A title id matching
        // none of the three branches adds no page.
        mFragments.clear();
        for (Integer title : titleIds) {
            if (title == R.string.single) {
                mFragments.add(nearSinglePersonFragment);
            } else if (title == R.string.near_person) {
                mFragments.add(nearPersonFragment);
            } else if (title == R.string.main_healthy) {
                mFragments.add(healthyFragment);
            }
        }
        // The same list object is passed back, so the assignment changes nothing; the work is the
        // notify, which makes the pager ask getItemPosition where each live page now sits.
        myAdapter.setFragments(mFragments);
        homeTitleAdapter.notifyDataSetChanged();
        // Reads the current item after the pager has moved its pages, so the highlight lands on
        // the title of the page now shown.
        homeTitleAdapter.setSelectionText(mViewPager.getCurrentItem());
    }

    private PopupWindow showHomeTitle() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_home_title, null);
        // Full screen width and a MATCH_PARENT height, which the API 24+ branch replaces with the
        // room left below the title bar.
        PopupWindow homeTitle = new PopupWindow(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        homeTitle.setOutsideTouchable(true);
        homeTitle.setFocusable(true);
        // Fully transparent background.
        homeTitle.setBackgroundDrawable(new ColorDrawable(0x0000));
        homeTitle.setContentView(contentView);
        // Example for the API 24+ branch: screen height 1920, title bar top at 200 and bar height
        // 120 give a popup height of 1600, shown at y 320, directly under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //Build.VERSION_CODES.N=24 7.0系统
            int[] location = new int[2];
            recyclerViewtitle.getLocationOnScreen(location);

            int height = homeTitle.getHeight();
            // getHeight still returns the MATCH_PARENT value passed to the constructor here, so
            // this clamp runs every time.
            if (height == ViewGroup.LayoutParams.MATCH_PARENT || ScreenUtils.getScreenHeight() <= height) {
                homeTitle.setHeight(ScreenUtils.getScreenHeight() - location[1] - recyclerViewtitle.getHeight());
            }
            homeTitle.showAtLocation(recyclerViewtitle, Gravity.NO_GRAVITY, location[0], location[1]+ recyclerViewtitle.getHeight());
            homeTitle.update();
        } else {
            // Older versions anchor the popup as a drop-down under the title bar instead.
            homeTitle.showAsDropDown(recyclerViewtitle, 0, 0);
            homeTitle.update();
        }


        RecyclerView mRvHomeTitle = contentView.findViewById(R.id.rv_home_title);
        TextView mTvSubmit = contentView.findViewById(R.id.tv_submit);
        // 分成 4 列
        mRvHomeTitle.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Built on the same titleIds list, so drag reorders change the list the title bar reads.
        homeTitlePopupAdapter = new HomeTitlePopupAdapter(getActivity(), R.layout.item_homepop_list, titleIds);

        mRvHomeTitle.setAdapter(homeTitlePopupAdapter);
        // 添加每个 item 的点击事件
        mRvHomeTitle.addOnItemTouchListener(new OnRecyclerItemClickListener(mRvHomeTitle) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

                //如果item不是第一个，则执行拖拽
                if (vh.getLayoutPosition() != 0) {
                    // 开始拖拽
                    mItemTouchHelper.startDrag(vh);
                }
            }
        });

        /************添加拖动排序的操作************/
        ItemTouchHelper.Callback callBack = new ItemTouchHelper.Callback() {
            // Returning false leaves the long-press listener above as the only way to start a
            // drag.
            @Override
            public boolean isLongPressDragEnabled() {
                //设置不被支持，然后我们在上面自行实现拖拽
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            // Grid layouts may drag in all four directions, other layouts only up and down; swipe
            // flags are 0, so onSwiped is never triggered.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //首先回调的方法 返回int表示是否监听该方向
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    //拖拽的方法
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    //滑动的方法
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    //拖拽的方法
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    //滑动的方法
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                //滑动事件
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                //第一个item不参与拖拽
                if (fromPosition == 0 || toPosition == 0) {
                    return false;
                }
                // Moves the dragged title by adjacent swaps so the titles in between shift by one,
                // matching notifyItemMoved. Example: [A, B, C, D] from 1 to 3 gives [A, C, B, D],
                // then [A, C, D, B].
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(titleIds, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(titleIds, i, i - 1);
                    }
                }
                // The list is reordered live during the drag. The pager is rebuilt when the
                // popup is dismissed.
                homeTitlePopupAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Shades the held item while a drag is active; clearView resets it to transparent
                // when the drag ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.gray_ec));
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
            }
        };
        // Must be assigned here, because the long-press listener reads mItemTouchHelper to start
        // drags.
        mItemTouchHelper = new ItemTouchHelper(callBack);
        mItemTouchHelper.attachToRecyclerView(mRvHomeTitle);

        // Submit dismisses the popup; the dismiss listener rebuilds the pages from the new title
        // order.
        mTvSubmit.setOnClickListener(new HomeFragment$5(this, homeTitle));
        // Runs on any dismissal, whether from submit, an outside touch or back, so the new order
        // is always applied once the popup closes.
        homeTitle.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                syncPagesToTitles();
            }
        });

        return homeTitle;
    }

    /**
     * Created in initData; syncPagesToTitles needs it to exist.
     */
    HomeFragment.MyAdapter myAdapter;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the title highlight and scroll position in step with swipes.
            homeTitleAdapter.setSelectionText(position);
            recyclerViewtitle.smoothScrollToPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // A title position maps straight to a page position, which holds as long as mFragments
            // follows the order of titleIds.
            homeTitleAdapter.setSelectionText(position);
            mViewPager.setCurrentItem(position);
        }
    };


    /**
     * Pager adapter over a list it shares with the fragment. setFragments must be called after
     * that list changes so the pager re-reads its count and moves each page to its new position.
     */
    class MyAdapter extends FragmentStatePagerAdapter {

        /**
         * The same list object as mFragments.
         */
        private List<Fragment> fragments;

        private MyAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing page instance instead of creating a new one, so pages keep
            // their fields across reorders.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // A reorder keeps every page alive; the pager moves each one to its place in the new list.
        @Override
        public int getItemPosition(Object object) {
            // Example: after the first two titles swap, nearPersonFragment is found at 0, so the
            // pager moves it there. A page no longer in the list gets POSITION_NONE and is
            // removed.
            int position = fragments.indexOf(object);
            return position < 0 ? POSITION_NONE : position;
        }

        final void setFragments(List<Fragment> fragments) {
            // Only the notify matters when the list passed in is the one already held.
            this.fragments = fragments;
            notifyDataSetChanged();
        }
    }

    /**
     * Click body run by HomeFragment$AjcClosure1; only the more icon opens the popup, and other
     * view ids are ignored.
     */
    static final void onClick_aroundBody0(HomeFragment fragment, View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.ivmore) {
            fragment.showHomeTitle();
        }
    }

    // The click is routed through the click aspect, which then runs onClick_aroundBody0
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // Element order must match the indices HomeFragment$AjcClosure1.run casts back.
            Object[] args = {this, v, joinPoint};
            manager.methodAroundClick(new HomeFragment$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears the support Fragment's private child manager by reflection after the view
            // goes away, so getChildFragmentManager creates a new one when the view is rebuilt. If
            // the field does not exist, a RuntimeException is thrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show and calls resetWindow on each of the three pages, whatever
        // their current order.
        nearPersonFragment.resetWindow();
        nearSinglePersonFragment.resetWindow();
        healthyFragment.resetWindow();

    }

    /**
     * Throws the given throwable unchanged, checked or not, because the cast to T is erased; the
     * return type only lets onClick write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
