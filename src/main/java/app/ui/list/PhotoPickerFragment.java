/*
 * Uses the TakePhoto library to get a square cropped image from the gallery or the camera.
 * getTakePhoto lazily builds a TakePhotoImpl wrapped by TakePhotoInvocationHandler, which asks
 * invoke for a permission check before calls. A WAIT result is kept in pendingInvoke and resumed
 * from onRequestPermissionsResult. Create, save-state and activity-result calls are forwarded to
 * TakePhoto before super.
 */
package app.ui.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import app.export.MediaSaver;

import com.minovex.sandbox.common.ui.VisibleFragment;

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

public class PhotoPickerFragment extends VisibleFragment implements TakePhoto.TakeResultListener,
        InvokeListener {

    private static final String takePhotoClassName = TakePhotoFragment.class.getName();

    private TakePhoto takePhoto;
    private InvokeParam pendingInvoke;

    /**
     * Luban compression with a max size of 1024 * 1024 and pixel compression off.
     */
    private void configureCompression(TakePhoto takePhoto) {//压缩配置
        CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxSize(1024 * 1024)
                .create());
        config.enablePixelCompress(false);
        takePhoto.onEnableCompress(config, false);

    }

    /**
     * Turns off TakePhoto's image correction option.
     */
    private void configureCorrection(TakePhoto takePhoto) {//纠正配置
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Returns the check result to the proxy. WAIT means a permission request is pending, so
        // the parameter is stored for onRequestPermissionsResult.
        PermissionManager.TPermissionType type =
                PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            pendingInvoke = invokeParam;
        }
        return type;
    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }

    @Override
    public void takeSuccess(TResult result) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An exception from TakePhoto is printed and also skips super.onActivityResult.
        try {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Forwarding the saved bundle first lets TakePhoto restore the state that
        // onSaveInstanceState below writes.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType invokeResult =
                PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // pendingInvoke may still be null if no call waited; handling is left to
        // PermissionManager.
        PermissionManager.handlePermissionsResult(getActivity(), invokeResult, pendingInvoke, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null)
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl(this, this));
        return takePhoto;
    }


    /**
     * Creates a MediaStore image entry in Pictures, named with the current time, as the output
     * Uri. It then sets compression and correction and crops to a 1:1 square of 700 by 700. A true
     * flag picks from the gallery and false captures with the camera; any exception is printed and
     * the launch is dropped.
     */
    public void takePhoto(Context context, boolean cropAndCompress) {
        Uri uri = MediaSaver.insertMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "bp_temp" + System.currentTimeMillis() + ".jpg", Environment.DIRECTORY_PICTURES);
        TakePhoto takePhoto = getTakePhoto();
        configureCompression(takePhoto);
        configureCorrection(takePhoto);
        try {
            CropOptions.Builder builder = new CropOptions.Builder();
            int min = 700;
            CropOptions clip = builder.setAspectX(1).setAspectY(1).setOutputX(min).setOutputY(min).create();
            if (cropAndCompress) {
                takePhoto.onPickFromGalleryWithCrop(uri, clip);
            } else {
                takePhoto.onPickFromCaptureWithCrop(uri, clip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
