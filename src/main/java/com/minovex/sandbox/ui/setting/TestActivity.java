/*
 * Debug menu whose rows flip developer switches and open other debug screens. The VIP and
 * debug-mode switches live in PreferenceUtils, and the online-environment and pixel-cover switches
 * in DebugConfig. Toggle rows rewrite their label right after a tap. Other rows consume the
 * lifetime purchase, open the subscription page, or start TestUpdateActivity, ResourceTestActivity
 * and FindSpecPicActivity.
 */
package com.minovex.sandbox.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.ui.binding.DebugActivityBinding;

import app.core.PurchaseManager2;
import app.core2.DebugConfig;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class TestActivity extends BaseActivity {
    private TextView debugInfoView;
    private TextView vipView;
    private TextView consumeVipView;
    private TextView serverView;
    private TextView abTestView;
    private TextView resourceTestView;//测试资源
    private TextView findSpecPicView;
    private TextView pixelCoverDebugView;

    DebugActivityBinding binding;

    /**
     * Static and given a context, so the purchase callback can show it with the application
     * context captured before the call.
     */
    private static void showSuccessToast(Context context) {
        Toast.makeText(context, "success", Toast.LENGTH_LONG).show();
    }

    private void onConsumeVipClick(View view) {
        Context context = getApplicationContext();
        PurchaseManager2 purchaseManager2 = PurchaseManager2.getInstance();
        // Only a held lifetime purchase is consumed; otherwise a toast says the entitlement is not
        // owned, and success is reported from the consume callback.
        if (!purchaseManager2.hasPurchase("lifetime")) {
            Toast.makeText(context, "尚未拥有此权益!", Toast.LENGTH_LONG).show();
        } else {
            purchaseManager2.consumePurchase("lifetime", () -> showSuccessToast(context));
        }
    }

    private void onPixelCoverDebugClick(View view) {
        boolean isOpen = DebugConfig.isPixelDebugInfo();
        DebugConfig.setPixelDebugInfo(!isOpen);
        // Reads the flag back after setting it, so the label shows what DebugConfig actually
        // holds.
        isOpen = DebugConfig.isPixelDebugInfo();
        pixelCoverDebugView.setText("图片封面debug信息:" + (isOpen ? "已开启" : "未开启"));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only turns debug mode on; nothing here turns it off, and isDebugOpen returns false until
     * this runs.
     */
    public static void enableDebugMode() {
        PreferenceUtils.putBoolean2("is_debug_open", true);
        Toast.makeText(App.application, "Debug Mode Enable", Toast.LENGTH_LONG).show();
    }

    public static boolean isDebugOpen() {
        return PreferenceUtils.getBoolean2("is_debug_open", false);
    }

    /**
     * 切换是否为vip用户
     */
    private static void toggleVip() {
        PreferenceUtils.putBoolean2("is_vip_open", !isVipOpen());
    }

    /**
     * Package-level entry used by the VIP row; the row label is then read from
     * PurchaseManager2.isVip(), not from the is_vip_open preference.
     */
    static void toggleVipState() {
        toggleVip();
    }

    /**
     * Reads the preference flipped by toggleVip, which is false when never set.
     */
    public static boolean isVipOpen() {
        return PreferenceUtils.getBoolean2("is_vip_open", false);
    }

    /**
     * 切换是否使用线上接口
     */
    public static void toggleOnlineEnv() {
        // Flips the same DebugConfig flag that the server row's label reads.
        DebugConfig.setDebugEnabled(!DebugConfig.isDebugEnabled());
    }

    private void onFullscreenClick(View view) {
        FullActivity.startSubscription(this, "", null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding is used only for the subscribe button; the other rows are found by id.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_text);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        setToolbarTitle("Debug");

        debugInfoView = findViewById(R.id.debugInfo);
        vipView = findViewById(R.id.vip);
        consumeVipView = findViewById(R.id.consume_vip);
        serverView = findViewById(R.id.server);
        abTestView = findViewById(R.id.abTest);
        resourceTestView = findViewById(R.id.resource_test);
        findSpecPicView = findViewById(R.id.find_spec_pic);
        pixelCoverDebugView = findViewById(R.id.pixel_cover_debug_info);

        // Fixed text; it does not check the build.
        debugInfoView.setText("当前安装包为：正式包");

        vipView.setText("成为Vip:" + (PurchaseManager2.getInstance().isVip() ? "已开启" : "未开启"));
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVipState();
                vipView.setText("成为Vip:" + (PurchaseManager2.getInstance().isVip() ? "已开启" : "未开启"));
            }
        });

        binding.openSubscribe.setOnClickListener(this::onFullscreenClick);

        consumeVipView.setText("移除google账户中会员");
        consumeVipView.setOnClickListener(this::onConsumeVipClick);

        serverView.setText("模拟线上环境:" + (DebugConfig.isDebugEnabled() ? "已开启" : "未开启"));
        serverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOnlineEnv();
                serverView.setText("模拟线上环境:" + (DebugConfig.isDebugEnabled() ? "已开启" : "未开启"));
            }
        });
        // Opens the A/B group editor.
        abTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestUpdateActivity.start(TestActivity.this);
            }
        });
        resourceTestView.setText("Test Resource");
        resourceTestView.setOnClickListener(this::onResourceTestClick);

        findSpecPicView.setOnClickListener(this::onFindSpecPicClick);
        boolean isOpen = DebugConfig.isPixelDebugInfo();
        pixelCoverDebugView.setText("图片封面debug信息:" + (isOpen ? "已开启" : "未开启"));
        pixelCoverDebugView.setOnClickListener(this::onPixelCoverDebugClick);

    }

    private void onResourceTestClick(View view) {
        ResourceTestActivity.start(this);
    }

    private void onFindSpecPicClick(View view) {
        FindSpecPicActivity.start(this);
    }
}
