package com.ixbevo.express.model.Article;

/**
 * One rendition of an image: its url and width.
 */
public class ImageSource {
	private String url;
	private int width;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
