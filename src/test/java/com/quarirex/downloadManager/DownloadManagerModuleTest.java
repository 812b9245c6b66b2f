package com.quarirex.downloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import servers.StandInServers;

/**
 * A plain Application replaces the app's own, so MainApplication's startup does not run for these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerModuleTest {
    /** 2100-01-01 in seconds: the tags' and the subscription's expiry, still valid. */
    private static final long FUTURE = 4102444800L;

    /**
     * As a rule, the server is started fresh before each test and shut down after it; it answers
     * from its queue in order unless a dispatcher is set.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * The public Downloads directory of the sandboxed external storage, where the tests look for
     * the module's files.
     */
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private DownloadManagerModule module;

    /** The promise the JS side hands in with a call. */
    static class JsPromise implements Promise {
        /**
         * Completed once by resolve or reject; a rejection surfaces from get as an
         * ExecutionException whose message is the code and message joined by a space.
         */
        final CompletableFuture<Object> value = new CompletableFuture<>();

        @Override
        public void resolve(Object result) {
            value.complete(result);
        }

        @Override
        public void reject(String code, String message) {
            value.completeExceptionally(new Exception(code + " " + message));
        }

        /**
         * A promise that is neither resolved nor rejected within 10 seconds fails the test with a
         * TimeoutException.
         */
        Object get() throws Exception {
            return value.get(10, TimeUnit.SECONDS);
        }
    }

    @Before
    public void registerModule() {
        // The sandbox is new for each test, so the directory may not exist until it is created
        // here.
        downloads.mkdirs();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The module is taken from its package the way the React host gets it; it is the package's
        // first native module.
        module = (DownloadManagerModule) new DownloadManagerPackage().createNativeModules(context).get(0);
    }

    /**
     * Builds the tag JSON sent with a download: getStatus filters by uid, and the FUTURE expiry
     * keeps the tag valid.
     */
    private static String tag(String uid, String link) {
        return "{\"uid\":\"" + uid + "\",\"nid\":\"42\",\"abr\":\"a1\",\"duration\":90,\"name\":\"Movie\",\"fullName\":\"Movie\","
                + "\"quality\":720,\"downloadLink\":\"" + link + "\",\"expireTime\":" + FUTURE + "}";
    }

    /** HEAD answer: the length alone. */
    private static MockResponse head(long length) {
        return new MockResponse().setHeader("Content-Length", length);
    }

    /**
     * The answer's status is false when the download is refused; otherwise response holds the new
     * download's id.
     */
    private JSONObject startDownload(String link, String tag, String name) throws Exception {
        JsPromise promise = new JsPromise();
        module.startDownload(link, tag, name, promise);
        return new JSONObject((String) promise.get());
    }

    /**
     * Answers a JSON array string of that uid's downloads, or null when expireTime has passed, as
     * with 0 in the status test.
     */
    private String getStatus(String uid, long expireTime) throws Exception {
        JsPromise promise = new JsPromise();
        module.getStatus("{\"uid\":\"" + uid + "\",\"expireTime\":" + expireTime + "}", promise);
        return (String) promise.get();
    }

    private String onRetry(int id, String expireSub) throws Exception {
        JsPromise promise = new JsPromise();
        module.onRetry(id, expireSub, promise);
        return (String) promise.get();
    }

    /** Waits until u1's first download has status, and answers it. */
    private JSONObject awaitStatus(String status) throws Exception {
        // A one-element array lets the lambda keep the entry it read, since lambdas can capture
        // only effectively final locals.
        JSONObject[] download = new JSONObject[1];
        // optJSONObject(0) gives null while the list is empty, so the condition stays false
        // instead of throwing.
        await(() -> (download[0] = new JSONArray(getStatus("u1", FUTURE)).optJSONObject(0)) != null
                && download[0].getString("status").equals(status));
        return download[0];
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 100 polls of 100 ms, about 10 seconds, then one last check through assertTrue,
        // so a timeout fails as an assertion.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    private void awaitFile(String name, String content) throws Exception {
        File file = new File(downloads, name);
        // The whole content must match, so a partly written file keeps the wait going.
        await(() -> file.exists() && new String(Files.readAllBytes(file.toPath())).equals(content));
    }

    /** A download of name that failed after "abc" of the length its server declared. */
    private int failedDownload(String link, String name, long declaredLength) throws Exception {
        // The HEAD always declares 6 bytes. The GET's declaredLength is what the module later sees
        // as the full size, so with 2^50 the remaining 2^50 - 3 bytes exceed free space.
        server.enqueue(head(6));
        server.enqueue(new MockResponse().setBody("abc").setHeader("Content-Length", declaredLength)
                .setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
        int id = startDownload(link, tag("u1", link), name).getInt("response");
        awaitStatus("FAILED");
        return id;
    }

    @Test
    public void startDownloadSavesTheFileInDownloadsAndAnswersItsId() throws Exception {
        // A dispatcher instead of a queue, because the two downloads' HEAD and GET requests
        // interleave in no fixed order.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getMethod().equals("HEAD") ? head(11) : new MockResponse().setBody("movie bytes");
            }
        });
        String link = server.url("/m.mp4").toString();
        String other = server.url("/n.mp4").toString();
        // A second download starts before the first one's length is known.
        JsPromise first = new JsPromise();
        // This promise is not awaited yet, so the second startDownload runs while the first is
        // still waiting for its length.
        module.startDownload(link, tag("u1", link), "m.mp4", first);
        assertTrue(startDownload(other, tag("u2", other), "n.mp4").getBoolean("status"));
        JSONObject answer = new JSONObject((String) first.get());
        assertTrue(answer.getBoolean("status"));
        awaitFile("m.mp4", "movie bytes");
        awaitFile("n.mp4", "movie bytes");
        // The id in startDownload's response is the same id that u1's status entry reports.
        assertEquals(answer.getInt("response"), awaitStatus("COMPLETED").getInt("id"));
    }

    @Test
    public void startDownloadLargerThanTheFreeSpaceAnswersStatusFalse() throws Exception {
        // 2^50 bytes, about 1.1e15, exceeds the free space; a request count of 1 shows that only
        // the HEAD was sent, with no GET.
        server.enqueue(head(1L << 50));
        String link = server.url("/huge.mp4").toString();
        JSONObject answer = startDownload(link, tag("u1", link), "huge.mp4");
        assertFalse(answer.getBoolean("status"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void getStatusListsTheUidsDownloadsOnlyAndNullWithoutSubscription() throws Exception {
        // Each uid gets its own HEAD and GET pair, queued just before its download starts, so the
        // answers stay in step.
        for (String uid : new String[]{"u1", "u2"}) {
            server.enqueue(head(4));
            server.enqueue(new MockResponse().setBody(uid + uid));
            String link = server.url("/" + uid).toString();
            startDownload(link, tag(uid, link), uid + ".mp4");
            awaitFile(uid + ".mp4", uid + uid);
        }
        // A complete file does not yet mean a COMPLETED status, so the test waits for the status
        // before reading the list.
        awaitStatus("COMPLETED");
        JSONArray list = new JSONArray(getStatus("u1", FUTURE));
        assertEquals(1, list.length());
        JSONObject download = list.getJSONObject(0);
        assertEquals("Movie", download.getString("name"));
        assertEquals(720, download.getInt("quality"));
        // progress is a percentage, so 4 of 4 bytes gives 100; total is the byte count and path is
        // the file URI in Downloads.
        assertEquals(100, download.getInt("progress"));
        assertEquals(4, download.getLong("total"));
        assertEquals(Uri.fromFile(new File(downloads, "u1.mp4")).toString(), download.getString("path"));
        assertFalse(download.getBoolean("lock"));
        // expireTime 0 is in the past, so the answer is null instead of a list.
        assertNull(getStatus("u1", 0));
    }

    @Test
    public void pausePlayCancelAndRemoveFromListAndMemory() throws Exception {
        String body = "x".repeat(3000);
        server.enqueue(head(3000));
        // 3000 bytes sent 300 at a time every 200 ms take about 2 seconds, long enough to pause
        // mid-transfer; the third, unthrottled response answers the request made after onPlay.
        server.enqueue(new MockResponse().setBody(body).throttleBody(300, 200, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody(body));
        String link = server.url("/slow.mp4").toString();
        int id = startDownload(link, tag("u1", link), "slow.mp4").getInt("response");
        awaitStatus("DOWNLOADING");
        module.onPause(id);
        // Paused before the end, so progress is still below 100.
        assertTrue(awaitStatus("PAUSED").getInt("progress") < 100);
        module.onPlay(id);
        awaitStatus("COMPLETED");
        awaitFile("slow.mp4", body);
        // onCancel drops the entry from the list but leaves the finished file;
        // removeFromListAndMemory also deletes the named file.
        module.onCancel(id);
        assertEquals("[]", getStatus("u1", FUTURE));
        assertTrue(new File(downloads, "slow.mp4").exists());
        module.removeFromListAndMemory(id, "slow.mp4");
        assertFalse(new File(downloads, "slow.mp4").exists());
    }

    @Test
    public void onRetryWithValidExpiriesRestartsFromTheLinkApisNewLink() throws Exception {
        StandInServers servers = StandInServers.start(443, System.getProperty("stub.keystore"), "changeit");
        int newId;
        try {
            servers.files.put("42/720p", "old movie".getBytes());
            String link = "https://links.example/files/42/720p";
            int id = startDownload(link, tag("u1", link), "Movie720p.mp4").getInt("response");
            awaitStatus("COMPLETED");
            // With the finished file deleted, the retry has nothing to resume and must fetch the
            // whole file again.
            assertTrue(new File(downloads, "Movie720p.mp4").delete());
            servers.files.put("42/720p", "new movie".getBytes());
            // Seconds at the time of asking, used to check the new link's exp value.
            long asked = System.currentTimeMillis() / 1000;
            // FUTURE as expireSub passes the subscription check, so the retry gets a new link and
            // answers 200.
            assertEquals("{\"code\" : 200 , \"response\" : null}", onRetry(id, String.valueOf(FUTURE)));
            awaitFile("Movie720p.mp4", "new movie");
            JSONObject download = awaitStatus("COMPLETED");
            String[] address = download.getString("url").split("\\?exp=");
            assertEquals(link, address[0]);
            // The new link is the old one plus ?exp= set 180 seconds after the request, allowing
            // one second of rounding. If asked is 1000, exp is 1179 to 1181.
            assertTrue(Math.abs(Long.parseLong(address[1]) - asked - 180) <= 1);
            assertEquals(180, download.getInt("expireHour"));
            // The old id's download is gone; a movie without files answers 404.
            assertThrows(ExecutionException.class, () -> onRetry(id, String.valueOf(FUTURE)));
            // The restarted download has a new id, which the later retries use.
            newId = download.getInt("id");
            servers.files.clear();
            assertEquals("{\"code\" : 404 , \"response\" : null}", onRetry(newId, String.valueOf(FUTURE)));
        } finally {
            servers.stop();
        }
        // With the servers stopped, the same retry answers 300.
        assertEquals("{\"code\" : 300 , \"response\" : null}", onRetry(newId, String.valueOf(FUTURE)));
    }

    @Test
    public void onRetryResumesFromThePartialFile() throws Exception {
        int id = failedDownload(server.url("/m").toString(), "Movie720p.mp4", 6);
        // A 206 partial response carrying the last three bytes answers the ranged retry.
        server.enqueue(new MockResponse().setResponseCode(206).setBody("def"));
        // Even with expireSub 0, a retry that finds a partial file answers 200 and resumes.
        assertEquals("{\"code\" : 200 , \"response\" : null}", onRetry(id, "0"));
        awaitFile("Movie720p.mp4", "abcdef");
        // The first two recorded requests are the original HEAD and GET; the third is the retry,
        // which asks from offset 3, the length of "abc".
        server.takeRequest();
        server.takeRequest();
        assertEquals("bytes=3-", server.takeRequest().getHeader("Range"));
    }

    @Test
    public void onRetryAnswers203WhenTheRestNeedsMoreThanTheFreeSpace() throws Exception {
        int id = failedDownload(server.url("/m").toString(), "Movie720p.mp4", 1L << 50);
        assertEquals("{\"code\" : 203 , \"response\" : null}", onRetry(id, "0"));
    }

    @Test
    public void onRetryWithoutPartialFileEnqueuesTheTagsLinkAgain() throws Exception {
        int id = failedDownload(server.url("/m").toString(), "Movie720p.mp4", 6);
        // With no partial file, the retry starts over from the tag's link with a new HEAD and GET.
        assertTrue(new File(downloads, "Movie720p.mp4").delete());
        server.enqueue(head(6));
        server.enqueue(new MockResponse().setBody("abcdef"));
        assertEquals("{\"code\" : 200 , \"response\" : null}", onRetry(id, "0"));
        awaitFile("Movie720p.mp4", "abcdef");
    }

    @Test
    public void playMovieAndOpenDirStartViewIntents() {
        module.playMovie("m.mp4");
        Intent movie = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, movie.getAction());
        // The URI is parsed from the bare path, so it has no file scheme.
        assertEquals(Uri.parse(downloads + "/m.mp4"), movie.getData());
        assertEquals("video/mp4", movie.getType());
        module.openDir();
        Intent dir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dir.getAction());
        assertEquals(Uri.parse(downloads.toString()), dir.getData());
        assertEquals("*/*", dir.getType());
    }
}
