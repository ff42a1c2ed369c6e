/*
 * Supplies the BaseFlipper with one page per PlaceSpecial from setSpecials. A page shows the
 * special's logo image when it has a full-size logo. Otherwise it shows the description in a
 * custom font under a title graphic picked by the special's type. getFlipperView stores the
 * position it last bound in the inherited mCurrentIndex, which isFoodSelected and isDrinkSelected
 * read to classify the current special.
 */
package com.talralor.keywestapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.model.server.PlaceSpecial;
import com.talralor.keywestapp.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SpecialFlipper extends BaseFlipper {
    private List<PlaceSpecial> mSpecials;
    /**
     * Stays null if the asset fails to load, and descriptions then keep the layout's font.
     */
    private Typeface mTypeface;
    private DisplayImageOptions mDisplayOptions;

    public SpecialFlipper(Context context) {
        super(context);
        setup(context);
    }

    public SpecialFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpecialFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpecialFlipper(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        loadFont();
        // Logos are cached in memory and on disk, with no placeholder images.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getFlipperItemCount() {
        // A null list gives zero pages, so nothing shows before setSpecials.
        return mSpecials != null ? mSpecials.size() : 0;
    }

    @Override
    public View getFlipperView(int pos, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.special_flipper_row, viewGroup, false);
            // The 40dp bottom padding is added only when inflating, so recycled pages keep it
            // without it growing.
            view.setPadding(0, 0, 0, Util.dpToPx(getContext(), 40));
        }

        PlaceSpecial special = mSpecials.get(pos);

        TextView descr = (TextView) view.findViewById(R.id.specialText);
        ImageView title = (ImageView) view.findViewById(R.id.specialTitle);
        ImageView line = (ImageView) view.findViewById(R.id.chalkLine);
        ScrollView sv = (ScrollView) view.findViewById(R.id.scrollView);
        ImageView logo = (ImageView) view.findViewById(R.id.specialImage);

        // The logo branch hides the scroll view, title and chalk line so only the image shows; the
        // text branch reverses all four, so a recycled page switches cleanly.
        if (special.getLogo() != null
                && special.getLogo().getFullSize() != null) {
            ImageLoader.getInstance().displayImage(special.getLogo().getFullSize().getUrl(), logo, mDisplayOptions);
            logo.setVisibility(VISIBLE);
            sv.setVisibility(GONE);
            title.setVisibility(GONE);
            line.setVisibility(GONE);
        } else {
            descr.setText(special.getDescription());
            if (mTypeface != null) {
                descr.setTypeface(mTypeface);
            }

            logo.setVisibility(GONE);
            sv.setVisibility(VISIBLE);
            title.setVisibility(VISIBLE);

            // Types are matched as exact strings; any other type leaves the title image as it was.
            if ("Happy Hour".equals(special.getType())) {
                title.setImageResource(R.drawable.special_hour);
            } else if ("Daily Drink".equals(special.getType())) {
                title.setImageResource(R.drawable.special_drink);
            } else if ("Lunch / Dinner".equals(special.getType())) {
                title.setImageResource(R.drawable.special_lunch);
            }

            line.setVisibility(VISIBLE);
        }

        // Records the last bound position for the selection checks below.
        mCurrentIndex = pos;

        return view;
    }

    public void setSpecials(List<PlaceSpecial> specials) {
        mSpecials = specials;
        // Refreshes the inherited adapter so pages are rebuilt from the new list.
        mAdapter.refresh();
    }

    private void loadFont() {
        try {
            mTypeface = Typeface.createFromAsset(getContext().getAssets(), "vtks_noise.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounds are checked because mCurrentIndex can outlast a list replaced by a shorter one; out
     * of range gives false. Food means the "Lunch / Dinner" type only.
     */
    public boolean isFoodSelected() {
        return mSpecials != null
                && mCurrentIndex >= 0
                && mCurrentIndex < mSpecials.size()
                && "Lunch / Dinner".equals(mSpecials.get(mCurrentIndex).getType());
    }

    /**
     * Drink covers both "Happy Hour" and "Daily Drink"; with no list or an out-of-range index, ret
     * stays false.
     */
    public boolean isDrinkSelected() {
        boolean ret = false;

        if (mSpecials != null
                && mCurrentIndex >= 0
                && mCurrentIndex < mSpecials.size()) {
            PlaceSpecial s = mSpecials.get(mCurrentIndex);
            ret = "Happy Hour".equals(s.getType()) || "Daily Drink".equals(s.getType());
        }

        return ret;
    }
}
