/*
 * Gathers EntertainerPhoto children into a list; the list is optional, so the getter returns null
 * when no photos are present.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EntertainerPhotoList {
    @ElementList(entry = "EntertainerPhoto", inline = true, required = false)
    List<EntertainerPhoto> mEntertainerPhotos;

    public List<EntertainerPhoto> getEntertainerPhotos() {
        return mEntertainerPhotos;
    }
}
