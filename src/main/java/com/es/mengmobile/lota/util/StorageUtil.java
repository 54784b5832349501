/*
 * Lists the root folders of the mounted storages by walking up from each app-specific external
 * folder. Each instance holds only the application context, so a short-lived activity passed in is
 * not kept alive.
 */
package com.es.mengmobile.lota.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class StorageUtil {
	private final Context context;

	private StorageUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static StorageUtil getInstance(Context context) {
		return new StorageUtil(context);
	}

	/**
	 * The roots of the mounted storages that can be read (read true) or written (read false).
	 */
	public ArrayList<String> getAllReadOrWritePath(boolean read) {
		ArrayList<String> paths = new ArrayList<String>();
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return paths;
		}
		for (File dir : context.getExternalFilesDirs(null)) {
			// An entry is null for a storage that is not available at the moment.
			if (dir == null) {
				continue;
			}
			// an app folder sits under <root>/Android/data/<package>/files
			String path = dir.getAbsolutePath();
			int index = path.indexOf("/Android/data/");
			// E.g. /storage/emulated/0/Android/data/pkg/files gives /storage/emulated/0; a path
			// without the marker is kept whole.
			File root = new File(index > 0 ? path.substring(0, index) : path);
			// A root reached from two app folders is added only once.
			if (!paths.contains(root.getAbsolutePath()) && (read ? root.canRead() : root.canWrite())) {
				paths.add(root.getAbsolutePath());
			}
		}
		return paths;
	}
}
