/*
 * Hosts one full-screen fragment chosen by the "fragment_tag" intent extra, which the static
 * starters set to "import" or "rate_us". onCreate picks a layout with or without a toolbar, then
 * calls showFragment. On a fresh start showFragment builds the fragment; after a restore it shows
 * the one the fragment manager brought back. Activity results go to every attached fragment. Key
 * presses are offered first to VisibleFragment instances and then to the default handling.
 */
package com.minovex.sandbox.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.importphoto.ImportFragment;
import app.settings.FeedbackFragment;
import sandbox.pixel.number.coloring.book.page.art.free.R;

public class SecondLevelActivity extends BaseActivity {
    private Toolbar toolbar;
    /**
     * Holds the tag last read by createFragment, even when that tag matches no known screen.
     */
    private String fragmentTag;

    /**
     * Maps the tag to a new fragment. A missing or unknown tag returns null, which leaves the
     * container empty.
     */
    private Fragment createFragment(Intent intent) {
        fragmentTag = intent.getStringExtra("fragment_tag");
        if (fragmentTag == null) {
            return null;
        }
        Fragment fragment = null;
        switch (fragmentTag) {
            case "import":
                fragment = ImportFragment.newInstance();
                break;
            case "rate_us":
                // Passes the whole extras bundle, so the fragment receives "starCount" (5 from
                // startRateUs) along with the tag.
                fragment = FeedbackFragment.newInstance(intent.getExtras());
                break;
            default:
                break;
        }
        return fragment;
    }

    private void showFragment(Bundle savedInstanceState, Intent intent) {
        // An empty saved bundle counts as a fresh start. Otherwise the fragment manager has
        // already re-added the fragment, so the first one it holds is shown instead of building a
        // new one.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            Fragment fragment = createFragment(intent);
            if (fragment == null) {
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_framelayout, fragment, fragment.getClass().getName())
                    .commit();
        } else {
            List<Fragment> listFragments = getSupportFragmentManager().getFragments();
            if (listFragments != null && listFragments.size() > 0) {
                getSupportFragmentManager().beginTransaction().show(listFragments.get(0)).commit();
            }
        }
    }

    public static void startImport(Context context) {
        Intent intent = new Intent(context, SecondLevelActivity.class);
        intent.putExtra("fragment_tag", "import");
        context.startActivity(intent);
    }

    public static void startRateUs(Context context) {
        Intent intent = new Intent(context, SecondLevelActivity.class);
        intent.putExtra("fragment_tag", "rate_us");
        intent.putExtra("starCount", 5);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Forwards the result to each attached fragment, so a fragment that started a request
        // through this activity still gets the reply.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // When "params_hide_toolbar" is true, the toolbar-less layout is used; toolbar then stays
        // null and no up button is installed.
        if (getIntent() != null && getIntent().getBooleanExtra("params_hide_toolbar", false)) {
            setContentView(R.layout.activity_second_level_notoolbar);
        } else {
            setContentView(R.layout.activity_second_level);
            toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        showFragment(savedInstanceState, getIntent());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every VisibleFragment gets onKey, but result keeps only the answer from the last one in
        // the list. When that answer is false, the key falls through to the default handling.
        boolean result = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof VisibleFragment) {
                    result = ((VisibleFragment) fragment).onKey(keyCode, event);
                }
            }
        }
        return result || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs the base handling but discards its result, so this method always reports false.
        super.onOptionsItemSelected(item);
        return false;
    }
}
