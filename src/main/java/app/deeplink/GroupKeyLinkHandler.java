/*
 * Fetches Facebook deferred app-link data when register is called. If the link's target URI has a
 * groupKey query parameter that EventFilter.isEmpty does not flag, the handler saves it under
 * "key_fb_ad_group_key" in PreferenceUtils and posts a GroupKeyChangedEvent on the default
 * EventBus. Only one fetch is outstanding at a time, because the registered flag is set before the
 * fetch starts.
 */
package app.deeplink;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.net.Uri;

import app.model.GroupKeyChangedEvent;
import text.EventFilter;

import com.facebook.applinks.AppLinkData;
import com.minovex.sandbox.utils.base.PreferenceUtils;


public class GroupKeyLinkHandler {
    private static GroupKeyLinkHandler instance;
    private boolean registered;

    public static GroupKeyLinkHandler getInstance() {
        if (instance == null) {
            synchronized (GroupKeyLinkHandler.class) {
                if (instance == null) {
                    instance = new GroupKeyLinkHandler();
                }
            }
        }
        return instance;
    }

    private GroupKeyLinkHandler() {
    }

    public void register(Context context) {
        // A call made while a fetch is still pending does nothing, so the callback runs at most
        // once per fetch.
        if (registered) return;
        registered = true;
        AppLinkData.fetchDeferredAppLinkData(context, this::handleAppLink);
    }

    private void handleAppLink(AppLinkData appLinkData) {
        // The flag is cleared first, so a later register call can fetch again whether or not a
        // link was found.
        registered = false;
        if (appLinkData != null) {
            Uri uri = appLinkData.getTargetUri();
            if (uri == null) {
                return;
            }
            String groupKey = uri.getQueryParameter("groupKey");
            if (!EventFilter.isEmpty(groupKey)) {
                PreferenceUtils.putString("key_fb_ad_group_key", groupKey);
                EventBus.getDefault().post(new GroupKeyChangedEvent());
            }
        }
    }
}
