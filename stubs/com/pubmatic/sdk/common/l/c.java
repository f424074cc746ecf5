// Stand-in for the PubMatic OpenWrap SDK under the obfuscated name the adapter uses: the application info,
// b(url) setting the store URL.
package com.pubmatic.sdk.common.l;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.URL;

public class c extends POBApplicationInfo {
    public c() {
    }

    public void b(URL storeURL) {
        setStoreURL(storeURL);
    }
}
