/*
 * Static holder for the Application passed to install; get returns null until install has run, so
 * callers must come after it.
 */
package startup;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application for code that runs before Application.onCreate, such as
 * attachBaseContext.
 */
public class ContextInitializer {
    private static Application application;

    public static void install(Application app) {
        application = app;
    }

    public static Context get() {
        return application;
    }
}
