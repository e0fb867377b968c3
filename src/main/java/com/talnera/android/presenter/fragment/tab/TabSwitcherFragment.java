/*
 * Draws a bar of three MainTabItemView tabs and turns clicks on them, or ViewPager page changes,
 * into select, reselect and unselect events for one OnTabSelectListener. Every path ends in
 * switchTab. switchTab first moves the selected state from the previous tab to the new one, then
 * notifies the listener by comparing the new index with currentIndex. currentIndex starts at -1,
 * so the first call, made from onActivityCreated, counts as a change.
 */
package com.talnera.android.presenter.fragment.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnera.android.R;
import com.talnera.android.presenter.fragment.BaseFragment;
import com.talnera.android.view.MainTabItemView;

public class TabSwitcherFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View mView;

    private MainTabItemView tab1;
    private MainTabItemView tab2;
    private MainTabItemView tab3;

    /**
     * Indexes passed to the callbacks run from 0 to 2 in tab order, except for the first
     * onTabUnselected, which gets -1.
     */
    public interface OnTabSelectListener {

        void onTabSelected(int index);

        void onTabReselected(int index);

        void onTabUnselected(int index);

    }

    private OnTabSelectListener onTabSelectListener;
    /**
     * -1 means no tab is selected yet; getTabViewByIndex returns null for it, so updateUI skips
     * deselecting.
     */
    private int currentIndex = -1;

    public OnTabSelectListener getOnTabSelectListener() {
        return onTabSelectListener;
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.main_tab_layout, container, false);

        tab1 = (MainTabItemView) mView.findViewById(R.id.mainButton1);

        // The three tabs share the same color and shadow resources and differ only in their icons
        // and label.
        tab1.initStatusResources(R.drawable.client_tab_icon_disable, R.drawable.client_tab_icon_enable,
                R.color.white, R.color.blue, R.color.lucency, R.drawable.tab_shadow_enable,
                R.string.tab_1_text);
        tab1.setOnClickListener(this);

        tab2 = (MainTabItemView) mView.findViewById(R.id.mainButton2);
        tab2.initStatusResources(R.drawable.plan_tab_icon_disable, R.drawable.plan_tab_icon_enable,
                R.color.white, R.color.blue, R.color.lucency, R.drawable.tab_shadow_enable,
                R.string.tab_2_text);
        tab2.setOnClickListener(this);

        tab3 = (MainTabItemView) mView.findViewById(R.id.mainButton3);
        tab3.initStatusResources(R.drawable.more_tab_icon_disable, R.drawable.more_tab_icon_enable,
                R.color.white, R.color.blue, R.color.lucency, R.drawable.tab_shadow_enable,
                R.string.tab_3_text);
        tab3.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener has to be set before this point, or the initial selection of tab 0 is not
        // reported.
        switchTab(0);
    }

    private void switchTab(int clickedTabIndex) {

        // updateUI must run before currentIndex changes, because it reads the old index to clear
        // the previous tab.
        updateUI(clickedTabIndex);

        if (onTabSelectListener != null) {

            // Example: if tab 1 is current and tab 2 is clicked, onTabUnselected(1) and then
            // onTabSelected(2) are sent; clicking tab 2 again sends only onTabReselected(2). On
            // the first call currentIndex is -1, so onTabUnselected(-1) is sent before
            // onTabSelected(0).
            if (currentIndex == clickedTabIndex) {

                onTabSelectListener.onTabReselected(clickedTabIndex);

            } else {

                onTabSelectListener.onTabUnselected(currentIndex);

                currentIndex = clickedTabIndex;
                onTabSelectListener.onTabSelected(clickedTabIndex);
            }

        }
        // The index is also updated when no listener is set, so later events compare against the
        // tab actually shown.
        currentIndex = clickedTabIndex;

    }

    private MainTabItemView getTabViewByIndex(int index) {
        // Any index outside 0 to 2, including -1, maps to null.
        return index == 0 ? tab1 :
                index == 1 ? tab2 :
                        index == 2 ? tab3 : null;
    }

    private void updateUI(int selectedIndex) {

        MainTabItemView previous = getTabViewByIndex(currentIndex);
        if (previous != null) {
            previous.setSelected(false);
            Log.d("TabSwitcherFragment", "previous " + previous);
        }

        MainTabItemView child = getTabViewByIndex(selectedIndex);
        if (child != null) {
            child.setSelected(true);
            Log.i("TabSwitcherFragment", "current " + child);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.mainButton1:
                switchTab(0);
                break;
            case R.id.mainButton2:
                switchTab(1);
                break;
            case R.id.mainButton3:
                switchTab(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping the pager goes through the same switchTab path as a click, so selecting the page
        // that is already current is reported as a reselection.
        switchTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
