// Stand-in for the Facebook SDK's deferred app links: there is no Facebook server, so a fetch
// answers "no deferred link" unless a test has supplied one with setDeferredTargetUri.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static Uri pendingTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /**
     * The handler runs on the caller's thread. A supplied link is delivered once.
     */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        Uri uri;
        synchronized (AppLinkData.class) {
            uri = pendingTargetUri;
            pendingTargetUri = null;
        }
        // Calls back before returning, where the Facebook SDK queries its server in the background
        // and calls back later.
        completionHandler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
    }

    /** Test hook: the link the next fetch delivers. */
    public static synchronized void setDeferredTargetUri(Uri uri) {
        pendingTargetUri = uri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
