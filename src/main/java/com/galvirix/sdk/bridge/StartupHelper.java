/*
 * Offers a startup step whose init ignores its context and returns at once.
 */
package com.galvirix.sdk.bridge;

import android.content.Context;

/**
 * Startup step before the plugin is loaded. The plugin ships inside the app, so there is nothing
 * to prepare.
 */
class StartupHelper {

    static void init(Context context) {
    }
}
