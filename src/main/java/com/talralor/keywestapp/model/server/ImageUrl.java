/*
 * Holds one image URL, read from the element's url attribute or set directly by the one-argument
 * constructor.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class ImageUrl {
	@Attribute(name="url")
	String  mUrl;


	public ImageUrl(){}
	public ImageUrl(String url) {
		mUrl = url;
	}
	public String getUrl() {
		return mUrl;
	}
}
