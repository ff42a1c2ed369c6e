package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's data, read with Gson from the JSON data file (stubs/data.json unless the
 * system property {@value Backend#DATA_PROPERTY} names another file). Field names are the file's
 * keys. Nothing here is generated: every answer the server gives is computed from these lists.
 */
public final class BackendData {

    /** A city of the places/cities/list answer. */
    public static final class City {
        public int id;
        public String name;
        public String short_name;
        public String is_active;
        public Double latitude;
        public Double longitude;
        public String country;
        public String area;
        public String area2;
    }

    /** A category; type (restaurant or bar) is used by place categories only. */
    public static final class Category {
        public int id;
        public String name;
        public String type;
    }

    /** An event type (EventType), with its display position. */
    public static final class EventType {
        public int id;
        public String name;
        public String pos;
    }

    /** The three image URLs of a logo or flyer; any may be missing. */
    public static final class Logo {
        public String fullsize;
        public String thumbnail;
        public String round_thumb;
    }

    /** The beacon a special is assigned to. */
    public static final class Beacon {
        public String uuid;
        public String major;
        public String minor;
    }

    /** A special of a place; spec_type is "Lunch / Dinner", "Happy Hour" or "Daily Drink". */
    public static final class Special {
        public int id;
        public String spec_type;
        public String title;
        public String description;
        public Logo logo;
        public Beacon beacon;
        public String periodicity;
        public String weekly;
        public String time_from;
        public String time_to;
        public String exp_date;
    }

    /** A price line of a rental or a profile. */
    public static final class Price {
        public String name;
        public String price;
    }

    /** A photo of a profile. */
    public static final class Photo {
        public String name;
        public Logo logo;
    }

    /**
     * A place, rental, profile (entertainer) or venue. types (restaurant, bar) and specials are
     * used by places; pricing by rentals and profiles; times and photos by profiles.
     */
    public static final class Listing {
        public int id;
        public String name;
        public List<String> types;
        public List<Integer> categories;
        public Integer city_id;
        public String address;
        public String address2;
        public String zip;
        public String state;
        public String phone;
        public String website;
        public String business_type;
        public Double latitude;
        public Double longitude;
        public String description;
        public String schedule;
        public String menu;
        public String video;
        public String is_deliver;
        public String is_premium;
        public Logo logo;
        public List<Special> specials;
        public List<Price> pricing;
        public List<String> times;
        public List<Photo> photos;
    }

    /**
     * An event. custom_date is MM/dd/yyyy, "Everyday" or "Every <Day>[ and <Day>...]". It takes
     * place at the place (place_id) or venue (venue_id) named, whose address, city and
     * coordinates it shows unless it gives its own.
     */
    public static final class Event {
        public int id;
        public String name;
        public int etype;
        public String custom_date;
        public String time;
        public String genre;
        public Integer place_id;
        public Integer venue_id;
        public String description;
        public String custom_description;
        public Logo flyer;
        public String custom_image;
        public String address;
        public Integer city_id;
        public String phone;
        public Double latitude;
        public Double longitude;
    }

    /** A preference of the preference screens. */
    public static final class Preference {
        public int id;
        public String name;
    }

    /** A device known before the run starts. */
    public static final class DeviceSeed {
        public int id;
        public String uuid;
        public List<Integer> preference;
    }

    public List<City> cities = new ArrayList<City>();
    public List<Category> place_categories = new ArrayList<Category>();
    public List<Listing> places = new ArrayList<Listing>();
    public List<Category> rental_categories = new ArrayList<Category>();
    public List<Listing> rentals = new ArrayList<Listing>();
    public List<Category> profile_categories = new ArrayList<Category>();
    public List<Listing> profiles = new ArrayList<Listing>();
    public List<Category> venue_categories = new ArrayList<Category>();
    public List<Listing> venues = new ArrayList<Listing>();
    public List<EventType> event_types = new ArrayList<EventType>();
    public List<Event> events = new ArrayList<Event>();
    public List<Preference> preferences = new ArrayList<Preference>();
    /** Preference ids a newly registered device starts with. */
    public List<Integer> new_device_preferences = new ArrayList<Integer>();
    public List<DeviceSeed> devices = new ArrayList<DeviceSeed>();

    /** Paths (of any host) of the image URLs named anywhere in the file. */
    transient Set<String> imagePaths = Collections.emptySet();

    /** Reads the data file. */
    public static BackendData load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        BackendData data = new Gson().fromJson(text, BackendData.class);
        if (data == null) {
            throw new IOException("empty data file " + file);
        }
        data.fillNulls();
        Set<String> paths = new LinkedHashSet<String>();
        collectImagePaths(JsonParser.parseString(text), paths);
        data.imagePaths = Collections.unmodifiableSet(paths);
        return data;
    }

    private void fillNulls() {
        if (cities == null) cities = new ArrayList<City>();
        if (place_categories == null) place_categories = new ArrayList<Category>();
        if (places == null) places = new ArrayList<Listing>();
        if (rental_categories == null) rental_categories = new ArrayList<Category>();
        if (rentals == null) rentals = new ArrayList<Listing>();
        if (profile_categories == null) profile_categories = new ArrayList<Category>();
        if (profiles == null) profiles = new ArrayList<Listing>();
        if (venue_categories == null) venue_categories = new ArrayList<Category>();
        if (venues == null) venues = new ArrayList<Listing>();
        if (event_types == null) event_types = new ArrayList<EventType>();
        if (events == null) events = new ArrayList<Event>();
        if (preferences == null) preferences = new ArrayList<Preference>();
        if (new_device_preferences == null) new_device_preferences = new ArrayList<Integer>();
        if (devices == null) devices = new ArrayList<DeviceSeed>();
    }

    private static void collectImagePaths(JsonElement e, Set<String> out) {
        if (e == null || e.isJsonNull()) {
            return;
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                collectImagePaths(entry.getValue(), out);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                collectImagePaths(child, out);
            }
        } else if (e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            String lower = s.toLowerCase();
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".gif")) {
                String path = pathOf(s);
                if (path != null) {
                    out.add(path);
                }
            }
        }
    }

    /** The path of an absolute or host-relative URL, or null when it has none. */
    static String pathOf(String url) {
        try {
            String path = new URI(url.trim().replace(" ", "%20")).getRawPath();
            return path == null || path.isEmpty() ? null : path;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- look-ups ----

    City city(Integer id) {
        if (id == null) return null;
        for (City c : cities) if (c.id == id) return c;
        return null;
    }

    static Listing byId(List<Listing> list, int id) {
        for (Listing l : list) if (l.id == id) return l;
        return null;
    }

    static Category categoryById(List<Category> list, int id) {
        for (Category c : list) if (c.id == id) return c;
        return null;
    }

    Event event(int id) {
        for (Event e : events) if (e.id == id) return e;
        return null;
    }
}
