/*
 * Lets a Place be stored in the food_specials table by copying it into this subclass, which adds
 * no fields of its own.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Root;

@Root(strict = false)
@DatabaseTable(tableName = "food_specials")
public class FoodSpecial extends Place {

    /**
     * Builds a new instance and assigns the listed fields one by one; any Place field not listed
     * keeps its default, and mLogo is shared by reference, so changes to that logo object show
     * through both. A null place throws NullPointerException on the first read.
     */
    public static FoodSpecial fromPlace(Place place) {
        FoodSpecial foodSpecial = new FoodSpecial();
        foodSpecial.mId = place.mId;
        foodSpecial.mName = place.mName;
        foodSpecial.mAddress = place.mAddress;
        foodSpecial.mAddress2 = place.mAddress2;
        foodSpecial.mCityId = place.mCityId;
        foodSpecial.mCity2 = place.mCity2;
        foodSpecial.mZip = place.mZip;
        foodSpecial.mPhone = place.mPhone;
        foodSpecial.mBusinessType = place.mBusinessType;
        foodSpecial.mRestaurantIcon = place.mRestaurantIcon;
        foodSpecial.mBarIcon = place.mBarIcon;
        foodSpecial.mIsDeliver = place.mIsDeliver;
        foodSpecial.mIsPremium = place.mIsPremium;
        foodSpecial.mLatitude = place.mLatitude;
        foodSpecial.mLongitude = place.mLongitude;
        foodSpecial.mIsMenu = place.mIsMenu;
        foodSpecial.mIsEvents = place.mIsEvents;
        foodSpecial.mLogoFullImage = place.mLogoFullImage;
        foodSpecial.mLogoThumbImage = place.mLogoThumbImage;
        foodSpecial.mLogoRoundThumbImage = place.mLogoRoundThumbImage;
        foodSpecial.mLogo = place.mLogo;
        return foodSpecial;
    }
}
