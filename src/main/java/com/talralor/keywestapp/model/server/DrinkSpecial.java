/*
 * Lets a Place be stored in the drink_specials table by copying it into this subclass, which adds
 * no fields of its own.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Root;

@Root(strict = false)
@DatabaseTable(tableName = "drink_specials")
public class DrinkSpecial extends Place {

    /**
     * Builds a new instance and assigns the listed fields one by one; any Place field not listed
     * keeps its default, and mLogo is shared by reference, so changes to that logo object show
     * through both. A null place throws NullPointerException on the first read.
     */
    public static DrinkSpecial fromPlace(Place place) {
        DrinkSpecial drinkSpecial = new DrinkSpecial();
        drinkSpecial.mId = place.mId;
        drinkSpecial.mName = place.mName;
        drinkSpecial.mAddress = place.mAddress;
        drinkSpecial.mAddress2 = place.mAddress2;
        drinkSpecial.mCityId = place.mCityId;
        drinkSpecial.mCity2 = place.mCity2;
        drinkSpecial.mZip = place.mZip;
        drinkSpecial.mPhone = place.mPhone;
        drinkSpecial.mBusinessType = place.mBusinessType;
        drinkSpecial.mRestaurantIcon = place.mRestaurantIcon;
        drinkSpecial.mBarIcon = place.mBarIcon;
        drinkSpecial.mIsDeliver = place.mIsDeliver;
        drinkSpecial.mIsPremium = place.mIsPremium;
        drinkSpecial.mLatitude = place.mLatitude;
        drinkSpecial.mLongitude = place.mLongitude;
        drinkSpecial.mIsMenu = place.mIsMenu;
        drinkSpecial.mIsEvents = place.mIsEvents;
        drinkSpecial.mLogoFullImage = place.mLogoFullImage;
        drinkSpecial.mLogoThumbImage = place.mLogoThumbImage;
        drinkSpecial.mLogoRoundThumbImage = place.mLogoRoundThumbImage;
        drinkSpecial.mLogo = place.mLogo;
        return drinkSpecial;
    }
}
