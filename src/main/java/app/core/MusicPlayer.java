/*
 * Plays short raw sound resources on a dedicated background HandlerThread. playRaw checks the
 * sound setting, starts the thread on first use and posts the resource id in a Bundle. The handler
 * then releases any current MediaPlayer and creates a new one, so at most one sound from this
 * class plays at a time. playDebounced drops requests made within 800 ms of the last handled play,
 * and shutdown releases the player and quits the thread.
 */
package app.core;

import app.settings.SettingFragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.minovex.sandbox.App;

public class MusicPlayer {
    private static MusicPlayer instance;

    private MediaPlayer player;
    private volatile Looper looper;
    private volatile MusicHandler handler;

    private static String RAW_ID_KEY = "params_music_raw_id";

    private long lastPlayTime;

    private final class MusicHandler extends android.os.Handler {
        public MusicHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9555) {
                // Set on the handler thread when the message is handled, so playDebounced measures
                // from the start of the last playback rather than from the last request.
                lastPlayTime = System.currentTimeMillis();
                playFromBundle((Bundle) msg.obj);
            }
        }
    }

    private MusicPlayer() {
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            synchronized (MusicPlayer.class) {
                if (instance == null) {
                    instance = new MusicPlayer();
                }
            }
        }
        return instance;
    }

    private void playFromBundle(Bundle bundle) {
        int rawId = bundle.getInt(RAW_ID_KEY, -1);
        // -1 is the default when the bundle lacks the key; such a message plays nothing.
        if (rawId == -1) return;
        try {
            releasePlayer();

            player = MediaPlayer.create(App.application, rawId);
            // MediaPlayer.create returns null when the resource cannot be prepared; the previous
            // player is already released by then.
            if (player == null) return;

            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureHandler() {
        // shutdown nulls the handler, so the next playRaw starts a fresh thread.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("IntentService[ MusicManager ]");
            thread.start();
            looper = thread.getLooper();
            handler = new MusicHandler(looper);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Play the given raw resource
     * @param resourceId raw resource id
     */
    public void playRaw(int resourceId) {
        if (!SettingFragment.isSoundEnabled()) return;
        ensureHandler();

        Bundle bundle = new Bundle();
        bundle.putInt(RAW_ID_KEY, resourceId);

        Message msg = new Message();
        msg.what = 9555;
        msg.obj = bundle;
        handler.sendMessage(msg);
    }

    /**
     * 800ms 内重复调用本方法则忽略
     */
    public void playDebounced(int resourceId) {
        long now = System.currentTimeMillis();
        long duration = now - lastPlayTime;
        // Example: last play handled at 1000 ms, a call at 1500 gives 500 and is ignored, a call
        // at 1900 gives 900 and plays; a negative gap, as after a clock change, is not treated as
        // a repeat.
        if (duration < 800 && duration >= 0) return;
        playRaw(resourceId);
    }

    /**
     * Releases the player and stops the handler thread
     */
    public void shutdown() {
        try {
            releasePlayer();
            if (looper != null) {
                looper.quit();
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
