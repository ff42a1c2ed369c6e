/*
 * Shows the detail screen for one listing whose kind (restaurant, bar, rental, activity,
 * attraction or event) comes from the "type" argument. The description either comes from a
 * "place_descr_json" argument parsed on the spot, or is fetched by loadData on a background thread
 * through the REST client. In both cases updateUI binds it on the UI thread, showing or hiding
 * sections by its subclass. The bound description is kept in mPlace, which the call, map, video,
 * menu, favourite and reservation handlers read, so they do nothing until a bind has run. After a
 * bind the specials popup opens at most once by itself, driven by the "special_sort_order" and
 * "special_id" arguments, and the show-special button can open it again at any time.
 */
package com.talralor.keywestapp.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.activity.BaseActivity;
import com.talralor.keywestapp.database.DatabaseHelper;
import com.talralor.keywestapp.model.server.BasePlaceDescr;
import com.talralor.keywestapp.model.server.Entertainer;
import com.talralor.keywestapp.model.server.EntertainerActTime;
import com.talralor.keywestapp.model.server.EntertainerCost;
import com.talralor.keywestapp.model.server.EntertainerDescr;
import com.talralor.keywestapp.model.server.EntertainerDescrRes;
import com.talralor.keywestapp.model.server.EntertainerPhoto;
import com.talralor.keywestapp.model.server.EntertainerPricing;
import com.talralor.keywestapp.model.server.EntertainerTime;
import com.talralor.keywestapp.model.server.EventDescr;
import com.talralor.keywestapp.model.server.EventDescrRes;
import com.talralor.keywestapp.model.server.Place;
import com.talralor.keywestapp.model.server.PlaceCategoryShort;
import com.talralor.keywestapp.model.server.PlaceDescr;
import com.talralor.keywestapp.model.server.PlaceDescrRes;
import com.talralor.keywestapp.model.server.PlaceSpecial;
import com.talralor.keywestapp.model.server.PlaceSpecialList;
import com.talralor.keywestapp.model.server.Rental;
import com.talralor.keywestapp.model.server.RentalCost;
import com.talralor.keywestapp.model.server.RentalDescr;
import com.talralor.keywestapp.model.server.RentalDescrRes;
import com.talralor.keywestapp.model.server.RentalsPricing;
import com.talralor.keywestapp.model.server.Venue;
import com.talralor.keywestapp.model.server.VenueDescr;
import com.talralor.keywestapp.model.server.VenueDescrRes;
import com.talralor.keywestapp.util.NetworkUtils;
import com.talralor.keywestapp.util.Util;
import com.talralor.keywestapp.view.ImageFlipper;
import com.talralor.keywestapp.webapi.KWZRestClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment
public class ResultFragment extends BaseFragment {
    /**
     * Margin in dp, taken from both sides of the screen width when the wide image buttons are
     * resized.
     */
    private static final int BUTTON_PADDING = 14;

    /**
     * Used only for entertainers, where it takes the place of the logo image.
     */
    @ViewById(R.id.imageFlipper)
    ImageFlipper imageFlipper;

    /**
     * Heading used for rentals, entertainers, venues and events; places hide it and show their
     * name in lblName instead.
     */
    @ViewById(R.id.lblTitleBlue)
    TextView lblTitleBlue;

    /**
     * btnCall and btnCall1 share btnCallOnClick, and btnMap and btnMap1 share btnMapOnClick.
     */
    @ViewById(R.id.btnCall)
    ImageButton btnCall;

    @ViewById(R.id.btnMap)
    ImageButton btnMap;

    @ViewById(R.id.btnVideo)
    ImageButton btnVideo;

    @ViewById(R.id.lblName)
    TextView lblName;

    @ViewById(R.id.lblAddress)
    TextView lblAddress;

    @ViewById(R.id.btnCall1)
    ImageButton btnCall1;

    @ViewById(R.id.btnMap1)
    ImageButton btnMap1;

    /**
     * Shown only for places that have a menu but no specials; otherwise the menu is reached
     * through btnMenu1 inside specialContainer.
     */
    @ViewById(R.id.btnMenu)
    ImageButton btnMenu;

    @ViewById(R.id.lblHours)
    TextView lblHours;

    @ViewById(R.id.lblDescr)
    TextView lblDescr;

    @ViewById(R.id.lblCost)
    TextView lblCost;

    @ViewById(R.id.lblTime)
    TextView lblTime;

    @ViewById(R.id.lblCategories)
    TextView lblCategories;

    @ViewById(R.id.lblWhere)
    TextView lblWhere;

    @ViewById(R.id.btnFav)
    ImageButton btnFav;

    @ViewById(R.id.btnMakeReservation)
    ImageButton btnMakeReservation;

    @ViewById(R.id.lblHoursTitle)
    TextView lblHoursTitle;

    @ViewById(R.id.lblCategoriesTitle)
    TextView lblCategoriesTitle;

    @ViewById(R.id.lblTimeTitle)
    TextView lblTimeTitle;

    @ViewById(R.id.lblCostTitle)
    TextView lblCostTitle;

    @ViewById(R.id.lblDescrTitle)
    TextView lblDescrTitle;

    @ViewById(R.id.lblWhereTitle)
    TextView lblWhereTitle;

    @ViewById(R.id.logo)
    ImageView logo;

    /**
     * Holds call and map buttons; hidden for places, rentals, entertainers and events, and left as
     * laid out for venues.
     */
    @ViewById(R.id.callMapContainer)
    View callMapContainer;

    @ViewById(R.id.nameContainer)
    View nameContainer;

    @ViewById(R.id.addressContainer)
    View addressContainer;

    /**
     * Holds the show-special button and btnMenu1; shown only for places with specials.
     */
    @ViewById(R.id.specialContainer)
    View specialContainer;

    @ViewById(R.id.hoursContainer)
    View hoursContainer;

    @ViewById(R.id.categoriesContainer)
    View categoriesContainer;

    @ViewById(R.id.costContainer)
    View costContainer;

    @ViewById(R.id.descrContainer)
    View descrContainer;

    @ViewById(R.id.timeContainer)
    View timeContainer;

    @ViewById(R.id.whereContainer)
    View whereContainer;

    /**
     * Supplies the ORMLite DAOs that the favourite button writes to.
     */
    @Bean
    DatabaseHelper dbHelper;

    /**
     * Called only from loadData, off the UI thread.
     */
    @RestService
    KWZRestClient mRest;

    /**
     * Last description passed to updateUI; null until the first bind, which every click handler
     * checks.
     */
    private BasePlaceDescr mPlace;

    /**
     * Set when a JSON argument is present or a fetch ends without an exception. Once true,
     * loadDataIfNeeded rebinds mPlace to fresh views instead of fetching again.
     */
    private boolean mDataLoaded;

    /**
     * Limits the popup, triggered by "special_id" or "special_sort_order", to once per fragment
     * instance.
     */
    private boolean shouldShowSpecialPopup;

    /**
     * Dialled by the reservation button when the bound description has no phone number.
     */
    public static final String RESERVATION_PHONE = "5555550123";

    /**
     * Disk-cache-only options, built in onStart and used by preloadSpecialImages.
     */
    DisplayImageOptions mPreloadImageOptions;

    /**
     * The fragment starts unloaded and with the automatic popup still allowed; both flags live on
     * the instance, so a reused instance keeps them.
     */
    public ResultFragment() {
        layoutResId = R.layout.fragment_result;
        mDataLoaded = false;
        shouldShowSpecialPopup = true;
    }

    // button images are scaled from code to fit the screen width
    @AfterViews
    protected void afterViews() {
        // Runs on every view injection. When the view is rebuilt with data already loaded,
        // loadDataIfNeeded binds the stored mPlace to the new views.
        fixButtonSize();
        loadDataIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on each start, so the options exist before any background fetch can lead to
        // preloadSpecialImages.
        mPreloadImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
    }

    /**
     * Picks one of three paths: show the JSON argument, fetch from the server, or show the
     * no-internet dialog and leave.
     */
    protected void loadDataIfNeeded() {
        // display json if passed
        String placeJson = getArguments().getString("place_descr_json");
        if (placeJson != null) {
            // The flag is set before parsing, so a JSON argument never leads to a network fetch,
            // even when parsing fails.
            mDataLoaded = true;
            showPlaceFromJson(placeJson);
        }

        if (!mDataLoaded) {
            if (NetworkUtils.isInternetAvailable(getActivity())) {
                // Image loading is held back during the fetch. It resumes in loadData's finally
                // block and again at the start of updateUI.
                ImageLoader.getInstance().pause();
                try {
                    ((BaseActivity)getActivity()).showProgress(R.string.loading);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns at once; the request and the bind happen later on other threads.
                loadData();
            } else {
                showNoInternetDialogAndGoBack();
            }
        } else if (mPlace != null){
            // Rebinds the kept description to the new views without touching the network.
            updateUI(mPlace);
        }
    }

    @Click({R.id.btnCall, R.id.btnCall1})
    protected void btnCallOnClick(final View v) {
        if (mPlace != null && mPlace.getPhone() != null) {
            // The number is trimmed before dialling; a missing phone makes the button do nothing.
            makeCall(mPlace.getPhone().trim());
        }
    }

    @Click({R.id.btnMap, R.id.btnMap1})
    protected void btnMapOnClick(final View v) {
        // Opens the map at the bound description's coordinates.
        if (mPlace != null) {
            ((BaseActivity)getActivity()).showMapFragment(mPlace.getLat(), mPlace.getLon());
        }
    }

    @Click(R.id.btnVideo)
    protected void btnVideoOnClick(final View v) {
        if (mPlace != null && mPlace.getVideo() != null) {
            String url = mPlace.getVideo();
            if (url.startsWith("https://www.youtube.com") ||
                url.startsWith("http://www.youtube.com") ||
                url.startsWith("www.youtube.com")) {
                ((BaseActivity)getActivity()).showYoutubeFragment(url);
            } else {
                ((BaseActivity)getActivity()).showWebviewFragment(url);
            }
        }
    }

    /**
     * Serves both btnMenu and btnMenu1, and reads only getMenu, not getMenu2.
     */
    @Click({R.id.btnMenu, R.id.btnMenu1})
    protected void btnMenuOnClick(final View v) {
        if (mPlace != null && mPlace.getMenu() != null) {
            if (NetworkUtils.isInternetAvailable(getActivity())) {
                String menuFile = mPlace.getMenu();
                String url;
                // The suffix match is case-sensitive. "menu.pdf" is wrapped in the Google Docs
                // viewer URL, while "MENU.PDF" and non-PDF links open directly.
                if (menuFile.endsWith(".pdf")) {
                    url = "https://docs.google.com/gview?embedded=true&url="+menuFile;
                } else {
                    url = menuFile;
                }
                ((BaseActivity)getActivity()).showWebviewFragment(url);
            } else {
                // Offline taps show the dialog and keep the user on this screen.
                showNoInternetDialog();
            }
        }
    }

    @Click(R.id.btnShowSpecial)
    protected void btnShowSpecialOnClick(final View v) {
        // Manual opening ignores and leaves unchanged the once-only flag used by the automatic
        // popup.
        doShowSpecialPopup();
    }

    @Click(R.id.btnFav)
    protected void btnFavOnClick(final View v) {
        // Each type reads its own Parcelable class from "place_object" and writes through its own
        // DAO. A missing object or an unknown type does nothing.
        String type = getArguments().getString("type");
        // Restaurants and bars share the Place table.
        if ("restaurant".equals(type) || "bar".equals(type)) {
            Place place = getArguments().getParcelable("place_object");
            if (place != null) {
                try {
                    Dao<Place, Integer> placeDao = dbHelper.getPlaceDao();
                    // Looks the row up by id first, so a second tap reports "already added"
                    // instead of inserting.
                    Place dbPlace = placeDao.queryForId(place.getId());
                    if (dbPlace != null) {
                        Toast.makeText(getActivity(), R.string.already_added_to_favs, Toast.LENGTH_LONG).show();
                    } else {
                        // Called before the insert so that whatever it fills in is stored with the
                        // row.
                        place.fillTempVariablesForDatabase();
                        placeDao.createIfNotExists(place);
                        Toast.makeText(getActivity(), R.string.added_to_favs, Toast.LENGTH_LONG).show();
                    }

                } catch (SQLException e) {
                    // Any database error on lookup or insert ends in the same failure toast.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.failed_to_add_to_favs_error, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("rental".equals(type)) {
            Rental place = getArguments().getParcelable("place_object");
            if (place != null) {
                try {
                    Dao<Rental, Integer> rentalDao = dbHelper.getRentalDao();
                    Rental dbRental = rentalDao.queryForId(place.getId());
                    if (dbRental != null) {
                        Toast.makeText(getActivity(), R.string.already_added_to_favs, Toast.LENGTH_LONG).show();
                    } else {
                        place.fillTempVariablesForDatabase();
                        rentalDao.createIfNotExists(place);
                        Toast.makeText(getActivity(), R.string.added_to_favs, Toast.LENGTH_LONG).show();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.failed_to_add_to_favs_error, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("attraction".equals(type)) {
            Venue place = getArguments().getParcelable("place_object");
            if (place != null) {
                try {
                    Dao<Venue, Integer> venueDao = dbHelper.getVenueDao();
                    Venue dbVenue = venueDao.queryForId(place.getId());
                    if (dbVenue != null) {
                        Toast.makeText(getActivity(), R.string.already_added_to_favs, Toast.LENGTH_LONG).show();
                    } else {
                        place.fillTempVariablesForDatabase();
                        venueDao.createIfNotExists(place);
                        Toast.makeText(getActivity(), R.string.added_to_favs, Toast.LENGTH_LONG).show();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.failed_to_add_to_favs_error, Toast.LENGTH_LONG).show();
                }
            }

        } else if ("activity".equals(type)) {
            Entertainer place = getArguments().getParcelable("place_object");
            if (place != null) {
                try {
                    Dao<Entertainer, Integer> entertainerDao = dbHelper.getEntertainerDao();
                    Entertainer dbEntertainer = entertainerDao.queryForId(place.getId());
                    if (dbEntertainer != null) {
                        Toast.makeText(getActivity(), R.string.already_added_to_favs, Toast.LENGTH_LONG).show();
                    } else {
                        place.fillTempVariablesForDatabase();
                        entertainerDao.createIfNotExists(place);
                        Toast.makeText(getActivity(), R.string.added_to_favs, Toast.LENGTH_LONG).show();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.failed_to_add_to_favs_error, Toast.LENGTH_LONG).show();
                }
            }

        } else if (mPlace != null && mPlace instanceof EventDescr) {
            EventDescr event = (EventDescr)mPlace;
            try {
                Dao<EventDescr, Integer> eventDescrDao = dbHelper.getEventDescrDao();
                EventDescr dbEvent = eventDescrDao.queryForId(mPlace.getId());
                if (dbEvent != null) {
                    Toast.makeText(getActivity(), R.string.already_added_to_favs, Toast.LENGTH_LONG).show();
                } else {
                    event.fillTempVariablesForDatabase();
                    eventDescrDao.createIfNotExists(event);
                    Toast.makeText(getActivity(), R.string.added_to_favs, Toast.LENGTH_LONG).show();
                }

            } catch (SQLException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.failed_to_add_to_favs_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Click(R.id.btnMakeReservation)
    protected void btnMakeReservationOnClick(final View v) {
        if (mPlace != null && mPlace.getPhone() != null) {
            // Unlike btnCallOnClick, the number is passed as stored, without trimming.
            makeCall(mPlace.getPhone());
        } else {
            // Reached when nothing is bound yet or the description has no phone.
            makeCall(RESERVATION_PHONE);
        }
    }

    /**
     * Runs on a background thread. It maps "type" to one REST call keyed by "place_id", posts the
     * result to updateUI, and always hides progress and resumes image loading at the end.
     */
    @Background
    protected void loadData() {
        String type = getArguments().getString("type");
        try {
            if ("restaurant".equals(type) || "bar".equals(type)) {
                // getInt yields 0 when "place_id" is absent, and 0 is then sent as the id.
                int placeId = getArguments().getInt("place_id");
                PlaceDescrRes placeDescrRes = mRest.getPlace(placeId);
                // A null response object throws here and is handled by the catch below; a null
                // description just skips the bind.
                if (placeDescrRes.getPlaceDescr() != null) {
                    updateUI(placeDescrRes.getPlaceDescr());
                    // Only restaurants and bars preload their specials' images; the call is posted
                    // to the UI thread after the bind.
                    preloadSpecialImages(placeDescrRes.getPlaceDescr());
                }
            } else if ("activity".equals(type)) {
                int entertainerId = getArguments().getInt("place_id");
                EntertainerDescrRes entertainerDescrRes = mRest.getEntertainer(entertainerId);
                if (entertainerDescrRes.getEntertainerDescr() != null) {
                    updateUI(entertainerDescrRes.getEntertainerDescr());
                }
            } else if ("attraction".equals(type)) {
                int venueId = getArguments().getInt("place_id");
                VenueDescrRes venueDescrRes = mRest.getVenue(venueId);
                if (venueDescrRes.getVenueDescr() != null) {
                    updateUI(venueDescrRes.getVenueDescr());
                }
            } else if ("rental".equals(type)) {
                int rentalId = getArguments().getInt("place_id");
                RentalDescrRes rentalDescrRes = mRest.getRental(rentalId);
                if (rentalDescrRes.getRentalDescr() != null) {
                    updateUI(rentalDescrRes.getRentalDescr());
                }
            } else if ("event".equals(type)) {
                int eventId = getArguments().getInt("place_id");
                EventDescrRes eventDescrRes = mRest.getEvent(eventId);
                if (eventDescrRes.getEventDescr() != null) {
                    updateUI(eventDescrRes.getEventDescr());
                }
            }

            // Also reached for an unknown type or a null description, so later views will not
            // trigger another fetch.
            mDataLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (network, parsing, null response) ends in the failure dialog and leaves
            // the screen.
            showRequestFailedDialogAndGoBack();
        } finally {
            try {
                // The activity can be gone or of another class by now; that exception is caught so
                // resume below still runs.
                BaseActivity activity = ((BaseActivity)getActivity());
                activity.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageLoader.getInstance().resume();
        }
    }

    /**
     * Stretches the four wide image buttons to the screen width, keeping their aspect ratio.
     */
    private void fixButtonSize() {
        Point screenSize = Util.screenSize(getActivity());
        fixButtonSizeFor(btnMenu, screenSize);
        fixButtonSizeFor(btnFav, screenSize);
        fixButtonSizeFor(btnMakeReservation, screenSize);
        fixButtonSizeFor(btnVideo, screenSize);
    }

    /**
     * Precondition: the button has a drawable with a positive intrinsic width, since that width is
     * a divisor.
     */
    private void fixButtonSizeFor(ImageButton v, Point screenSize) {
        int contentWidth = v.getDrawable().getIntrinsicWidth();
        int contentHeight = v.getDrawable().getIntrinsicHeight();

        // Example: a 1080 px wide screen where dpToPx gives 42 for 14 dp makes newWidth = 1080 -
        // 84 = 996.
        int newWidth = screenSize.x - Util.dpToPx(getActivity(), BUTTON_PADDING) * 2;
        // Multiplying before dividing keeps precision. A 300x60 drawable gives 996*60/300 = 199,
        // with integer division truncating.
        int newHeight = (newWidth * contentHeight) / contentWidth;

        Util.setViewSize(v, newWidth, newHeight);
    }

    @UiThread
    protected void updateUI(BasePlaceDescr placeDescr) {
        mPlace = placeDescr;

        // Undoes the pause from loadDataIfNeeded, so the logo and flipper images load.
        ImageLoader.getInstance().resume();

        // Entertainers use the flipper instead, so only other types load the logo. Its URL is
        // resolved against the fixed host by Util.fixRelativeURL.
        if (!(mPlace instanceof EntertainerDescr) ) {
            DisplayImageOptions opts = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(Util.fixRelativeURL("http://travelguide.example", mPlace.getFullImage()), logo, opts);
        }

        // The video button shows only when a video URL exists.
        if (mPlace.getVideo() != null) {
            btnVideo.setVisibility(View.VISIBLE);
        } else {
            btnVideo.setVisibility(View.GONE);
        }

        if (mPlace instanceof PlaceDescr) {
            List<PlaceCategoryShort> categories = ((PlaceDescr) mPlace).getCategories();
            if (categories != null) {
                String str = "";
                // Joins category names with ", " and no trailing separator. For example, ["Bar",
                // "Grill"] gives "Bar, Grill", and an empty list gives "". A null list leaves the
                // label's text unchanged.
                for (int i=0; i<categories.size(); i++) {
                    str += categories.get(i).getName() + (i == categories.size()-1 ?  "" : ", ");
                }
                lblCategories.setText(str);
            }

            lblName.setText(mPlace.getName());
            // Three lines: business type (or blank), address, and phone (or blank).
            lblAddress.setText((mPlace.getBusinessType() != null ? mPlace.getBusinessType() : "") + "\n"+ mPlace.getAddress() + "\n" +
                    (mPlace.getPhone() != null ? mPlace.getPhone() : ""));

            String schedule = mPlace.getSchedule();
            // A null or empty schedule hides the whole hours section.
            if (schedule != null && !schedule.isEmpty()) {
                lblHours.setText(schedule.trim());
            } else {
                hoursContainer.setVisibility(View.GONE);
            }

            // Four cases. No menu with specials shows specials but hides btnMenu1. A menu with
            // specials shows specials including btnMenu1. A menu without specials shows btnMenu.
            // Neither shows nothing.
            if (mPlace.getMenu() == null && mPlace.getMenu2() == null) {
                boolean hasSpecials = ((PlaceDescr) mPlace).hasSpecials();
                if (hasSpecials) {
                    btnMenu.setVisibility(View.GONE);
                    specialContainer.setVisibility(View.VISIBLE);
                    specialContainer.findViewById(R.id.btnMenu1).setVisibility(View.GONE);
                } else {
                    btnMenu.setVisibility(View.GONE);
                    specialContainer.setVisibility(View.GONE);
                }
            } else {
                boolean hasSpecials = ((PlaceDescr) mPlace).hasSpecials();
                if (hasSpecials) {
                    btnMenu.setVisibility(View.GONE);
                    specialContainer.setVisibility(View.VISIBLE);
                } else {
                    btnMenu.setVisibility(View.VISIBLE);
                    specialContainer.setVisibility(View.GONE);
                }
            }

            // Places have no reservation, cost, time, call/map or where sections, and no blue
            // heading.
            btnMakeReservation.setVisibility(View.GONE);
            lblCostTitle.setVisibility(View.GONE);
            lblCost.setVisibility(View.GONE);
            costContainer.setVisibility(View.GONE);

            lblDescr.setText(mPlace.getDescription());

            lblTitleBlue.setVisibility(View.GONE);

            lblTimeTitle.setVisibility(View.GONE);
            lblTime.setVisibility(View.GONE);
            timeContainer.setVisibility(View.GONE);

            callMapContainer.setVisibility(View.GONE);

            lblWhereTitle.setVisibility(View.GONE);
            lblWhere.setVisibility(View.GONE);
            whereContainer.setVisibility(View.GONE);
        } else if (mPlace instanceof RentalDescr) {
            btnMenu.setVisibility(View.GONE);
            lblCategoriesTitle.setVisibility(View.GONE);
            lblCategories.setVisibility(View.GONE);
            categoriesContainer.setVisibility(View.GONE);
            lblHoursTitle.setVisibility(View.GONE);
            lblHours.setVisibility(View.GONE);
            hoursContainer.setVisibility(View.GONE);

            // Rentals and the next two types show their name in the blue heading and hide the name
            // and address blocks.
            lblTitleBlue.setText(mPlace.getName());
            lblDescr.setText(mPlace.getDescription());
            nameContainer.setVisibility(View.GONE);
            addressContainer.setVisibility(View.GONE);

            lblTimeTitle.setVisibility(View.GONE);
            lblTime.setVisibility(View.GONE);
            timeContainer.setVisibility(View.GONE);

            callMapContainer.setVisibility(View.GONE);

            lblWhereTitle.setVisibility(View.GONE);
            lblWhere.setVisibility(View.GONE);
            whereContainer.setVisibility(View.GONE);

            RentalCost cost = ((RentalDescr) mPlace).getRentalCost();
            if (cost != null && cost.getRentalsPricing() != null) {
                List<RentalsPricing> pricing = cost.getRentalsPricing();
                String priceStr = "";
                // Each tier adds "name\n$price\n\n". For example, Kayak 25 and Bike 10 give
                // "Kayak\n$25\n\nBike\n$10" once the trailing blank line is cut. An empty list
                // gives "".
                for (RentalsPricing price : pricing) {
                    priceStr += price.getName();
                    priceStr += "\n$";
                    priceStr += price.getPrice();
                    priceStr += "\n\n";
                }
                if (priceStr.endsWith("\n\n")) {
                    priceStr = priceStr.substring(0, priceStr.length()-2);
                }
                lblCost.setText(priceStr);
            }

            specialContainer.setVisibility(View.GONE);
        } else if (mPlace instanceof EntertainerDescr) {
            btnMenu.setVisibility(View.GONE);
            lblCategoriesTitle.setVisibility(View.GONE);
            lblCategories.setVisibility(View.GONE);
            categoriesContainer.setVisibility(View.GONE);
            lblHoursTitle.setVisibility(View.GONE);
            lblHours.setVisibility(View.GONE);
            hoursContainer.setVisibility(View.GONE);

            lblTitleBlue.setText(mPlace.getName());
            lblDescr.setText(mPlace.getDescription());
            nameContainer.setVisibility(View.GONE);
            addressContainer.setVisibility(View.GONE);
            callMapContainer.setVisibility(View.GONE);

            lblWhereTitle.setVisibility(View.GONE);
            lblWhere.setVisibility(View.GONE);
            whereContainer.setVisibility(View.GONE);

            EntertainerCost cost = ((EntertainerDescr) mPlace).getEntertainerCost();
            if (cost != null && cost.getEntertainerPricing() != null) {
                List<EntertainerPricing> pricing = cost.getEntertainerPricing();
                String priceStr = "";
                // Unlike rentals, name and price share one line. For example, "Tour" at 40 gives
                // "Tour  $40", with blocks separated by blank lines.
                for (EntertainerPricing price : pricing) {
                    priceStr += price.getName();
                    priceStr += "  $";
                    priceStr += price.getPrice();
                    priceStr += "\n\n";
                }
                if (priceStr.endsWith("\n\n")) {
                    priceStr = priceStr.substring(0, priceStr.length()-2);
                }
                lblCost.setText(priceStr);
            }

            EntertainerActTime actTime = ((EntertainerDescr) mPlace).getEntertainerActTime();
            if (actTime != null && actTime.getEntertainerTimes() != null) {
                List<EntertainerTime> times = actTime.getEntertainerTimes();

                String timeStr = "";
                // Each time entry becomes its own block, separated by one blank line, with the
                // trailing one removed.
                for (EntertainerTime time : times) {
                    timeStr += time.getName();
                    timeStr += "\n\n";
                }

                if (timeStr.endsWith("\n\n")) {
                    timeStr = timeStr.substring(0, timeStr.length()-2);
                }

                lblTime.setText(timeStr);
            }

            // Swaps the single logo for the photo flipper.
            logo.setVisibility(View.GONE);
            imageFlipper.setVisibility(View.VISIBLE);

            // update flipper
            EntertainerDescr d = (EntertainerDescr)mPlace;
            // Photos without a full-size URL are skipped, so the flipper can get fewer URLs than
            // photos, or an empty list.
            if (d.getPhotos() != null && d.getPhotos().getEntertainerPhotos() != null) {
                List<String> photos = new ArrayList<>();
                for (EntertainerPhoto photo : d.getPhotos().getEntertainerPhotos()) {
                    if (photo.getLogo() != null
                            && photo.getLogo().getFullSize() != null
                            && photo.getLogo().getFullSize().getUrl() != null) {
                        photos.add(photo.getLogo().getFullSize().getUrl());
                    }
                }
                imageFlipper.setPhotos(photos);
            }

            specialContainer.setVisibility(View.GONE);
        } else if (mPlace instanceof VenueDescr) {
            btnMenu.setVisibility(View.GONE);
            lblCategoriesTitle.setVisibility(View.GONE);
            lblCategories.setVisibility(View.GONE);
            categoriesContainer.setVisibility(View.GONE);
            lblHoursTitle.setVisibility(View.GONE);
            lblHours.setVisibility(View.GONE);
            hoursContainer.setVisibility(View.GONE);

            // Venues keep the call/map buttons and show their address under "where" instead of in
            // the address block.
            lblTitleBlue.setText(mPlace.getName());
            lblDescr.setText(mPlace.getDescription());
            nameContainer.setVisibility(View.GONE);
            addressContainer.setVisibility(View.GONE);

            lblTimeTitle.setVisibility(View.GONE);
            lblTime.setVisibility(View.GONE);
            timeContainer.setVisibility(View.GONE);

            lblWhere.setText(mPlace.getAddress());

            lblCostTitle.setVisibility(View.GONE);
            lblCost.setVisibility(View.GONE);
            costContainer.setVisibility(View.GONE);

            btnMakeReservation.setVisibility(View.GONE);
            specialContainer.setVisibility(View.GONE);
        } else if (mPlace instanceof EventDescr) {
            EventDescr event = (EventDescr)mPlace;
            btnMenu.setVisibility(View.GONE);

            // A genre replaces the categories section's title and text. Without one the whole
            // section is hidden.
            String genre = event.getGenre();
            if (genre != null) {
                lblCategoriesTitle.setVisibility(View.VISIBLE);
                lblCategories.setVisibility(View.VISIBLE);
                categoriesContainer.setVisibility(View.VISIBLE);
                lblCategoriesTitle.setText(R.string.genre);
                lblCategories.setText(genre);
            } else {
                lblCategoriesTitle.setVisibility(View.GONE);
                lblCategories.setVisibility(View.GONE);
                categoriesContainer.setVisibility(View.GONE);
            }
            lblHoursTitle.setVisibility(View.GONE);
            lblHours.setVisibility(View.GONE);
            hoursContainer.setVisibility(View.GONE);

            lblTitleBlue.setText(mPlace.getName());
            lblDescr.setText(mPlace.getDescription());
            lblName.setText(mPlace.getName());

            // The city line appears only when a city is present; the phone line is blank without a
            // phone.
            lblAddress.setText(event.getAddress() + "\n" +
                    (event.getCity() != null ? event.getCity() + "\n" : "") +
                    (mPlace.getPhone() != null ? mPlace.getPhone() : ""));

            // Visibility depends on getTime, but the text shown comes from getFullDateString.
            if (event.getTime() != null && !event.getTime().isEmpty()) {
                timeContainer.setVisibility(View.VISIBLE);
                lblTimeTitle.setVisibility(View.VISIBLE);
                lblTime.setVisibility(View.VISIBLE);
                lblTime.setText(event.getFullDateString());
            } else {
                timeContainer.setVisibility(View.GONE);
                lblTimeTitle.setVisibility(View.GONE);
                lblTime.setVisibility(View.GONE);
            }

            // Events always show the where section with the event's location text.
            whereContainer.setVisibility(View.VISIBLE);
            lblWhere.setText(event.getWhere());

            lblCost.setVisibility(View.GONE);
            costContainer.setVisibility(View.GONE);

            btnMakeReservation.setVisibility(View.GONE);
            callMapContainer.setVisibility(View.GONE);
            specialContainer.setVisibility(View.GONE);
        }

        // Runs after every bind; the popup opens on the first one only.
        showSpecialPopupIfNeeded();
    }

    private void showSpecialPopupIfNeeded(){
        // getInt returns 0 when the sort order is missing, and "special_id" defaults to -1. A
        // non-zero sort order or a special id triggers the popup, only while
        // shouldShowSpecialPopup is still set.
        int sortOrder = getArguments().getInt("special_sort_order");
        int specialId = getArguments().getInt("special_id", -1);
        // Example: "special_id" 7 with no sort order gives 0 and 7, so the popup opens. Neither
        // argument gives 0 and -1, so it does not.
        if ((sortOrder != 0 || specialId != -1) && shouldShowSpecialPopup){
            // The flag is cleared before the attempt, so later binds never retry, even if this
            // attempt finds nothing to show.
            shouldShowSpecialPopup = false;
            doShowSpecialPopup();
        }
    }

    /**
     * Only places have specials. Nothing opens for other types or an empty list, nor once the
     * fragment is gone (a bind posted before a recreated activity replaced it). "place_object"
     * may be absent, and -1 for the first special means none was chosen.
     */
    private void doShowSpecialPopup(){
        // A missing sort order reads as 0 and is passed on unchanged.
        int sortOrder = getArguments().getInt("special_sort_order");
        if (mPlace != null && mPlace instanceof PlaceDescr && isAdded()) {
            PlaceSpecialList list = ((PlaceDescr) mPlace).getPlaceSpecialList();
            if (list != null && list.getPlaceSpecials() != null){
                List<PlaceSpecial> specials = list.getPlaceSpecials();
                Place place = getArguments().getParcelable("place_object");
                int firstSpecial = getArguments().getInt("special_id", -1);

                // An empty list opens nothing.
                if (specials.size() > 0) {
                    ((BaseActivity)getActivity()).showSpecialFragment(place, specials, sortOrder, firstSpecial);
                }
            }
        }
    }

    @UiThread
    protected void preloadSpecialImages(PlaceDescr place) {
        PlaceSpecialList list = place.getPlaceSpecialList();
        if (list != null && list.getPlaceSpecials() != null) {
            List<PlaceSpecial> specials = list.getPlaceSpecials();
            for (PlaceSpecial s : specials) {
                if (s.getLogo() != null
                        && s.getLogo().getFullSize() != null
                        && s.getLogo().getFullSize().getUrl() != null) {
                    ImageLoader.getInstance().loadImage(s.getLogo().getFullSize().getUrl(), mPreloadImageOptions, null);
                }
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialler with the number filled in and does not place the call itself.
     */
    private void makeCall(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        // Without an app able to handle the intent, a toast replaces startActivity.
        if (Util.intentCanBeHandled(getActivity(), intent)) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.device_cannot_dial_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the JSON into a PlaceDescr, then writes "place_object", "place_id", "type" and
     * "special_sort_order" into the arguments. Later code reads them as if the caller had passed
     * them. A JsonSyntaxException is swallowed, and nothing is bound.
     */
    private void showPlaceFromJson(String jsonStr) {
        try {
            Gson gson = new Gson();
            PlaceDescr pd = gson.fromJson(jsonStr, PlaceDescr.class);
            if (pd != null) {
                Place p = pd.toPlace();
                getArguments().putParcelable("place_object", p);
                getArguments().putInt("place_id", p.getId());
                // The match is exact and case-sensitive: only "Restaurant" counts as a restaurant,
                // and any other value, including null, is treated as a bar.
                if ("Restaurant".equals(p.getBusinessType())) {
                    getArguments().putString("type", "restaurant");
                    // A non-zero sort order is always set here, so a place shown from JSON opens the
                    // specials popup when it has specials.
                    getArguments().putInt("special_sort_order", PlaceSpecial.SORT_ORDER_FOOD_FIRST);
                } else {
                    getArguments().putString("type", "bar");
                    // Bars open the popup with drinks first, restaurants with food first.
                    getArguments().putInt("special_sort_order", PlaceSpecial.SORT_ORDER_DRINK_FIRST);
                }
                // Binding comes after the arguments are written, so showSpecialPopupIfNeeded sees
                // the sort order set above.
                updateUI(pd);
            }
        } catch (JsonSyntaxException e) {

        }
    }

}
