/*
 * Holds one article image: a caption plus a list of ImageSource entries, which the setter stores
 * and the getter returns as the same list reference.
 */
package com.ixbevo.express.model.Article;

import java.util.ArrayList;

public class Image {
	private String caption;
	private ArrayList<ImageSource> sources;
	
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public ArrayList<ImageSource> getSources() {
		return sources;
	}

	public void setSources(ArrayList<ImageSource> sources) {
		this.sources = sources;
	}
	
}
