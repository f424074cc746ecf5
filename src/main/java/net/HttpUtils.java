/*
 * Blocking HTTP helpers built on the long-timeout client from OkHttpManager, whose interceptor
 * adds common headers and may redirect the host. httpGet appends the path to the base URL, adds
 * the query parameters, and unwraps the data field of the JSON envelope, re-serialized as a JSON
 * string. downloadToFile streams a response body into a file. Both run on the calling thread and
 * report failure as null or false rather than throwing.
 */
package net;

import androidx.annotation.Nullable;

import com.minovex.sandbox.common.http.bean.CommonResponse;
import com.minovex.sandbox.utils.base.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import app.constants.StringConstants;
import streams.StreamUtils;

public class HttpUtils {

    public static String httpGet(String uri, @Nullable Map<String, String> param) {
        try {
            String prefix = StringConstants.baseUrl;
            HttpUrl.Builder builder = OkHttpManager.INSTANCE.newUrlBuilder(prefix + uri);
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Request request = new Request.Builder().url(builder.build()).build();
            Response response =
                    OkHttpManager.INSTANCE.getLongTimeClient().newCall(request).execute();
            // Any status other than 200 closes the response and falls through to return null, as
            // do network and parse errors.
            if (response.code() == 200) {
                String dataString = response.body().string();
                try {
                    CommonResponse commonResponse = JsonUtils.fromJson(dataString,
                            CommonResponse.class);
                    // Only the envelope's data field is returned, turned back into JSON, so
                    // callers parse it into their own type.
                    return JsonUtils.toJson(commonResponse.data);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.body().close();
                }
            } else {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean downloadToFile(String url, File file) {
        Response response = null;
        boolean result = false;
        try {
            HttpUrl.Builder builder = OkHttpManager.INSTANCE.newUrlBuilder(url);
            Request request = new Request.Builder().url(builder.build()).build();
            response = OkHttpManager.INSTANCE.getLongTimeClient().newCall(request).execute();
            // A non-200 status leaves result false and never opens the file.
            if (response.code() == 200) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    StreamUtils.copy(response.body().byteStream(), out);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here still runs both finally blocks, closing the stream and the
                    // response; the file is deleted only on the outer catch path.
                    return false;
                } finally {
                    out.close();
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors from the call, the status read or opening the file land here and remove any
            // file that was created.
            file.delete();
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

}
