/*
 * A place record that is read from server XML, stored as a row of the fav_places table, and passed
 * between Android components as a Parcelable. The logo arrives as a nested PlaceLogo element, but
 * it is not a database column. fillTempVariablesForDatabase copies its three URLs into flat
 * columns, and fillLogoImages rebuilds a PlaceLogo from those columns. writeToParcel runs the
 * flattening step itself, and CREATOR reads the fields back in the same order and rebuilds the
 * logo. Yes/no flags stay as strings and are tested against the exact text "True".
 */
package com.talralor.keywestapp.model.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "fav_places")
@Root(strict=false)
public class Place implements Parcelable{

	/**
	 * The server id doubles as the table's primary key, so each place is stored under the id the
	 * server gave it.
	 */
	@DatabaseField(id = true, columnName = "_id")
	@Attribute(name="id")
	int mId;
	@DatabaseField(columnName = "name")
	@Element(name="name")
	protected String mName;
	@DatabaseField(columnName = "address")
	@Element(name="address", required=false)
	protected String mAddress;
	@DatabaseField(columnName = "address2")
	@Element(name="address2", required=false)
	protected String mAddress2;
	/**
	 * Despite the field name, this holds the XML city element and the city column; getCity reads
	 * it and setCityId writes it.
	 */
	@DatabaseField(columnName = "city")
	@Element(name="city", required=false)
	protected String mCityId;
	@DatabaseField(columnName = "city2")
	@Element(name="city2", required=false)
	protected String mCity2;
	@DatabaseField(columnName = "zip")
	@Element(name="zip", required=false)
	protected String mZip;
	@DatabaseField(columnName = "phone")
	@Element(name="phone", required=false)
	protected String mPhone;
	@DatabaseField(columnName = "business_type")
	@Element(name="business_type", required=false)
	protected String mBusinessType;
	@DatabaseField(columnName = "restaurant_icon")
	@Element(name="restaurant_icon", required=false)
	protected String mRestaurantIcon;
	@DatabaseField(columnName = "bar_icon")
	@Element(name="bar_icon", required=false)
	protected String mBarIcon;
	/**
	 * Flags are kept as raw text. isDeliver and isMenu compare case-sensitively, so "True" gives
	 * true, while "true", "" or null all give false.
	 */
	@DatabaseField(columnName = "is_deliver")
	@Element(name="is_deliver", required=false)
	protected String mIsDeliver;
	@DatabaseField(columnName = "is_premium")
	@Element(name="is_premium", required=false)
	protected String mIsPremium;
	/**
	 * Missing latitude or longitude elements leave the float at 0.
	 */
	@DatabaseField(columnName = "latitude")
	@Element(name="latitude", required=false)
	protected float mLatitude;
	@DatabaseField(columnName = "longitude")
	@Element(name="longitude", required=false)
	protected float mLongitude;
	@DatabaseField(columnName = "is_menu")
	@Element(name="is_menu", required=false)
	protected String mIsMenu;
	@DatabaseField(columnName = "is_events")
	@Element(name="is_events", required=false)
	protected String mIsEvents;
	/**
	 * Not a database column, so a row loaded from the table has a null mLogo until fillLogoImages
	 * runs.
	 */
	@Element(name = "logo", required = false)
	protected PlaceLogo mLogo;
	
	/**
	 * These three columns are never read from XML. They only hold what
	 * fillTempVariablesForDatabase last copied from mLogo, or what CREATOR read from a parcel.
	 */
	@DatabaseField(columnName = "place_full_img")
	protected String mLogoFullImage;
	@DatabaseField(columnName = "place_thumb_img")
	protected String mLogoThumbImage;
	@DatabaseField(columnName = "place_round_img")
	protected String mLogoRoundThumbImage;

	public Place(){}

	public int getId() {
		return mId;
	}
	public String getName() {
		return mName;
	}

	public String getAddress() {
		// A null address comes back as an empty string, unlike the other getters, which pass null
		// through.
		return mAddress==null?"":mAddress;
	}
	
	public String getCity() {
		return mCityId;
	}
	public float getLatitude() {
		return mLatitude;
	}
	public float getLongitude() {
		return mLongitude;
	}

	/**
	 * Returns null when there is no logo or no full-size entry. A logo rebuilt from columns always
	 * has all three entries, but their URLs may themselves be null.
	 */
	public String getFullImage() {
		return mLogo!=null && mLogo.getFullSize()!=null?mLogo.getFullSize().getUrl():null;
	}
	public String getThumbImage() {
		return mLogo!=null && mLogo.getThumb()!=null?mLogo.getThumb().getUrl():null;
	}
	public String getRoundThumbImage() {
		return mLogo!=null && mLogo.getRoundThumb()!=null?mLogo.getRoundThumb().getUrl():null;
	}

	public boolean isMenu() {
		return "True".equals(mIsMenu);
	}

	public boolean isDeliver() {
		return "True".equals(mIsDeliver);
	}

	public String getBusinessType() {
		return mBusinessType;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Flattens the logo first, so the three URL strings written last reflect mLogo. This step
		// changes the object being parcelled.
		fillTempVariablesForDatabase();
		// The order of these writes must match the reads in createFromParcel exactly; a new field
		// has to be added at the same position in both.
		dest.writeInt(mId);
		dest.writeString(mName);
		dest.writeString(mAddress);
		dest.writeString(mAddress2);
		dest.writeString(mCityId);
		dest.writeString(mCity2);
		dest.writeString(mZip);
		dest.writeString(mPhone);
		dest.writeString(mBusinessType);
		dest.writeString(mRestaurantIcon);
		dest.writeString(mBarIcon);
		dest.writeString(mIsDeliver);
		dest.writeString(mIsPremium);
		dest.writeFloat(mLatitude);
		dest.writeFloat(mLongitude);
		dest.writeString(mIsMenu);
		dest.writeString(mIsEvents);
		dest.writeString(mLogoFullImage);
		dest.writeString(mLogoThumbImage);
		dest.writeString(mLogoRoundThumbImage);
	}

	 public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
	        // Always builds a plain Place and fills its fields in the order writeToParcel wrote
	        // them.
	        public Place createFromParcel(Parcel pc) {
	            Place f = new Place();
	            f.mId = pc.readInt();
	            f.mName = pc.readString();
	            f.mAddress = pc.readString();
	            f.mAddress2 = pc.readString();
	            f.mCityId = pc.readString();
	            f.mCity2 = pc.readString();
	            f.mZip = pc.readString();
	            f.mPhone = pc.readString();
	            f.mBusinessType = pc.readString();
	            f.mRestaurantIcon = pc.readString();
	            f.mBarIcon = pc.readString();
	            f.mIsDeliver = pc.readString();
	            f.mIsPremium = pc.readString();
	            f.mLatitude = pc.readFloat();
	            f.mLongitude = pc.readFloat();
	            f.mIsMenu = pc.readString();
	            f.mIsEvents = pc.readString();
	            f.mLogoFullImage = pc.readString();
	            f.mLogoThumbImage = pc.readString();
	            f.mLogoRoundThumbImage = pc.readString();
	            // Always creates a PlaceLogo, so after unparcelling the image getters return the
	            // stored URL, possibly null, rather than null for a missing logo.
	            f.mLogo = new PlaceLogo(f.mLogoFullImage, f.mLogoThumbImage, f.mLogoRoundThumbImage);
	            return f;
	        }
	        public Place[] newArray(int size) {
	            return new Place[size];
	        }
	    };

	/**
	 * Overwrites only the columns whose logo entry exists; a missing entry, or a null mLogo,
	 * leaves the previous column value in place.
	 */
	public void fillTempVariablesForDatabase(){
		if(mLogo!=null){
			if(mLogo.getFullSize()!=null)
				mLogoFullImage = mLogo.getFullSize().getUrl();
			if(mLogo.getThumb()!=null)
				mLogoThumbImage = mLogo.getThumb().getUrl();
			if(mLogo.getRoundThumb()!=null)
				mLogoRoundThumbImage = mLogo.getRoundThumb().getUrl();
		}
	}

	/**
	 * Does nothing if mLogo is already set, as after XML parsing or unparcelling, so it only
	 * rebuilds the logo for objects filled from the flat columns.
	 */
	public void fillLogoImages() {
		if(mLogo==null){
			mLogo = new PlaceLogo(mLogoFullImage, mLogoThumbImage, mLogoRoundThumbImage);
		}
	}

	public void setId(int id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public void setAddress2(String address2) {
		mAddress2 = address2;
	}

	public void setCityId(String city) {
		mCityId = city;
	}

	public void setCity2(String city2) {
		mCity2 = city2;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public void setBusinessType(String businessType) {
		mBusinessType = businessType;
	}

	public void setRestaurantIcon(String restaurantIcon) {
		mRestaurantIcon = restaurantIcon;
	}

	public void setBarIcon(String barIcon) {
		mBarIcon = barIcon;
	}

	public void setIsDeliver(String isDeliver) {
		mIsDeliver = isDeliver;
	}

	/**
	 * Does not refresh the flat URL columns; those change only when fillTempVariablesForDatabase
	 * runs.
	 */
	public void setLogo(PlaceLogo logo) {
		mLogo = logo;
	}

	public void setIsPremium(String isPremium) {
		mIsPremium = isPremium;
	}

	public void setLatitude(float lat) {
		mLatitude = lat;
	}

	public void setLongitude(float lon) {
		mLongitude = lon;
	}

	public void setIsMenu(String isMenu) {
		mIsMenu = isMenu;
	}

	public void setIsEvents(String isEvents) {
		mIsEvents = isEvents;
	}
}
