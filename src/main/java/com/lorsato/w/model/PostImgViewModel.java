/*
 * Pairs a description text with an image Uri; the only constructor sets both, and setters can
 * replace either one.
 */
package com.lorsato.w.model;

import android.net.Uri;

public class PostImgViewModel {

	private String descriptionTxt;
	private Uri uri;

	public PostImgViewModel(String _descriptionTxt, Uri _uri) {
		super();
		this.descriptionTxt = _descriptionTxt;
		this.uri = _uri;
	}

	public String getDescriptionTxt() {
		return descriptionTxt;
	}

	public void setDescriptionTxt(String descriptionTxt) {
		this.descriptionTxt = descriptionTxt;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

}
