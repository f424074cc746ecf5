/*
 * Generates Google Mobile Ads query info for an ad unit by building a fresh AdRequest and passing
 * it to QueryInfo.generate along with the AdFormat mapped from the Strategy value.
 * queryInfoForFormat resolves the ad unit id from the format through the inherited getAdUnitId and
 * then delegates to queryInfo. queryInfo wraps both caller callbacks in a QueryInfoHolder inside
 * an AdUnit, which receives the asynchronous result.
 */
package ads2;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import adrequest.AdRequestBuilder;

import adtypes.Strategy;

import signals.QueryInfoHolder;
import signals.SignalCollectorBase;
import signals.SignalResult;

/** Generates ad query info for a requested ad format. */
public class QueryInfoAdapter extends SignalCollectorBase {

  private AdRequestBuilder requestBuilder;

  public QueryInfoAdapter(AdRequestBuilder requestBuilder) {
    this.requestBuilder = requestBuilder;
  }

  @Override
  public void queryInfo(
      Context context,
      String adUnitId,
      Strategy adFormat,
      com.unity3d.scar.adapter.common.a_2 signalCallbacks,
      SignalResult queryInfoGenerationCallback) {
    // A new request is built on every call from the builder supplied at construction.
    AdRequest request = requestBuilder.build();
    AdUnit callback =
        new AdUnit(adUnitId, new QueryInfoHolder<>(signalCallbacks, queryInfoGenerationCallback));
    QueryInfo.generate(context, toAdFormat(adFormat), request, callback);
  }

  /**
   * Only BANNER, INTERSTITIAL and REWARDED have direct matches, and any other Strategy value falls
   * through to AdFormat.UNKNOWN.
   */
  public AdFormat toAdFormat(Strategy adFormat) {
    switch (adFormat) {
      case BANNER:
        return AdFormat.BANNER;
      case INTERSTITIAL:
        return AdFormat.INTERSTITIAL;
      case REWARDED:
        return AdFormat.REWARDED;
    }
    return AdFormat.UNKNOWN;
  }

  @Override
  public void queryInfoForFormat(
      Context context,
      Strategy adFormat,
      com.unity3d.scar.adapter.common.a_2 signalCallbacks,
      SignalResult queryInfoGenerationCallback) {
      queryInfo(context, getAdUnitId(adFormat), adFormat, signalCallbacks, queryInfoGenerationCallback);
  }
}
