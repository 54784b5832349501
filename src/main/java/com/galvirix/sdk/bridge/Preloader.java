/*
 * Offers a preload step that does nothing, whatever context it is given.
 */
package com.galvirix.sdk.bridge;

import android.content.Context;

/**
 * Preload step before the plugin is loaded. The plugin ships inside the app, so there is nothing
 * to preload.
 */
class Preloader {

    static void preload(Context context) {
    }
}
