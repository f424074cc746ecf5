/*
 * Activity that is not started by the system but wired up by hand. attach sets its application
 * through reflection and sets its base context. The overrides below send window manager, system
 * service, application context and activity start calls to that base context. attach must run
 * first, because baseContext is null until then.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class CtxActivity extends Activity {
    Context baseContext;

    public void attach(Application application, Context base) {

        injectApplication(application);
        // A base context can be attached only once, so attach cannot be called twice on one
        // instance.
        attachBaseContext(base);
        baseContext = base;
    }

    // Sets the private Activity.mApplication field through reflection
    private void injectApplication(Application application) {
        try {
            Field field = Activity.class.getDeclaredField("mApplication");
            field.setAccessible(true);
            field.set(this, application);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public WindowManager getWindowManager() {
        return (WindowManager) baseContext.getSystemService(WINDOW_SERVICE);
    }

    @Override
    public Object getSystemService(String name) {
        return baseContext.getSystemService(name);
    }

    @Override
    public void startActivity(Intent intent) {
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        baseContext.startActivity(intent);
    }

    @Override
    public Context getApplicationContext() {
        return baseContext;
    }
}
