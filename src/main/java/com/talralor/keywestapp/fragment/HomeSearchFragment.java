/*
 * Shows a search screen whose wheels are filled with categories for one listing type, read from
 * the fragment's "type" argument, then opens a results screen with the chosen filters. Each time
 * the view is created, afterViews draws whatever lists are held in memory and sets up the buttons.
 * loadDataIfNeeded then reads the local database and, only when the cache is empty and the network
 * is up, starts a background download that saves the rows and redraws the wheels on the UI thread.
 * The lists, the mDataLoaded flag and the saved wheel positions live in fields, so they survive
 * when the view is rebuilt after returning from the results screen. doSearch turns wheel positions
 * into ids, or into "all"/"nearby" flags, in a Bundle for ResultsFragment_.
 */
package com.talralor.keywestapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.activity.BaseActivity;
import com.talralor.keywestapp.database.DatabaseHelper;
import com.talralor.keywestapp.model.server.City;
import com.talralor.keywestapp.model.server.CityList;
import com.talralor.keywestapp.model.server.EntertainerCategory;
import com.talralor.keywestapp.model.server.EntertainerCategoryList;
import com.talralor.keywestapp.model.server.EventCategory;
import com.talralor.keywestapp.model.server.EventCategoryList;
import com.talralor.keywestapp.model.server.PlaceCategory;
import com.talralor.keywestapp.model.server.PlaceCategoryList;
import com.talralor.keywestapp.model.server.RentalCategory;
import com.talralor.keywestapp.model.server.RentalCategoryList;
import com.talralor.keywestapp.model.server.VenueCategory;
import com.talralor.keywestapp.model.server.VenueCategoryList;
import com.talralor.keywestapp.util.NetworkUtils;
import com.talralor.keywestapp.util.Util;
import com.talralor.keywestapp.webapi.KWZRestClient;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment
public class HomeSearchFragment extends BaseFragment {
	private final static String TAG = "HomeSearchFragment";
	/**
	 * Source of the cached cities and categories; the same DAOs serve both the sorted reads and
	 * the createIfNotExists saves.
	 */
	@Bean
	DatabaseHelper dbHelper;
	@RestService
	KWZRestClient mRest;
	@ViewById(R.id.logo)
	ImageView mLogo;
	/**
	 * Category wheel. For restaurant, bar and event its position 0 is an "All" row; for rental,
	 * activity and attraction, position 0 is the first category.
	 */
	@ViewById(R.id.cat)
	WheelView mCategoryWheel;
	/**
	 * Second wheel: cities with "Nearby" at position 0 for restaurant and bar, a day picker for
	 * events, and hidden for the other types.
	 */
	@ViewById(R.id.subcat)
	WheelView mSubcategoryWheel;
	@ViewById(R.id.btnSearchAll)
	ImageButton btnSearchAll;
	@ViewById(R.id.btnSearchAllLong)
	ImageButton btnSearchAllLong;
	@ViewById(R.id.btnSearchDeals)
	ImageButton btnSearchDeals;
	@ViewById(R.id.btnSavedDeals)
	ImageButton btnSavedDeals;
	/**
	 * Made visible only for bars; it holds the daily-drink and happy-hour buttons handled below.
	 */
	@ViewById(R.id.drinkSearchContainer)
	View mDrinkSearchContainer;
	/**
	 * Wheel positions captured by doSearch just before leaving for the results screen; -1 means
	 * nothing saved yet, and resumeWheelPositions reapplies them after the adapters are rebuilt.
	 */
	int mWheelPos1 = -1;
	int mWheelPos2 = -1;
	/**
	 * Lists backing the wheels, one per type, of which only the one matching "type" gets filled.
	 * List index i sits at wheel position i, or at i+1 where the wheel starts with an "All" or
	 * "Nearby" row.
	 */
	List<PlaceCategory> mPlaceCategories;
	List<City> mCities;
	List<RentalCategory> mRentalCategories;
	List<EntertainerCategory> mEntertainerCategories;
	List<VenueCategory> mVenueCategories;
	List<EventCategory> mEventCategories;
	
	//Number of days the event date wheel spans on each side of today
	private static final int EVENT_DATE_HALF_RANGE = 365;
	/**
	 * Becomes true once the lists come from the cache or from a finished download, so
	 * loadDataIfNeeded skips reading and fetching again when the view is recreated.
	 */
	boolean mDataLoaded;
	
	/**
	 * Gives every list an empty value so afterViews can build adapters before any data arrives,
	 * showing just the "All"/"Nearby" rows or nothing; it also sets the inherited layoutResId.
	 */
	public HomeSearchFragment() {
		layoutResId = R.layout.fragment_home_search;
		mDataLoaded = false;
		if (mPlaceCategories == null) {
			mPlaceCategories = new ArrayList<PlaceCategory>();
		}
		if (mCities == null) {
			mCities = new ArrayList<City>();
		}
		if (mRentalCategories == null) {
			mRentalCategories = new ArrayList<RentalCategory>();
		}
		if (mEntertainerCategories == null) {
			mEntertainerCategories = new ArrayList<EntertainerCategory>();
		}
		if (mVenueCategories == null) {
			mVenueCategories = new ArrayList<VenueCategory>();
		}
		if (mEventCategories == null) {
			mEventCategories = new ArrayList<EventCategory>();
		}
	}

	/**
	 * Draws the wheels from the lists already in memory first. These are empty on a fresh
	 * fragment, and hold the previous data when the view is rebuilt from the back stack, where
	 * resumeWheelPositions also restores the last choices. Arguments with a "type" key are
	 * required; an unknown type sets no adapter. loadDataIfNeeded runs last to decide whether
	 * fresh data is needed.
	 */
	@AfterViews
	void afterViews() {
		String type = getArguments().getString("type");
		if ("restaurant".equals(type) || "bar".equals(type)) {
			onFoodDrinkLoaded(mPlaceCategories, mCities);
		} else {
			if ("rental".equals(type)) {
				onRentalsLoaded(mRentalCategories);
			} else if ("activity".equals(type)) {
				onEntertainerLoaded(mEntertainerCategories);
			} else if ("attraction".equals(type)) {
				onVenuesLoaded(mVenueCategories);
			} else if ("event".equals(type)) {
				onEventsLoaded(mEventCategories);
			}
		}
		setupBottomButtons();
		loadDataIfNeeded();
	}

	/**
	 * Cache first, network second. A non-empty cache goes straight to the matching on...Loaded
	 * method and sets mDataLoaded. An empty or failed read (null) starts the download only when
	 * the network is up; otherwise a dialog leaves the screen. For restaurant and bar, both
	 * categories and cities must be cached, so missing cities re-download both lists. The header
	 * image is set on every call, whether or not data was loaded.
	 */
	protected void loadDataIfNeeded() {
		if (!mDataLoaded) {
			String type = getArguments().getString("type");
			if ("restaurant".equals(type) || "bar".equals(type)) {
				List<PlaceCategory> cats = getCategoriesFromDB(type);
				List<City> cities = getCitiesFromDB();
				if (cats == null || cats.size() <= 0 || cities == null || cities.size() <= 0) {
					if (NetworkUtils.isInternetAvailable(getActivity())) {
						// Progress is shown before the background call starts and hidden in that
						// loader's finally block; if the cast or call fails, the exception is only
						// logged, so loading still proceeds.
						try {
							((BaseActivity) getActivity()).showProgress(R.string.loading);
						} catch (Exception e) {
							e.printStackTrace();
						}
						loadFoodDrinkData(type);
					} else {
						showNoInternetDialogAndGoBack();
					}
				} else {
					onFoodDrinkLoaded(cats, cities);
					mDataLoaded = true;
				}
			} else {
				if ("rental".equals(type)) {
					List<RentalCategory> cats = getRentalCategoriesFromDB(type);
					if (cats == null || cats.size() <= 0) {
						if (NetworkUtils.isInternetAvailable(getActivity())) {
							try {
								((BaseActivity) getActivity()).showProgress(R.string.loading);
							} catch (Exception e) {
								e.printStackTrace();
							}
							loadRentalData(); 
						} else {
							showNoInternetDialogAndGoBack();
						}
					} else {
						onRentalsLoaded(cats);
						mDataLoaded = true;
					}
				} else if ("activity".equals(type)) {
					List<EntertainerCategory> cats = getEntertainerCategoriesFromDB(type);
					if (cats == null || cats.size() <= 0) {
						if (NetworkUtils.isInternetAvailable(getActivity())) {
							try {
								((BaseActivity) getActivity()).showProgress(R.string.loading);
							} catch (Exception e) {
								e.printStackTrace();
							}
							loadEntertainerData();
						} else {
							showNoInternetDialogAndGoBack();
						}
					} else {
						onEntertainerLoaded(cats);
						mDataLoaded = true;
					}
				} else if ("attraction".equals(type)) {
					List<VenueCategory> cats = getVenueCategoriesFromDB(type);
					if (cats == null || cats.size() <= 0) {
						if (NetworkUtils.isInternetAvailable(getActivity())) {
							try {
								((BaseActivity) getActivity()).showProgress(R.string.loading);
							} catch (Exception e) {
								e.printStackTrace();
							}
							loadVenueData();
						} else {
							showNoInternetDialogAndGoBack();
						}
					} else {
						onVenuesLoaded(cats);
						mDataLoaded = true;
					}
				} else if ("event".equals(type)) {
					List<EventCategory> cats = getEventCategoriesFromDB(type);
					if (cats == null || cats.size() <= 0) {
						if (NetworkUtils.isInternetAvailable(getActivity())) {
							try {
								((BaseActivity) getActivity()).showProgress(R.string.loading);
							} catch (Exception e) {
								e.printStackTrace();
							}
							loadEventData();
						} else {
							showNoInternetDialogAndGoBack();
						}
					} else {
						onEventsLoaded(cats);
						mDataLoaded = true;
					}
				}
			}
		}
		setupHeader(getArguments().getString("type"));
	}
	
	/**
	 * The long variant replaces btnSearchAll for every type except restaurant; both run the same
	 * plain search.
	 */
	@Click(R.id.btnSearchAllLong)
	void btnSearchAllLongOnClick(View v) {
		btnSearchAllOnClick(v);
	}

	@Click(R.id.btnSearchAll)
	void btnSearchAllOnClick(View v) {
		doSearch(false, false);
	}

	@Click(R.id.btnSearchDeals)
	void btnSearchDealsOnClick(View v) {
		doSearch(true, false);
	}
	
	/**
	 * A daily-drink search is a specials search with no extra flag.
	 */
	@Click(R.id.btnSearchDailyDrink)
	void btnSearchDailyDrinkOnClick(View v) {
		doSearch(true, false);
	}
	
	/**
	 * A happy-hour search is a specials search that also sets is_happy_hour.
	 */
	@Click(R.id.btnSearchHappyHour)
	void btnSearchHappyHourOnClick(View v) {
		doSearch(true, true);
	}
	
	@Click(R.id.btnSavedDeals)
	void btnSearchSavedDealsOnClick(View v) {
		doSearchSavedDeals();
	}
	
	/**
	 * Saves both wheel positions first so they can be restored on return, then builds the Bundle
	 * for ResultsFragment_. For restaurant and bar, position 0 means "All" or "Nearby" and other
	 * positions subtract 1, so a category wheel at 3 sends the id of mPlaceCategories.get(2).
	 * Rental, activity and attraction index their list directly. A position past the end of the
	 * list returns without navigating, for example an empty rental list with the wheel at 0.
	 */
	private void doSearch(boolean isSpecial, boolean isHappyHour) {
		mWheelPos1 = mCategoryWheel.getCurrentItem();
		mWheelPos2 = mSubcategoryWheel.getCurrentItem();
		Bundle args = new Bundle();
		String type = getArguments().getString("type");
		args.putString("type", type);
		args.putBoolean("specials", isSpecial);
		// is_happy_hour is put only when true, so other searches leave the key absent rather than
		// setting it to false.
		if (isHappyHour) {
			args.putBoolean("is_happy_hour", true);
		}
		if ("restaurant".equals(type) || "bar".equals(type)) {
			int cat = mCategoryWheel.getCurrentItem();
			if (cat > 0 && cat <= mPlaceCategories.size()) {
				args.putInt("category", mPlaceCategories.get(cat-1).getId());
			} else if (cat == 0) {
				args.putBoolean("category_all", true);
			} else {
				return;
			}
			int cit = mSubcategoryWheel.getCurrentItem();
			if (cit > 0 && cit <= mCities.size()) {
				args.putInt("city", mCities.get(cit-1).getId());
			} else if (cit == 0) {
				args.putBoolean("place_nearby", true);
			} else {
				return;
			}
		} else {
			if ("rental".equals(type)) {
				int cat = mCategoryWheel.getCurrentItem();
				if (cat >= 0 && cat < mRentalCategories.size()) {
					args.putInt("category", mRentalCategories.get(cat).getId());
				} else {
					return;
				}
			} else if ("activity".equals(type)) {
				int cat = mCategoryWheel.getCurrentItem();
				if (cat >= 0 && cat < mEntertainerCategories.size()) {
					args.putInt("category", mEntertainerCategories.get(cat).getId());
				} else {
					return;
				}
			} else if ("attraction".equals(type)) {
				int cat = mCategoryWheel.getCurrentItem();
				if (cat >= 0 && cat < mVenueCategories.size()) {
					args.putInt("category", mVenueCategories.get(cat).getId());
				} else {
					return;
				}
			} else if ("event".equals(type)) {
				int cat = mCategoryWheel.getCurrentItem();
				if (cat > 0 && cat <= mEventCategories.size()) {
					args.putInt("category", mEventCategories.get(cat-1).getId());
				} else if (cat == 0) {
					args.putBoolean("category_all", true);
				} else {
					return;
				}
				// Example: wheel position 370 gives 370 - 365 - 1 = 3 days from today, and
				// position 0 gives -366.
				int day = mSubcategoryWheel.getCurrentItem() - EVENT_DATE_HALF_RANGE - 1; //Pos 366 is today (day 0)
				args.putInt("day", day);
			}
		}
		
		ResultsFragment_ f = new ResultsFragment_();
		f.setArguments(args);
		// Replacing with addToBackStack keeps this fragment instance, so its lists, mDataLoaded
		// and saved positions are still set when the user presses back and the view is recreated.
		getFragmentManager().beginTransaction().replace(R.id.realTabContent, f).addToBackStack(null).commit();
	}
	
	/**
	 * Takes no wheel values: it sends the type plus a food or drink flag, and for other types only
	 * the type, though setupBottomButtons hides this button for them.
	 */
	private void doSearchSavedDeals() {
		Bundle args = new Bundle();
		String type = getArguments().getString("type");
		args.putString("type", type);
		if ("restaurant".equals(type)) {
			args.putBoolean("is_saved_special_food_search", true);
		} else if ("bar".equals(type)) {
			args.putBoolean("is_saved_special_drink_search", true);
		}
		ResultsFragment_ f = new ResultsFragment_();
		f.setArguments(args);
		getFragmentManager().beginTransaction().replace(R.id.realTabContent, f).addToBackStack(null).commit();
	}
	

	/**
	 * Runs off the UI thread and hands the results to onFoodDrinkLoaded, which runs on the UI
	 * thread. Any exception from either request or from saving shows the failure dialog and leaves
	 * the screen. A null response, or one without its list, leaves that list empty. Downloaded
	 * lists are shown in server order, while cached ones are ordered by name, so the same wheel
	 * position can point to a different entry after a later read from the cache.
	 */
	@Background
	protected void loadFoodDrinkData(String type) {
		try {
			PlaceCategoryList catList = mRest.getCategories(type);
			List<PlaceCategory> cats = new ArrayList<PlaceCategory>();
			if (catList != null && catList.getCategories() != null) {
				cats = catList.getCategories();
				if (cats != null) {
					savePlaceCategories(cats);
				}
			}
			List<City> cities = new ArrayList<City>();
			CityList cityList = mRest.getCities();
			if (cityList != null && cityList.getCities() != null) {
				cities = cityList.getCities();
				if (cities != null) {
					saveCities(cities);
				}
			}
			onFoodDrinkLoaded(cats, cities);
			mDataLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			showRequestFailedDialogAndGoBack();
		} finally {
			try {
				((BaseActivity) getActivity()).hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Background
	protected void loadRentalData() {
		try {
			RentalCategoryList catList = mRest.getRentalCategories();
			List<RentalCategory> cats = new ArrayList<RentalCategory>();
			if (catList != null && catList.getCategories() != null) {
				cats = catList.getCategories();
				if (cats != null) {
					saveRentalCategories(cats);
				}
			}
			onRentalsLoaded(cats);
			mDataLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			showRequestFailedDialogAndGoBack();
		} finally {
			try {
				((BaseActivity) getActivity()).hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Background
	protected void loadEntertainerData() {
		try {
			EntertainerCategoryList catList = mRest.getEntertainerCategories();
			List<EntertainerCategory> cats = new ArrayList<EntertainerCategory>();
			if (catList != null && catList.getCategories() != null) {
				cats = catList.getCategories();
				if (cats != null) {
					saveEntertainerCategories(cats);
				}
			}
			onEntertainerLoaded(cats);
			mDataLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			showRequestFailedDialogAndGoBack();
		} finally {
			try {
				((BaseActivity) getActivity()).hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Background
	protected void loadVenueData() {
		try {
			VenueCategoryList catList = mRest.getVenueCategories();
			List<VenueCategory> cats = new ArrayList<VenueCategory>();
			if (catList != null && catList.getCategories() != null) {
				cats = catList.getCategories();
				if (cats != null) {
					saveVenueCategories(cats);
				}
			}
			onVenuesLoaded(cats);
			mDataLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			showRequestFailedDialogAndGoBack();
		} finally {
			try {
				((BaseActivity) getActivity()).hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Background
	protected void loadEventData() {
		try {
			EventCategoryList catList = mRest.getEventCategories();
			List<EventCategory> cats = new ArrayList<EventCategory>();
			if (catList != null && catList.getCategories() != null) {
				cats = catList.getCategories();
				if (cats != null) {
					saveEventCategories(cats);
				}
			}
			onEventsLoaded(cats);
			mDataLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			showRequestFailedDialogAndGoBack();
		} finally {
			try {
				((BaseActivity) getActivity()).hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@UiThread
	protected void onFoodDrinkLoaded(List<PlaceCategory> categories, List<City> cities) {
		mPlaceCategories = categories;
		String[] catNames = new String[categories.size()+1];
		catNames[0] = getString(R.string.all);
		int i;
		for (i=0; i<categories.size(); i++) {
			catNames[i+1] = mPlaceCategories.get(i).getName();
		}
		CategoryWheelAdapter catAd = new CategoryWheelAdapter(getActivity(), catNames);
		mCategoryWheel.setViewAdapter(catAd);
		
		mCities = cities;
		String[] citNames = new String[cities.size()+1];
		citNames[0] = getString(R.string.nearby);
		for (i=0; i<cities.size(); i++) {
			citNames[i+1] = mCities.get(i).getName();
		}
		CityWheelAdapter citAd = new CityWheelAdapter(getActivity(), citNames);
		
		mSubcategoryWheel.setViewAdapter(citAd);
		resumeWheelPositions();
	}

	@UiThread
	protected void onRentalsLoaded(List<RentalCategory> categories) {
		mRentalCategories = categories;
		String[] catNames = new String[mRentalCategories.size()];
		for (int i=0; i<catNames.length; i++) {
			catNames[i] = mRentalCategories.get(i).getName();
		}
		CategoryWheelAdapter catAd = new CategoryWheelAdapter(getActivity(), catNames);
		mCategoryWheel.setViewAdapter(catAd);
		mSubcategoryWheel.setVisibility(View.GONE);
		resumeWheelPositions();
	}

	@UiThread
	protected void onEntertainerLoaded(List<EntertainerCategory> categories) {
		mEntertainerCategories = categories;
		String[] catNames = new String[mEntertainerCategories.size()];
		for (int i=0; i<catNames.length; i++) {
			catNames[i] = mEntertainerCategories.get(i).getName();
		}
		CategoryWheelAdapter catAd = new CategoryWheelAdapter(getActivity(), catNames);
		mCategoryWheel.setViewAdapter(catAd);
		mSubcategoryWheel.setVisibility(View.GONE);
		resumeWheelPositions();
	}

	@UiThread
	protected void onVenuesLoaded(List<VenueCategory> categories) {
		mVenueCategories = categories;
		String[] catNames = new String[mVenueCategories.size()];
		for (int i=0; i<catNames.length; i++) {
			catNames[i] = mVenueCategories.get(i).getName();
		}
		CategoryWheelAdapter catAd = new CategoryWheelAdapter(getActivity(), catNames);
		mCategoryWheel.setViewAdapter(catAd);
		mSubcategoryWheel.setVisibility(View.GONE);
		resumeWheelPositions();
	}

	@UiThread
	protected void onEventsLoaded(List<EventCategory> categories) {
		mEventCategories = categories;
		String[] catNames = new String[categories.size()+1];
		catNames[0] = getString(R.string.all);
		for (int i=0; i<categories.size(); i++) {
			catNames[i+1] = categories.get(i).getName();
		}
		CategoryWheelAdapter catAd = new CategoryWheelAdapter(getActivity(), catNames);
		mCategoryWheel.setViewAdapter(catAd);
		Integer[] dummyData = new Integer[EVENT_DATE_HALF_RANGE * 2 + 1]; //one item per day in the date wheel
		// The array entries stay null; DateWheelAdapter builds each label from the row index
		// alone.
		DateWheelAdapter dateAd = new DateWheelAdapter(getActivity(), dummyData);
		mSubcategoryWheel.setViewAdapter(dateAd);
		mSubcategoryWheel.setCurrentItem(EVENT_DATE_HALF_RANGE + 1, false); //start on "Today"
		resumeWheelPositions();
	}


	/**
	 * Returns the cities sorted by name, or null if the query throws; loadDataIfNeeded treats null
	 * like an empty cache and downloads again.
	 */
	protected List<City> getCitiesFromDB() {
		List<City> list = null;
		try {
			Dao<City, Integer> cityDao = dbHelper.getCityDao();
			list = (cityDao.queryBuilder().orderBy("name", true).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Keeps only rows whose type column matches with SQL LIKE, so restaurant and bar categories
	 * can share one table; results are sorted by name, and the method returns null on
	 * SQLException.
	 */
	protected List<PlaceCategory> getCategoriesFromDB(String type) {
		List<PlaceCategory> list = null;
		try {
			Dao<PlaceCategory, Integer> categoryDao = dbHelper.getPlaceCategoryDao();
			QueryBuilder<PlaceCategory, Integer> qb = categoryDao.queryBuilder().orderBy("name", true);
			list = qb.where().like("type", type).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every row sorted by name, or null when the query throws.
	 */
	protected List<RentalCategory> getRentalCategoriesFromDB(String type) {
		List<RentalCategory> list = null;
		try {
			Dao<RentalCategory, Integer> categoryDao = dbHelper.getRentalCategoryDao();
			QueryBuilder<RentalCategory, Integer> qb = categoryDao.queryBuilder().orderBy("name", true);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every row sorted by name, or null when the query throws.
	 */
	protected List<EntertainerCategory> getEntertainerCategoriesFromDB(String type) {
		List<EntertainerCategory> list = null;
		try {
			Dao<EntertainerCategory, Integer> categoryDao = dbHelper.getEntertainerCategoryDao();
			QueryBuilder<EntertainerCategory, Integer> qb = categoryDao.queryBuilder().orderBy("name", true);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every row sorted by name, or null when the query throws.
	 */
	protected List<VenueCategory> getVenueCategoriesFromDB(String type) {
		List<VenueCategory> list = null;
		try {
			Dao<VenueCategory, Integer> categoryDao = dbHelper.getVenueCategoryDao();
			QueryBuilder<VenueCategory, Integer> qb = categoryDao.queryBuilder().orderBy("name", true);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every row sorted by name, or null when the query throws.
	 */
	protected List<EventCategory> getEventCategoriesFromDB(String type) {
		List<EventCategory> list = null;
		try {
			Dao<EventCategory, Integer> categoryDao = dbHelper.getEventCategoryDao();
			QueryBuilder<EventCategory, Integer> qb = categoryDao.queryBuilder().orderBy("name", true);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * createIfNotExists inserts only rows whose id is not already stored and leaves existing rows
	 * unchanged. A failing row is logged and the rest are still saved; if the DAO cannot be
	 * obtained, nothing is saved. No exception reaches the loader, so a failed save still shows
	 * the downloaded data.
	 */
	protected void saveCities(List<City> cities) {
		try {
			Dao<City, Integer> cityDao = dbHelper.getCityDao();
			for (City city: cities) {
				try {
					cityDao.createIfNotExists(city);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same per-row rules as saveCities; categories of every place type go into one table and are
	 * told apart by their type column when read.
	 */
	protected void savePlaceCategories(List<PlaceCategory> categories) {
		try {
			Dao<PlaceCategory, Integer> categoryDao = dbHelper.getPlaceCategoryDao();
			for (PlaceCategory cat: categories) {
				try {
					categoryDao.createIfNotExists(cat);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same per-row insert-if-absent rules as saveCities.
	 */
	protected void saveRentalCategories(List<RentalCategory> categories) {
		try {
			Dao<RentalCategory, Integer> categoryDao = dbHelper.getRentalCategoryDao();
			for (RentalCategory cat: categories) {
				try {
					categoryDao.createIfNotExists(cat);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same per-row insert-if-absent rules as saveCities.
	 */
	protected void saveEntertainerCategories(List<EntertainerCategory> categories) {
		try {
			Dao<EntertainerCategory, Integer> categoryDao = dbHelper.getEntertainerCategoryDao();
			for (EntertainerCategory cat: categories) {
				try {
					categoryDao.createIfNotExists(cat);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same per-row insert-if-absent rules as saveCities.
	 */
	protected void saveVenueCategories(List<VenueCategory> categories) {
		try {
			Dao<VenueCategory, Integer> categoryDao = dbHelper.getVenueCategoryDao();
			for (VenueCategory cat: categories) {
				try {
					categoryDao.createIfNotExists(cat);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same per-row insert-if-absent rules as saveCities.
	 */
	protected void saveEventCategories(List<EventCategory> categories) {
		try {
			Dao<EventCategory, Integer> categoryDao = dbHelper.getEventCategoryDao();
			for (EventCategory cat: categories) {
				try {
					categoryDao.createIfNotExists(cat);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the header image for each known type; any other value leaves the image from the
	 * layout.
	 */
	private void setupHeader(String type) {
		if ("restaurant".equals(type)) {
			mLogo.setImageResource(R.drawable.food);
		} else if ("bar".equals(type)) {
			mLogo.setImageResource(R.drawable.drinks);
		} else if ("activity".equals(type)) {
			mLogo.setImageResource(R.drawable.activities);
		} else if ("attraction".equals(type)) {
			mLogo.setImageResource(R.drawable.attraction);
		} else if ("rental".equals(type)) {
			mLogo.setImageResource(R.drawable.rentals);
		} else if ("event".equals(type)) {
			mLogo.setImageResource(R.drawable.events);
		}
	}

	/**
	 * Restaurant shows the short search-all button with deals and saved deals. Bar shows the long
	 * search-all button, saved deals and the drink buttons. Every other type shows only the long
	 * search-all button.
	 */
	protected void setupBottomButtons() {
		String type = getArguments().getString("type");
		if ("restaurant".equals(type)) {
			btnSearchAll.setVisibility(View.VISIBLE);
			btnSearchAllLong.setVisibility(View.GONE);
			btnSearchDeals.setVisibility(View.VISIBLE);
			btnSavedDeals.setVisibility(View.VISIBLE);
			mDrinkSearchContainer.setVisibility(View.GONE);
		} else if ("bar".equals(type)) {
			btnSearchAll.setVisibility(View.GONE);
			btnSearchAllLong.setVisibility(View.VISIBLE);
			btnSearchDeals.setVisibility(View.GONE);
			btnSavedDeals.setVisibility(View.VISIBLE);
			mDrinkSearchContainer.setVisibility(View.VISIBLE);
		} else {
			btnSearchAll.setVisibility(View.GONE);
			btnSearchAllLong.setVisibility(View.VISIBLE);
			btnSearchDeals.setVisibility(View.GONE);
			btnSavedDeals.setVisibility(View.GONE);
			mDrinkSearchContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Renders category names through ArrayWheelAdapter and, for each item view, sets as its tag
	 * the place category at the same index when that index is within mPlaceCategories. The
	 * category wheel uses it for every type.
	 */
	private class CategoryWheelAdapter extends ArrayWheelAdapter<String> {

		public CategoryWheelAdapter(Context context, String[] items) {
			super(context, items);
		}
		
		@Override
		public View getItem(int i, View view, ViewGroup parent) {
			View v = super.getItem(i, view, parent);
			if (v != null && i >= 0 && i < mPlaceCategories.size()) {
				v.setTag(mPlaceCategories.get(i));
			}
			return v;
		}
	}
	
	/**
	 * Works like CategoryWheelAdapter for the city wheel, tagging each item view with the mCities
	 * entry at the same index.
	 */
	private class CityWheelAdapter extends ArrayWheelAdapter<String> {

		public CityWheelAdapter(Context context, String[] items) {
			super(context, items);
		}
		
		@Override
		public View getItem(int i, View view, ViewGroup parent) {
			View v = super.getItem(i, view, parent);
			if (v != null && i >= 0 && i < mCities.size()) {
				v.setTag(mCities.get(i));
			}
			return v;
		}
	}
	
	/**
	 * Date wheel whose rows are day offsets around today; the array passed in only satisfies the
	 * base constructor, because the count and label methods are overridden.
	 */
	private class DateWheelAdapter extends ArrayWheelAdapter<Integer> {
		private Context mContext;

		public DateWheelAdapter(Context context, Integer[] dummyItems) {
			super(context, dummyItems);
			mContext = context;
		}

		@Override
		public int getItemsCount() {
			return EVENT_DATE_HALF_RANGE * 2 + 1; //one item per day in the date wheel
		}

		@Override
		public View getItem(int i, View view, ViewGroup parent) {
			return super.getItem(i, view, parent);
		}

		/**
		 * Position 366 reads "Today", and every other position passes its day offset to Util: 367
		 * gives 1 and 365 gives -1, the same day value doSearch sends.
		 */
		@Override
		public CharSequence getItemText(int index) {
			if (index == EVENT_DATE_HALF_RANGE + 1) {
				return mContext.getString(R.string.today);
			} else {
				return Util.getDisplayDateStringFromDays(index - EVENT_DATE_HALF_RANGE - 1);
			}
		}
	}
	
	/**
	 * Reapplies the positions saved by doSearch without animation, skipping any still at -1. The
	 * second wheel is restored only while visible, so single-wheel types ignore mWheelPos2.
	 */
	protected void resumeWheelPositions() {
		if (mWheelPos1 > -1) {
			mCategoryWheel.setCurrentItem(mWheelPos1, false);
		}
		if (mWheelPos2 > -1 && mSubcategoryWheel.getVisibility() == View.VISIBLE) {
			mSubcategoryWheel.setCurrentItem(mWheelPos2, false);
		}
	}
}
