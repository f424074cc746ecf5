/*
 * Debug screen that opens one image by id. The typed id is looked up in the cached offline
 * content.json, and the image's raw file is rendered into Glide's disk cache on a pool thread.
 * After a fixed pause the editor opens on that image. Nothing happens when content.json is absent,
 * and a toast reports an empty or unknown id.
 */
package com.minovex.sandbox.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.offline.OfflineData;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;

import app.gallery.PixelColoringRenderer;

import text.EventFilter;

import storage.CacheDirUtils;
import storage.IoUtils;

import threads.ThreadPools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class FindSpecPicActivity extends BaseActivity {
    private EditText groupIdInput;
    private TextView saveButton;

    /**
     * Blocks until Glide has fetched the raw image at original size and run PixelColoringRenderer
     * on it, keeping the source data in the disk cache, so it must run off the main thread;
     * failures are only printed.
     */
    private static void downloadImage(PixelImage image) {
        try {
            Glide.with(App.application)
                    .load(image.getFixedRawUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(new PixelColoringRenderer(App.application, image, -1))
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void onSaveClick(View view) {
        if (EventFilter.isEmpty(groupIdInput.getText().toString())) {
            Toast.makeText(this, "id shouldn't be null", 2000).show();
        } else {
            // content.zip only locates the offline cache directory; the parsed content.json is
            // read from the same folder.
            File contentZip = new File(CacheDirUtils.getDir(App.application, "offline"), "content.zip");
            File contentFile = new File(contentZip.getParentFile(), "content.json");
            if (contentFile.exists()) {
                String content = null;
                try {
                    content = IoUtils.readString(new FileInputStream(contentFile), "UTF-8");
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                OfflineData offlineData = JsonUtils.fromJson(content, OfflineData.class);
                // Images are keyed by id in imageDict.
                PixelImage image = offlineData.imageDict.get(groupIdInput.getText().toString());
                if (image == null) {
                    Toast.makeText(this, R.string.tip_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Submitted to the shared executor so the blocking Glide call never runs on the UI
                // thread.
                ThreadPools.executor.submit(() -> {
                    downloadImage(image);
                });
                try {
                    // Gives the background render a two-second head start before the editor opens;
                    // it does not wait for the render to finish.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FullActivity.startEditImage(this, null, "test_pool", "lib_new", false, false, image);
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FindSpecPicActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with TestUpdateActivity: an id field and a save button.
        setContentView(R.layout.activity_test_update);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle("Debug");
        groupIdInput = findViewById(R.id.edit_GroupId);
        groupIdInput.setInputType(InputType.TYPE_CLASS_TEXT);

        saveButton = findViewById(R.id.txtv_save);
        saveButton.setOnClickListener(this::onSaveClick);
    }

}
