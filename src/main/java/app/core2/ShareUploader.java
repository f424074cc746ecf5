/*
 * Shares a finished pixel image. shareImage renders the display image at the image's own size into
 * a cached PNG and uploads it as multipart form data. It then reads the returned URL from the JSON
 * reply and, on the main thread, passes that URL and the description to ImagePublishManager. A
 * static sharing flag blocks overlapping shares and is cleared in the null-link path and in each
 * publish callback, after which onFinished runs. uploadMultipartWithType, openConnection2,
 * parseResponse and readResponseBody form a small HttpURLConnection client that returns null on
 * any exception and decodes gzip replies itself.
 */
package app.core2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.setting.ImagePublishManager;
import com.minovex.sandbox.utils.base.BitmapUtils;

import app.constants.StringConstants;

import storage.CacheDirUtils;
import storage.IoUtils;

import toast.ToastUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ShareUploader {

    /**
     * Set to true from the start of a share until its result is handled on the main thread.
     */
    private static boolean sharing;

    public static void shareImage(final PixelImage image, final String description, final Runnable onFinished) {
        // A call made while a share is in progress returns at once, without running onFinished.
        if (sharing) {
            return;
        }
        sharing = true;

        new Thread() {
            @Override
            public void run() {
                String upload = null;
                try {
                    // Scaling to the image's width and height with filtering off keeps pixel edges
                    // hard. A null decode throws here and is caught below, leaving upload null.
                    Bitmap bitmap = BitmapFactory.decodeFile(image.getDisplayImageLocalStorageFile().getAbsolutePath());
                    bitmap = Bitmap.createScaledBitmap(bitmap, image.getWidth(), image.getHeight(), false);

                    // The same cache file name is reused, so each share overwrites the previous
                    // PNG.
                    File file = new File(CacheDirUtils.getDir(App.application, "pixelImage"), "shareImage.png");
                    BitmapUtils.saveAsPng(bitmap, file);

                    Map<String, String> map = new HashMap<>();
                    map.put("path", "Gallery");
                    // Returns the body for status 200 or 400, the code as a string (such as "500")
                    // for any other status, or null on error. Anything that is not JSON with
                    // data.url fails parsing and leaves upload null.
                    String re = uploadMultipart(StringConstants.baseUrl+"upload", map, Arrays.asList(new File[]{file}), String.class);
                    try {
                        JSONObject json = new JSONObject(re);
                        JSONObject data = json.getJSONObject("data");
                        upload = data.getString("url");
                        if (!upload.startsWith("https")) {
                            upload = upload.replace("http", "https");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                final String finalUpload = upload;
                // publish runs on the main looper, so the toasts and the flag reset happen on the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(() -> publish(finalUpload, onFinished, description));
            }

            private void publish(final String link, final Runnable onFinished, final String des) {
                // A null link means the upload or the parsing failed; the network-error toast is
                // shown and publishing is skipped.
                if (link == null) {
                    sharing = false;
                    ToastUtils.makeText(App.application, R.string.tip_network_error, Toast.LENGTH_SHORT).show();
                    if (onFinished != null) {
                        onFinished.run();
                    }
                } else {
                    // Each of the three callbacks resets sharing, shows a toast and runs
                    // onFinished; only onComplete shows share_upload_ok.
                    new ImagePublishManager().doPublish(link, des, new HttpRequestManager.HttpCallback() {
                        @Override
                        public void onSuccess(String data) {
                            sharing = false;
                            ToastUtils.makeText(App.application, R.string.tip_network_error, Toast.LENGTH_SHORT).show();
                            if (onFinished != null) {
                                onFinished.run();
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            sharing = false;
                            ToastUtils.makeText(App.application, R.string.tip_network_error, Toast.LENGTH_SHORT).show();
                            if (onFinished != null) {
                                onFinished.run();
                            }
                        }

                        @Override
                        public void onComplete(boolean success, String s) {
                            sharing = false;
                            ToastUtils.makeText(App.application, R.string.share_upload_ok, Toast.LENGTH_SHORT).show();
                            if (onFinished != null) {
                                onFinished.run();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public static <T> T uploadMultipart(String url,
                                        Map<String, String> textFormData,
                                        List<File> files,
                                        Class<T> responseType) {

        // The file part's Content-Type defaults to image/jpeg.
        return uploadMultipartWithType(url, textFormData, files, responseType, "image/jpeg");
    }

    public static <T> T uploadMultipartWithType(String url,
                                                Map<String, String> textFormData,
                                                List<File> files,
                                                Class<T> responseType, String type) {

        HttpURLConnection huc = null;
        DataOutputStream dos = null;

        // A fixed multipart boundary. Each part starts with "--" plus the boundary, and the body
        // ends with the boundary followed by "--".
        String boundary = "----WebKitFormBoundary" + "7MA4YWxkTrZu0gW";

        T res = null;
        try {
            huc = openConnection2(url, "POST");
            huc.setDoInput(true);
            huc.setDoOutput(true);
            huc.setUseCaches(false);
            // Chunked streaming with 32768-byte chunks sends the body without buffering it whole
            // or knowing its length in advance.
            huc.setChunkedStreamingMode(32768);
            huc.setRequestProperty("Connection", "Keep-Alive");
            huc.setRequestProperty("Charset", "UTF-8");
            huc.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);
            try {
                dos = new DataOutputStream(huc.getOutputStream());
                StringBuilder sb = new StringBuilder();
                if (textFormData != null){
                    Set<String> keys = textFormData.keySet();
                    for (String key : keys) {
                        sb.append( "--");
                        sb.append( boundary);
                        sb.append( "\r\n");
                        sb.append( "Content-Disposition: form-data; name=\"").append( key).append( "\"");
                        sb.append( "\r\n");
                        sb.append( "\r\n");
                        try {
                            // Values are URL-encoded before writing, so "a b" becomes "a+b". An
                            // encoding error drops only that value and its CRLF.
                            sb.append(URLEncoder.encode(textFormData.get(key), "UTF-8"));
                            sb.append( "\r\n");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // writeBytes keeps only the low byte of each char, so this text goes out one
                    // byte per character.
                    dos.writeBytes(sb.toString());
                }

                for(int i = 0; i < files.size(); ++i) {
                    File file = files.get(i);

                    String bb = "--" + boundary + "\r\n";
                    dos.writeBytes(bb);
                    // A single file is sent as field "file"; several files are numbered "file1",
                    // "file2" and so on.
                    String c= "Content-Disposition: form-data; name=\"file" + (files.size() == 1 ? "" : (i + 1)) + "\"; filename=\"" + file.getName() + "\"" + "\r\n";
                    dos.writeBytes(c);
                    dos.writeBytes("Content-Type: " + type + "\r\n");
                    dos.writeBytes("\r\n");
                    InputStream is = null;
                    try {
                        is = new FileInputStream(file.getAbsolutePath());
                        byte[] buf = new byte[8192];

                        int read;
                        while((read = is.read(buf)) != -1) {
                            dos.write(buf, 0, read);
                        }

                        // This CRLF ends the file content before the next boundary.
                        dos.writeBytes("\r\n");
                    } finally {
                        IoUtils.closeQuietly(is);
                    }
                }

                // The closing boundary has a trailing "--". Closing dos in the finally ends the
                // request body before the response is read.
                dos.writeBytes("--" + boundary + "--" + "\r\n");
                dos.flush();
            } finally {
                IoUtils.closeQuietly(dos);
            }
            // Any exception above, including a connect or read timeout, is caught and res stays
            // null.
            res = (T) parseResponse(huc, responseType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (huc != null) {
                // Disconnecting in finally releases the connection on both success and failure.
                huc.disconnect();
            }
        }

        return res;
    }

    public static Object parseResponse(HttpURLConnection huc, Class responseType) throws IOException, Exception {
        Object result = null;
        int code = huc.getResponseCode();
        // Only 200 and 400 bodies are read, the 400 body from the error stream. For any other
        // code, the numeric code itself is returned as a String.
        switch(code) {
            case 200:
                result = readResponseBody(huc, huc.getInputStream(), responseType);
                break;
            case 400:
                result = readResponseBody(huc, huc.getErrorStream(), responseType);
                break;
            default:
                result = String.valueOf(code);
        }

        return result;
    }

    public static HttpURLConnection openConnection2(String url, String method) throws Exception {
        // The URL is parsed with OkHttp's HttpUrl.get, which throws on malformed input, passed
        // through UrlConfig.redirect, and the result is opened. Timeouts are 10 s to connect and
        // 15 s to read.
        URL dest = app.config.UrlConfig.redirect(okhttp3.HttpUrl.get(url)).url();
        HttpURLConnection huc = (HttpURLConnection)dest.openConnection();
        huc.setConnectTimeout(10000);
        huc.setReadTimeout(15000);
        huc.setRequestMethod(method);
        // Because gzip is requested explicitly, readResponseBody checks Content-Encoding and
        // unzips the stream itself.
        huc.setRequestProperty("Accept-Encoding", "gzip");

        return huc;
    }

    private static Object readResponseBody(HttpURLConnection huc, InputStream is, Class responseType) throws Exception {
        String str = huc.getHeaderField("set-cookie");
        if (str != null && str.trim().length() > 0) {
        }

        String encoding = huc.getContentEncoding();
        if ("gzip".equals(encoding)) {
            is = new GZIPInputStream((InputStream)is);
        }

        // Only byte[] and String are supported; any other responseType yields null. Strings are
        // decoded as UTF-8.
        if (responseType == byte[].class) {
            return IoUtils.readBytes((InputStream)is);
        } else {
            return responseType == String.class ? IoUtils.readString((InputStream)is, "UTF-8") : null;
        }
    }
}
