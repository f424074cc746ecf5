/*
 * Looks up string, drawable and font resources by name or ID. When a lookup fails, it returns null
 * for strings and fonts, or 0 for IDs, instead of throwing.
 */
package app.core2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.minovex.sandbox.App;

public class ResourceUtils {
    public static String getStringByName(Resources res, String defPackage, String name) {
        String r = null;
        try {
            // getIdentifier gives 0 for an unknown name. getString(0) then throws
            // Resources.NotFoundException, which is caught here, so null is returned.
            int labelNameId = getResourceId(res, "string", defPackage, name);
            r = res.getString(labelNameId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public static String getFormattedStringByName(Resources res, String defPackage, String name, Object... args) {
        String r = null;
        try {
            int labelNameId = getResourceId(res, "string", defPackage, name);
            // args fill the format placeholders of the string that was found.
            r = res.getString(labelNameId, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public static int getResourceId(Resources res, String type, String packageName, String name) {
        return res.getIdentifier(name, type, packageName);
    }

    /**
     * Searches the app's own package and returns 0 when fileName names no drawable.
     */
    public static int getDrawableId(String fileName){
        return getResourceId(App.application.getResources(), "drawable",App.application.getPackageName(),fileName);
    }

    public static Typeface loadTypeface(Context context, int fontId) {
        Typeface typeface = null;
        try {
            typeface = ResourcesCompat.getFont(context, fontId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }
}
