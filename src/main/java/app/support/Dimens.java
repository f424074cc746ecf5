/*
 * Pixel sizes converted from dp once, when the interface is first used, which requires
 * App.application to be set by then.
 */
package app.support;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.DensityUtils;

public interface Dimens {
    int spacing8Dp = DensityUtils.dpToPx(App.application, 8.0f);

    int spacing4Dp = DensityUtils.dpToPx(App.application, 4.0f);

    int paddingDp8 = DensityUtils.dpToPx(App.application, 8.0f);

    int insetDp8 = DensityUtils.dpToPx(App.application, 8.0f);

    int inset5Point25Dp = DensityUtils.dpToPx(App.application, 5.25f);
}
