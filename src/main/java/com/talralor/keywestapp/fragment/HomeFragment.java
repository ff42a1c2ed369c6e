/*
 * Shows a home grid of six category buttons and sizes them to fit the screen. Each button's click
 * handler passes a fixed type string to showSearch, which swaps a search fragment into the tab
 * content and adds the swap to the back stack. The button size is computed once, in a pre-draw
 * listener, from the screen width and the grid's measured height. It is kept in static fields, so
 * every later instance reuses it. doAdjustButtonSize then applies those values as margins and
 * sizes to each button.
 */
package com.talralor.keywestapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class HomeFragment extends BaseFragment {
    private static final String TAG = "HomeFragment";
    @ViewById(R.id.gridContainer)
    View gridContainer;
    @ViewById(R.id.btn_food)
    View btnFood;
    @ViewById(R.id.btn_drink)
    View btnDrink;
    @ViewById(R.id.btn_activities)
    View btnActivities;
    @ViewById(R.id.btn_attractions)
    View btnAttractions;
    @ViewById(R.id.btn_rentals)
    View btnRentals;
    @ViewById(R.id.btn_events)
    View btnEvents;

    /**
     * Static, so the size computed by the first instance that gets a measured grid carries over to
     * every later HomeFragment in the process; 0 means not yet computed.
     */
    private static int btnHeight;
    private static int btnMargin;

    /**
     * layoutResId is a field of BaseFragment; here it is set to the home layout.
     */
    public HomeFragment() {
        layoutResId = R.layout.fragment_home;
    }

    /**
     * Each button handler below only differs in the type string it hands to showSearch.
     */
    @Click(R.id.btn_food)
    protected void onBtnFoodClick(View v) {
        showSearch("restaurant");
    }

    @Click(R.id.btn_drink)
    protected void onBtnDrinkClick(View v) {
        showSearch("bar");
    }

    @Click(R.id.btn_rentals)
    protected void onBtnRentalsClick(View v) {
        showSearch("rental");
    }

    @Click(R.id.btn_activities)
    protected void onBtnActivitiesClick(View v) {
        showSearch("activity");
    }

    @Click(R.id.btn_attractions)
    protected void onBtnAttractionsClick(View v) {
        showSearch("attraction");
    }

    @Click(R.id.btn_events)
    protected void onBtnEventsClick(View v) {
        showSearch("event");
    }

    /**
     * The type string goes to HomeSearchFragment_ under the "type" key. addToBackStack means Back
     * undoes the replace and returns to this grid.
     */
    protected void showSearch(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);

        HomeSearchFragment_ searchFrag = new HomeSearchFragment_();
        searchFrag.setArguments(args);
        getFragmentManager()
            .beginTransaction()
            .replace(R.id.realTabContent, searchFrag)
            .addToBackStack(null)
            .commit();
    }

    protected void showEvents() {
        Bundle args = new Bundle();
        args.putString("type", "event");
        ResultsFragment_ resFrag = new ResultsFragment_();
        resFrag.setArguments(args);
        getFragmentManager()
            .beginTransaction()
            .replace(R.id.realTabContent, resFrag)
            .addToBackStack(null)
            .commit();
    }

    @AfterViews
    protected void adjustButtonSize() {
        // Measured height is only known once layout has run, so the sizing waits for a pre-draw
        // pass instead of running directly after view injection.
        gridContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Stays false after the first success. A grid measured at height 0 gives btnHeight
                // 0, so the size is tried again on the next pre-draw.
                if (btnHeight <= 0) {
                    // Adjust Button height and layout margins
                    int width = Util.screenSize(getActivity()).x;
                    int height = gridContainer.getMeasuredHeight();
                    // For example, width 1080 and grid height 1500: min(540, 500) = 500, times 0.9
                    // gives 450, and the margin is (1080 - 900) / 6 = 30.
                    btnHeight = (int) ((Math.min(width / 2, height / 3)) * 0.9);
                    btnMargin = (width - btnHeight * 2) / 6;

                    doAdjustButtonSize();
                }
                // Returning true lets the current draw go ahead with the new sizes.
                return true;
            }
        });
    }

    /**
     * Also runs after view injection. On the very first instance btnHeight is still 0, so it does
     * nothing until the listener calls it. Later instances get the stored sizes before their first
     * draw.
     */
    @AfterViews
    protected void doAdjustButtonSize() {
        if (btnHeight > 0) {
            // Adjust margins and Button size
            Util.setViewLeftRightMargins(btnFood, btnMargin, btnMargin);
            Util.setViewLeftRightMargins(btnDrink, btnMargin, btnMargin);
            Util.setViewLeftRightMargins(btnActivities, btnMargin, btnMargin);
            Util.setViewLeftRightMargins(btnAttractions, btnMargin, btnMargin);
            Util.setViewLeftRightMargins(btnRentals, btnMargin, btnMargin);
            // Integer division, so btnHeight 450 gives -450 / 60 = -7 px.
            Util.setViewTopMargin(btnEvents, -btnHeight / 60);
            Util.setViewLeftRightMargins(btnEvents, btnMargin, btnMargin);

            // With btnHeight 450 the width is 450 * 412 / 430 = 431 (truncated) and the height is
            // 450; btnActivities alone stays square.
            Util.setViewSize(btnFood, btnHeight * 412 / 430, btnHeight);
            Util.setViewSize(btnDrink, btnHeight * 412 / 430, btnHeight);
            Util.setViewSize(btnActivities, btnHeight, btnHeight);
            Util.setViewSize(btnAttractions, btnHeight * 412 / 430, btnHeight);
            Util.setViewSize(btnRentals, btnHeight * 412 / 430, btnHeight);
            float scale = 1.08f;
            // With btnHeight 450 the events button becomes (int) 486.0 = 486 wide and (int) (430 *
            // 1.08 * 450 / 412) = 507 high.
            Util.setViewSize(btnEvents, (int) (btnHeight * scale), (int) (430f * scale * btnHeight / 412f));
        }
    }
}
