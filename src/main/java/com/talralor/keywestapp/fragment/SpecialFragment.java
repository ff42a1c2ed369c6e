/*
 * Displays a full-screen sliding dialog that pages through one place's specials and lets the user
 * store the current one as a saved food or drink deal. The list arrives through setSpecials, which
 * may run before or after the dialog is built. Before, the list is only stored, and onCreateDialog
 * later sorts it by the "special_sort_order" and "special_id" arguments and hands it to the
 * flipper. After, it goes to the flipper unsorted. The "place_object" argument supplies the header
 * title and the record that saveDeal writes through the injected DatabaseHelper's DAOs.
 */
package com.talralor.keywestapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.database.DatabaseHelper;
import com.talralor.keywestapp.model.server.DrinkSpecial;
import com.talralor.keywestapp.model.server.FoodSpecial;
import com.talralor.keywestapp.model.server.Place;
import com.talralor.keywestapp.model.server.PlaceSpecial;
import com.talralor.keywestapp.util.Util;
import com.talralor.keywestapp.view.SpecialFlipper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class SpecialFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Margin in dp kept on each side of the stretched buttons.
     */
    private static final int BUTTON_PADDING = 30;
    private TextView mHeader;
    private SpecialFlipper mSpecialFlipper;
    private List<PlaceSpecial> mPlaceSpecialList;
    private Typeface mTypeface;
    private ImageButton mBtnSaveDeal;
    private ImageButton mBtnShowInfo;
    private View mSwipeHand;

    @Bean
    DatabaseHelper dbHelper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = new Dialog(
                getActivity(), android.R.style.Theme);
        // The title feature must be requested before setContentView.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().getAttributes().windowAnimations = R.style.SlideUpAnimationStyle;
        d.setContentView(R.layout.fragment_special);

        // Get the special flipper view
        mSpecialFlipper = (SpecialFlipper) d.findViewById(R.id.specialFlipper);
        // Present only when setSpecials ran before the dialog was created; the list is then sorted
        // and shown here.
        if (mPlaceSpecialList != null) {
            int sortOrder = getArguments().getInt("special_sort_order");
            int firstSpecial = getArguments().getInt("special_id");
            mPlaceSpecialList = sortSpecials(mPlaceSpecialList, sortOrder, firstSpecial);
            mSpecialFlipper.setSpecials(mPlaceSpecialList);
        }

        View btnClose = d.findViewById(R.id.btnClose);
        if(btnClose != null) {
            btnClose.setOnClickListener(this);
        }

        mBtnSaveDeal = (ImageButton)d.findViewById(R.id.btnSaveDeal);
        mBtnSaveDeal.setOnClickListener(this);
        mBtnShowInfo = (ImageButton)d.findViewById(R.id.btnShowInfo);
        // Needs both button fields assigned first, since it reads their drawables.
        fixButtonSize();
        Place place = getArguments().getParcelable("place_object");

        // Get the place so we can name it with the title
        mHeader = (TextView)d.findViewById(R.id.header);
        if(place != null) {
            mHeader.setText(place.getName());
        } else {
            mHeader.setText("");
        }
        mSwipeHand = d.findViewById(R.id.swipeHand);
        // Runs now that mSwipeHand exists, because a call from an earlier setSpecials found it
        // null and did nothing.
        showSwipeHandIfNecessary();
        return d;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClose:
                dismiss();
                break;
            case R.id.btnSaveDeal:
                saveDeal();
                break;
        }
    }

    private void fixButtonSize(){
        Point screenSize = Util.screenSize(getActivity());
        fixButtonSizeFor(mBtnSaveDeal, screenSize);
        fixButtonSizeFor(mBtnShowInfo, screenSize);
    }

    /**
     * Gives the button the screen width minus the margin on both sides, with height following the
     * drawable's aspect ratio. For example, on a 1080-pixel screen where 30 dp is 90 px, the width
     * is 900, and a 600x150 drawable gives 900 * 150 / 600 = 225.
     */
    private void fixButtonSizeFor(ImageButton v, Point screenSize){
        int contentWidth = v.getDrawable().getIntrinsicWidth();
        int contentHeight = v.getDrawable().getIntrinsicHeight();
        int margin = Util.dpToPx(getActivity(), BUTTON_PADDING);
        int newWidth = screenSize.x - margin*2;
        int newHeight = newWidth * contentHeight / contentWidth;
        Util.setViewSize(v, newWidth, newHeight);
    }

    /**
     * The list is stored as well, so a dialog created later can sort and show it.
     */
    public void setSpecials(List<PlaceSpecial> specials) {
        if(mSpecialFlipper != null) {
            mSpecialFlipper.setSpecials(specials);
        }
        mPlaceSpecialList = specials;
        showSwipeHandIfNecessary();
    }

    private void showSwipeHandIfNecessary(){
        if(mSwipeHand != null) {
            // The swipe hint appears only when there is more than one special to page to.
            if (mPlaceSpecialList != null && mPlaceSpecialList.size() > 1) {
                mSwipeHand.setVisibility(View.VISIBLE);
            } else {
                mSwipeHand.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the place under whichever category the flipper shows, keyed by the place id. An
     * existing row with that id only produces the "already added" toast. If neither food nor drink
     * is selected, nothing happens.
     */
    private void saveDeal(){
        Place place =
                getArguments().getParcelable("place_object");
        if (place != null) {
            if(mSpecialFlipper.isFoodSelected()) { // If Food Special
                try {
                    Dao<FoodSpecial, Integer> foodDao = dbHelper.getFoodSpecialDao();
                    Place existingPlace = foodDao.queryForId(place.getId());
                    if (existingPlace != null) { // If Food Special exists
                        Toast.makeText(getActivity(), R.string.already_added_to_deals, Toast.LENGTH_LONG).show();
                    } else { // If Food Special does not exist
                        // Prepares the place's database fields before it is converted and
                        // inserted.
                        place.fillTempVariablesForDatabase();
                        foodDao.createIfNotExists(FoodSpecial.fromPlace(place));
                        Toast.makeText(getActivity(), R.string.added_to_deals, Toast.LENGTH_LONG).show();
                    }
                }catch (SQLException e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.failed_to_add_to_deals_error, Toast.LENGTH_LONG).show();
                }
            } else if(mSpecialFlipper.isDrinkSelected()) { // If Drink Special
                try {
                    Dao<DrinkSpecial, Integer> drinkDao = dbHelper.getDrinkSpecialDao();
                    Place existingPlace = drinkDao.queryForId(place.getId());
                    if (existingPlace != null) { // If Drink Special Exists
                        Toast.makeText(getActivity(), R.string.already_added_to_deals, Toast.LENGTH_LONG).show();
                    } else { // If Drink Special does not exist
                        place.fillTempVariablesForDatabase();
                        drinkDao.createIfNotExists(DrinkSpecial.fromPlace(place));
                        Toast.makeText(getActivity(), R.string.added_to_deals, Toast.LENGTH_LONG).show();
                    }
                }catch (SQLException e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.failed_to_add_to_deals_error, Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * Sorts the given list in place and returns the same list. It is left in its original order
     * only when sortOrder is 0 and firstSpecial is -1.
     */
    private List<PlaceSpecial> sortSpecials(List<PlaceSpecial> specials, final int sortOrder, final int firstSpecial) {
        // sorts specials for the dialog to display

        if(sortOrder != 0 || firstSpecial != -1) {
            // Ordering rules: the special with id firstSpecial comes first, then the types
            // favoured by sortOrder, then descending id. For example, with ids 3 (Happy Hour), 5
            // and 7 (Lunch / Dinner), firstSpecial 5 and food first, the result is 5, 7, 3.
            Collections.sort(specials, new Comparator<PlaceSpecial>() {
                @Override
                public int compare(PlaceSpecial p1, PlaceSpecial p2) {
                    if (p1.getId() == firstSpecial && p2.getId() != firstSpecial) {
                        return -1;
                    } else if (p2.getId() == firstSpecial && p1.getId() != firstSpecial) {
                        return 1;
                    }

                    String type1 = p1.getType();
                    String type2 = p2.getType();
                    boolean isLunch1 = "Lunch / Dinner".equals(type1);
                    boolean isLunch2 = "Lunch / Dinner".equals(type2);
                    boolean isHappyHour1 = "Happy Hour".equals(type1);
                    boolean isHappyHour2 = "Happy Hour".equals(type2);
                    boolean isDailyDrink1 = "Daily Drink".equals(type1);
                    boolean isDailyDrink2 = "Daily Drink".equals(type2);


                    if (sortOrder == PlaceSpecial.SORT_ORDER_FOOD_FIRST) {
                        if (isLunch1 && !isLunch2) {
                            return -1;
                        } else if (isLunch2 && !isLunch1) {
                            return 1;
                        }
                    } else if (sortOrder == PlaceSpecial.SORT_ORDER_DRINK_FIRST) {
                        // Both Happy Hour and Daily Drink count as drinks here.
                        boolean isDrink1 = isHappyHour1 || isDailyDrink1;
                        boolean isDrink2 = isHappyHour2 || isDailyDrink2;
                        if (isDrink1 && !isDrink2) {
                            return -1;
                        } else if (isDrink2 && !isDrink1) {
                            return 1;
                        }
                    } else if (sortOrder == PlaceSpecial.SORT_ORDER_HAPPY_HOUR_FIRST) {
                        if (isHappyHour1 && !isHappyHour2) {
                            return -1;
                        } else if (isHappyHour2 && !isHappyHour1) {
                            return 1;
                        }
                    } else if (sortOrder == PlaceSpecial.SORT_ORDER_DAILY_DRINK_FIRST) {
                        if (isDailyDrink1 && !isDailyDrink2) {
                            return -1;
                        } else if (isDailyDrink2 && !isDailyDrink1) {
                            return 1;
                        }
                    }

                    // Higher ids come first when no earlier rule decides.
                    return p2.getId() - p1.getId();
                }
            });
        }
        return specials;
    }
}
