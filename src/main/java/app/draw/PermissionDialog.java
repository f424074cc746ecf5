/*
 * Shows a permission prompt with two actions: close just dismisses it, while the go button opens
 * this app's system settings page and then dismisses.
 */
package app.draw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class PermissionDialog extends Dialog {
    private void openAppSettings(View view) {
        // ACTION_APPLICATION_DETAILS_SETTINGS with a package URI built from this app's package
        // name opens the details page of this app itself.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        getContext().startActivity(intent);
        // Dismissed after starting settings, so the prompt is gone when the user comes back.
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_permission);
        findViewById(com.smaato.sdk.R.id.close).setOnClickListener(this::onCancelClick);
        findViewById(R.id.tv_go).setOnClickListener(this::openAppSettings);
    }

    public PermissionDialog(@NonNull Context context) {
        super(context);
    }

    private void onCancelClick(View v) {
        dismiss();
    }
}
