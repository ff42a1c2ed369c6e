/*
 * Extends the shared place description with an entertainer's pricing, activity times and photos,
 * each parsed from its own nested element. None of the three is marked optional, so a response
 * lacking any of them fails to parse as this type.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EntertainerDescr extends BasePlaceDescr {

    @Element(name = "pricing")
    EntertainerCost mEntertainerCost;

    @Element(name = "activity_time")
    EntertainerActTime mEntertainerTimes;

    @Element(name = "photo")
    EntertainerPhotoList mEntertainerPhotos;

    public EntertainerCost getEntertainerCost() {
        return mEntertainerCost;
    }

    public EntertainerActTime getEntertainerActTime() {
        return mEntertainerTimes;
    }


    public EntertainerPhotoList getPhotos() {
        return mEntertainerPhotos;
    }

}
