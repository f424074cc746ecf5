/*
 * Runs a toggle button that switches the GL scene between the user's current view and a saved or
 * default view. The state field picks what a click does. In state 2 the renderer animates to the
 * saved transform, or to a fixed default, and the state becomes 1. In state 1 the renderer's
 * current transform is captured and stored, the state goes back to 2, and the renderer runs its
 * reposition animation. Renderer calls are queued on the GL thread, while fields and the icon
 * change on the UI thread.
 */
package com.obritor.pixel.three;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class RepositionController {
    private final ImageView button;
    private final MyRenderer renderer;
    private final Activity activity;
    private final GLSurfaceView glView;

    private int state;
    private boolean hidden;
    private TransformState savedTransform;

    public RepositionController(Activity activity, ImageView in, GLSurfaceView glView, MyRenderer renderer) {
        this.activity = activity;
        this.button = in;
        this.renderer = renderer;
        this.glView = glView;
    }

    private TransformState createDefaultTransform() {
        TransformState state = new TransformState();
        state.translateX = 0;
        state.translateY = 0;
        state.rotationX = 30;
        state.rotationY = -45;
        state.scale = 1.5f;
        return state;
    }

    private void animateToSavedTransform() {
        // With nothing captured yet, this falls back to rotation 30 and -45, scale 1.5 and no
        // translation.
        TransformState transform = savedTransform != null ? savedTransform : createDefaultTransform();
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.animTransform(transform, 800L);
            }
        });
        state = 1;
        resetIcon(1);
    }

    private void saveTransformAndReposition() {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The transform is read on the GL thread and handed to the UI thread, so
                // savedTransform and the switch to state 2 land only after that post runs; a
                // second click before then repeats the capture.
                TransformState state = renderer.getTransformStat();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        savedTransform = state;
                        RepositionController.this.state = 2;
                    }
                });
                renderer.animReposition();
            }
        });
        resetIcon(2);
    }

    public void hideButton() {
        button.setVisibility(View.GONE);
        hidden = true;
    }

    public void resetSavedTransform() {
        // Once the button is hidden, resets are ignored.
        if (hidden) {
            return;
        }

        // Dropping the saved view and moving to state 1 makes the next click capture the current
        // view rather than return to a stale one.
        if (state == 2) { //reposition
            state = 1;
            savedTransform = null;
            resetIcon(1);
        } else if (state == 1) {
            savedTransform = null;
        }
    }

    public void showRepositionButton(final Runnable action) {
        // The button starts in state 2, so the first click animates to the saved or default view;
        // action runs after either branch, on every click.
        state = 2;
        button.setVisibility(View.VISIBLE);
        button.setImageResource(R.drawable.ic_reposition_in);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 2) { //reposition
                    animateToSavedTransform();
                } else {
                    saveTransformAndReposition();
                }
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    private void resetIcon(int stat) {
        button.setImageResource(R.drawable.ic_reposition_in);
    }
}
