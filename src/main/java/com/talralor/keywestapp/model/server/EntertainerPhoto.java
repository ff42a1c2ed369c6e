package com.talralor.keywestapp.model.server;

import static com.talralor.keywestapp.model.server.ServerConst.*;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One EntertainerPhoto entry of an entertainer's photo list. The logo is optional; ResultFragment
 * skips photos without one.
 */
@Root(strict=false)
public class EntertainerPhoto {
    @Element(name=ELEMENT_ED_ENTERTAINER_PHOTO_LOGO, required=false)
    private PlaceLogo mLogo;

    public PlaceLogo getLogo() {return mLogo;}
}
