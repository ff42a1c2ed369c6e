/*
 * Shows a scrolling list of Place results, one row per loaded place, plus a trailing loading row
 * when more results exist than are loaded. The inner adapter reads the list given to setPlaces and
 * the total from setResultCount. It binds each row with a name, a distance from the
 * GrabLocationInterface, an address, a rounded thumbnail, and menu and delivery icons. Binding the
 * loading row tells the LastRowReachedListener to fetch more. In edit mode, toggled by
 * flipEditMode, rows show a delete button, and this view routes clicks to the row and delete
 * listeners using positions stored in view tags.
 */
package com.talralor.keywestapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.model.server.Entertainer;
import com.talralor.keywestapp.model.server.Event;
import com.talralor.keywestapp.model.server.Place;
import com.talralor.keywestapp.model.server.Rental;
import com.talralor.keywestapp.util.NetworkUtils;
import com.talralor.keywestapp.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Locale;

/**
 * Serves as the single click listener for row content, images and delete buttons, so onClick tells
 * them apart by view id.
 */
public class ResultsListView extends ListView implements View.OnClickListener {
    private OnRowClickListener mOnRowClickListener;
    private OnDeleteClickListener mOnDeleteClickListener;
    private LastRowReachedListener mLastRowReachedListener;
    private DisplayImageOptions mDefaultDisplayOptions;
    private DisplayImageOptions mEventDisplayOptions;
    private ResultsListAdapter mAdapter;
    private GrabLocationInterface mGrabLocationInterface;
    /**
     * Read while binding rows, so a change only shows after the adapter is notified, as
     * flipEditMode does.
     */
    private boolean mIsEditMode;
    /**
     * Delete button width in pixels (60dp converted in setup), used as the negative left margin
     * that slides the image aside in edit mode.
     */
    private int mDeleteButtonWidth;
    /**
     * Total number of results available; the setup value of -1, or 0, means unknown, and then no
     * loading row is appended.
     */
    private int mResultCount;

    public ResultsListView(Context context) {
        super(context);
        // Every constructor ends in setup, so the adapter and image options exist however the view
        // is created, including from XML layouts.
        setup();
    }

    public ResultsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ResultsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ResultsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    /**
     * The adapter is created and attached once; later setPlaces calls only swap the list it reads.
     */
    private void setup() {
        mIsEditMode = false;
        mDeleteButtonWidth = Util.dpToPx(getContext(), 60);
        mAdapter = new ResultsListAdapter();
        setAdapter(mAdapter);
        // Both option sets cache in memory and on disk, round corners by 8dp, and show the
        // placeholder drawable while loading, on failure and for an empty URI. Events use the
        // second set.
        mDefaultDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(Util.dpToPx(getContext(), 8)))
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .showImageOnLoading(R.drawable.placeholder)
                .build();
        mEventDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(Util.dpToPx(getContext(), 8)))
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .showImageOnLoading(R.drawable.placeholder)
                .build();
        mResultCount = -1;
    }

    public void setPlaces(List<? extends Place> places) {
        mAdapter.setPlaces(places);
    }

    public void setGrabLocationInterface(GrabLocationInterface i) {
        mGrabLocationInterface = i;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Notifying the adapter rebinds visible rows, so delete buttons, margins and click handlers
     * match the new mode.
     */
    public void flipEditMode() {
        mIsEditMode = !mIsEditMode;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnRowClickListener(OnRowClickListener l) {
        mOnRowClickListener = l;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener l) {
        mOnDeleteClickListener = l;
    }

    public void setLastRowReachedListener(LastRowReachedListener l) {
        mLastRowReachedListener = l;
    }

    /**
     * Only stored; it takes effect the next time the adapter counts rows, such as after refresh or
     * setPlaces.
     */
    public void setResultCount(int count) {
        mResultCount = count;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored outside edit mode. The tag read as the row index is the position
        // written in getView.
        if (mIsEditMode) {
            // The delete button goes to the delete listener, and content or image clicks go to the
            // row listener; if the matching listener is unset, the click is dropped.
            if (view.getId() == R.id.btnDelete) {
                if (mOnDeleteClickListener != null) {
                    int rowIndex = (int) view.getTag();
                    mOnDeleteClickListener.onDeleteClicked(rowIndex);
                }
            } else if (view.getId() == R.id.row_content || view.getId() == R.id.image) {
                if (mOnRowClickListener != null) {
                    int rowIndex = (int) view.getTag();
                    mOnRowClickListener.onRowClicked(rowIndex);
                }
            }
        }
    }

    /**
     * Rebinds visible rows without changing the list, so new distances, a new result count or
     * connectivity show up.
     */
    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rows carry no item objects: getItem returns null and every id is 0, so listeners identify
     * rows only by position.
     */
    private class ResultsListAdapter extends BaseAdapter {
        private List<? extends Place> mPlaces;

        public ResultsListAdapter() {
            mPlaces = null;
        }

        @Override
        public int getCount() {
            if (mPlaces == null) {
                return 0;
            }

            int count = mPlaces.size();
            // Example: 20 places loaded with a result count of 45 gives 21 rows, the last one the
            // loading row. With 45 loaded, or a count of -1, it stays at the list size.
            if (mResultCount > 0 && count < mResultCount) {
                ++count;
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the extra row counted in getCount lies past the loaded list, so it alone is
            // type 1. The two types keep separate recycle pools, so a loading row is never handed
            // to the place branch.
            return mPlaces != null && position < mPlaces.size() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (getItemViewType(position) == 1) {
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.loading_row, parent, false);
                }

                // Connectivity is checked each time the loading row binds, showing a spinner when
                // online and an offline label otherwise.
                if (NetworkUtils.isInternetAvailable(getContext())) {
                    row.findViewById(R.id.progressBar).setVisibility(VISIBLE);
                    row.findViewById(R.id.offlineLabel).setVisibility(GONE);
                } else {
                    row.findViewById(R.id.progressBar).setVisibility(GONE);
                    row.findViewById(R.id.offlineLabel).setVisibility(VISIBLE);
                }

                // Fires each time the loading row is bound, which can happen repeatedly for the
                // same row.
                if (mLastRowReachedListener != null) {
                    mLastRowReachedListener.onLastRowReached();
                }
            } else {
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.place_list_row, parent, false);
                }

                // Type 0 means the position is below the list size, so this lookup stays in range.
                Place place = mPlaces.get(position);
                ((TextView) row.findViewById(R.id.title)).setText(place.getName());

                TextView distance = (TextView) row.findViewById(R.id.distance);
                if (mGrabLocationInterface != null) {
                    float miles;
                    // A value of -1 means no distance is known, and rentals and entertainers never
                    // show one. Every such case blanks the field, so a recycled row drops its old
                    // text.
                    if ((miles = mGrabLocationInterface.getDistanceTo(place.getLatitude(), place.getLongitude())) != -1 &&
                            !(place instanceof Rental) &&
                            !(place instanceof Entertainer)) {
                        // Treats the value as meters, at 1609.34 per mile: 3218.68 becomes 2.0 and
                        // shows as "2.0" above the miles label. Anything over 1000 miles shows as
                        // "> 1000".
                        miles = miles / 1609.34f;

                        String dist;
                        String milesString = getContext().getString(R.string.miles);
                        if (miles > 1000) {
                            dist = String.format(Locale.ENGLISH, "> 1000\n" + milesString, miles);
                        } else {
                            dist = String.format(Locale.ENGLISH, "%.1f\n" + milesString, miles);
                        }

                        distance.setText(dist);
                    } else {
                        distance.setText("");
                    }
                } else {
                    distance.setText("");
                }

                // Events show their where field instead of the street address, each followed by
                // the city on a second line.
                if (place instanceof Event) {
                    Event event = (Event) place;
                    ((TextView) row.findViewById(R.id.address)).setText(event.getWhere() + "\n" + event.getCity());
                } else {
                    ((TextView) row.findViewById(R.id.address)).setText(place.getAddress() + "\n" + place.getCity());
                }

                ImageView imageView = (ImageView) row.findViewById(R.id.image);
                // The tag is set in both modes, so the position is already current when edit mode
                // turns on.
                imageView.setTag(position);
                if (isEditMode()) {
                    imageView.setOnClickListener(ResultsListView.this);
                } else {
                    // Turns off clicks that a recycled image gained while in edit mode.
                    imageView.setClickable(false);
                }

                // A null image URL or a load that throws clears the bitmap, so a recycled row does
                // not keep another place's picture.
                if (place.getFullImage() != null) {
                    try {
                        if (place instanceof Event) {
                            ImageLoader.getInstance().displayImage(
                                    place.getFullImage(),
                                    imageView,
                                    mEventDisplayOptions);
                        } else {
                            ImageLoader.getInstance().displayImage(
                                    place.getFullImage(),
                                    imageView,
                                    mDefaultDisplayOptions);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        imageView.setImageBitmap(null);
                    }
                } else {
                    imageView.setImageBitmap(null);
                }

                if (place.isMenu()) {
                    row.findViewById(R.id.menuIcon).setVisibility(VISIBLE);
                } else {
                    row.findViewById(R.id.menuIcon).setVisibility(GONE);
                }

                if (place.isDeliver()) {
                    row.findViewById(R.id.deliverIcon).setVisibility(VISIBLE);
                } else {
                    row.findViewById(R.id.deliverIcon).setVisibility(GONE);
                }

                View rowContent = row.findViewById(R.id.row_content);
                // Layouts without a row_content view simply have no content click target.
                if (rowContent != null) {
                    if (mIsEditMode) {
                        rowContent.setTag(position);
                        rowContent.setOnClickListener(ResultsListView.this);
                    } else {
                        rowContent.setClickable(false);
                    }
                }

                // set up delete logic
                // if in edit mode, show delete button and clip the content
                View btnDelete = row.findViewById(R.id.btnDelete);
                // Both branches set margin, visibility and clickability, because a recycled row
                // may have been bound in the other mode.
                if (mIsEditMode) {
                    Util.setViewLeftMargin(imageView, -mDeleteButtonWidth);
                    btnDelete.setVisibility(VISIBLE);
                    btnDelete.setTag(position);
                    btnDelete.setOnClickListener(ResultsListView.this);
                } else {
                    Util.setViewLeftMargin(imageView, 0);
                    row.findViewById(R.id.btnDelete).setVisibility(GONE);
                    btnDelete.setClickable(false);
                }
            }

            return row;
        }

        public void setPlaces(List<? extends Place> places) {
            // Holds the caller's list reference and redraws. The list is read again on every bind,
            // so later changes to it appear after refresh.
            mPlaces = places;
            notifyDataSetChanged();
        }
    }

    public interface OnRowClickListener {
        void onRowClicked(int rowIndex);
    }

    public interface OnDeleteClickListener {
        void onDeleteClicked(int index);
    }

    public interface GrabLocationInterface {
        /**
         * Returns the distance to the coordinates in meters (binding divides by 1609.34 to get
         * miles), or -1 when unknown.
         */
        float getDistanceTo(float lat, float lng);
    }

    public interface LastRowReachedListener {
        void onLastRowReached();
    }
}
