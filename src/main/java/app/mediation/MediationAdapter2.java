/*
 * Contract for one mediation setup: whether it can run, its ad platforms, and where its config
 * file lives.
 */
package app.mediation;

import android.content.Context;

import com.minovex.adsdk.common.AdPlatform;

import java.util.List;

public interface MediationAdapter2 {

    boolean isAvailable();

    List<AdPlatform> getMediations();

    String getConfigFilePath(Context context);

}
