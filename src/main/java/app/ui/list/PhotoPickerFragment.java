package app.ui.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import app.export.MediaSaver;

import com.minovex.sandbox.common.ui.VisibleFragment;

import org.devio.takephoto.model.e_2;

/**
 * Forwards lifecycle, activity results and permission results to the helper from getTakePhoto(),
 * then starts capture through it.
 */
public class PhotoPickerFragment extends VisibleFragment implements org.devio.takephoto.app.a_2.a_3,
        org.devio.takephoto.permission.a_2 {

    private static final String takePhotoClassName = org.devio.takephoto.app.b_2.class.getName();

    private org.devio.takephoto.app.a_2 takePhoto;
    private org.devio.takephoto.model.b_2 pendingInvoke;

    /**
     * Rebuilt on every takePhoto call, so each capture uses these settings.
     */
    private void configureCompression(org.devio.takephoto.app.a_2 takePhoto) {//压缩配置
        ve.a_2 config = ve.a_2.b(new org.devio.takephoto.model.c_2.b_2()
                .b(1024 * 1024)
                .a());
        config.a(false);
        takePhoto.e(config, false);

    }

    private void configureCorrection(org.devio.takephoto.app.a_2 takePhoto) {//纠正配置
        org.devio.takephoto.model.k_2.b_2 builder = new org.devio.takephoto.model.k_2.b_2();
        builder.b(false);
        takePhoto.c(builder.a());
    }

    @Override
    public org.devio.takephoto.permission.b_2.c_2 g(org.devio.takephoto.model.b_2 invokeParam) {
        org.devio.takephoto.permission.b_2.c_2 type =
                org.devio.takephoto.permission.b_2.a(e_2.d(this), invokeParam.b());
        // On WAIT the request is kept, so onRequestPermissionsResult can resume it after the user
        // answers.
        if (org.devio.takephoto.permission.b_2.c_2.WAIT.equals(type)) {
            pendingInvoke = invokeParam;
        }
        return type;
    }

    @Override
    public void a(org.devio.takephoto.model.j_2 result, String msg) {

    }

    @Override
    public void e() {

    }

    @Override
    public void c(org.devio.takephoto.model.j_2 result) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result before super. Any exception from either call is printed and
        // swallowed rather than crashing the fragment.
        try {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is created and restored before super.onCreate runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        org.devio.takephoto.permission.b_2.c_2 invokeResult =
                org.devio.takephoto.permission.b_2.e(requestCode, permissions, grantResults);
        // pendingInvoke stays null unless an earlier check returned WAIT.
        org.devio.takephoto.permission.b_2.c(getActivity(), invokeResult, pendingInvoke, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public org.devio.takephoto.app.a_2 getTakePhoto() {
        // Lazy: one helper per fragment instance, built on first use.
        if (takePhoto == null)
            takePhoto = (org.devio.takephoto.app.a_2) org.devio.takephoto.permission.c_2.b(this)
                    .a(new org.devio.takephoto.app.c_2(this, this));
        return takePhoto;
    }


    public void takePhoto(Context context, boolean cropAndCompress) {
        // Writes to a new media entry under Pictures. The millisecond timestamp gives calls made
        // in different milliseconds different names.
        Uri uri = MediaSaver.insertMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "bp_temp" + System.currentTimeMillis() + ".jpg", Environment.DIRECTORY_PICTURES);
        org.devio.takephoto.app.a_2 takePhoto = getTakePhoto();
        configureCompression(takePhoto);
        configureCorrection(takePhoto);
        try {
            org.devio.takephoto.model.a_2.b_2 builder = new org.devio.takephoto.model.a_2.b_2();
            // Crop settings get 1 and 1, then 700 for the last two values.
            int min = 700;
            org.devio.takephoto.model.a_2 clip = builder.b(1).c(1).d(min).e(min).a();
            // Both branches receive the same uri and crop settings. Exceptions are printed and
            // otherwise ignored.
            if (cropAndCompress) {
                takePhoto.d(uri, clip);
            } else {
                takePhoto.a(uri, clip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
