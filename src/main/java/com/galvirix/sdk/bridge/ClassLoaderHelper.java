/*
 * Turns plugin class names into Class objects with the chosen loader.
 */
package com.galvirix.sdk.bridge;

import android.content.Context;

/**
 * Loads the plugin's classes. The plugin ships inside the app, so the app's class loader finds
 * them: the given context's, or with a null context the one init stored (this class's own before
 * init).
 */
public class ClassLoaderHelper {

    private static ClassLoader classLoader = ClassLoaderHelper.class.getClassLoader();

    public static void init(Context context) {
        classLoader = context.getClassLoader();
    }

    public static Class<?> loadClass(Context context, String className) throws ClassNotFoundException {
        ClassLoader loader = context != null ? context.getClassLoader() : classLoader;
        // Passing true runs the class's static initialisers on its first load.
        return Class.forName(className, true, loader);
    }
}
