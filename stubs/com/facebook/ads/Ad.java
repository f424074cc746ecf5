// Stand-in for Facebook Audience Network: what every ad format is.
package com.facebook.ads;

public interface Ad {
}
