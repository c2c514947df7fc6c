/*
 * Drives HttpUtils against a local StandInServer under Robolectric and checks both what each
 * request carries and what its callback hears. Each callback appends to the shared events list
 * through event, which tags any entry made off the main thread. awaitEvent then pumps the main
 * looper until the expected last entry shows up, so every assertion reads events in the order they
 * arrived. A new server is started before each test and stopped after it, and the tests depend on
 * requests to the example hosts reaching that server.
 */
package com.fenvabex.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvabex.host.StandInServer;
import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private StandInServer server;
    /**
     * Filled by the callbacks in the order they run. JUnit makes a new instance for each test, so
     * each test starts with an empty list; it is also cleared by hand where one test checks a
     * second batch.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Target type for BeanCallback: the JSON from the file-info endpoint is mapped onto these
     * public fields by key, giving name game.apk and size 10000 in the download test.
     */
    public static class FileInfo {
        public String name;
        public int size;
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Records an event, marked when it does not come on the main thread. */
    private void event(String event) {
        // Compares the current thread's looper with the main one, so a background thread without a
        // looper (null) is marked as well. The last assertion of the download test fails on any
        // such mark.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " OFF MAIN");
    }

    /** Runs the main looper until the last event starts with the given text. */
    private void awaitEvent(String last) throws InterruptedException {
        // Polls for up to ten seconds of wall time, sleeping 5 ms between rounds, because replies
        // arrive on network threads and their callbacks are posted to the main looper, which
        // Robolectric only runs when idled. On timeout it just returns, and the caller's assertion
        // then reports the mismatch.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Matches by prefix, so callers can wait for lines such as success:, file: or bean:
            // whose remainder varies.
            if (!events.isEmpty() && events.get(events.size() - 1).startsWith(last)) return;
        }
    }

    private StringCallback strings() {
        return new StringCallback() {
            @Override
            public void onStart() {
                event("start");
            }

            @Override
            public void onSuccess(String text) {
                event("success:" + text);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A non-2xx reply arrives as Retrofit's HttpException, so only its status code is
                // recorded, for example failure:503; any other error is printed as itself.
                event("failure:" + (throwable instanceof HttpException ? ((HttpException) throwable).code() : throwable));
            }

            @Override
            public void onComplete() {
                event("complete");
            }
        };
    }

    @Test
    public void getAndPostGoToTheServerSettingAndAnswerOnMainThread() throws Exception {
        // The null value for channel is dropped: the echoed query holds only appId.
        HttpRequest get = new HttpRequest.ClientBuilder().addUrlParams("appId", "com.fenvabex.demo")
                .addUrlParams("channel", null).addHeaderParams("sign", "s1").build();
        HttpUtils.getInstance().get("t", "http://review-status.example/echo/status/v1", get, strings());
        awaitEvent("complete");
        // The URL already has a query, so the builder's parameter is appended with &, giving
        // a=1&b=2.
        HttpUtils.getInstance().post("t", "https://track.example/echo/v2?a=1", new HttpRequest.ClientBuilder()
                .addUrlParams("b", "2").addHeaderParams("sign", "s2").addBodyParams("{\"k\":\"v\"}").build(), strings());
        awaitEvent("complete");
        // The echo endpoint replies with the method, then the path and query, a newline and the
        // request body; start and complete bracket each reply.
        assertEquals("[start, success:GET /echo/status/v1?appId=com.fenvabex.demo\n, complete, "
                + "start, success:POST /echo/v2?a=1&b=2\n{\"k\":\"v\"}, complete]", events.toString());
        StandInServer.Received post = server.received().get(1);
        assertEquals("review-status.example s1", server.received().get(0).host + " " + server.received().get(0).header("sign"));
        assertEquals("track.example s2", post.host + " " + post.header("sign"));
        // A body given as a string is sent as JSON in UTF-8.
        assertEquals("application/json; charset=utf-8", post.header("Content-Type"));

        // unset, the URL is used as written
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
        events.clear();
        HttpUtils.getInstance().post("t", server.url("/echo/direct"), null, strings());
        awaitEvent("complete");
        assertEquals("[start, success:POST /echo/direct?null\n, complete]", events.toString());
        assertEquals(server.url("").substring(7), server.received().get(2).host);
    }

    @Test
    public void nonSuccessStatusArrivesAsHttpExceptionWithItsCode() throws Exception {
        HttpUtils.getInstance().post("t", "http://track.example/status/503", null, strings());
        awaitEvent("complete");
        assertEquals("[start, failure:503, complete]", events.toString());
    }

    @Test
    public void downloadWritesTheFileWithProgressAndJsonBecomesTheBean() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apk");
        final List<Float> progress = new ArrayList<>();
        // FileCallBack writes the body to game.apk inside the cache apk folder and reports
        // progress as a fraction of the total.
        HttpUtils.getInstance().get("t", "http://ads.example/files/game.apk", null, new FileCallBack(dir.getPath(), "game.apk") {
            @Override
            public void onDownProgress(float fraction, long total) {
                progress.add(fraction);
                event("progress");
            }

            @Override
            public void onSuccess(File file) {
                event("file:" + file.length());
            }

            @Override
            public void onFailure(Throwable throwable) {
                event("failure:" + throwable);
            }
        });
        awaitEvent("file");
        assertEquals("file:10000", events.get(events.size() - 1));
        // More than one progress report, with the first below 1 and the last exactly 1, shows the
        // 10000 bytes were read in several chunks.
        assertTrue(progress.size() > 1 && progress.get(0) < 1f && progress.get(progress.size() - 1) == 1f);
        assertTrue(new String(Files.readAllBytes(new File(dir, "game.apk").toPath()), StandardCharsets.UTF_8)
                .startsWith("PK fenvabex stand-in apk PK"));

        HttpUtils.getInstance().get("t", "http://ads.example/fileinfo/game.apk", null, new BeanCallback<FileInfo>() {
            @Override
            public void onSuccess(FileInfo info) {
                event("bean:" + info.name + " " + info.size);
            }

            @Override
            public void onFailure(Throwable throwable) {
                event("failure:" + throwable);
            }
        });
        awaitEvent("bean");
        assertEquals("bean:game.apk 10000", events.get(events.size() - 1));
        // The same JSON parsed into a generic Map shows that the callback's type argument decides
        // the target type.
        HttpUtils.getInstance().get("t", "http://ads.example/fileinfo/game.apk", null, new BeanCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> info) {
                event("map:" + info.get("name"));
            }

            @Override
            public void onFailure(Throwable throwable) {
                event("failure:" + throwable);
            }
        });
        awaitEvent("map");
        assertEquals("map:game.apk", events.get(events.size() - 1));
        // Passing the list as the message prints every event if any of them came off the main
        // thread.
        assertTrue(events.toString(), !events.toString().contains("OFF MAIN"));
    }
}
