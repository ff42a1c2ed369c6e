/*
 * Runs a free-text place search and lists the matches. The keyboard's search action calls
 * startSearch, which checks for a connection, pauses image loading, shows progress, hides the
 * keyboard and starts loadData on a background thread. loadData calls doSearch and passes the
 * places to updateResultsList on the UI thread, which stores them in mPlaces, shows them and
 * toggles the no-results label. mPlaces outlives the view, so afterViews redisplays the last
 * results, and tapping a row opens the place detail.
 */
package com.talralor.keywestapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talralor.keywestapp.MainActivity;
import com.talralor.keywestapp.R;
import com.talralor.keywestapp.activity.BaseActivity;
import com.talralor.keywestapp.model.server.Place;
import com.talralor.keywestapp.model.server.PlaceList;
import com.talralor.keywestapp.util.NetworkUtils;
import com.talralor.keywestapp.view.ResultsListView;
import com.talralor.keywestapp.webapi.KWZRestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment
public class SearchFragment extends BaseFragment {
	
	@ViewById(R.id.listView)
    ResultsListView mResultsList;

	@ViewById(R.id.lblNoResults)
	TextView lblNoResults;
	
	@ViewById(R.id.searchView)
    EditText mSearchField;

    @RestService
    KWZRestClient mRest;
    
    /**
     * Last search results; replaced as a whole by each search, never appended to.
     */
    protected List<Place> mPlaces;
    
    public SearchFragment() {
		this.layoutResId = R.layout.fragment_search;
	}
    
    @AfterViews
    protected void afterViews() {
    	mResultsList.setOnItemClickListener(new OnResultClickListener());
    	mResultsList.setGrabLocationInterface((MainActivity) getActivity());
    	
    	// Restores the previous results when the view is recreated, for example after returning
    	// from a detail screen.
    	if (mPlaces != null) {
    		updateResultsList(mPlaces);
    	}
    }
    
    @EditorAction(R.id.searchView)
    protected void onEditorAction(TextView tv, int actionId, KeyEvent event) {
    	// Other editor actions are ignored; the text is sent as typed, even when empty.
    	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    		String q = tv.getText().toString();
    		startSearch(q);
    	}
    }
    
    protected void startSearch(String q) {
    	if (NetworkUtils.isInternetAvailable(getActivity())) {
    		ImageLoader.getInstance().pause();
    		
    		try {
    			((BaseActivity) getActivity()).showProgress(R.string.loading);
    		} catch (Exception e) {
				e.printStackTrace();
    		}

			hideKeyboard();
			loadData(q);
		} else {
			showNoInternetDialog();
		}
    }
    
    /**
     * Each search runs on its own background thread, so if two overlap, whichever finishes last
     * sets the list.
     */
    @Background
    protected void loadData(String q) {
    	try {
			PlaceList placeList = mRest.doSearch(q);
			List<Place> places = placeList.getPlaces();
			// An empty or null result clears the previous results and shows the no-results label.
			updateResultsList(places);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the earlier results stay on screen.
			showRequestFailedDialog();
		} finally {
			try {
				BaseActivity activity = (BaseActivity) getActivity();
				activity.hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ImageLoader.getInstance().resume();
		}
    }
    
    @UiThread
    void updateResultsList(List<Place> places) {
    	ImageLoader.getInstance().resume();
    	mPlaces = places;
    	mResultsList.setPlaces(places);
    	showNoResultsLabel(mPlaces == null || mPlaces.size() == 0);
    }
    
    @UiThread
    void showNoResultsLabel(boolean show) {
    	if (show) {
    		lblNoResults.setVisibility(View.VISIBLE);
    	} else {
    		lblNoResults.setVisibility(View.GONE);
    	}
    }
    
    @UiThread
    void refreshListOnUiThread() {
    	if (mResultsList != null) {
    		// Unlike the results screen, this only redraws the view.
    		mResultsList.invalidate();
    	}
    }
    
    private class OnResultClickListener implements AdapterView.OnItemClickListener {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The bounds check ignores positions outside the stored results.
			if (mPlaces != null && position >= 0 && position < mPlaces.size()) {
				Place place = mPlaces.get(position);
				
				Bundle args = new Bundle();
         		args.putInt("place_id", place.getId());
         		// Search results are always opened as restaurants
         		args.putString("type", "restaurant");
         		args.putParcelable("place_object", place);
         		
         		ResultFragment_ fragment = new ResultFragment_();
         		fragment.setArguments(args);
				getFragmentManager().beginTransaction()
							 		.replace(R.id.realTabContent, fragment)
							 		.addToBackStack(null)
							 		.commit();
			}
            
         }
    }
    
    @UiThread
	protected void hideKeyboard() {
		// Runs later on the UI thread, so the fragment may have been detached by then; isAdded
		// avoids using a missing activity.
		if (isAdded()) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
		}
	}
}
