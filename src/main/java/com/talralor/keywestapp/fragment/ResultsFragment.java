/*
 * Shows a paged list of places, rentals, entertainers, venues or events chosen by the fragment's
 * arguments, or the saved food or drink specials read from the local database. afterViews wires
 * the list, redisplays any items already held in mPlaces, then calls loadDataIfNeeded, which
 * either reads saved specials or shows progress and requests page 1 through loadData. loadData
 * lets only one doLoadData run at a time; it calls a REST endpoint on a background thread and
 * posts the items to updateResultsList on the UI thread, which appends later pages. Reaching the
 * last row asks for the next page, and for events the prev and next buttons shift mCurrentDay and
 * reload from page 1.
 */
package com.talralor.keywestapp.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralor.keywestapp.MainActivity;
import com.talralor.keywestapp.R;
import com.talralor.keywestapp.activity.BaseActivity;
import com.talralor.keywestapp.database.DatabaseHelper;
import com.talralor.keywestapp.model.server.DrinkSpecial;
import com.talralor.keywestapp.model.server.Entertainer;
import com.talralor.keywestapp.model.server.EntertainerList;
import com.talralor.keywestapp.model.server.Event;
import com.talralor.keywestapp.model.server.EventList;
import com.talralor.keywestapp.model.server.FoodSpecial;
import com.talralor.keywestapp.model.server.Place;
import com.talralor.keywestapp.model.server.PlaceList;
import com.talralor.keywestapp.model.server.PlaceSpecial;
import com.talralor.keywestapp.model.server.Rental;
import com.talralor.keywestapp.model.server.RentalList;
import com.talralor.keywestapp.model.server.ServerConst;
import com.talralor.keywestapp.model.server.Venue;
import com.talralor.keywestapp.model.server.VenueList;
import com.talralor.keywestapp.util.NetworkUtils;
import com.talralor.keywestapp.util.Util;
import com.talralor.keywestapp.view.ResultsListView;
import com.talralor.keywestapp.webapi.KWZRestClient;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment
public class ResultsFragment extends BaseFragment implements ResultsListView.LastRowReachedListener {
	
	@ViewById(R.id.listView)
    ResultsListView mResultsList;

	@ViewById(R.id.dateLabel)
	TextView mDateLabel;

	@ViewById(R.id.lblNoResults)
	TextView lblNoResults;

	@ViewById(R.id.topBar)
	View mTopBar;

	@ViewById(R.id.banner)
	ImageView mBanner;

    @RestService
    KWZRestClient mRest;

    @Bean
    DatabaseHelper dbHelper;
    
    /**
     * Items currently shown; kept on the fragment across view recreation so afterViews can
     * redisplay them without a request. Page 1 replaces it and later pages are concatenated onto
     * it.
     */
    protected List<? extends Place> mPlaces;
    /**
     * Set in onStart and read in doLoadData's finally block to hide progress from the background
     * thread.
     */
    BaseActivity mActivity;
    
    @ViewById(R.id.noSavedResults)
    ImageView mImgNoSavedResults;
    
    /**
     * Set by compareAndSet in loadData and cleared in doLoadData's finally block; the prev and
     * next buttons check it so a day change never starts while a request is running.
     */
    private AtomicBoolean mIsLoadingData = new AtomicBoolean(false);
    /**
     * True after saved specials are read or after doLoadData finishes without an exception; while
     * true, loadDataIfNeeded makes no request and afterViews keeps the current day.
     */
    private boolean mDataLoaded = false;
    /**
     * Offset in days from today for the event list; 0 shows the "today" label and every event
     * request passes it to Util.getDateStringFromDays.
     */
    private int mCurrentDay = 0;
    /**
     * Last page number applied to the list; onLastRowReached requests the one after it.
     */
    private int mPageNumber = 1;
    /**
     * Stays -1 until a paged result is applied, so afterViews only restores a count that came from
     * the server path.
     */
    private int mResultCount = -1;
    
    public ResultsFragment() {
		this.layoutResId = R.layout.fragment_results;
	}
    
    @AfterViews
    protected void afterViews() {    	
    	mResultsList.setOnItemClickListener(new OnResultClickListener());
    	
    	String type = getArguments().getString("type");
    	if ("event".equals(type)) {
    		mTopBar.setVisibility(View.VISIBLE);
    		// Only the first view takes the argument; a recreated one keeps the day the list shows.
    		if (!mDataLoaded) mCurrentDay = getArguments().getInt("day");
    	} else {
    		mTopBar.setVisibility(View.GONE);
    	}
    	
    	// Runs before loadDataIfNeeded, so a recreated view shows its earlier items at once;
    	// mDataLoaded then prevents a second fetch.
    	if (mPlaces != null && !mPlaces.isEmpty()) {
    		if (mResultCount > 0) {
    			mResultsList.setResultCount(mResultCount);
    		}
    		updateResultsList(mPlaces);
    	}
    	
    	// The hosting activity must be a MainActivity or this cast throws.
    	mResultsList.setGrabLocationInterface((MainActivity) getActivity());
    	mResultsList.setLastRowReachedListener(this);
    	
    	updateCurrentDayLabel();
    	loadDataIfNeeded();
    	showBannerIfNeeded();
    }

	@Override
	public void onStart() {
		super.onStart();
		mActivity = (BaseActivity) getActivity();
	}

	private void loadDataIfNeeded() {
		// When both saved-search flags are set, food deals win because they are checked first.
		boolean isSearchSavedFoodDeals = getArguments().getBoolean("is_saved_special_food_search", false);
    	boolean isSearchSavedDrinkDeals = getArguments().getBoolean("is_saved_special_drink_search", false);
    	if (isSearchSavedFoodDeals || isSearchSavedDrinkDeals) {
    		if (isSearchSavedFoodDeals) {
    			loadSavedFoodDealsFromDB();
    		} else {
    			loadSavedDrinkDealsFromDB();
    		}
    		
    		// Marking the data as loaded skips the network branch below, since saved specials
    		// never come from the server.
    		mDataLoaded = true;
    	}

		if (!mDataLoaded) {
			if (NetworkUtils.isInternetAvailable(getActivity())) {
				// Image loading is paused during the request and resumed in doLoadData's finally
				// block or when results are applied.
				ImageLoader.getInstance().pause();

				// A failure to show progress is only logged, so the load still starts.
				try {
					((BaseActivity) getActivity()).showProgress(R.string.loading);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadData(1);
			} else {
				// With no connection the first page cannot be fetched, so the user is sent back
				// instead of seeing an empty list.
				showNoInternetDialogAndGoBack();
			}
		}
	}
    
    @Click(R.id.btnPrev)
    protected void btnPrevOnClick(View v) {
    	// Taps are ignored while a load is running. mCurrentDay has no bound here, so repeated
    	// taps can reach days before today.
    	if (!mIsLoadingData.get()) {
    		if (NetworkUtils.isInternetAvailable(getActivity())) {
    			mCurrentDay--;
    			updateCurrentDayLabel();
    			
    			try {
    				((BaseActivity) getActivity()).showProgress(R.string.loading);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			loadData(1);
    		} else {
				showNoInternetDialog();
    		}
    	}
    }
    
    @Click(R.id.btnNext)
    protected void btnNextOnClick(View v) {
    	if (!mIsLoadingData.get()) {
    		if (NetworkUtils.isInternetAvailable(getActivity())) {
    			mCurrentDay++;
    			updateCurrentDayLabel();
    			
    			try {
    				((BaseActivity) getActivity()).showProgress(R.string.loading);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			loadData(1);
    		} else {
				showNoInternetDialog();
    		}
    	}
    }
    
    @Click(R.id.banner)
    protected void showBanner() {
    	((BaseActivity) getActivity()).showBannerFragment();
    }
    
    
    
    /**
     * compareAndSet lets exactly one caller through; any other request made while it runs, such as
     * a last-row scroll during a day change, is dropped rather than queued.
     */
    protected void loadData(int pageNumber) {
    	if (mIsLoadingData.compareAndSet(false, true)) {
    		doLoadData(pageNumber);
    	}
    }
    
    /**
     * Runs on a background thread, so list and label changes go through the UI-thread methods.
     */
    @Background
    protected void doLoadData(int pageNumber) {
    	try {
    		String type = getArguments().getString("type");
    		// Restaurants and bars pick one of twelve endpoints from three flags: place_nearby
    		// uses the activity's last location instead of the city, category_all drops the
    		// category, and specials asks for lunch or dinner deals for restaurants and happy hour
    		// or daily drink deals for bars. For example, a nearby bar search in one category with
    		// specials but not happy hour calls getNearbyPlacesWithDailyDrink.
    		if ("restaurant".equals(type) || "bar".equals(type)) {
    			int categoryId = getArguments().getInt("category"); 
    			int cityId = getArguments().getInt("city");
    			boolean isSpecials = getArguments().getBoolean("specials", false);
    			boolean isAll = getArguments().getBoolean("category_all", false);
    			boolean isNearby = getArguments().getBoolean("place_nearby", false);
    			boolean isHappy = getArguments().getBoolean("is_happy_hour", false);
    			
    			PlaceList placeList;
    			if (isNearby) {
    				MainActivity activity = (MainActivity) getActivity();
    				float latitude = activity.getLastLatitude();
    				float longitude = activity.getLastLongitude();
    				
    				if (isAll) {
    					if (isSpecials) {
							if ("restaurant".equals(type)) {
								placeList = mRest.getAllNearbyPlacesWithLunchDinner(type, latitude, longitude, pageNumber, ServerConst.PAGE_SIZE);
							} else {
								if (isHappy) {
									placeList = mRest.getAllNearbyPlacesWithHappyHour(type, latitude, longitude, pageNumber, ServerConst.PAGE_SIZE);
								} else {
									placeList = mRest.getAllNearbyPlacesWithDailyDrink(type, latitude, longitude, pageNumber, ServerConst.PAGE_SIZE);
								}
							}
    					} else {
        					placeList = mRest.getAllNearbyPlaces(type, latitude, longitude, pageNumber, ServerConst.PAGE_SIZE);
    					}
    				} else {
    					if (isSpecials) {
							if ("restaurant".equals(type)) {
    							placeList = mRest.getNearbyPlacesWithLunchDinner(type, categoryId, latitude, longitude, pageNumber, ServerConst.PAGE_SIZE);
							} else {
								if (isHappy) {
                					placeList = mRest.getNearbyPlacesWithHappyHour(type, categoryId, latitude, longitude, pageNumber, ServerConst.PAGE_SIZE);
								} else {
                					placeList = mRest.getNearbyPlacesWithDailyDrink(type, categoryId, latitude, longitude, pageNumber, ServerConst.PAGE_SIZE);
								}
							}
        				} else {
                			placeList = mRest.getNearbyPlaces(type, categoryId, latitude, longitude, pageNumber, ServerConst.PAGE_SIZE);
        				}
    				}
    			} else {
        			if (isAll) {
        				if (isSpecials) {
							if ("restaurant".equals(type)) {
    							placeList = mRest.getAllPlacesWithLunchDinner(type, cityId, pageNumber, ServerConst.PAGE_SIZE);
							} else {
								if (isHappy) {
                					placeList = mRest.getAllPlacesWithHappyHour(type, cityId, pageNumber, ServerConst.PAGE_SIZE);
								} else {
                					placeList = mRest.getAllPlacesWithDailyDrink(type, cityId, pageNumber, ServerConst.PAGE_SIZE);
								}
							}
        				} else {
        					placeList = mRest.getAllPlaces(type, cityId, pageNumber, ServerConst.PAGE_SIZE);
        				}
        			} else {
        				if (isSpecials) {
							if ("restaurant".equals(type)) {
    							placeList = mRest.getPlacesWithLunchDinner(type, categoryId, cityId, pageNumber, ServerConst.PAGE_SIZE);
							} else {
								if (isHappy) {
                					placeList = mRest.getPlacesWithHappyHour(type, categoryId, cityId, pageNumber, ServerConst.PAGE_SIZE);
								} else {
                					placeList = mRest.getPlacesWithDailyDrink(type, categoryId, cityId, pageNumber, ServerConst.PAGE_SIZE);
								}
							}
        				} else {
        					placeList = mRest.getPlaces(type, categoryId, cityId, pageNumber, ServerConst.PAGE_SIZE);
        				}
        			}
    			}
    			List<Place> places = placeList.getPlaces();
		    	int resultCount = placeList.getResultCount();
		    	// A full page is taken to mean more may follow, so a last page of exactly
		    	// PAGE_SIZE items leads to one extra request that returns nothing.
		    	boolean hasMoreResults = resultCount == ServerConst.PAGE_SIZE; 
		    	// The no-results label can only appear for an empty first page; later pages hide
		    	// it.
		    	showNoResultsLabel(pageNumber == 1 && (places == null || places.size() == 0));
		    	if (places != null && places.size() > 0) {
		    		updateResultsList(places, pageNumber, hasMoreResults);
		    	} else {
		    		// Passing null with no more results ends paging; on page 1 it also empties the
		    		// list.
		    		updateResultsList(null, pageNumber, false);
		    	}
    		} else if ("rental".equals(type)) {
    			int categoryId = getArguments().getInt("category");    			
    			RentalList rentalList = mRest.getRentals(categoryId, pageNumber, ServerConst.PAGE_SIZE);
				List<Rental> rentals = rentalList.getRentals();
		    	int resultCount = rentalList.getResultCount();
		    	boolean hasMoreResults = resultCount == ServerConst.PAGE_SIZE; 
		    	showNoResultsLabel(pageNumber == 1 && (rentals == null || rentals.size() == 0));
		    	if (rentals != null && rentals.size() > 0) {
		    		updateResultsList(rentals, pageNumber, hasMoreResults);
		    	} else {
		    		updateResultsList(null, pageNumber, false);
		    	}
    		} else if ("activity".equals(type)) {
    			int categoryId = getArguments().getInt("category");    			
    			EntertainerList entertainerList = mRest.getEntertainers(categoryId, pageNumber, ServerConst.PAGE_SIZE);
				List<Entertainer> entertainers = entertainerList.getEntertainers();
		    	int resultCount = entertainerList.getResultCount();
		    	boolean hasMoreResults = resultCount == ServerConst.PAGE_SIZE; 
		    	showNoResultsLabel(pageNumber == 1 && (entertainers == null || entertainers.size() == 0));
		    	if (entertainers != null && entertainers.size() > 0) {
		    		updateResultsList(entertainers, pageNumber, hasMoreResults);
		    	} else {
		    		updateResultsList(null, pageNumber, false);
		    	}
    		} else if ("attraction".equals(type)) {
    			int categoryId = getArguments().getInt("category");    			
    			VenueList venueList = mRest.getVenues(categoryId, pageNumber, ServerConst.PAGE_SIZE);
				List<Venue> venues = venueList.getVenues();
		    	int resultCount = venueList.getResultCount();
		    	boolean hasMoreResults = resultCount == ServerConst.PAGE_SIZE; 
		    	showNoResultsLabel(pageNumber == 1 && (venues == null || venues.size() == 0));
		    	if (venues != null && venues.size() > 0) {
		    		updateResultsList(venues, pageNumber, hasMoreResults);
		    	} else {
		    		updateResultsList(null, pageNumber, false);
		    	}
    		} else if ("event".equals(type)) {
    			boolean isAll = getArguments().getBoolean("category_all", false); 
    			int categoryId = getArguments().getInt("category");

    			EventList eventList;
    			if (isAll) {
        			// The request date comes from mCurrentDay, so the prev and next buttons change
        			// which day is fetched.
        			eventList = mRest.getAllEvents(Util.getDateStringFromDays(mCurrentDay), pageNumber, ServerConst.PAGE_SIZE);
    			} else {
        			eventList = mRest.getEvents(categoryId, Util.getDateStringFromDays(mCurrentDay), pageNumber, ServerConst.PAGE_SIZE);
    			}
				List<Event> events = eventList.getEvents();
		    	int resultCount = eventList.getResultCount();
		    	boolean hasMoreResults = resultCount == ServerConst.PAGE_SIZE; 
		    	showNoResultsLabel(pageNumber == 1 && (events == null || events.size() == 0));
		    	if (events != null && events.size() > 0) {
		    		updateResultsList(events, pageNumber, hasMoreResults);
		    	} else {
		    		updateResultsList(null, pageNumber, false);
		    	}
    		}
    		
    		// Reached only when no exception was thrown, so a failed first request leaves the
    		// fragment free to load again.
    		mDataLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			// A failure on a later page is only logged; the list and mPageNumber stay as they
			// were, so reaching the last row again retries the same page.
			if (pageNumber == 1) {
				showRequestFailedDialogAndGoBack();
			}
		} finally {
			// mActivity is null if onStart has not run yet; that exception is caught so the flag
			// below is still cleared.
			try {
				mActivity.hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Clearing the flag in finally lets the next load start even after a failure.
			mIsLoadingData.set(false);
			ImageLoader.getInstance().resume();
		}
    }
    
    @UiThread
    void showNoResultsLabel(boolean show) {
    	if (show) {
    		lblNoResults.setVisibility(View.VISIBLE);
    	} else {
    		lblNoResults.setVisibility(View.GONE);
    	}
    }
    
    /**
     * The shown row count is the number of items plus one while more results may exist. With a
     * page size of 20, a full first page gives 21 rows; a second page of 5 gives 25 items, no more
     * results and 25 rows.
     */
    @UiThread
    void updateResultsList(List<? extends Place> places, int pageNumber, boolean hasMoreResults) {
    	ImageLoader.getInstance().resume();
    	if (places != null) {
    		if (pageNumber > 1 && mPlaces != null) {
    			// A new list is built because mPlaces has a wildcard element type and cannot take
    			// addAll itself.
    			List<Place> newPlaces = new ArrayList<Place>();
    			newPlaces.addAll(mPlaces);
    			newPlaces.addAll(places);
    			mPlaces = newPlaces;
    		} else {
    			mPlaces = places;
    		}
    	} else {
    		// An empty later page keeps the items already shown.
    		if (pageNumber == 1) {
    			mPlaces = new ArrayList<Place>();
    		}
    	}
    	
    	// mPageNumber advances even when the page was empty.
    	mPageNumber = pageNumber;
    	int count = mPlaces == null ? 0: mPlaces.size();
    	if (hasMoreResults) {
    		count++;
    	}
    	mResultCount = count;
    	mResultsList.setResultCount(count);
    	mResultsList.setPlaces(mPlaces);
    }

	/**
	 * Used for saved specials; it changes neither mPageNumber nor mResultCount, so no paging count
	 * is set.
	 */
	@UiThread
	void updateResultsList(List<? extends Place> places) {
		ImageLoader.getInstance().resume();
		mPlaces = places;
		mResultsList.setPlaces(places);
	}
    
    @UiThread
    void refreshListOnUiThread() {
    	// The null check covers calls made before the views are bound.
    	if (mResultsList != null) {
    		mResultsList.refresh();
    	}
    }
    
    private class OnResultClickListener implements AdapterView.OnItemClickListener {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			String type = getArguments().getString("type");
			// The bounds check ignores taps on the extra row past the last item.
			if (mPlaces != null && position >= 0 && position < mPlaces.size()) {
				Place place = mPlaces.get(position);
				
				Bundle args = new Bundle();
         		args.putInt("place_id", place.getId());
         		args.putString("type", type);
         		args.putParcelable("place_object", place);
         		
         		// Bars opened from specials sort happy hour or daily drink deals first, bars from
         		// saved drink deals sort drinks first, and restaurants from specials or saved food
         		// deals sort food first; any other search adds no sort order.
         		if ("bar".equals(type)) {
         			if (getArguments().getBoolean("specials")) {
         				if (getArguments().getBoolean("is_happy_hour")) {
         					args.putInt("special_sort_order", PlaceSpecial.SORT_ORDER_HAPPY_HOUR_FIRST);
         				} else {
         					args.putInt("special_sort_order", PlaceSpecial.SORT_ORDER_DAILY_DRINK_FIRST);
         				}
         			} else if (getArguments().getBoolean("is_saved_special_drink_search", false)) {
         				args.putInt("special_sort_order", PlaceSpecial.SORT_ORDER_DRINK_FIRST);
         			}
         		} else if ("restaurant".equals(type)) {
         			if (getArguments().getBoolean("specials") || getArguments().getBoolean("is_saved_special_food_search", false)) {
						args.putInt("special_sort_order", PlaceSpecial.SORT_ORDER_FOOD_FIRST);
         			}
         		}
         		
         		ResultFragment_ fragment = new ResultFragment_();
         		fragment.setArguments(args);
				// The detail replaces the tab content and goes on the back stack, so Back returns
				// here and afterViews redisplays mPlaces without a new request.
				getFragmentManager().beginTransaction()
							 		.replace(R.id.realTabContent, fragment)
							 		.addToBackStack(null)
							 		.commit();
			}
            
         }
    }

	@Override
	public void onLastRowReached() {
		// Offline, the next page is simply not requested and no dialog is shown.
		if (NetworkUtils.isInternetAvailable(getActivity())) {
			loadData(mPageNumber + 1);
		}
	}
	
	/**
	 * Runs on the calling thread and sorts saved food specials by name, A to Z.
	 */
	private void loadSavedFoodDealsFromDB() {
		try {
			Dao<FoodSpecial, Integer> foodDao = dbHelper.getFoodSpecialDao();
			List<FoodSpecial> places = foodDao.queryBuilder().orderBy("name", true).query();
			// Logo images are filled in before the list is shown.
			fillLogoImages(places);
			// An empty result shows the no-specials image instead of the no-results label.
			setupNoSavedResultsImage(places == null || places.size() == 0, R.drawable.no_specials);
			updateResultsList(places);
		} catch (SQLException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Same as the food version but reads saved drink specials.
	 */
	private void loadSavedDrinkDealsFromDB() {
		try {
			Dao<DrinkSpecial, Integer> drinkDao = dbHelper.getDrinkSpecialDao();
			List<DrinkSpecial> places = drinkDao.queryBuilder().orderBy("name", true).query();
			fillLogoImages(places);
			setupNoSavedResultsImage(places == null || places.size() == 0, R.drawable.no_specials);
			updateResultsList(places);
		} catch (SQLException e) {
			e.printStackTrace();
		}	
	}
	
	private void fillLogoImages(List<? extends Place> places) {
		for (Place place: places) {
			place.fillLogoImages();
		}
	}

	@UiThread
	protected void updateCurrentDayLabel() {
		// Day 0 shows the fixed "today" text; any other offset shows a formatted date.
		if (mCurrentDay == 0) {
			mDateLabel.setText(R.string.today);
		} else {
			mDateLabel.setText(Util.getDisplayDateStringFromDays(mCurrentDay));
		}
	}
		
	@UiThread
	protected void setupNoSavedResultsImage(boolean isShown, int imageResId) {
		mImgNoSavedResults.setImageResource(imageResId);
		if (isShown) {
			mImgNoSavedResults.setVisibility(ImageView.VISIBLE);
		} else {
			mImgNoSavedResults.setVisibility(ImageView.GONE);
		}
	}

	private void showBannerIfNeeded() {
		String type = getArguments().getString("type");
		// Only activities and rentals show the banner.
		if ("activity".equals(type) || "rental".equals(type)) {
			mBanner.setVisibility(View.VISIBLE);
			fixButtonSizeFor(mBanner, Util.screenSize(getActivity()));
		} else {
			mBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Scales the banner to the screen width while keeping the drawable's aspect ratio. For a
	 * 640x100 drawable on a 1080-wide screen, height is 1080*100/640 = 168 after integer division;
	 * multiplying first keeps the fraction from being lost. The drawable must have a nonzero
	 * intrinsic width.
	 */
	private void fixButtonSizeFor(ImageView imageView, Point screenSize) {
		int contentWidth = imageView.getDrawable().getIntrinsicWidth();
		int contentHeight = imageView.getDrawable().getIntrinsicHeight();
		int viewWidth = screenSize.x;
		int viewHeight = viewWidth * contentHeight/contentWidth;

		Util.setViewSize(imageView, viewWidth, viewHeight);
	}
}
