/*
 * Runs the finish screen for a completed pixel image: onCreate reads the image and flags from the
 * arguments, onCreateView builds the title, preview and bottom buttons, and startEntranceAnimation
 * fades them in before the preview starts playing. Button clicks wait for the preview to be ready.
 * Until then the pressed button pulses and is held in animatingView, and onPreviewAnimationEnd
 * replays the click. Save copies the exported video and image to external storage on a worker
 * thread once storage permission is granted. Share hands a file to ACTION_SEND, and upload asks
 * the user to accept terms on the first use only. A/B flags choose the layouts, the file types and
 * when the reward dialog and fireworks appear for images coming from the editor.
 */
package com.minovex.sandbox.ui.share;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.minovex.imageevent.ImageEventTracker;
import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.util.common.DensityUtil;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.JsonUtil;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.util.common.ScreenUtil;
import storage.IoUtils;
import com.minovex.sandbox.core.service.Analytics;
import com.minovex.sandbox.core.service.UploadUtil;
import text.EventFilter;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.event.ShareCloseEvent;
import app.core.MusicPlayer;
import com.minovex.sandbox.common.ui.BaseFragment;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import app.reward.EditImageFragment;
import com.minovex.sandbox.ui.share.widget.ShareRewardDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the click listener for the bottom buttons, as the PixelShareView listener for readiness
 * and animation events, and as the EasyPermissions callback for the save flow.
 */
public class ShareFragment extends BaseFragment
    implements View.OnClickListener, PixelShareView.PixelShareListener, EasyPermissions.PermissionCallbacks {

    /**
     * The bundle is expected to carry "pixel_image" as JSON together with "from", "isRestart" and
     * "fromEdit", which onCreate reads back.
     */
    public static ShareFragment newInstance(Bundle args) {
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ViewGroup rootView;
    private PixelImage sourceImage;
    /**
     * A copy reloaded by id from local storage, used for the preview, the files and the upload.
     * sourceImage, parsed from the arguments, feeds analytics and the close event.
     */
    private PixelImage pixelImage;
    private PixelShareView previewView;
    private LinearLayout bottomLayout;
    /**
     * The button currently pulsing. While it is non-null, onClick ignores every click until
     * stopButtonAnimation clears it.
     */
    private View animatingView;

    private String fromSource;
    private boolean isRestart;
    private boolean fromEdit;
    /**
     * Set by the first onShareViewReady that comes from the editor, so later ready callbacks skip
     * the reward logic.
     */
    private boolean rewardShown;
    /**
     * Becomes true once the reward dialog has been opened, and is reported as finish_play_state on
     * back and continue events.
     */
    private boolean watchVideoShown;
    private RelativeLayout titleLayout;
    /**
     * When true, the preview starts at once and the reward dialog opens when the preview is ready.
     * When false, the dialog opens first and the preview starts after it is dismissed.
     */
    private boolean doubleRewardEnabled;
    /**
     * Set when the reward dialog closes while its video is still showing, so that onResume starts
     * the preview instead.
     */
    private boolean pendingRefresh;
    /**
     * Kept as a field so updateUploadButton can reach its positive button.
     */
    private MaterialDialog uploadDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sourceImage = JsonUtil.fromJson(getArguments().getString("pixel_image"), PixelImage.class);
            // Reloads the image by the id from the parsed JSON, so pixelImage reflects what is
            // stored locally.
            pixelImage = PixelImage.createFromHttpDAOById(getContext(), sourceImage.getId());
            fromSource = getArguments().getString("from");
            isRestart = getArguments().getBoolean("isRestart");
            fromEdit = getArguments().getBoolean("fromEdit");
        }
        doubleRewardEnabled = BitColorABTestManager.getInstance().getBoolean("exp_double_reward_show_in_finish_page_or_not", "group");
        // Forces a white window background for the whole activity.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        trackEvent("show");
        Analytics.logEvent(Analytics.SHARE_EVENT, "position", fromSource);
        Bundle b = createEditBundle();
        Analytics.logEventWithParams(Analytics.PICTURE_EVENT, Analytics.ACTION_KEY, "show", b);
        // The interstitial is shown only when the screen was not opened from the editor.
        if (!fromEdit) {
            AdManager.showInterstitialAd("enterEdit", "share", null, sourceImage.getIdForEvent());
        }

        ImageEventTracker.getInstance().send("pic_finish", "finish", sourceImage.getIdForEvent());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same flag is read again in initBottomButtons, so the root layout and the option row
        // always come from the same branch.
        if (BitColorABTestManager.getInstance().getBoolean("exp_finish_page_button_size_adjust_or_not")) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_share, container, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_share_ab, container, false);
        }
        initTitle();
        initPreview();
        initBottomButtons();
        return rootView;
    }

    private void initTitle() {
        titleLayout = rootView.findViewById(R.id.titleLayout);
        rootView.findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));
        TextView title = rootView.findViewById(R.id.title);
        final int[] titles = new int[]{R.string.share_title_1, R.string.share_title_2, R.string.share_title_3,
            R.string.share_title_4, R.string.share_title_5, R.string.share_title_6,
            R.string.share_title_7, R.string.share_title_8, R.string.share_title_9};
        // Picks one of the nine titles at random each time the view is created.
        title.setText(titles[new Random().nextInt(titles.length)]);
    }

    private void onBackClick(View v) {
        finishShare();
        trackEvent("back");
    }

    private void initPreview() {
        previewView = rootView.findViewById(R.id.preview);
        previewView.setup(pixelImage, this);

        // There are three start paths. From the editor with double reward, the preview starts at
        // once with the editor flag. From the editor without it, the reward dialog opens and the
        // preview starts when the dialog is dismissed. Otherwise the preview plays without the
        // editor flag.
        if (fromEdit) {
            if (doubleRewardEnabled) {
                previewView.start(true);
            } else {
                showRewardDialog();
            }
        } else {
            previewView.start(false);
        }

        // The author credit is shown only for images that are not drawn. An empty author falls
        // back to a default name, and the text fades in over one second.
        if (!pixelImage.isDraw()) {
            try {
                TextView authorView = rootView.findViewById(R.id.author);
                authorView.setAlpha(0);
                authorView.setText(App.context.getString(R.string.share_author,
                    TextUtils.isEmpty(sourceImage.getAuthor()) ? "bitcolor" : sourceImage.getAuthor()));
                authorView.animate().alpha(1).setDuration(1000).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initBottomButtons() {
        bottomLayout = rootView.findViewById(R.id.bottomLayout);

        LinearLayout optionLayout = rootView.findViewById(R.id.optionLayout);
        boolean isAdjust = BitColorABTestManager.getInstance().getBoolean("exp_finish_page_button_size_adjust_or_not");
        View optionView;
        if (isAdjust) {
            // Drawn images use the same option layout under both flag values. Only the edit layout
            // differs.
            optionView = LayoutInflater.from(getContext()).inflate(!pixelImage.isDraw() ? R.layout.inflate_share_bottom_for_edit : R.layout.inflate_share_bottom_for_draw, null, false);
        } else {
            optionView = LayoutInflater.from(getContext()).inflate(!pixelImage.isDraw() ? R.layout.inflate_share_bottom_for_edit_ab : R.layout.inflate_share_bottom_for_draw, null, false);
        }
        optionLayout.addView(optionView);

        // The fb and upload buttons may be missing from the inflated option layout, so they are
        // null-checked. The is, more and save buttons are wired up without a check.
        View fb = rootView.findViewById(R.id.fb);
        if (fb != null) {
            fb.setOnClickListener(this);
        }
        View upload = rootView.findViewById(R.id.upload);
        if(upload != null) {
            upload.setOnClickListener(this);
        }
        rootView.findViewById(R.id.is).setOnClickListener(this);
        rootView.findViewById(R.id.more).setOnClickListener(this);
        rootView.findViewById(R.id.save).setOnClickListener(this);

        rootView.findViewById(R.id.goonBtn).setOnClickListener(v -> onGoOnClick(v));
    }

    private void onGoOnClick(View view) {
        finishShare();
        trackEvent("continue");
    }

    /**
     * Stops the pulse and the preview, closes the activity with a fade, and posts ShareCloseEvent
     * with the image so subscribers know which image closed. Any exception, for example from a
     * fragment with no activity, is only printed.
     */
    private void finishShare() {
        try {
            final Activity activity = getActivity();
            if (animatingView != null) {
                animatingView.clearAnimation();
            }
            previewView.stop();
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            EventBus.getDefault().post(new ShareCloseEvent(sourceImage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A pending pulse acts as a lock, so at most one deferred click is held at a time.
        if (animatingView != null) {
            return;
        }
        // While the preview is not ready, this button pulses. onPreviewAnimationEnd later calls
        // onClick again with the same view.
        if (!previewView.isReady()) {
            startButtonAnimation(v);
            return;
        }
        switch (v.getId()) {
            case R.id.save:
                Bundle b = createEditBundle();
                Analytics.logEventWithParams(Analytics.PICTURE_EVENT, Analytics.ACTION_KEY, "share_to", b);
                trackEvent("save_click");
                saveImage();
                ImageEventTracker.getInstance().send("pic_finish", "download", sourceImage.getIdForEvent());
                break;
            case R.id.upload:
                trackEvent("upload");
                showUploadTerms(v);
                break;
            // Covers the fb, is and more buttons. The two app-specific buttons set a target
            // package and stop early with a toast if that app is not installed.
            default:
                String trackName = "share_click";
                String packageName = null;
                if (v.getId() == R.id.fb) {
                    trackName += "_fb";
                    packageName = "com.facebook.katana";
                    // Returns before any share analytics are logged, so a failed install check
                    // records nothing.
                    if (!ColoringRestrictionChecker.isAppInstalled(getContext(), "com.facebook.katana")) {
                        android.widget.Toast.makeText(App.context, R.string.tip_no_install_fb, android.widget.Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (v.getId() == R.id.is) {
                    packageName = "com.instagram.android";
                    trackName += "_is";
                    if (!ColoringRestrictionChecker.isAppInstalled(getContext(), "com.instagram.android")) {
                        android.widget.Toast.makeText(App.context, R.string.tip_no_install_is, android.widget.Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (v.getId() == R.id.more) {
                    // packageName stays null for "more", so the chooser offers every app that can
                    // receive the file.
                    trackName += "_more";
                }
                Bundle eventParams = createEditBundle();
                Analytics.logEventWithParams(Analytics.PICTURE_EVENT, Analytics.ACTION_KEY, "share_to", eventParams);
                trackEvent(trackName);

                // The flag picks between sharing the still display image and the video exported by
                // the preview.
                if (BitColorABTestManager.getInstance().getBoolean("finish_page_share_adjust_or_not")) {
                    shareFile(v, "image/*", pixelImage.getDisplayImageLocalStorageFile(), packageName);
                } else {
                    shareFile(v, "video/*", previewView.getExportVideoFile(), packageName);
                }
                ImageEventTracker.getInstance().send("pic_finish", "share", sourceImage.getIdForEvent());
                break;
        }
    }

    private void showUploadTerms(View v) {
        // Once the terms have been accepted, saved in prefs, the dialog is skipped and the upload
        // starts straight away.
        if (PrefsUtil.getBoolean("key_upload_terms", false)) {
            startUpload(v);
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_dialog_terms, null, false);
        CheckBox cb = view.findViewById(R.id.cb);
        EditText content = view.findViewById(R.id.content);
        TextView tip = view.findViewById(R.id.tip);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            content.setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
        }
        // Shared by the text watcher and the checkbox. It enables OK only when the trimmed name is
        // non-empty and the box is checked.
        Runnable updateAction = () -> updateUploadButton(content, cb);
        // Prefills the last used name. It is set before the watcher is added, so it cannot run
        // updateAction before uploadDialog exists.
        content.setText(PrefsUtil.getString("key_user_name", "DaVinci"));
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAction.run();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> onTermsChecked(updateAction, buttonView, isChecked));

        // the text between the two '#' marks becomes the terms link
        String src = getString(R.string.share_upload_prompts);
        // For "Read #terms# now", index is 5 and last is 11. Replacing each '#' with a space keeps
        // the length, so positions 6 to 10 still cover "terms".
        int index = src.indexOf("#");
        int last = src.indexOf("#", index + 1);
        String text = src.replaceAll("#", " ");

        tip.setMovementMethod(LinkMovementMethod.getInstance());
        tip.setText(EventFilter.buildClickableText(text, index + 1, last, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FragmentUtils.openUrl(getActivity(), "http://app.example/terms.html");
            }
        }));
        // Because autoDismiss is false, the positive and negative handlers dismiss the dialog
        // themselves.
        uploadDialog = new MaterialDialog.Builder(getActivity())
            .title(R.string.share_upload_title)
            .autoDismiss(false)
            .negativeText(R.string.cancel)
            .positiveText(R.string.ok_upper)
            .alwaysCallInputCallback()
            .onPositive((dialog, which) -> onTermsConfirmed(content, v, dialog, which))
            .onNegative((dialog, which) -> onTermsDismissed(dialog, which))
            .customView(view, false)
            .build();
        // Runs once before showing, so a prefilled name with the box still unchecked leaves OK
        // disabled.
        updateAction.run();
        uploadDialog.show();
    }

    private void updateUploadButton(EditText content, CheckBox cb) {
        try {
            uploadDialog.getActionButton(DialogAction.POSITIVE).setEnabled(!EventFilter.isEmpty(content.getText().toString().trim()) && cb.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onTermsChecked(Runnable updateAction, CompoundButton buttonView, boolean isChecked) {
        updateAction.run();
    }

    /**
     * Saves both the acceptance and the name, so the next upload skips the dialog and reuses this
     * name.
     */
    private void onTermsConfirmed(EditText content, View v, MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        PrefsUtil.putBoolean("key_upload_terms", true);
        PrefsUtil.putString("key_user_name", content.getText().toString());
        startUpload(v);
    }

    private static void onTermsDismissed(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Drawn images get a "_draw" suffix, for example "back" becomes "back_draw". The startsWith
     * checks below still match that form.
     */
    private void trackEvent(String action) {
        if (sourceImage.isDraw()) {
            action += "_draw";
        }
        Bundle arr = new Bundle();
        if (sourceImage.isColored()) {
            arr.putString("type", "color");
        }
        // The reward state is attached only for back and continue events on screens opened from
        // the editor.
        if (fromEdit && (action.startsWith("back") || action.startsWith("continue"))) {
            arr.putString("finish_play_state", String.valueOf(watchVideoShown));
        }
        Analytics.logEventWithParams(Analytics.SHARE_EVENT, Analytics.ACTION_KEY, action, arr);
    }

    /**
     * Pulses the upload button, which blocks other buttons through onClick, until the upload
     * callback stops the pulse.
     */
    private void startUpload(View v) {
        startButtonAnimation(v);
        UploadUtil.upload(pixelImage, PrefsUtil.getString("key_user_name", "DaVinci"), () -> onUploadFinished());
    }

    private void onUploadFinished() {
        stopButtonAnimation();
    }

    private void startButtonAnimation(View v) {
        // Only the first view pulses. A second call while one is running leaves it unchanged.
        if (animatingView == null) {
            animatingView = v;
            animatingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_wait_buttons_anim));
        }
    }

    /**
     * Clears the pulse and releases the click lock held by animatingView.
     */
    private void stopButtonAnimation() {
        animatingView.clearAnimation();
        animatingView = null;
    }

    protected void shareFile(View view, String type, File file, String packageName) {
        try {
            final Context context = view.getContext();
            Intent intent = new Intent(Intent.ACTION_SEND);
            // With a package set, the send goes only to that app. Without one, every matching app
            // is listed.
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            // The content Uri carries a read grant, so the receiving app can open a file that is
            // private to this app.
            Uri uri = FragmentUtils.getUriForFile(App.context, file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The store link text is attached only on the branch where onClick shares the video.
            if (!BitColorABTestManager.getInstance().getBoolean("finish_page_share_adjust_or_not")) {
                String url = "https://play.google.com/store/apps/details?id=" + App.getAppId();
                intent.putExtra(Intent.EXTRA_TEXT, url);
            }
            intent.setType(type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveImage() {
        // API 23 and above need runtime storage permission. A grant arrives in
        // onPermissionsGranted, which runs the same export.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.context, permissions)) {
                exportAndScan();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.tip_no_permission), 10, permissions);
            }
        } else {
            exportAndScan();
        }
    }

    private void exportAndScan() {
        File imageFile;
        // The source file depends on the flag. With the flag off it is always the display image.
        // With it on, a GIF uses its GIF file, a colored image its colored file, and anything else
        // the display image.
        boolean adjust = BitColorABTestManager.getInstance().getBoolean("finish_page_share_adjust_or_not");
        if (!adjust) {
            imageFile = pixelImage.getDisplayImageLocalStorageFile();
        } else if (pixelImage.isGIF()) {
            imageFile = pixelImage.getGIFImageLocalStorageFile();
        } else if (pixelImage.isColored()) {
            imageFile = pixelImage.getColoredImageLocalStorageFile();
        } else {
            imageFile = pixelImage.getDisplayImageLocalStorageFile();
        }
        final File finalImage = imageFile;

        // Copying runs off the main thread, and the results are posted back through App.handler to
        // broadcast and show the toast.
        new Thread() {
            @Override
            public void run() {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Bitcolor";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // File names come from the current time in milliseconds, so the video and picture
                // may share a number but differ by extension.
                File exportDestFile = new File(dir, System.currentTimeMillis() + ".mp4");
                File exportPictureFile;

                // The extension follows the same test that chose the GIF file above, so a GIF
                // source is saved as .gif.
                if (BitColorABTestManager.getInstance().getBoolean("finish_page_share_adjust_or_not")
                        && pixelImage.isGIF()) {
                    exportPictureFile = new File(dir, System.currentTimeMillis() + ".gif");
                } else {
                    exportPictureFile = new File(dir, System.currentTimeMillis() + ".png");
                }

                // Each copy is tried on its own, so a failed video copy does not skip the picture.
                boolean videoCopied = false;
                boolean pictureCopied = false;
                try {
                    IoUtils.copy(new FileInputStream(previewView.getExportVideoFile()), new FileOutputStream(exportDestFile));
                    videoCopied = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    IoUtils.copy(new FileInputStream(finalImage), new FileOutputStream(exportPictureFile));
                    pictureCopied = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean videoSaved = videoCopied;
                final boolean pictureSaved = pictureCopied;

                File finalExportPictureFile = exportPictureFile;
                // Every copied file is sent to the media scanner. The "saved" toast appears only
                // when both copies succeed.
                App.handler.post(() -> {
                    if (videoSaved) {
                        Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent1.setData(Uri.fromFile(exportDestFile));
                        App.context.sendBroadcast(intent1);
                    }

                    if (pictureSaved) {
                        Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent2.setData(Uri.fromFile(finalExportPictureFile));
                        App.context.sendBroadcast(intent2);
                    }

                    if (videoSaved && pictureSaved) {
                        android.widget.Toast.makeText(App.context, R.string.saved, android.widget.Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        exportAndScan();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When the user has permanently denied access, a dialog leads to app settings. Returning
        // from there reaches onActivityResult, which calls exportAndScan again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            exportAndScan();
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The back key does the same as the back button and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishShare();
            trackEvent("back");
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    private Bundle createEditBundle() {
        // Type precedence is import, then draw, then color.
        Bundle bundle = EditImageFragment.buildAnalyticsBundle(this.sourceImage.getId(), this.fromSource, this.isRestart, null);
        String p = "color";
        if (this.sourceImage.isImport()) {
            p = "import";
        } else if (this.sourceImage.isDraw()) {
            p = "draw";
        }
        bundle.putString("type", p);
        return bundle;
    }

    @Override
    public void onShareViewReady() {
        // A GIF image replaces the preview content with an animated drawable, and drawing is
        // switched off.
        if (pixelImage.isGIF()) {
            // preview the gif as gif
            try {
                GifDrawable gifDrawable = new GifDrawable(pixelImage.getGIFImageLocalStorageFile().getAbsolutePath());
                gifDrawable.setFilterBitmap(false); // enable pixel style
                previewView.setImageDrawable(gifDrawable);
                previewView.setEnableDraw(false);
                gifDrawable.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The reward logic runs only on the first ready callback from the editor. Without double
        // reward, initPreview has already opened the dialog, so the flag is only recorded here.
        if (!rewardShown && fromEdit) {
            rewardShown = true;
            if (!doubleRewardEnabled) {
                return;
            }
            showRewardDialog();
        }
    }

    private void showRewardDialog() {
        // Set before the activity check, so it stays true even if the dialog cannot be shown.
        watchVideoShown = true;
        ImageView box = rootView.findViewById(R.id.watchVideo);
        ShareRewardDialog dialog = new ShareRewardDialog();

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The dismiss listener decides what happens next from the reward result and whether the
        // dialog's video is still showing.
        dialog.show(activity, pixelImage.getIdForEvent(), fromSource, isRestart).setOnDismissListener(dialogInterface -> onRewardDialogDismissed(dialog, box, dialogInterface));
    }

    private void onRewardDialogDismissed(ShareRewardDialog dialog, ImageView box, DialogInterface dialogInterface) {
        // With no reward taken, the box is shown once, only if it is still gone, so the dialog can
        // be reopened. Once a reward is taken, the box is hidden.
        if (dialog.getReward() == null) {
            if (box.getVisibility() == View.GONE) {
                trackEvent("box_show");
                box.setVisibility(View.VISIBLE);
                box.setOnClickListener(v -> onRewardBoxClick(v));
            }
        } else {
            box.setVisibility(View.GONE);
        }

        // Without double reward, the preview has not started yet. It starts now, or in onResume if
        // the dialog's video is still on screen.
        if (!doubleRewardEnabled) {
            if (!dialog.isVideoShowing()) {
                previewView.start(fromEdit);
            } else {
                pendingRefresh = true;
            }
        }
    }

    private void onRewardBoxClick(View v) {
        trackEvent("box_click");
        showRewardDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            previewView.start(fromEdit);
            pendingRefresh = false;
        }
    }

    @Override
    public void startEntranceAnimation() {
        // Screen width minus 18dp. For example, 1080px at density 3 gives 1080 - 54 = 1026, which
        // sizes the background frame and the two fireworks views.
        int animatorHeight = ScreenUtil.getScreenWidth(App.context) - DensityUtil.dp2px(App.context, 18);
        if (fromEdit) {
            LottieAnimationView image1 = rootView.findViewById(R.id.leftBottom);
            LottieAnimationView image2 = rootView.findViewById(R.id.rightTop);

            int marginLeft = DensityUtil.dp2px(App.context, 22);
            // The lower-left fireworks view is half that size, 513px in the example, and is pushed
            // 22dp outside the preview's left and bottom edges.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(animatorHeight / 2, animatorHeight / 2);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.preview);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.preview);
            layoutParams.leftMargin = layoutParams.bottomMargin = -marginLeft;
            image1.setLayoutParams(layoutParams);

            // The upper-right fireworks view is two thirds of the size, 684px in the example, and
            // is aligned to the parent's right edge.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) (animatorHeight / 1.5f), (int) (animatorHeight / 1.5f));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.topMargin = DensityUtil.dp2px(App.context, 17);
            image2.setLayoutParams(layoutParams1);

            image1.setAnimation(R.raw.fireworks_anim);
            image1.setVisibility(View.VISIBLE);
            image1.setRepeatCount(ValueAnimator.INFINITE);
            image1.playAnimation();

            // The second fireworks view starts 1800 ms after the first.
            rootView.postDelayed(() -> playFireworks(image2), 1800);
        }
        RelativeLayout bgLayout = rootView.findViewById(R.id.bgLayout);
        bgLayout.setAlpha(0);
        ((ImageView) rootView.findViewById(R.id.bgImage)).setImageResource(R.drawable.bg_share);
        ImageView bgFrame = rootView.findViewById(R.id.bgFrame);
        bgFrame.setImageResource(R.drawable.bg_share_frame);
        RelativeLayout.LayoutParams bIP = (RelativeLayout.LayoutParams) bgFrame.getLayoutParams();
        bIP.height = animatorHeight;
        bIP.width = animatorHeight;
        bgFrame.setLayoutParams(bIP);
        // The preview is only released to play after this 500 ms background fade has finished.
        bgLayout.animate().alpha(1).setDuration(500).withEndAction(() -> onEntranceDone()).start();

        bottomLayout.setAlpha(0);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.animate().alpha(1).setInterpolator(new AccelerateInterpolator()).setDuration(500).start();

        titleLayout.setAlpha(0);
        titleLayout.setVisibility(View.VISIBLE);
        titleLayout.animate().alpha(1).setInterpolator(new AccelerateInterpolator()).setDuration(500).start();
    }

    private static void playFireworks(LottieAnimationView image2) {
        image2.setVisibility(View.VISIBLE);
        image2.setAnimation(R.raw.fireworks_anim);
        image2.setRepeatCount(ValueAnimator.INFINITE);
        image2.playAnimation();
    }

    private void onEntranceDone() {
        // Waits a further 400 ms, then releasePreview clears the still drawable and starts
        // playback.
        previewView.postDelayed(() -> releasePreview(), 400);
    }

    private void releasePreview() {
        previewView.setImageDrawable(null);
        previewView.play();
    }

    @Override
    public void onFireworksStart() {
        // The fireworks sound plays only for images coming from the editor.
        if (fromEdit) {
            MusicPlayer.getInstance().playRaw(R.raw.fireworks);
        }
    }

    @Override
    public void onPreviewAnimationEnd(boolean immediate) {
        // A button waiting for readiness is released. When immediate is true, its click is
        // replayed now that the preview is ready. Otherwise it is only released.
        View pendingView = animatingView;
        if (pendingView != null) {
            stopButtonAnimation();
            if (immediate) {
                onClick(pendingView);
            }
        }
    }

    @Override
    public void onReplay() {
        // Each replay of the preview is logged as a share event.
        trackEvent("replay");
    }
}
