/*
 * Declares the tour-guide backend's HTTP API as annotated methods, from which AndroidAnnotations
 * builds a Spring RestTemplate client. Each method sends one GET under the root URL and converts
 * the response body into its return type using a configured converter. The place list path is
 * reached through many variants that differ only in which query filters they include: category,
 * city, a specials value, a fixed-radius location filter, or free text. Events, profiles, rentals
 * and venues each get a category list, a paged list and a lookup by id, and two calls look up
 * content by beacon.
 */
package com.talralor.keywestapp.webapi;

import com.talralor.keywestapp.model.server.CityList;
import com.talralor.keywestapp.model.server.EntertainerCategoryList;
import com.talralor.keywestapp.model.server.EntertainerDescrRes;
import com.talralor.keywestapp.model.server.EntertainerList;
import com.talralor.keywestapp.model.server.EventCategoryList;
import com.talralor.keywestapp.model.server.EventDescrRes;
import com.talralor.keywestapp.model.server.EventList;
import com.talralor.keywestapp.model.server.GetNotificationRes;
import com.talralor.keywestapp.model.server.PlaceCategoryList;
import com.talralor.keywestapp.model.server.PlaceDescrRes;
import com.talralor.keywestapp.model.server.PlaceList;
import com.talralor.keywestapp.model.server.RentalCategoryList;
import com.talralor.keywestapp.model.server.RentalDescrRes;
import com.talralor.keywestapp.model.server.RentalList;
import com.talralor.keywestapp.model.server.VenueCategoryList;
import com.talralor.keywestapp.model.server.VenueDescrRes;
import com.talralor.keywestapp.model.server.VenueList;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;

/**
 * Converters are tried in the order listed, so Simple XML is offered a response before Gson, and
 * reordering could change which parser reads a body both accept. Every path below is appended to
 * rootUrl, so changing it moves every endpoint.
 */
@Rest(rootUrl = "http://tourguide.example/api",
        converters = {SimpleXmlHttpMessageConverter.class, GsonHttpMessageConverter.class})
public interface KWZRestClient {
    // Each {name} placeholder is filled from the parameter with the same name, so renaming a
    // parameter without editing the path breaks the generated client.
    @Get("/v2/beacons/get_notification/?uuid={uuid}&beacon={beaconUuid}&major={major}&minor={minor}")
    GetNotificationRes getNotificationByBeacon(String uuid, String beaconUuid, String major, String minor);

    // Uses the same uuid and beacon pair as the notification call but omits major and minor, and
    // returns a place description instead of a notification.
    @Get("/beacon/place/?uuid={uuid}&beacon={beaconUuid}")
    PlaceDescrRes getSpecialByBeacon(String uuid, String beaconUuid);

    // The type string is sent unchanged, and the same kind of type value is the first argument of
    // every place list variant below.
    @Get("/places/categories/list?type={type}")
    PlaceCategoryList getCategories(String type);

    @Get("/places/cities/list")
    CityList getCities();

    // The place list methods from here on share one path. The plain form adds a category, an "All"
    // form drops it, and a "With" suffix adds a fixed specials value. For example,
    // getPlacesWithHappyHour("bar", 3, 7, 1, 20) requests
    // type=bar&category=3&city=7&specials=happyhour&page=1&pagesize=20.
    @Get("/places/list?type={type}&category={category}&city={cityId}&page={page}&pagesize={pageSize}")
    PlaceList getPlaces(String type, int category, int cityId, int page, int pageSize);

    @Get("/places/list?type={type}&city={cityId}&page={page}&pagesize={pageSize}")
    PlaceList getAllPlaces(String type, int cityId, int page, int pageSize);

    @Get("/places/list?type={type}&category={category}&city={cityId}&specials=dailydrink" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getPlacesWithDailyDrink(String type, int category, int cityId,
                                      int page, int pageSize);

    @Get("/places/list?type={type}&city={cityId}&specials=dailydrink&page={page}&pagesize={pageSize}")
    PlaceList getAllPlacesWithDailyDrink(String type, int cityId, int page, int pageSize);

    @Get("/places/list?type={type}&category={category}&city={cityId}&specials=happyhour" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getPlacesWithHappyHour(String type, int category, int cityId,
                                      int page, int pageSize);

    @Get("/places/list?type={type}&city={cityId}&specials=happyhour&page={page}&pagesize={pageSize}")
    PlaceList getAllPlacesWithHappyHour(String type, int cityId, int page, int pageSize);

    @Get("/places/list?type={type}&category={category}&city={cityId}&specials=lunchdinner" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getPlacesWithLunchDinner(String type, int category, int cityId,
                                     int page, int pageSize);

    @Get("/places/list?type={type}&city={cityId}&specials=lunchdinner&page={page}&pagesize={pageSize}")
    PlaceList getAllPlacesWithLunchDinner(String type, int cityId, int page, int pageSize);

    // The nearby variants replace the city filter with near=lat,lon and a radius fixed at 300 in
    // the path, which callers cannot change. The comma between the two coordinates is literal, and
    // each float is converted to text.
    @Get("/places/list?type={type}&category={category}&near={lat},{lon}&distance=300" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getNearbyPlaces(String type, int category, float lat, float lon, int page, int pageSize);

    @Get("/places/list?type={type}&near={lat},{lon}&distance=300&page={page}&pagesize={pageSize}")
    PlaceList getAllNearbyPlaces(String type, float lat, float lon, int page, int pageSize);

    @Get("/places/list?type={type}&category={category}&specials=dailydrink&near={lat},{lon}&distance=300" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getNearbyPlacesWithDailyDrink(String type, int category, float lat, float lon,
                                            int page, int pageSize);

    @Get("/places/list?type={type}&specials=dailydrink&near={lat},{lon}&distance=300" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getAllNearbyPlacesWithDailyDrink(String type, float lat, float lon,
                                            int page, int pageSize);

    @Get("/places/list?type={type}&category={category}&specials=happyhour&near={lat},{lon}&distance=300" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getNearbyPlacesWithHappyHour(String type, int category, float lat, float lon,
                                            int page, int pageSize);

    @Get("/places/list?type={type}&specials=happyhour&near={lat},{lon}&distance=300" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getAllNearbyPlacesWithHappyHour(String type, float lat, float lon,
                                            int page, int pageSize);

    @Get("/places/list?type={type}&category={category}&specials=lunchdinner&near={lat},{lon}&distance=300" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getNearbyPlacesWithLunchDinner(String type, int category, float lat, float lon,
                                           int page, int pageSize);

    @Get("/places/list?type={type}&specials=lunchdinner&near={lat},{lon}&distance=300" +
            "&page={page}&pagesize={pageSize}")
    PlaceList getAllNearbyPlacesWithLunchDinner(String type, float lat, float lon,
                                           int page, int pageSize);

    // Fetches a single place by id and returns the same result type as the beacon special lookup.
    @Get("/places/get?id={placeId}")
    PlaceDescrRes getPlace(int placeId);

    @Get("/events/types/list")
    EventCategoryList getEventCategories();

    // The date is sent as text without any formatting here, so the caller must pass it in the form
    // the server expects. getAllEvents sends the same query without the etype filter.
    @Get("/events/list/?etype={categoryId}&date={date}&page={page}&pagesize={pageSize}")
    EventList getEvents(int categoryId, String date, int page, int pageSize);

    @Get("/events/list/?date={date}&page={page}&pagesize={pageSize}")
    EventList getAllEvents(String date, int page, int pageSize);

    @Get("/events/get?id={eventId}")
    EventDescrRes getEvent(int eventId);

    @Get("/profiles/categories/list")
    EntertainerCategoryList getEntertainerCategories();

    // Entertainers, rentals and venues follow one pattern: a category list, a paged list filtered
    // by one category, and a get by id.
    @Get("/profiles/list?category={category}&page={page}&pagesize={pageSize}")
    EntertainerList getEntertainers(int category, int page, int pageSize);

    @Get("/profiles/get?id={entertainerId}")
    EntertainerDescrRes getEntertainer(int entertainerId);

    // Takes no parameters, and its response is parsed into the same type as a single entertainer
    // lookup.
    @Get("/dailydeals/list")
    EntertainerDescrRes getDailyDeals();

    @Get("/rentals/categories/list")
    RentalCategoryList getRentalCategories();

    @Get("/rentals/list?category={category}&page={page}&pagesize={pageSize}")
    RentalList getRentals(int category, int page, int pageSize);

    @Get("/rentals/get?id={rentalId}")
    RentalDescrRes getRental(int rentalId);

    @Get("/venues/categories/list")
    VenueCategoryList getVenueCategories();

    @Get("/venues/list?category={category}&page={page}&pagesize={pageSize}")
    VenueList getVenues(int category, int page, int pageSize);

    @Get("/venues/get?id={venueId}")
    VenueDescrRes getVenue(int venueId);

    // Sends only q, with no paging, type or city filter, and reuses the place list path and result
    // type.
    @Get("/places/list?q={q}")
    PlaceList doSearch(String q);
}
