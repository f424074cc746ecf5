/*
 * A loading screen for the editor that plays a looping Lottie animation while image files are
 * fetched, and signals when they are ready. The download methods enqueue a request with
 * DownloadManager and, on completion, either run a caller's Runnable on a Handler or post
 * ImageLoadedEvent on EventBus. prepareImage decides from the local files what must still be
 * fetched or rendered, using Glide with PixelColoringRenderer for the raw image and loadColored
 * for the colored one. All paths share startTime and MIN_TIME_LIMIT, so the screen stays up for a
 * short minimum time even when the work finishes quickly. The back button releases the download
 * manager and posts FinishEvent.
 */
package com.minovex.sandbox.ui.edit.widget;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ImageLoadedEvent;
import app.model.FinishEvent;

import com.bumptech.glide.request.transition.Transition;

import app.gallery.PixelColoringRenderer;

import app.core.DownloadManager;

import app.constants.StringConstants;

import com.airbnb.lottie.LottieAnimationView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.common.simple.SimpleFileDownloadListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.load.engine.DiskCacheStrategy;


import sandbox.pixel.number.coloring.book.page.art.free.R;

public class EditLoadingView extends FrameLayout {

    private ImageView imageBack;


    private LottieAnimationView loadingAnimation;

    private Context context;

    public EditLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Layout inflation calls this two-argument constructor, which forwards to the
        // three-argument one so initView runs only once.
        this(context, attrs, -1);
    }

    public EditLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with this view as the root, so the layout's children are attached directly to
        // this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_edit_loading, this);
        imageBack = view.findViewById(R.id.img_back);
        imageBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a back tap, the shared DownloadManager is released before FinishEvent is
                // posted for subscribers to react to.
                DownloadManager.getInstance().release();
                EventBus.getDefault().post(new FinishEvent());
            }
        });

        loadingAnimation = view.findViewById(R.id.animation_view);
        loadingAnimation.setAnimation(R.raw.loading);
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();
    }

    /**
     * Downloads the raw image to its local init file, then runs runnable on the handler's thread.
     * A download that took longer than MIN_TIME_LIMIT posts the runnable at once. Otherwise it is
     * delayed by the full 800 ms rather than the remainder, so a download finishing at 300 ms runs
     * the runnable at about 1100 ms. Each call overwrites startTime.
     */
    public void downloadThenRun(PixelImage pixelImage, @NonNull final Handler handler, @NonNull final Runnable runnable) {
        startTime = System.currentTimeMillis();
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest();
        request.setUrl(StringConstants.secondString + pixelImage.getRaw());
        request.setPath(pixelImage.getInitImageLocalStorageFile().getAbsolutePath());
        DownloadManager.getInstance().enqueue(request, new SimpleFileDownloadListener() {

            @Override
            protected void completed(BaseDownloadTask task) {
                if (System.currentTimeMillis() - startTime > MIN_TIME_LIMIT) {
                    handler.post(runnable);
                } else {
                    handler.postDelayed(runnable, MIN_TIME_LIMIT);
                }
            }
        });
    }

    /**
     * Uses the same request, target file and timing as downloadThenRun, including the immediate
     * post after a slow download.
     */
    public void downloadThenRunDelayed(PixelImage pixelImage, @NonNull final Handler handler, @NonNull final Runnable runnable) {
        startTime = System.currentTimeMillis();
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest();
        request.setUrl(StringConstants.secondString + pixelImage.getRaw());
        request.setPath(pixelImage.getInitImageLocalStorageFile().getAbsolutePath());
        DownloadManager.getInstance().enqueue(request, new SimpleFileDownloadListener() {

            @Override
            protected void completed(BaseDownloadTask task) {
                if (System.currentTimeMillis() - startTime > MIN_TIME_LIMIT) {
                    handler.post(runnable);
                } else {
                    handler.postDelayed(runnable, MIN_TIME_LIMIT);
                }
            }
        });
    }

    /**
     * Start of the latest download or raw render begun on this view. Every completion callback and
     * TimeCheckRunnable read it, so a later call shifts the timing of earlier work still in
     * flight.
     */
    private long startTime;

    /**
     * Minimum time in milliseconds that the loading view stays shown; it is also the full delay
     * added after a fast finish.
     */
    private static final long MIN_TIME_LIMIT = 800;

    /**
     * Delegates to loadColoredThenFinish; prepareImage and ColoredRetryRunnable call it under this
     * name.
     */
    public void loadColored(PixelImage pixelImage, Handler handler) {
        loadColoredThenFinish(pixelImage, handler);
    }

    /**
     * load colored image to local storage
     */
    public void loadColoredThenFinish(PixelImage pixelImage, Handler handler) {
        startTime = System.currentTimeMillis();
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest();
        // The colored URL is used as given, without the prefix that the raw downloads add.
        request.setUrl(pixelImage.getColored());
        request.setPath(pixelImage.getColoredImageLocalStorageFile().getAbsolutePath());
        DownloadManager.getInstance().enqueue(request, new SimpleFileDownloadListener() {

            @Override
            protected void completed(BaseDownloadTask task) {
                // A slow download signals ImageLoadedEvent at once. A fast one waits 800 ms, then makes
                // sure the raw image exists before signalling.
                long t = System.currentTimeMillis() - startTime;
                if (t > MIN_TIME_LIMIT) {
                    EventBus.getDefault().post(new ImageLoadedEvent());
                } else {
                    // This is View.postDelayed, not the caller's handler, so the delayed check
                    // runs on the UI thread.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The raw file is missing, so it is rendered through
                            // PixelColoringRenderer before ImageLoadedEvent is sent.
                            if(!pixelImage.getInitImageLocalStorageFile().exists()) {
                                // The bitmap itself is never used here; only its arrival matters
                                // before the event is sent. Both Glide caches are bypassed, so the
                                // render always goes to the source.
                                Glide.with(App.application)
                                        .asBitmap()
                                        .load(pixelImage.getFixedRawUrl())
                                        .priority(Priority.IMMEDIATE)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .transform(new PixelColoringRenderer(App.application, pixelImage, -1))
                                        .into(new SimpleTarget<Bitmap>() {

                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                // Moves the timing check onto the caller's handler
                                                // thread. startTime still marks the colored
                                                // download's start, so unless a later call has reset
                                                // it, more than 800 ms have normally passed by now
                                                // and the event is posted at once.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        long t = System.currentTimeMillis() - startTime;
                                                        if (t > MIN_TIME_LIMIT) {
                                                            EventBus.getDefault().post(new ImageLoadedEvent());
                                                        } else {
                                                            postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    EventBus.getDefault().post(new ImageLoadedEvent());
                                                                }
                                                            }, MIN_TIME_LIMIT);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            }else{
                                EventBus.getDefault().post(new ImageLoadedEvent());
                            }
                        }
                    }, MIN_TIME_LIMIT);
                }
            }
        });
    }

    /**
     * Glide target for prepareImage's raw render. It holds the view, handler and image so the
     * static nested runnables can reach them, and onResourceReady ignores the bitmap and hands
     * control to TimeCheckRunnable on the handler's thread.
     */
    static class ImageReadyTarget extends SimpleTarget<Bitmap> {

        final EditLoadingView loadingView;
        final Handler handler;
        final PixelImage pixelImage;

        ImageReadyTarget(EditLoadingView loadingView, Handler handler, PixelImage pixelImage) {
            this.loadingView = loadingView;
            this.handler = handler;
            this.pixelImage = pixelImage;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // raw image ready
            handler.post(new TimeCheckRunnable(this));
        }

        /**
         * Posts ImageLoadedEvent if startTime is more than MIN_TIME_LIMIT ago. Otherwise it waits 800 ms
         * and runs ColoredRetryRunnable.
         */
        static class TimeCheckRunnable implements Runnable {
            final ImageReadyTarget target;

            // keep the loading view shown for at least 800 ms
            @Override
            public void run() {
                // prepareImage sets startTime before the raw render, so this measures from that
                // start or from a later download begun on this view.
                long t = System.currentTimeMillis() - target.loadingView.startTime;
                if (t > MIN_TIME_LIMIT) {
                    EventBus.getDefault().post(new ImageLoadedEvent());
                } else {
                    // On a fast finish, it waits the full 800 ms on the UI thread, then lets
                    // ColoredRetryRunnable decide whether a colored download is still needed. For
                    // example, a render done 200 ms after startTime reaches the retry at about
                    // 1000 ms.
                    target.loadingView.postDelayed(new ColoredRetryRunnable(this), MIN_TIME_LIMIT);
                }
            }

            TimeCheckRunnable(ImageReadyTarget target) {
                this.target = target;
            }

            /**
             * Runs after the delay in TimeCheckRunnable. When the image is colored and its colored
             * file is missing, loadColored takes over and posts ImageLoadedEvent when it finishes;
             * otherwise the event is posted here.
             */
            static class ColoredRetryRunnable implements Runnable {
                final TimeCheckRunnable check;

                @Override
                public void run() {
                    if (check.target.pixelImage.isColored()
                            && !check.target.pixelImage.getColoredImageLocalStorageFile().exists()) {
                        check.target.loadingView.loadColored(check.target.pixelImage, check.target.handler);
                    } else {
                        EventBus.getDefault().post(new ImageLoadedEvent());
                    }
                }

                ColoredRetryRunnable(TimeCheckRunnable check) {
                    this.check = check;
                }
            }
        }
    }

    /**
     * Returns false only when the raw file exists and no colored file is needed or it is already
     * present; the caller then gets no ImageLoadedEvent. Returns true when ImageLoadedEvent is sent later.
     */
    public boolean prepareImage(Handler handler, PixelImage pixelImage) {
        // The raw file is checked first and the colored one second. For example, a present raw
        // file with no colored file needed returns false, and no work is started.
        if (pixelImage.getInitImageLocalStorageFile().exists()) {
            if (pixelImage.isColored() && !pixelImage.getColoredImageLocalStorageFile().exists()) {
                // The colored download signals readiness, so the raw render below is not started
                // and true is returned.
                loadColored(pixelImage, handler);
                return true;
            } else {
                return false;
            }
        }

        // Reset before the render starts, so TimeCheckRunnable measures the render time from here.
        startTime = System.currentTimeMillis();
        Glide.with(App.application)
                .asBitmap()
                .load(pixelImage.getFixedRawUrl())
                .priority(Priority.IMMEDIATE)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new PixelColoringRenderer(App.application, pixelImage, -1))
                .into(new ImageReadyTarget(this, handler, pixelImage));
        // True means ImageLoadedEvent arrives later, from TimeCheckRunnable, ColoredRetryRunnable
        // or a colored download.
        return true;
    }
}
