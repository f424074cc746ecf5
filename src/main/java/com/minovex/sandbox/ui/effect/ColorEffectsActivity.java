/*
 * Opens the color effects screen and hosts its fragment. The static start method launches it with
 * a "page_from" extra naming the caller. onCreate sets up the toolbar title, then copies that same
 * value into a new ColorEffectFragment's arguments and places the fragment in the root frame
 * layout.
 */
package com.minovex.sandbox.ui.effect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.minovex.sandbox.common.ui.BaseActivity;

import app.coloreffect.ColorEffectFragment;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorEffectsActivity extends BaseActivity {

    public static void start(Context context, String from) {
        Intent intent = new Intent(context, ColorEffectsActivity.class);
        intent.putExtra("page_from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_effects);
        Toolbar toolbar = this.findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.setting_title_effect));

        Fragment fragment = ColorEffectFragment.newInstance();

        Bundle bundle = new Bundle();
        // If the launching intent carried no "page_from" extra, getStringExtra returns null, so
        // the fragment receives null under this key.
        bundle.putString("page_from",
                getIntent().getStringExtra("page_from"));
        fragment.setArguments(bundle);

        // replace removes whatever fragment already sits in root_framelayout, and tags the new one
        // with its class name so it can be found by tag later.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_framelayout, fragment, fragment.getClass().getName())
                .commit();
    }
}
