/*
 * Sends HTTP GET requests to one fixed API root and turns each response body into a model object.
 * The constructor builds a single RestTemplate and adds XML and JSON converters to it. Every
 * method reuses that RestTemplate together with rootUrl. Each method puts its arguments into a map
 * whose keys match the {placeholders} of a URI template, calls exchange, and returns getBody().
 * The place queries all hit /places/list and differ only in the filters they add: type, category,
 * city or a near point, and an optional specials value. Nothing changes after construction, so the
 * methods can be called in any order.
 */
package com.talralor.keywestapp.webapi;

import android.content.Context;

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

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class KWZRestClient_
    implements KWZRestClient
{
    /**
     * Created once in the constructor and shared by every request method; its converter list
     * decides how each response body is parsed.
     */
    private RestTemplate restTemplate;
    // Customize the root URL if needed
    private String rootUrl = "http://city-guide.example/api";

    /**
     * Construction does no network I/O; it only prepares the RestTemplate, and the first request
     * happens when a method below is called.
     */
    public KWZRestClient_(Context context) {
        restTemplate = new RestTemplate();
        // Configure the RestTemplate
        restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
        // Both converters are added after whatever converters the RestTemplate already holds. When
        // reading a response, the first converter in the list that can read its content type into
        // the target class is used, so this order only matters for a content type both could
        // accept.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }


    /**
     * Lists places of one type around a point, with specials=lunchdinner and no category. Map keys
     * must match the template placeholders exactly, so the key is pageSize even though the
     * parameter is pagesize; a placeholder with no key fails expansion. Example: lat 24.55f, lon
     * -81.78f, page 1 and pagesize 20 give near=24.55,-81.78&distance=300&page=1&pagesize=20.
     */
    public PlaceList getAllNearbyPlacesWithLunchDinner(String type, float lat, float lon, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("lon", lon);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("lat", lat);
        // distance is fixed at 300 in the template and is never taken from an argument, so every
        // nearby query sends the same value.
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&specials=lunchdinner&near={lat},{lon}&distance=300&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Same nearby query as the lunch-dinner variant, but with specials=dailydrink.
     */
    public PlaceList getAllNearbyPlacesWithDailyDrink(String type, float lat, float lon, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("lon", lon);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("lat", lat);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&specials=dailydrink&near={lat},{lon}&distance=300&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Calls without arguments pass no variable map, because their paths have no placeholders to
     * fill.
     */
    public VenueCategoryList getVenueCategories() {
        // A null request entity sends a GET with no body and no extra headers. With the default
        // error handler, a non-2xx status throws a RestClientException instead of returning.
        // getBody() can be null when the reply has no body.
        return restTemplate.exchange(rootUrl+"/venues/categories/list", HttpMethod.GET, null, VenueCategoryList.class).getBody();
    }

    public EventCategoryList getEventCategories() {
        return restTemplate.exchange(rootUrl+"/events/types/list", HttpMethod.GET, null, EventCategoryList.class).getBody();
    }

    /**
     * Unlike the place lists, this path has a slash before the query (/events/list/?...), and
     * categoryId is sent under the name etype. date is inserted exactly as given, so its format is
     * whatever the caller passes.
     */
    public EventList getEvents(int categoryId, String date, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("date", date);
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("page", page);
        urlVariables.put("categoryId", categoryId);
        return restTemplate.exchange(rootUrl+"/events/list/?etype={categoryId}&date={date}&page={page}&pagesize={pageSize}", HttpMethod.GET, null, EventList.class, urlVariables).getBody();
    }

    /**
     * Fetches the place tied to a beacon: uuid and beaconUuid fill the uuid and beacon query
     * parameters, and the reply is parsed as PlaceDescrRes.
     */
    public PlaceDescrRes getSpecialByBeacon(String uuid, String beaconUuid) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("beaconUuid", beaconUuid);
        urlVariables.put("uuid", uuid);
        return restTemplate.exchange(rootUrl+"/beacon/place/?uuid={uuid}&beacon={beaconUuid}", HttpMethod.GET, null, PlaceDescrRes.class, urlVariables).getBody();
    }

    /**
     * Fetches one venue; the int id is written in decimal after id=.
     */
    public VenueDescrRes getVenue(int venueId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("venueId", venueId);
        return restTemplate.exchange(rootUrl+"/venues/get?id={venueId}", HttpMethod.GET, null, VenueDescrRes.class, urlVariables).getBody();
    }

    /**
     * Paged rental list for one category, using the same page and pagesize pair as the venue,
     * entertainer, event and place lists.
     */
    public RentalList getRentals(int category, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("page", page);
        urlVariables.put("category", category);
        return restTemplate.exchange(rootUrl+"/rentals/list?category={category}&page={page}&pagesize={pageSize}", HttpMethod.GET, null, RentalList.class, urlVariables).getBody();
    }

    /**
     * Place list filtered by type, category and city, with specials=happyhour. City queries and
     * nearby queries are never combined: city methods send city= with no near or distance, and
     * nearby methods send the reverse.
     */
    public PlaceList getPlacesWithHappyHour(String type, int category, int cityId, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("cityId", cityId);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("category", category);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&category={category}&city={cityId}&specials=happyhour&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * The "All" variants leave the category parameter out of the query entirely; they do not send
     * a placeholder value.
     */
    public PlaceList getAllPlacesWithHappyHour(String type, int cityId, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("cityId", cityId);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&city={cityId}&specials=happyhour&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Events for one date across all types; etype is left out, unlike getEvents.
     */
    public EventList getAllEvents(String date, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("date", date);
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("page", page);
        return restTemplate.exchange(rootUrl+"/events/list/?date={date}&page={page}&pagesize={pageSize}", HttpMethod.GET, null, EventList.class, urlVariables).getBody();
    }

    /**
     * Base city query with no specials. Each specials variant adds one fixed specials parameter to
     * this same shape.
     */
    public PlaceList getAllPlaces(String type, int cityId, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("cityId", cityId);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&city={cityId}&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Nearby happy-hour query with a category. Each float is rendered through its string form, so
     * lat 24.5f and lon -81.8f become near=24.5,-81.8.
     */
    public PlaceList getNearbyPlacesWithHappyHour(String type, int category, float lat, float lon, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("lon", lon);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("category", category);
        urlVariables.put("lat", lat);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&category={category}&specials=happyhour&near={lat},{lon}&distance=300&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Fetches one rental; the id is sent as the id query parameter.
     */
    public RentalDescrRes getRental(int rentalId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("rentalId", rentalId);
        return restTemplate.exchange(rootUrl+"/rentals/get?id={rentalId}", HttpMethod.GET, null, RentalDescrRes.class, urlVariables).getBody();
    }

    /**
     * Nearby query with neither category nor specials, the broadest of the near-based place
     * queries.
     */
    public PlaceList getAllNearbyPlaces(String type, float lat, float lon, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("lon", lon);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("lat", lat);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&near={lat},{lon}&distance=300&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * City query with a category and specials=dailydrink.
     */
    public PlaceList getPlacesWithDailyDrink(String type, int category, int cityId, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("cityId", cityId);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("category", category);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&category={category}&city={cityId}&specials=dailydrink&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * City query with a category and specials=lunchdinner.
     */
    public PlaceList getPlacesWithLunchDinner(String type, int category, int cityId, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("cityId", cityId);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("category", category);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&category={category}&city={cityId}&specials=lunchdinner&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Nearby query with a category and specials=lunchdinner; otherwise the same as
     * getNearbyPlaces.
     */
    public PlaceList getNearbyPlacesWithLunchDinner(String type, int category, float lat, float lon, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("lon", lon);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("category", category);
        urlVariables.put("lat", lat);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&category={category}&specials=lunchdinner&near={lat},{lon}&distance=300&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Nearby query with a category and specials=dailydrink.
     */
    public PlaceList getNearbyPlacesWithDailyDrink(String type, int category, float lat, float lon, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("lon", lon);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("category", category);
        urlVariables.put("lat", lat);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&category={category}&specials=dailydrink&near={lat},{lon}&distance=300&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Reads /dailydeals/list but parses the reply into EntertainerDescrRes, the same type
     * getEntertainer returns.
     */
    public EntertainerDescrRes getDailyDeals() {
        return restTemplate.exchange(rootUrl+"/dailydeals/list", HttpMethod.GET, null, EntertainerDescrRes.class).getBody();
    }

    /**
     * City query without a category, with specials=lunchdinner.
     */
    public PlaceList getAllPlacesWithLunchDinner(String type, int cityId, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("cityId", cityId);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&city={cityId}&specials=lunchdinner&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Category list for one place type; the type string is sent as the type query value.
     */
    public PlaceCategoryList getCategories(String type) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("type", type);
        return restTemplate.exchange(rootUrl+"/places/categories/list?type={type}", HttpMethod.GET, null, PlaceCategoryList.class, urlVariables).getBody();
    }

    /**
     * Fetches one event; the id is sent as the id query parameter.
     */
    public EventDescrRes getEvent(int eventId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("eventId", eventId);
        return restTemplate.exchange(rootUrl+"/events/get?id={eventId}", HttpMethod.GET, null, EventDescrRes.class, urlVariables).getBody();
    }

    /**
     * The most specific city query: type, category and city, with no specials.
     */
    public PlaceList getPlaces(String type, int category, int cityId, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("cityId", cityId);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("category", category);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&category={category}&city={cityId}&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Nearby query with a category and no specials.
     */
    public PlaceList getNearbyPlaces(String type, int category, float lat, float lon, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("lon", lon);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("category", category);
        urlVariables.put("lat", lat);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&category={category}&near={lat},{lon}&distance=300&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Entertainer categories come from /profiles, the same path prefix used by getEntertainers and
     * getEntertainer.
     */
    public EntertainerCategoryList getEntertainerCategories() {
        return restTemplate.exchange(rootUrl+"/profiles/categories/list", HttpMethod.GET, null, EntertainerCategoryList.class).getBody();
    }

    /**
     * City query without a category, with specials=dailydrink.
     */
    public PlaceList getAllPlacesWithDailyDrink(String type, int cityId, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("cityId", cityId);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&city={cityId}&specials=dailydrink&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Paged venue list for one category.
     */
    public VenueList getVenues(int category, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("page", page);
        urlVariables.put("category", category);
        return restTemplate.exchange(rootUrl+"/venues/list?category={category}&page={page}&pagesize={pageSize}", HttpMethod.GET, null, VenueList.class, urlVariables).getBody();
    }

    /**
     * Free-text search that sends only q. No type, page, pagesize, city or location goes with it,
     * so at most one page of whatever the server returns comes back.
     */
    public PlaceList doSearch(String q) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("q", q);
        return restTemplate.exchange(rootUrl+"/places/list?q={q}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }

    /**
     * Paged entertainer list, read from /profiles/list.
     */
    public EntertainerList getEntertainers(int category, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("page", page);
        urlVariables.put("category", category);
        return restTemplate.exchange(rootUrl+"/profiles/list?category={category}&page={page}&pagesize={pageSize}", HttpMethod.GET, null, EntertainerList.class, urlVariables).getBody();
    }

    /**
     * Fetches one entertainer from /profiles/get by id.
     */
    public EntertainerDescrRes getEntertainer(int entertainerId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("entertainerId", entertainerId);
        return restTemplate.exchange(rootUrl+"/profiles/get?id={entertainerId}", HttpMethod.GET, null, EntertainerDescrRes.class, urlVariables).getBody();
    }

    /**
     * Fetches one place by id, parsed into the same PlaceDescrRes type that getSpecialByBeacon
     * returns.
     */
    public PlaceDescrRes getPlace(int placeId) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("placeId", placeId);
        return restTemplate.exchange(rootUrl+"/places/get?id={placeId}", HttpMethod.GET, null, PlaceDescrRes.class, urlVariables).getBody();
    }

    /**
     * Reads the rental category list; no arguments are sent.
     */
    public RentalCategoryList getRentalCategories() {
        return restTemplate.exchange(rootUrl+"/rentals/categories/list", HttpMethod.GET, null, RentalCategoryList.class).getBody();
    }

    /**
     * The only request on a /v2 path in this class. major and minor are passed as strings, so the
     * caller controls how they are formatted. The four values fill uuid, beacon, major and minor.
     */
    public GetNotificationRes getNotificationByBeacon(String uuid, String beaconUuid, String major, String minor) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("major", major);
        urlVariables.put("minor", minor);
        urlVariables.put("beaconUuid", beaconUuid);
        urlVariables.put("uuid", uuid);
        return restTemplate.exchange(rootUrl+"/v2/beacons/get_notification/?uuid={uuid}&beacon={beaconUuid}&major={major}&minor={minor}", HttpMethod.GET, null, GetNotificationRes.class, urlVariables).getBody();
    }

    /**
     * Nearby query with no category and specials=happyhour.
     */
    public PlaceList getAllNearbyPlacesWithHappyHour(String type, float lat, float lon, int page, int pagesize) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pageSize", pagesize);
        urlVariables.put("lon", lon);
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        urlVariables.put("lat", lat);
        return restTemplate.exchange(rootUrl+"/places/list?type={type}&specials=happyhour&near={lat},{lon}&distance=300&page={page}&pagesize={pageSize}", HttpMethod.GET, null, PlaceList.class, urlVariables).getBody();
    }




    /**
     * Reads the city list from /places/cities/list; no arguments are sent.
     */
    public CityList getCities() {
        return restTemplate.exchange(rootUrl+"/places/cities/list", HttpMethod.GET, null, CityList.class).getBody();
    }

}
