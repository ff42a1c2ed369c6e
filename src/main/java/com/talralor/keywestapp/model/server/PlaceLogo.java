/*
 * Three optional image references for a logo: thumbnail, round thumbnail and full size, each
 * wrapped in an ImageUrl.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class PlaceLogo {

	@Element(name = "thumbnail", required=false)
	ImageUrl mThumb;
	@Element(name = "round_thumb", required=false)
	ImageUrl mRoundThumb;
	@Element(name = "fullsize", required=false)
	ImageUrl mFullImage;

	public PlaceLogo(){}

	/**
	 * Always creates all three wrappers, even around null URLs, so the getters then never return
	 * null, though getUrl may. The arguments come in full, thumb, round order.
	 */
	public PlaceLogo(String fullImage, String thumbImage, String roundThumbImage) {
		mFullImage = new ImageUrl(fullImage);
		mThumb = new ImageUrl(thumbImage);
		mRoundThumb = new ImageUrl(roundThumbImage);
	}

	public ImageUrl getThumb() {
		return mThumb;
	}
	public ImageUrl getRoundThumb() {
		return mRoundThumb;
	}
	public ImageUrl getFullSize() {
		return mFullImage;
	}
}
