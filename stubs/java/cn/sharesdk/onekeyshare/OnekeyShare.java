// Stand-in for ShareSDK's one-key share (the share service can't be had here): it keeps what it
// is given, and show prints the share.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	private String title, titleUrl, text, imageUrl, imagePath, url, comment, site, siteUrl;

	/**
	 * Empty here; ShareSDK turns off client single sign-on.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/**
	 * Only prints; ShareSDK's show opens its share panel.
	 */
	public void show(Context context) {
		System.out.println("[share] show title=" + title + " titleUrl=" + titleUrl + " text=" + text
				+ " imageUrl=" + imageUrl + " imagePath=" + imagePath + " url=" + url + " comment=" + comment
				+ " site=" + site + " siteUrl=" + siteUrl);
	}
}
