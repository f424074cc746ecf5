// Stand-in for Google Mobile Ads: no signals are collected, so the generated query is empty; generation
// fails when a test set MobileAds.failNextLoad. The result is posted to the main looper.
package com.google.android.gms.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request,
                                final QueryInfoGenerationCallback callback) {
        final boolean fail = MobileAds.takeFailNextLoad();
        MobileAds.post(() -> {
            if (fail) {
                callback.onFailure(MobileAds.noFill().getMessage());
            } else {
                callback.onSuccess(new QueryInfo(""));
            }
        });
    }

    public String getQuery() {
        return query;
    }
}
