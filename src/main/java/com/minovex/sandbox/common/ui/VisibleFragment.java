/*
 * Base fragment that tracks whether it is started (between onStart and onStop) and whether its
 * user-visible hint is set; isVisibleAndStarted reports both together. Each hint change calls the
 * empty onUserVisible or onUserHidden hook for subclasses. onKey is the hook that
 * SecondLevelActivity polls on key presses.
 */
package com.minovex.sandbox.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class VisibleFragment extends Fragment {
    /**
     * Set only when the attaching context implements Host, and cleared on detach.
     */
    private Host host;
    private boolean visibleHint;
    private boolean started;

    /**
     * Requires the hosting activity to be a BaseActivity. Does nothing once the fragment is
     * detached and getActivity() returns null.
     */
    public void showMessage(String msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.displayMessage(msg);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Host) {
            this.host = (Host) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleHint = isVisibleToUser;

        // The hooks fire on every hint change, even before onStart, so a subclass that needs a
        // started fragment should check isVisibleAndStarted.
        if (getUserVisibleHint()) {
            onUserVisible();
        } else {
            onUserHidden();
        }
    }

    public boolean isVisibleAndStarted() {
        return started && visibleHint;
    }

    protected void onUserVisible() {
    }

    protected void onUserHidden() {
    }

    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    public interface Host {
    }
}
