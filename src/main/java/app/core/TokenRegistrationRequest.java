/*
 * Registers a messaging token with the server endpoint given to the base class, sending it along
 * with the device's time zone id and language.
 */
package app.core;

import com.minovex.sandbox.common.http.manager.HttpRequestManager;

import java.util.Locale;
import java.util.TimeZone;

public class TokenRegistrationRequest extends HttpRequestManager {

    public TokenRegistrationRequest() {
        super("/fcm/registToken");
    }

    public void registerToken(String token, HttpRequestManager.HttpCallback callback) {
        mParams.put("token", token);
        mParams.put("timezone", TimeZone.getDefault().getID());
        mParams.put("language", Locale.getDefault().getLanguage());
        writeData(mParams, callback);
    }
}
