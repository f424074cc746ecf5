/*
 * Fragment that picks an image from the gallery or camera through the TakePhoto library and crops
 * it square. pickPhoto makes a time-stamped target file under external storage, applies the
 * compression and library options to a shared TakePhoto instance, then starts the pick with a 700
 * by 700 crop. The lifecycle callbacks forward create, saved-state and activity results to that
 * same instance. Permissions use a two-step handshake: invoke checks them and, when the answer is
 * WAIT, stores the request so onRequestPermissionsResult can complete it. Success, failure and
 * cancel are only logged.
 */
package com.minovex.sandbox.common.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import java.io.File;

public class PickImageFragment extends BaseFragment implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Log tag comes from the library's TakePhotoFragment class name, not this class.
     */
    private static final String TAG = TakePhotoFragment.class.getName();
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;

    public void pickPhoto(boolean isFromGallery) {
        // The current time in milliseconds makes the file name, so each pick gets a new file in
        // the temp folder, created first if missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri parseFileUri = Uri.fromFile(file);

        // This local is the same lazily created instance as the field, from getTakePhoto.
        TakePhoto takePhoto = getTakePhoto();
        applyCompressConfig(takePhoto);
        applyTakePhotoOptions(takePhoto);

        try {
            int screenWidth = 700;
            // Aspect 1:1 with width and height both 700 gives a square crop output.
            CropOptions options = new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(screenWidth).setOutputY(screenWidth).create();
            if (isFromGallery) {
                takePhoto.onPickFromGalleryWithCrop(parseFileUri, options);
            } else {
                takePhoto.onPickFromCaptureWithCrop(parseFileUri, options);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyTakePhotoOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // Turns off the library's own gallery for picking.
        builder.setWithOwnGallery(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    private void applyCompressConfig(TakePhoto takePhoto) {
        // Luban compression with a max size of 1048576; pixel compression is switched off.
        LubanOptions options = new LubanOptions.Builder()
                .setMaxSize(1048576).create();

        CompressConfig compressConfig = CompressConfig.ofLuban(options);
        compressConfig.enablePixelCompress(false);
        takePhoto.onEnableCompress(compressConfig, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getTakePhoto creates the instance here on first use, and its saved state is restored
        // before the base onCreate runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // If TakePhoto throws, super.onActivityResult is skipped and the error is only
            // printed.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Completes the request saved by invoke when it returned WAIT; invokeParam is null if no
        // such request was stored.
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // TakePhotoImpl gets this fragment as both host and result listener, and the
            // invocation handler uses this fragment as InvokeListener for permission checks.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Logs the byte length of the compressed output file.
        Log.i(TAG, "takeSuccess：" + new File(result.getImage().getCompressPath()).length());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.i(TAG, "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i(TAG, "takeCancel");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a WAIT result keeps the request, so the permission callback can resume it later.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }
}
