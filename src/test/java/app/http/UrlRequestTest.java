/*
 * Checks how UrlRequest resolves paths and sends parameters, against the local game server, which
 * records each request. resolveUrl puts UrlConfig.thirdString before relative paths and leaves
 * absolute ones as they are. The GET and the POST complete asynchronously, so the test waits on
 * the list its callback fills before it reads what the server recorded.
 */
package app.http;

import static org.junit.Assert.assertEquals;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.UrlConfig;
import gameserver.GameServerStub;

/** Relative paths go to the app's server, parameters travel in the query or the form, and the common headers go along. */
@RunWith(RobolectricTestRunner.class)
public class UrlRequestTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * onError adds the answer body and onComplete adds the success flag; onSuccess adds nothing.
     * In every case the list is non-empty once the request ends, which is all waitFor checks.
     */
    private HttpRequestManager.HttpCallback callback(List<String> done) {
        return new HttpRequestManager.HttpCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(String result) {
                done.add(result); // the server answers the probe paths with 404
            }

            @Override
            public void onComplete(boolean isSuccess, String response) {
                done.add(String.valueOf(isSuccess));
            }
        };
    }

    private static void waitFor(List<String> done) throws InterruptedException {
        Driver.waitFor("the request is answered", () -> !done.isEmpty());
    }

    @Test
    public void parametersGoInTheQueryOrTheFormOfTheResolvedUrl() throws Exception {
        assertEquals(UrlConfig.thirdString + "/test/a", UrlRequest.resolveUrl("/test/a"));
        assertEquals("https://other.example/x", UrlRequest.resolveUrl("https://other.example/x"));

        // A LinkedHashMap keeps the order of the two parameters, and the space in a value makes
        // the equality check show that query and form decode it back.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", "pic 1");
        params.put("lang", "en");
        List<String> done = new ArrayList<>();
        new UrlRequest("/probe/get", true).getWithParams(params, callback(done));
        waitFor(done);
        GameServerStub.RecordedRequest get = server.requests("/probe/get").get(0);
        assertEquals("GET", get.method);
        assertEquals(params, get.queryParams());
        assertEquals("android", get.header("platform"));

        // Cleared so that the next waitFor waits for the POST instead of returning at once.
        done.clear();
        new UrlRequest("/probe/post", true).postForm(params, callback(done));
        waitFor(done);
        GameServerStub.RecordedRequest post = server.requests("/probe/post").get(0);
        assertEquals("POST", post.method);
        assertEquals(params, post.form());
    }
}
