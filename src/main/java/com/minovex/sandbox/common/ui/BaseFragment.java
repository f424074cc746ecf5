/*
 * Base fragment that tracks whether it is really on screen and gives its host activity a few
 * hooks. Two flags work together: userVisible follows setUserVisibleHint and started follows
 * onStart and onStop, and isFragmentVisible is true only when both are set. setUserVisibleHint
 * also calls the empty onVisible or onInvisible hooks for subclasses to override. onAttach keeps
 * the host as an ActivityCallback when it implements that interface, and onDetach drops it again
 * and clears the child fragment manager by reflection.
 */
package com.minovex.sandbox.common.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    private boolean userVisible;
    private boolean started;
    private ActivityCallback activityCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityCallback) {
            activityCallback = (ActivityCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityCallback = null;
        try {
            // Reflection reaches Fragment's private field by that exact name, so a support library
            // without it throws NoSuchFieldException, which is reported to CrashReport rather than
            // rethrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            CrashReport.postCatchedException(new Throwable("Horoscope reporter(NoSuchFieldException) : " + e.toString()));
        } catch (IllegalAccessException e) {
            CrashReport.postCatchedException(new Throwable("Horoscope reporter(IllegalAccessException) : " + e.toString()));
        }
    }

    public void showMessage(String message) {
        // A host that is not a BaseActivity makes this cast throw, and a detached fragment gets
        // null, so the message is dropped.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.showMessage(message);
        }
    }

    public interface ActivityCallback {

    }

    /**
     * user can see this fragment
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // No check against the previous value, so each call with true fires onVisible again even
        // if the fragment was already visible.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Both flags are needed: a pager page that is started but not selected, or selected but
     * stopped, reports false.
     */
    public boolean isFragmentVisible() {
        return started && userVisible;
    }

    protected void onVisible() {

    }

    protected void onInvisible() {

    }


    /**
     * Default reports the key as not handled; subclasses override it to consume keys.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
