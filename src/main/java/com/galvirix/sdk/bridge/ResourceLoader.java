/*
 * Hands the plugin the given context's own Resources, with no loading or caching.
 */
package com.galvirix.sdk.bridge;

import android.content.Context;
import android.content.res.Resources;

/**
 * The Resources handed to the plugin. The plugin ships inside the app, so they are the app's own.
 */
class ResourceLoader {

    static Resources load(Context context) {
        return context.getResources();
    }
}
