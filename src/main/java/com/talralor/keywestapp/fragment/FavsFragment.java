/*
 * Shows the user's saved places from the local database in one list split across two tabs. The
 * food tab reads the place table; the entertainment tab merges the rental, venue and entertainer
 * tables and sorts them by name. mType picks the tab: afterViews loads only the current tab's
 * list, and the entertainment list is first loaded when its tab is opened. A row click opens
 * ResultFragment_ with the place and a type string. A delete click asks for confirmation, then
 * removes the entry from its table and reloads that tab's list, and an image is shown whenever the
 * current tab has no saved places.
 */
package com.talralor.keywestapp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralor.keywestapp.MainActivity;
import com.talralor.keywestapp.R;
import com.talralor.keywestapp.activity.BaseActivity;
import com.talralor.keywestapp.database.DatabaseHelper;
import com.talralor.keywestapp.model.server.Entertainer;
import com.talralor.keywestapp.model.server.Place;
import com.talralor.keywestapp.model.server.Rental;
import com.talralor.keywestapp.model.server.Venue;
import com.talralor.keywestapp.view.ResultsListView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Receives row, delete and item clicks from the results list; each of them resolves its position
 * against the list of the current tab.
 */
@EFragment
public class FavsFragment extends BaseFragment implements ResultsListView.OnRowClickListener,
        ResultsListView.OnDeleteClickListener, AdapterView.OnItemClickListener {

    @ViewById(R.id.foodTab)
    TextView mFoodTab;

    @ViewById(R.id.entertainmentTab)
    TextView mEntertainmentTab;

    @ViewById(R.id.listView)
    ResultsListView mListView;

    @ViewById(R.id.noSavedResults)
    ImageView mImgNoSavedResults;

    /**
     * Values of mType; mType starts at 0, so the food tab is shown first.
     */
    private static final int TYPE_FOOD_DRINK = 0;
    private static final int TYPE_ENTERTAINMENT = 1;

    /**
     * Decides which list setPlaces receives and which list the positions from click callbacks
     * index into.
     */
    private int mType;

    /**
     * Null until loaded; a failed query leaves the previous value in place.
     */
    private List<Place> mPlaces;
    /**
     * Stays null until the entertainment tab is first opened, and flipCurrentTab loads it at that
     * point.
     */
    private List<Place> mEntertainmentPlaces;

    @Bean
    DatabaseHelper dbHelper;

    // Mandatory constructor for the fragment manager to instantiate the
    // fragment (e.g. upon screen orientation changes).
    public FavsFragment() {
        this.layoutResId = R.layout.fragment_favs;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hands the cached list for the current tab back to the view without querying the
        // database; a tab that was never loaded is left as it is.
        if (mType == TYPE_FOOD_DRINK) {
            if (mPlaces != null)
            {
                mListView.setPlaces(mPlaces);
            }
        } else if (mType == TYPE_ENTERTAINMENT) {
            if (mEntertainmentPlaces != null) {
                mListView.setPlaces(mEntertainmentPlaces);
            }
        }

        // Requires the host to be MainActivity, since the cast throws otherwise.
        mListView.setGrabLocationInterface((MainActivity) getActivity());

        setTabSelection();
    }

    @AfterViews
    protected void afterViews() {
        // populate the table
        populateTable();

        // register for the callback
        mListView.setOnRowClickListener(this);
        mListView.setOnDeleteClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Click(R.id.btnEdit)
    protected void btnEditOnClick(final View v) {
        mListView.flipEditMode();
    }

    @Click(R.id.foodTab)
    protected void foodTabOnClick(final View v) {
        // Either tab flips the type, so only the tab that is not selected does so.
        if (mType != TYPE_FOOD_DRINK) {
            flipCurrentTab();
        }
    }

    @Click(R.id.entertainmentTab)
    protected void entertainmentTabOnClick(final View v) {
        if (mType != TYPE_ENTERTAINMENT) {
            flipCurrentTab();
        }
    }

    /**
     * Queries only the current tab's table, so the other tab's list stays unloaded.
     */
    private void populateTable() {
        boolean isNoResultsImageShown = false;

        if (mType == TYPE_FOOD_DRINK) {
            getPlacesFromDB();
            mListView.setPlaces(mPlaces);

            // Null counts as empty, so a failed query also shows the no-results image.
            isNoResultsImageShown = (mPlaces == null || mPlaces.size() == 0);
            setupNoSavedResultsImage(isNoResultsImageShown, R.drawable.no_restaurants);
        } else {
            getEntertainmentPlacesFromDB();
            mListView.setPlaces(mEntertainmentPlaces);

            isNoResultsImageShown = (mEntertainmentPlaces == null || mEntertainmentPlaces.size() == 0);
            setupNoSavedResultsImage(isNoResultsImageShown, R.drawable.no_activities);
        }
    }

    protected void getPlacesFromDB() {
        try {
            final Dao<Place, Integer> placeDao = dbHelper.getPlaceDao();
            // Sorted by the name column in ascending order; logos are filled only when the query
            // succeeds.
            mPlaces = placeDao.queryBuilder().orderBy("name", true).query();
            fillLogoImages(mPlaces);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    protected void getEntertainmentPlacesFromDB() {
        try {
            final Dao<Rental, Integer> rentalDao = dbHelper.getRentalDao();
            final Dao<Venue, Integer> venueDao = dbHelper.getVenueDao();
            final Dao<Entertainer, Integer> entertainerDao = dbHelper.getEntertainerDao();
            // A new list is built on each call, so a reload after a delete replaces the old
            // contents instead of adding to them.
            mEntertainmentPlaces = new ArrayList<Place>();
            mEntertainmentPlaces.addAll(rentalDao.queryForAll());
            mEntertainmentPlaces.addAll(venueDao.queryForAll());
            mEntertainmentPlaces.addAll(entertainerDao.queryForAll());
            // The three tables are joined first and then sorted, so rentals, venues and
            // entertainers appear mixed together in name order.
            Collections.sort(mEntertainmentPlaces, new PlaceComparator());

            fillLogoImages(mEntertainmentPlaces);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void refreshListOnUiThread() {
        if (mListView != null) {
            mListView.refresh();
        }
    }

    private void fillLogoImages(final List<Place> places) {
        for (final Place place : places) {
            place.fillLogoImages();
        }
    }

    @Override
    public void onDeleteClicked(final int position) {

        // The position indexes the current tab's list, and positions out of range are ignored.
        if (mType == TYPE_FOOD_DRINK) {
            if (mPlaces != null && position >= 0 && position < mPlaces.size()) {
                // The dialog's listener keeps the place itself, so the later delete does not
                // depend on the position still being valid.
                final Place place = mPlaces.get(position);
                ((BaseActivity) getActivity()).showTwoButtonDialog(R.string.confirm, getString(R.string.areYouSureToDelete) + " '" + place.getName() + "'", R.string.yes, R.string.no, new OnDeleteConfirmedClickListener(place));
            }
        } else if (mType == TYPE_ENTERTAINMENT) {

            if (mEntertainmentPlaces != null && position >= 0 && position < mEntertainmentPlaces.size()) {
                final Place place = mEntertainmentPlaces.get(position);
                ((BaseActivity) getActivity()).showTwoButtonDialog(R.string.confirm, getString(R.string.areYouSureToDelete) + " '" + place.getName() + "'", R.string.yes, R.string.no, new OnDeleteConfirmedClickListener(place));
            }
        }
    }

    @Override
    public void onRowClicked(final int position) {
        if (mType == TYPE_FOOD_DRINK) {

            if (mPlaces != null && position >= 0 && position < mPlaces.size()) {
                final Place place = mPlaces.get(position);
                final Bundle args = new Bundle();
                // The detail fragment receives both the id and the Parcelable place, plus a type
                // string naming the kind of place.
                args.putInt("place_id", place.getId());
                args.putString("type", "restaurant");
                args.putParcelable("place_object", place);
                final ResultFragment_ frag = new ResultFragment_();
                frag.setArguments(args);

                getFragmentManager().beginTransaction().replace(R.id.realTabContent, frag).addToBackStack(null).commit();
            }
        } else if (mType == TYPE_ENTERTAINMENT) {

            if (mEntertainmentPlaces != null && position >= 0 && position < mEntertainmentPlaces.size()) {
                final Place place = mEntertainmentPlaces.get(position);
                final Bundle args = new Bundle();
                args.putInt("place_id", place.getId());
                // The checks compare exact classes, so an instance of a subclass of these types
                // would get no type entry.
                if (place.getClass() == Rental.class) {
                    args.putString("type", "rental");
                } else if (place.getClass() == Venue.class) {
                    args.putString("type", "attraction");
                } else if (place.getClass() == Entertainer.class) {
                    args.putString("type", "activity");
                }

                args.putParcelable("place_object", place);
                final ResultFragment_ frag = new ResultFragment_();
                frag.setArguments(args);

                // Added to the back stack, so Back returns to this list.
                getFragmentManager().beginTransaction().replace(R.id.realTabContent, frag).addToBackStack(null).commit();
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Item clicks follow the same path as row clicks.
        onRowClicked(position);
    }

    private void flipCurrentTab() {
        boolean isNoResultsImageShown = false;

        // flip the type
        mType = (mType == TYPE_FOOD_DRINK) ? TYPE_ENTERTAINMENT : TYPE_FOOD_DRINK;

        if (mType == TYPE_FOOD_DRINK) {
            mListView.setPlaces(mPlaces);

            isNoResultsImageShown = (mPlaces == null || mPlaces.size() == 0);
            setupNoSavedResultsImage(isNoResultsImageShown, R.drawable.no_restaurants);
        } else if (mType == TYPE_ENTERTAINMENT) {
            // if the data is not loaded when switching to this tab, then load the data
            if (mEntertainmentPlaces == null) {
                getEntertainmentPlacesFromDB();
            }

            mListView.setPlaces(mEntertainmentPlaces);

            isNoResultsImageShown = (mEntertainmentPlaces == null || mEntertainmentPlaces.size() == 0);
            setupNoSavedResultsImage(isNoResultsImageShown, R.drawable.no_activities);
        }

        setTabSelection();
    }

    private void setTabSelection() {
        if (mType == TYPE_FOOD_DRINK) {
            mFoodTab.setBackgroundResource(R.drawable.tab_selected);
            mEntertainmentTab.setBackgroundResource(R.drawable.tab_unselected);
        } else {
            mFoodTab.setBackgroundResource(R.drawable.tab_unselected);
            mEntertainmentTab.setBackgroundResource(R.drawable.tab_selected);
        }
    }

    @UiThread
    protected void setupNoSavedResultsImage(final boolean isShown, final int imageResId) {
        // The image is set even when it is hidden, so it already matches the tab the next time it
        // is shown.
        mImgNoSavedResults.setImageResource(imageResId);

        if (isShown) {
            mImgNoSavedResults.setVisibility(View.VISIBLE);
        } else {
            mImgNoSavedResults.setVisibility(View.GONE);
        }
    }

    private class PlaceComparator implements Comparator<Place> {
        @Override
        public int compare(final Place lhs, final Place rhs) {
            // A null place or a null name compares equal to everything, so such entries have no
            // fixed position in the sort.
            if (lhs == null || rhs == null || lhs.getName() == null || rhs.getName() == null) {
                return 0;
            }

            // String.compareTo is case-sensitive, so upper-case names sort before lower-case ones;
            // e.g. "Zoo" comes before "aquarium".
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    private class OnDeleteConfirmedClickListener implements DialogInterface.OnClickListener {
        /**
         * Captured when the dialog opens; the delete uses this object, not a list position.
         */
        Place mPlace;

        public OnDeleteConfirmedClickListener(final Place place) {
            mPlace = place;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            boolean isNoResultsImageShown = false;

            // Only the positive button deletes anything; any other button does nothing here.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (mPlace == null) {
                    return;
                }

                try {
                    // Only a plain Place belongs to the food tab; every other class is handled as
                    // an entertainment entry.
                    if (mPlace.getClass() == Place.class) {
                        final Dao<Place, Integer> placeDao = dbHelper.getPlaceDao();
                        placeDao.delete(mPlace);
                        getPlacesFromDB();
                        mListView.setPlaces(mPlaces);

                        isNoResultsImageShown = (mPlaces == null || mPlaces.size() == 0);
                        setupNoSavedResultsImage(isNoResultsImageShown, R.drawable.no_restaurants);
                    } else {
                        // If mPlace matches none of the three classes, nothing is deleted but the
                        // entertainment list is still reloaded.
                        if (mPlace.getClass() == Rental.class) {
                            final Dao<Rental, Integer> rentalDao = dbHelper.getRentalDao();
                            rentalDao.delete((Rental) mPlace);
                        } else if (mPlace.getClass() == Venue.class) {
                            final Dao<Venue, Integer> venueDao = dbHelper.getVenueDao();
                            venueDao.delete((Venue) mPlace);
                        } else if (mPlace.getClass() == Entertainer.class) {
                            final Dao<Entertainer, Integer> entertainerDao = dbHelper.getEntertainerDao();
                            entertainerDao.delete((Entertainer) mPlace);
                        }

                        // Reloads from the database instead of removing the entry from memory, so
                        // the list shows what the tables now hold.
                        getEntertainmentPlacesFromDB();
                        mListView.setPlaces(mEntertainmentPlaces);

                        isNoResultsImageShown = (mEntertainmentPlaces == null || mEntertainmentPlaces.size() == 0);
                        setupNoSavedResultsImage(isNoResultsImageShown, R.drawable.no_activities);
                    }
                } catch (final SQLException e) {
                    // Only a failed DAO lookup or delete reaches here, since the reload methods
                    // catch their own errors; the list and image are then left unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

}
