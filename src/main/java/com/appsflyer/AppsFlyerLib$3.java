/*
 * Callback that merges deep link parameters and passes them on, holding the context only weakly.
 * On success the received map is merged into the stored one, then serialized and forwarded; on
 * failure the stored map is serialized and the error string is reported to the listener.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements t.d_2 {
  private AppsFlyerLib appsFlyer;
  private Map deeplinkParams;
  private WeakReference contextRef;
  
  AppsFlyerLib$3(AppsFlyerLib paramAppsFlyerLib, Map paramMap, WeakReference paramWeakReference) {
    this.appsFlyer = paramAppsFlyerLib;
    this.deeplinkParams = paramMap;
    this.contextRef = paramWeakReference;
  }
  
  @Override
  public final void ˋ(Map<String, String> paramMap) {
    // Keys already present in the stored map are overwritten by the incoming values, and the
    // merged map, not the argument, is what gets sent on.
    for (String str : paramMap.keySet())
      this.deeplinkParams.put(str, paramMap.get(str)); 
    sendAttribution(this.deeplinkParams);
    AppsFlyerLib.access$4700(this.deeplinkParams);
  }
  
  @Override
  public final void ˊ(String paramString) {
    // Without a listener set, a failure is ignored entirely and nothing is serialized.
    if (AppsFlyerLib.ˏॱ != null) {
      sendAttribution(this.deeplinkParams);
      AppsFlyerLib.ˏॱ.onAttributionFailure(paramString);
    } 
  }
  
  private void sendAttribution(Map<String, String> paramMap) {
    // Skipped once the context has been garbage collected.
    if (this.contextRef.get() != null) {
      String str = (new JSONObject(paramMap)).toString();
      AppsFlyerLib.access$4400((Context) this.contextRef.get(), "deeplinkAttribution", str);
    } 
  }
}
