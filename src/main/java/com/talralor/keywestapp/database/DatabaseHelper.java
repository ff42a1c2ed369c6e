/*
 * Defines the app's local SQLite schema through ORMLite and hands out one data-access object per
 * stored entity type. onCreate builds fourteen tables on a fresh database. onUpgrade responds to
 * any version change by dropping all of them and calling onCreate again, so every schema bump
 * discards every stored row. Each getter creates its DAO on first use, keeps it in a field and
 * returns that same object on later calls. The class is a singleton bean, so all injecting
 * components share these cached DAOs and one open database.
 */
package com.talralor.keywestapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talralor.keywestapp.model.server.City;
import com.talralor.keywestapp.model.server.DrinkSpecial;
import com.talralor.keywestapp.model.server.Entertainer;
import com.talralor.keywestapp.model.server.EntertainerCategory;
import com.talralor.keywestapp.model.server.EventCategory;
import com.talralor.keywestapp.model.server.EventDescr;
import com.talralor.keywestapp.model.server.FoodSpecial;
import com.talralor.keywestapp.model.server.KWZPreference;
import com.talralor.keywestapp.model.server.Place;
import com.talralor.keywestapp.model.server.PlaceCategory;
import com.talralor.keywestapp.model.server.Rental;
import com.talralor.keywestapp.model.server.RentalCategory;
import com.talralor.keywestapp.model.server.Venue;
import com.talralor.keywestapp.model.server.VenueCategory;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;

/**
 * Singleton scope means injection goes through DatabaseHelper_.getInstance_, which builds one
 * helper per process, so every fragment works on the same connection and DAO cache.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Runs only when the database file has no schema yet, either on first open or from
     * genericUpgrade after the drops. SQLException is checked and this override cannot declare it,
     * so it is rethrown unchecked; opening the database then fails instead of going on with some
     * tables missing.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, City.class);
            TableUtils.createTable(connectionSource, PlaceCategory.class);
            TableUtils.createTable(connectionSource, RentalCategory.class);
            TableUtils.createTable(connectionSource, EntertainerCategory.class);
            TableUtils.createTable(connectionSource, VenueCategory.class);
            TableUtils.createTable(connectionSource, EventCategory.class);
            TableUtils.createTable(connectionSource, Place.class);
            TableUtils.createTable(connectionSource, Rental.class);
            TableUtils.createTable(connectionSource, Venue.class);
            TableUtils.createTable(connectionSource, Entertainer.class);
            TableUtils.createTable(connectionSource, FoodSpecial.class);
            TableUtils.createTable(connectionSource, DrinkSpecial.class);
            TableUtils.createTable(connectionSource, KWZPreference.class);
            TableUtils.createTable(connectionSource, EventDescr.class);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The platform calls this when the stored version is lower than DB_VERSION. Both version
     * numbers are ignored, so any step, for example from 17 to 18, gives the same result: fourteen
     * empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            genericUpgrade(database);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    // Drops every table and recreates the schema from scratch
    private void genericUpgrade(SQLiteDatabase database) throws SQLException {
        // The true flag lets a table that is not in the file be skipped, so an older database
        // missing a newer table still upgrades.
        TableUtils.dropTable(connectionSource, City.class, true);
        TableUtils.dropTable(connectionSource, PlaceCategory.class, true);
        TableUtils.dropTable(connectionSource, RentalCategory.class, true);
        TableUtils.dropTable(connectionSource, EntertainerCategory.class, true);
        TableUtils.dropTable(connectionSource, VenueCategory.class, true);
        TableUtils.dropTable(connectionSource, EventCategory.class, true);
        TableUtils.dropTable(connectionSource, Place.class, true);
        TableUtils.dropTable(connectionSource, Rental.class, true);
        TableUtils.dropTable(connectionSource, Venue.class, true);
        TableUtils.dropTable(connectionSource, Entertainer.class, true);
        TableUtils.dropTable(connectionSource, FoodSpecial.class, true);
        TableUtils.dropTable(connectionSource, DrinkSpecial.class, true);
        TableUtils.dropTable(connectionSource, KWZPreference.class, true);
        TableUtils.dropTable(connectionSource, EventDescr.class, true);

        // Recreation runs after every drop; errors of the drops are ignored, as above.
        onCreate(database, connectionSource);
    }

    /**
     * File name of the database in the app's private storage; changing it leaves the old file
     * behind and starts a new empty one.
     */
    public static final String DB_NAME = "KeyWest.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes all local data.
     */
    public static final int DB_VERSION = 18;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Every DAO field stays null until its getter first runs, and from then on it holds the DAO
     * that getDao returned.
     */
    private Dao<City, Integer> cityDao = null;
    private Dao<PlaceCategory, Integer> placeCategoryDao = null;
    private Dao<RentalCategory, Integer> rentalCategoryDao = null;
    private Dao<EntertainerCategory, Integer> entertainerCategoryDao = null;
    private Dao<VenueCategory, Integer> venueCategoryDao = null;
    private Dao<EventCategory, Integer> eventCategoryDao = null;
    private Dao<Place, Integer> placeDao = null;
    private Dao<Rental, Integer> rentalsDao = null;
    private Dao<Venue, Integer> venueDao = null;
    private Dao<Entertainer, Integer> entertainerDao = null;
    private Dao<FoodSpecial, Integer> foodSpecialDao = null;
    private Dao<DrinkSpecial, Integer> drinkSpecialDao = null;
    private Dao<KWZPreference, Integer> preferenceDao = null;
    private Dao<EventDescr, Integer> eventDescrDao = null;

    /**
     * The first call asks ORMLite for the City DAO and caches it, so repeated calls cost no extra
     * lookup; each getter below follows the same pattern.
     */
    public Dao<City, Integer> getCityDao() throws SQLException {
        if (cityDao == null) {
            cityDao = getDao(City.class);
        }
        return cityDao;
    }

    public Dao<PlaceCategory, Integer> getPlaceCategoryDao() throws SQLException {
        if (placeCategoryDao == null) placeCategoryDao = getDao(PlaceCategory.class);
        return placeCategoryDao;
    }

    public Dao<RentalCategory, Integer> getRentalCategoryDao() throws SQLException {
        if (rentalCategoryDao == null) rentalCategoryDao = getDao(RentalCategory.class);
        return rentalCategoryDao;
    }

    public Dao<EntertainerCategory, Integer> getEntertainerCategoryDao() throws SQLException {
        if (entertainerCategoryDao == null) entertainerCategoryDao = getDao(EntertainerCategory.class);
        return entertainerCategoryDao;
    }

    public Dao<VenueCategory, Integer> getVenueCategoryDao() throws SQLException {
        if (venueCategoryDao == null) venueCategoryDao = getDao(VenueCategory.class);
        return venueCategoryDao;
    }

    public Dao<EventCategory, Integer> getEventCategoryDao() throws SQLException {
        if (eventCategoryDao == null) eventCategoryDao = getDao(EventCategory.class);
        return eventCategoryDao;
    }

    public Dao<Place, Integer> getPlaceDao() throws SQLException {
        if (placeDao == null) placeDao = getDao(Place.class);
        return placeDao;
    }

    public Dao<Rental, Integer> getRentalDao() throws SQLException {
        if (rentalsDao == null) rentalsDao = getDao(Rental.class);
        return rentalsDao;
    }

    public Dao<Venue, Integer> getVenueDao() throws SQLException {
        if (venueDao == null) venueDao = getDao(Venue.class);
        return venueDao;
    }

    public Dao<Entertainer, Integer> getEntertainerDao() throws SQLException {
        if (entertainerDao == null) entertainerDao = getDao(Entertainer.class);
        return entertainerDao;
    }

    public Dao<FoodSpecial, Integer> getFoodSpecialDao() throws SQLException {
        if (foodSpecialDao == null) foodSpecialDao = getDao(FoodSpecial.class);
        return foodSpecialDao;
    }

    public Dao<DrinkSpecial, Integer> getDrinkSpecialDao() throws SQLException {
        if (drinkSpecialDao == null) drinkSpecialDao = getDao(DrinkSpecial.class);
        return drinkSpecialDao;
    }

    public Dao<KWZPreference, Integer> getPreferenceDao() throws SQLException {
        if (preferenceDao == null) preferenceDao = getDao(KWZPreference.class);
        return preferenceDao;
    }

    /**
     * CalendarFragment reads every event row through this DAO with queryForAll.
     */
    public Dao<EventDescr, Integer> getEventDescrDao() throws SQLException {
        if (eventDescrDao == null) eventDescrDao = getDao(EventDescr.class);
        return eventDescrDao;
    }
}
