/*
 * Builds one ACTION_SEND intent holding the game's text and an optional picture, then lets the
 * user pick the target app.
 */
package com.es.mengmobile.lota.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtil {

	/**
	 * Opens the system share chooser with the text and a picture: filePath when that file exists,
	 * else the copy of the asset.
	 */
	public static void share(Activity activity, String filePath, String assetFilePath, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Uri picture = filePath == null ? null : ShareFileUtil.getImageURI(filePath, null);
		// A null result falls back to the asset path; with neither one, the share is sent as
		// text/plain carrying only the text.
		if (picture == null && assetFilePath != null) {
			picture = Uri.fromFile(new File(assetFilePath));
		}
		if (picture != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, picture);
		} else {
			intent.setType("text/plain");
		}
		// A null title leaves the chooser's default heading.
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
