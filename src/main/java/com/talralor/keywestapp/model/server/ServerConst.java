/*
 * Holds the literals the model classes share with the server's XML and the local ORMLite tables,
 * so binding annotations can name them by constant instead of repeating strings. Groups cover the
 * server address and paging, category and flag values, favourites table names, XML element and
 * attribute names, keys, special-type labels and database column names. An annotation value must
 * be a constant expression, so each member must stay static final with a constant initializer, or
 * the annotated classes stop compiling. Java inlines these values, so classes using a changed
 * value need recompiling. Several members share one literal but stay independent, so editing one
 * leaves its twins unchanged.
 */
package com.talralor.keywestapp.model.server;

public class ServerConst {

    /**
     * Both URLs below are built from this value by compile-time concatenation, so a host change
     * made here reaches both.
     */
    public static final String SERVER_URL = "http://appserver.example";
    /**
     * Holds exactly the SERVER_URL value, with nothing appended.
     */
    public static final String BASE_NON_API_URL = SERVER_URL;
    /**
     * Appends "/api" with no trailing slash, so a caller that joins a path by plain concatenation
     * must start that path with a slash.
     */
    public static final String BASE_URL = SERVER_URL + "/api";

    public static final String URL = "url";
    public static final String ID = "id";
    public static final String ERROR = "error";
    public static final int PAGE_SIZE = 25;
    /**
     * Capitalised, so a case-sensitive String.equals check against a flag reading "true" fails;
     * only equalsIgnoreCase would treat the two alike.
     */
    public static final String TRUE = "True";
    /**
     * Differs from CATEGORY_FOOD only by its capital letter, so the two are not interchangeable in
     * case-sensitive comparisons.
     */
    public static final String BUSINESS_TYPE_RESTAURANT = "Restaurant";
    public static final String CATEGORY_RENTAL = "rental";
    /**
     * Written as its own literal rather than built from CATEGORY_FOOD and CATEGORY_DRINK, so
     * changing either of those leaves this value as it is.
     */
    public static final String CATEGORY_FOOD_DRINK = "restaurant/bar";
    public static final String CATEGORY_FOOD = "restaurant";
    public static final String CATEGORY_DRINK = "bar";
    public static final String CATEGORY_EVENT = "event";
    public static final String CATEGORY_ATTRACTION = "attraction";
    public static final String CATEGORY_ACTIVITY = "activity";


    //response tags
    public static final String TOTAL = "total";
    /**
     * TOTAL above is bound by VenueList as a required attribute of the root element, so a response
     * that lacks it fails to deserialize.
     */
    public static final String PAGE = "page";
    public static final String PAGESIZE = "pagesize";
    public static final String PAR_PREFERENCE = "preference";
    public static final String PAR_UUID = "uuid";

    //preference name and favourites tables
    public static final String KWZPREFERENCE = "kwz_preference";
    public static final String FAV_EVENT_DESCRIPTIONS = "fav_event_descrs";
    public static final String FAV_VENUES = "fav_venues";
    public static final String FAV_PLACES = "fav_places";
    public static final String FAV_RENTALS = "fav_rentals";
    public static final String FAV_EVENTS = "fav_events";
    public static final String FAV_ENTERTAINER = "fav_entertainer";

    //xml tags
    public static final String ELEMENT_PREFERENCE = "Preference";
    /**
     * Differs from ELEMENT_PREFERENCE only in case; XML names are case-sensitive, so each matches
     * only its own spelling.
     */
    public static final String ELEMENT_REGISTER_PREFERENCE = "preference";
    public static final String ELEMENT_REGISTER_DEVICE = "Device";
    /**
     * The many "name" constants share one literal because each is read inside its own parent
     * element, so the repeats do not clash.
     */
    public static final String ELEMENT_PREFERENCE_NAME = "name";
    public static final String ELEMENT_RENTAL_CATEGORY = "RentalsCategory";
    public static final String ELEMENT_RENTALS = "Rentals";
    public static final String ELEMENT_RENTAL_NAME = "name";
    public static final String ELEMENT_VENUE_CATEGORY = "VenueCategory";
    public static final String ELEMENT_VENUE = "Venue";
    public static final String ELEMENT_VENUE_NAME = "name";
    /**
     * Same literal as ELEMENT_VENUE, which VenueDescrRes uses for its detail child, so list
     * entries and detail responses use one element name and differ only in the class bound to it.
     */
    public static final String ELEMENT_VD = "Venue";
    public static final String ELEMENT_ENTERTAINER_CATEGORY = "EntertainerCategory";
    public static final String ELEMENT_ENTERTAINER = "Entertainer";
    public static final String ELEMENT_ENTERTAINER_NAME = "name";
    /**
     * The category element is the capitalised "EventType", while ELEMENT_EVENT_TYPE is the
     * lowercase "type", the same literal as ELEMENT_PLACE_TYPE.
     */
    public static final String ELEMENT_EVENT_CATEGORY = "EventType";
    public static final String ELEMENT_EVENT_TYPE = "type";
    public static final String ELEMENT_EVENT = "Event";
    public static final String ELEMENT_EVENT_NAME = "name";
    public static final String ELEMENT_PLACE = "Place";
    public static final String ELEMENT_PLACE_CATEGORY = "PlaceCategory";
    public static final String ELEMENT_PLACE_NAME = "name";
    public static final String ELEMENT_PLACE_PHONE = "phone";
    public static final String ELEMENT_PLACE_RESTAURANT_ICON = "restaurant_icon";
    public static final String ELEMENT_PLACE_BAR_ICON = "bar_icon";
    public static final String ELEMENT_PLACE_TYPE = "type";
    public static final String ELEMENT_PLACE_CITY_ID = "city";
    public static final String ELEMENT_PLACE_CITY2 = "city2";
    public static final String ELEMENT_PLACE_ADDRESS = "address";
    public static final String ELEMENT_PLACE_ADDRESS2 = "address2";
    public static final String ELEMENT_PLACE_ZIP = "zip";
    public static final String ELEMENT_PLACE_IS_EVENTS = "is_events";
    public static final String ELEMENT_PLACE_IS_DELIVER = "is_deliver";
    public static final String ELEMENT_PLACE_IS_PREMIUM = "is_premium";
    public static final String ELEMENT_PLACE_IS_MENU = "is_menu";
    public static final String ELEMENT_PLACE_LATITUDE = "latitude";
    public static final String ELEMENT_PLACE_LONGITUDE = "longitude";
    public static final String ELEMENT_PLACE_BUSINESS_TYPE = "business_type";
    public static final String ELEMENT_PLACE_LOGO = "logo";
    public static final String ELEMENT_PLACE_LOGO_FULLSIZE = "fullsize";
    public static final String ELEMENT_PLACE_LOGO_THUMBNAIL = "thumbnail";
    public static final String ELEMENT_PLACE_LOGO_ROUND_THUMB = "round_thumb";
    /**
     * Same literal as ELEMENT_PLACE, and many ELEMENT_PD_ members repeat ELEMENT_PLACE_ literals
     * such as "phone", "zip" and "latitude"; each pair stays independent.
     */
    public static final String ELEMENT_PD = "Place";
    public static final String ELEMENT_PD_NAME = "name";
    public static final String ELEMENT_PD_DESCRIPTION = "description";
    public static final String ELEMENT_PD_WEBSITE = "website";
    public static final String ELEMENT_PD_PHONE = "phone";
    public static final String ELEMENT_PD_ZIP = "zip";
    public static final String ELEMENT_PD_CITY_ID = "city";
    public static final String ELEMENT_PD_CITY2 = "city2";
    public static final String ELEMENT_PD_STATE = "state";
    public static final String ELEMENT_PD_ADDRESS = "address";
    public static final String ELEMENT_PD_ADDRESS2 = "address2";
    public static final String ELEMENT_PD_CONTACT_NAME = "contact_name";
    public static final String ELEMENT_PD_CONTACT_PHONE = "contact_phone";
    public static final String ELEMENT_PD_CONTACT_EMAIL = "contact_email";
    public static final String ELEMENT_PD_LATITUDE = "latitude";
    public static final String ELEMENT_PD_LONGITUDE = "longitude";
    public static final String ELEMENT_PD_BUSINESS_TYPE = "business_type";
    public static final String ELEMENT_PD_LOGO = "logo";
    /**
     * "description" and "logo" among these PlaceSpecial names repeat the ELEMENT_PD_ literals of
     * the same spelling.
     */
    public static final String ELEMENT_PD_PLACE_SPECIAL = "PlaceSpecial";
    public static final String ELEMENT_PD_PLACE_SPECIAL_PERIODICITY = "periodicity";
    public static final String ELEMENT_PD_PLACE_SPECIAL_WEEKLY = "weekly";
    public static final String ELEMENT_PD_PLACE_SPECIAL_PLACE = "place";
    public static final String ELEMENT_PD_PLACE_SPECIAL_SPEC_TYPE = "spec_type";
    public static final String ELEMENT_PD_PLACE_SPECIAL_TITLE = "title";
    public static final String ELEMENT_PD_PLACE_SPECIAL_DESCRIPTION = "description";
    public static final String ELEMENT_PD_PLACE_SPECIAL_TIME_FROM = "time_from";
    public static final String ELEMENT_PD_PLACE_SPECIAL_TIME_TO = "time_to";
    public static final String ELEMENT_PD_PLACE_SPECIAL_EXP_DATE = "exp_date";
    public static final String ELEMENT_PD_PLACE_SPECIAL_LOGO = "logo";
    public static final String ELEMENT_PD_PLACE_SPECIAL_BEACON = "beacon";
    public static final String ELEMENT_PD_VIDEO = "video";
    public static final String ELEMENT_PD_USER = "user";
    public static final String ELEMENT_PD_MENU = "menu";
    public static final String ELEMENT_PD_MENU2 = "menu2";
    public static final String ELEMENT_PD_MENU_FILE = "menu_file";
    public static final String ELEMENT_PD_SPECIALS = "today_specials";
    public static final String ELEMENT_PD_CATEGORIES = "categories";
    public static final String ELEMENT_PD_SCHEDULE = "schedule";
    public static final String ELEMENT_PD_IS_DELIVER = "is_deliver";
    public static final String ELEMENT_PD_IS_ADULT = "is_adult";
    public static final String ELEMENT_PD_IS_LIVE = "is_live";
    public static final String ELEMENT_PD_IS_WIFI = "is_wifi";
    public static final String ELEMENT_PD_LAST_MODIFIED = "last_modified";
    public static final String ELEMENT_PD_IS_ACTIVE = "is_active";
    public static final String ELEMENT_PD_IS_RESPONDED = "is_responded";
    public static final String ELEMENT_PD_IS_PREMIUM = "is_premium";
    public static final String ELEMENT_PD_BAR_ICON = "bar_icon";
    public static final String ELEMENT_PD_RESTAURANT_ICON = "restaurant_icon";
    /**
     * Same literal as ELEMENT_EVENT, just as ELEMENT_EVD_PLACE and ELEMENT_EVD_VENUE repeat
     * ELEMENT_EVENT_PLACE and ELEMENT_EVENT_VENUE.
     */
    public static final String ELEMENT_EVD = "Event";
    public static final String ELEMENT_EVENT_POS = "pos";
    public static final String ELEMENT_EVENT_VENUE = "venue";
    public static final String ELEMENT_EVENT_PLACE = "place";
    public static final String ELEMENT_EVENT_FLYER = "flyer";
    public static final String ELEMENT_EVENT_CUSTOM_IMAGE = "custom_image";
    public static final String ELEMENT_EVD_PLACE = "place";
    public static final String ELEMENT_EVD_VENUE = "venue";
    public static final String ELEMENT_EVD_TIME = "time";
    public static final String ELEMENT_EVD_GENRE = "genre";
    public static final String ELEMENT_EVD_CUSTOM_IMAGE = "custom_image";
    public static final String ELEMENT_EVD_CUSTOM_DESCRIPTION = "custom_description";
    public static final String ELEMENT_EVD_CUSTOM_DATE = "custom_date";
    public static final String ELEMENT_EVD_FLYER ="flyer";
    /**
     * Day values are capitalised English names plus the two words Every and Everyday; a
     * case-sensitive equals would miss "monday" or "MONDAY".
     */
    public static final String ELEMENT_EVD_CUSTOM_DATE_MONDAY = "Monday";
    public static final String ELEMENT_EVD_CUSTOM_DATE_TUESDAY = "Tuesday";
    public static final String ELEMENT_EVD_CUSTOM_DATE_WEDNESDAY = "Wednesday";
    public static final String ELEMENT_EVD_CUSTOM_DATE_THURSDAY = "Thursday";
    public static final String ELEMENT_EVD_CUSTOM_DATE_FRIDAY = "Friday";
    public static final String ELEMENT_EVD_CUSTOM_DATE_SATURDAY = "Saturday";
    public static final String ELEMENT_EVD_CUSTOM_DATE_SUNDAY = "Sunday";
    public static final String ELEMENT_EVD_CUSTOM_DATE_EVERY = "Every";
    public static final String ELEMENT_EVD_CUSTOM_DATE_EVERYDAY = "Everyday";
    /**
     * Same literal as ELEMENT_RENTALS; the lowercase "rental_pricing" and the capitalised
     * "RentalsPricing" below are separate names.
     */
    public static final String ELEMENT_RD = "Rentals";
    public static final String ELEMENT_RD_RENTAL_PRICING = "rental_pricing";
    public static final String ELEMENT_RD_RENTAL_PRICING_NAME = "name";
    public static final String ELEMENT_RD_RENTAL_PRICING_PRICE = "price";
    public static final String ELEMENT_RD_RENTALS_PRICING = "RentalsPricing";
    public static final String ELEMENT_ED_PHOTO = "photo";
    public static final String ELEMENT_ED_TIME = "activity_time";
    public static final String ELEMENT_ED_PRICING = "pricing";
    public static final String ELEMENT_ED_ENTERTAINER_PHOTO = "EntertainerPhoto";
    public static final String ELEMENT_ED_ENTERTAINER_PHOTO_NAME = "name";
    public static final String ELEMENT_ED_ENTERTAINER_PHOTO_LOGO = "logo";
    public static final String ELEMENT_ED_ENTERTAINER_TIME = "EntertainerTime";
    public static final String ELEMENT_ED_ENTERTAINER_TIME_NAME = "name";
    public static final String ELEMENT_ED_ENTERTAINER_PRICING = "EntertainerPricing";
    public static final String ELEMENT_ED_ENTERTAINER_PRICING_NAME = "name";
    public static final String ELEMENT_ED_ENTERTAINER_PRICING_PRICE = "price";
    /**
     * Same literal as ELEMENT_ENTERTAINER.
     */
    public static final String ELEMENT_ED = "Entertainer";
    public static final String ELEMENT_DAILYDEAL = "DailyDeal";
    public static final String ELEMENT_DAILYDEAL_CITY = "city";
    public static final String ELEMENT_DAILYDEAL_ALL_LOCATIONS = "all_locations";
    public static final String ELEMENT_DAILYDEAL_LOGO = "logo";
    public static final String ELEMENT_DAILYDEAL_CUSTOM_IMAGE = "custom_image";
    public static final String ELEMENT_DAILYDEAL_TITLE = "title";
    public static final String ELEMENT_DAILYDEAL_DESCRIPTION = "description";
    public static final String ELEMENT_DAILYDEAL_CUSTOM_DATE = "custom_date";
    public static final String ELEMENT_DAILYDEAL_PLACE = "place";
    public static final String ELEMENT_DAILYDEAL_VENUE = "venue";
    public static final String ELEMENT_DAILYDEAL_LATITUDE = "latitude";
    public static final String ELEMENT_DAILYDEAL_LONGITUDE = "longitude";
    public static final String ELEMENT_CITY = "City";
    public static final String ELEMENT_CITY_SHORT_NAME = "short_name";
    public static final String ELEMENT_CITY_COUNTRY = "country";
    public static final String ELEMENT_CITY_AREA2 = "area2";
    public static final String ELEMENT_CITY_AREA = "area";
    public static final String ELEMENT_CITY_NAME = "name";
    public static final String ELEMENT_CITY_LATITUDE = "latitude";
    public static final String ELEMENT_CITY_LONGITUDE = "longitude";
    public static final String ELEMENT_CITY_IS_ACTIVE = "is_active";
    /**
     * ELEMENT_UUID, ELEMENT_UUID_UUID and PAR_UUID all hold the same "uuid" literal, each defined
     * on its own.
     */
    public static final String ELEMENT_UUID = "uuid";
    public static final String ELEMENT_UUID_UUID = "uuid";
    public static final String ELEMENT_ROOT = "ZingApi";

    /**
     * Short forms "lat" and "lon", unlike the "latitude" and "longitude" element names, so key and
     * element constants cannot stand in for each other.
     */
    public static final String KEY_LATITUDE = "lat";
    public static final String KEY_LONGITUDE = "lon";
    public static final String KEY_CITY = "city";
    public static final String KEY_CITY_NEARBY = "place_nearby";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_CATEGORY_ALL = "category_all";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DAY = "day";
    public static final String KEY_PLACE_OBJECT = "place_object";
    public static final String KEY_PLACE_DESCR_JSON = "place_descr_json";
    public static final String KEY_PLACE_ID = "place_id";
    public static final String KEY_SPECIAL_ID = "special_id";
    public static final String KEY_SPECIAL_SORT_ORDER = "special_sort_order";
    public static final String KEY_RES_ID = "res";
    public static final String KEY_IS_HAPPY_HOUR = "is_happy_hour";
    public static final String KEY_SPECIALS = "specials";
    /**
     * Listed among the keys, though these two carry no KEY_ prefix.
     */
    public static final String DRINK_SPECIALS = "drink_specials";
    public static final String FOOD_SPECIALS = "food_specials";
    public static final String KEY_SEARCH_SAVED_DRINK_DEALS = "is_saved_special_drink_search";
    public static final String KEY_SEARCH_SAVED_FOOD_DEALS = "is_saved_special_food_search";

    //special type
    public static final String SPECIAL_TYPE_HAPPY_HOUR = "Happy Hour";
    /**
     * Labels contain spaces and a slash, so a match needs the exact text, including the spaces
     * around the slash in "Lunch / Dinner".
     */
    public static final String SPECIAL_TYPE_LUNCH_DINNER = "Lunch / Dinner";
    public static final String SPECIAL_TYPE_DAILY_DRINK = "Daily Drink";

    //DB fields
    public static final String FIELD_ID = "_id";
    /**
     * FIELD_ID above is the primary-key column of VenueCategory; the image columns here have no
     * element constant with the same literal.
     */
    public static final String FIELD_PLACE_THUMB_IMAGE = "place_thumb_img";
    public static final String FIELD_PLACE_ROUND_IMAGE = "place_round_img";
    public static final String FIELD_PLACE_FULL_IMAGE = "place_full_img";
    public static final String FIELD_FLYER_FULL_IMAGE = "flyer_full_img";
    public static final String FIELD_FLYER_THUMB_IMAGE = "flyer_thumb_img";
    public static final String FIELD_EVD_PLACE_ID = "event_place_id";
    public static final String FIELD_EVD_PLACE_NAME = "event_place";
    public static final String FIELD_EVD_VENUE_ID = "event_venue_id";
    public static final String FIELD_EVD_VENUE_NAME = "event_venue";

}
