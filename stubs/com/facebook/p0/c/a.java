// Stand-in for a Facebook SDK internal the Audience Network adapter calls under its obfuscated name
// (com.facebook.p0.c.a.d(application, "")) after initializing. The stand-in does nothing.
package com.facebook.p0.c;

import android.content.Context;

public class a {
    public static void d(Context context, String value) {
    }
}
