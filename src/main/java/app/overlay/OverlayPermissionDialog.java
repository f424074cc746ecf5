/*
 * Asks the user to let the app draw over other apps, and uses preferences to decide when that
 * prompt is due. checkShouldShow only raises a pending flag, read by isShowFloatDragPermission,
 * and only when float drag is enabled, the prompt was never shown, the permission is missing and
 * at least two fills are counted. Showing the dialog logs a "show" event, marks it as shown and
 * clears the pending flag. Allow opens the system overlay settings and then the app's own guide;
 * allow and refuse log the choice with the caller's position.
 */
package app.overlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.ui.notification.guide.OverDrawGuideActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.core2.EventLogger;

import app.ixritor.FloatWindowManager;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class OverlayPermissionDialog extends AlertDialog{
    //是否已经点击弹窗按钮
    private boolean handled;
    /**
     * Caller-supplied tag, sent under "position" with every logged event.
     */
    private String position;
    private Context context;

    public OverlayPermissionDialog(Context context, String position) {
        super(context);
        this.position = position;
        this.context = context;
    }

    /**
     * Defaults to false when the key was never written.
     */
    public static boolean isShowFloatDragPermission() {
        return PreferenceUtils.getBoolean2("is_show_float_drag_permission_key", false);
    }

    /**
     * 打开悬浮窗权限引导页
     */
    private void openOverDrawGuide() {
        Intent intent = new Intent(getContext(), OverDrawGuideActivity.class);
        intent.putExtra("from", "from_bottom");
        getContext().startActivity(intent);
    }

    private void setupClickListeners() {
        ImageView btnClose = findViewById(R.id.btn_float_permission_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btnAllow = findViewById(R.id.btn_float_permission_allow);
        // Dismisses before requesting, so the dialog is already gone when the settings screen
        // opens.
        btnAllow.setOnClickListener(v1 -> {
            handled = true;
            this.dismiss();
            requestOverlayPermission();
            Bundle bundle = new Bundle();
            bundle.putString("action", "allow");
            bundle.putString("position", position);
            EventLogger.logEventWithBundle("notification_permission", bundle);
        });

        Button btnRefuse = findViewById(R.id.btn_float_permission_refuse);
        btnRefuse.setOnClickListener(v1 -> {
            handled = true;
            dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("action", "no_thanks");
            bundle.putString("position", position);
            EventLogger.logEventWithBundle("notification_permission", bundle);
        });
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(com.ironsource.sdk.mediation.R.style.AppTheme);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dimension resource is truncated to whole pixels by the int cast.
        layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.s312);
        window.setAttributes(layoutParams);
        // 最小宽度设为屏幕宽度
        window.getDecorView().setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        // Taps outside the dialog don't dismiss it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 请求悬浮窗权限
     */
    private void requestOverlayPermission() {
        // 检查并申请悬浮窗权限
        if (!Settings.canDrawOverlays(App.application)) {
            // When the permission is already granted, no screen is opened and no guide follows.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // The package URI points the settings screen at this app's own entry.
            intent.setData(Uri.parse("package:" + App.application.getPackageName()));
            getContext().startActivity(intent);
            // 延迟 200ms 跳转自己的引导页
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                openOverDrawGuide();
            }, 200);
        }
    }


    /**
     * Each early return leaves the flag as it was. This method never shows the dialog; it only
     * marks it as due.
     */
    public static void checkShouldShow() {
        if (!FloatWindowManager.isFloatDragEnabled()) {
            return;
        }
        // 未显示过
        boolean hasShowed = PreferenceUtils.getBoolean2("has_showed_float_drag_permission_key", false);
        if (hasShowed) {
            return;
        }
        // 必须是未开启权限
        if (FloatWindowManager.canDrawOverlay()) {
            return;
        }
        int fullFillCount = LocalPixelDataManager.getInstance().getFullFillIdList();
        // A count of 1 leaves the flag unset, and a count of 2 or more sets it.
        if (fullFillCount >= 2) {
            PreferenceUtils.putBoolean2("is_show_float_drag_permission_key", true);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The layout must be set before setupClickListeners, because its findViewById calls need
        // the inflated views.
        setContentView(R.layout.dialog_float_drag_permission);
        setupWindow();
        setupClickListeners();
    }

    @Override
    public void show() {
        // On the first call, super.show() runs onCreate, so views and listeners exist before the
        // event is logged.
        super.show();
        Bundle bundle = new Bundle();
        bundle.putString("action", "show");
        bundle.putString("position", position);
        EventLogger.logEventWithBundle("notification_permission", bundle);
        //设置已经显示过浮动窗逻辑
        PreferenceUtils.putBoolean2("has_showed_float_drag_permission_key", true);
        PreferenceUtils.putBoolean2("is_show_float_drag_permission_key", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
