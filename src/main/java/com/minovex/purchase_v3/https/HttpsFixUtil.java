/*
 * Supplies an OkHttp client builder that is left untouched on API 21 and above, and on older
 * devices gets an SSLSocketFactoryCompat built over the platform's default trust managers.
 */
package com.minovex.purchase_v3.https;

import android.os.Build;

import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpsFixUtil {
  public static OkHttpClient.Builder getFixHttpsBuilder() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    if (Build.VERSION.SDK_INT >= 21) {
      return builder;
    }
    try {
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the system's default trusted certificates.
      trustManagerFactory.init((KeyStore) null);
      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
      SSLSocketFactoryCompat sslSocketFactory = new SSLSocketFactoryCompat(trustManagers);
      builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return builder;
  }
}
