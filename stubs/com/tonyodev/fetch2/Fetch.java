/* Replacement for Fetch2 (download library, not served): small working downloader over OkHttp. */
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Downloads requests into their files over HTTP. Every change of state and every callback runs on
 * one thread of its own, in the order of the calls; transfers and look-ups run on network threads.
 * A download that was paused or failed goes on from the bytes its file holds (a Range request).
 */
public class Fetch {
    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration.concurrentLimit);
        }
    }

    private final int concurrentLimit;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Listeners and Func callbacks all run on this one daemon thread, whereas Fetch2 by default
     * posts them to the Android main thread.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor(daemon("fetch"));
    private final ExecutorService network = Executors.newCachedThreadPool(daemon("fetch-network"));
    /**
     * Downloads live only in this map for the life of the object, whereas Fetch2 keeps them in a
     * database across runs of the app.
     */
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();

    private Fetch(int concurrentLimit) {
        this.concurrentLimit = concurrentLimit;
    }

    private static ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    /** Adds the request as a queued download; a download with its id already there is an error. */
    public void enqueue(Request request, Func<Request> func, Func<Error> func2) {
        thread.execute(() -> {
            if (downloads.containsKey(request.getId())) {
                func2.call(new Error("REQUEST_WITH_ID_ALREADY_EXIST", null));
                return;
            }
            Download download = new Download(request, System.currentTimeMillis());
            downloads.put(download.id, download);
            func.call(request);
            for (FetchListener listener : listeners) {
                listener.onAdded(download);
                listener.onQueued(download, false);
            }
            startNext();
        });
    }

    /** Size of the request's file: asked of the server, or the known total unless fromServer. */
    public void getContentLengthForRequest(Request request, boolean fromServer, Func<Long> func, Func<Error> func2) {
        thread.execute(() -> {
            Download known = downloads.get(request.getId());
            if (!fromServer && known != null && known.total >= 0) {
                func.call(known.total);
                return;
            }
            HttpUrl url = HttpUrl.parse(request.url);
            if (url == null) {
                func2.call(new Error("UNKNOWN_HOST", null));
                return;
            }
            network.execute(() -> {
                okhttp3.Request head = new okhttp3.Request.Builder().url(url).head().build();
                try (Response response = client.newCall(head).execute()) {
                    String length = response.header("Content-Length");
                    if (!response.isSuccessful() || length == null) {
                        Error error = new Error("REQUEST_NOT_SUCCESSFUL", new Error.HttpResponse(response.code()));
                        thread.execute(() -> func2.call(error));
                    } else {
                        thread.execute(() -> func.call(Long.parseLong(length)));
                    }
                } catch (IOException e) {
                    thread.execute(() -> func2.call(new Error("CONNECTION_TIMED_OUT", null)));
                }
            });
        });
    }

    public void getDownloads(Func<List<Download>> func) {
        thread.execute(() -> func.call(new ArrayList<>(downloads.values())));
    }

    public void getDownload(int id, Func2<Download> func2) {
        thread.execute(() -> func2.call(downloads.get(id)));
    }

    public void pause(int id) {
        thread.execute(() -> {
            Download download = downloads.get(id);
            if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING)) {
                stop(download);
                download.status = Status.PAUSED;
                listeners.forEach(listener -> listener.onPaused(download));
                startNext();
            }
        });
    }

    public void resume(int id) {
        thread.execute(() -> {
            Download download = downloads.get(id);
            if (download != null && download.status == Status.PAUSED) {
                download.status = Status.QUEUED;
                listeners.forEach(listener -> listener.onResumed(download));
                startNext();
            }
        });
    }

    /** Queues a failed or paused download again. */
    public void retry(int id) {
        thread.execute(() -> {
            Download download = downloads.get(id);
            if (download != null && (download.status == Status.FAILED || download.status == Status.PAUSED)) {
                download.status = Status.QUEUED;
                listeners.forEach(listener -> listener.onQueued(download, false));
                startNext();
            }
        });
    }

    /** Drops the download from the list (its file stays). */
    public void remove(int id) {
        thread.execute(() -> {
            Download download = downloads.remove(id);
            if (download != null) {
                stop(download);
                listeners.forEach(listener -> listener.onRemoved(download));
                startNext();
            }
        });
    }

    /**
     * Puts the request (link, file, tag) in place of download id, keeping its progress and state;
     * one under way stops and is queued again.
     */
    public void updateRequest(int id, Request request, boolean notifyListeners, Func<Download> func, Func<Error> func2) {
        // The notifyListeners argument is ignored here and no listener hears of the update,
        // whereas Fetch2 uses it to decide whether listeners are told of the updated download.
        thread.execute(() -> {
            Download old = downloads.remove(id);
            if (old == null) {
                func2.call(new Error("REQUEST_DOES_NOT_EXIST", null));
                return;
            }
            stop(old);
            Download download = new Download(request, old.created);
            download.downloaded = old.downloaded;
            download.total = old.total;
            download.status = old.status == Status.DOWNLOADING ? Status.QUEUED : old.status;
            downloads.put(download.id, download);
            func.call(download);
            startNext();
        });
    }

    private void stop(Download download) {
        Call call = download.call;
        download.call = null;
        if (call != null) {
            call.cancel();
        }
    }

    /** Starts queued downloads, higher priority first, while fewer than the limit transfer. */
    private void startNext() {
        long running = downloads.values().stream().filter(d -> d.status == Status.DOWNLOADING).count();
        List<Download> queued = new ArrayList<>();
        for (Download download : downloads.values()) {
            if (download.status == Status.QUEUED) {
                queued.add(download);
            }
        }
        queued.sort(Comparator.comparing((Download d) -> d.priority).reversed());
        for (int i = 0; i < queued.size() && running + i < concurrentLimit; i++) {
            start(queued.get(i));
        }
    }

    private void start(Download download) {
        HttpUrl url = HttpUrl.parse(download.url);
        File file = new File(download.file);
        long from = download.downloaded > 0 && file.exists() ? file.length() : 0;
        download.status = Status.DOWNLOADING;
        if (url == null) {
            thread.execute(() -> failed(download, null, new Error("UNKNOWN_HOST", null), new IOException("bad url")));
            return;
        }
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url);
        if (from > 0) {
            request.header("Range", "bytes=" + from + "-");
        }
        Call call = client.newCall(request.build());
        download.call = call;
        listeners.forEach(listener -> listener.onStarted(download, Collections.emptyList(), 1));
        network.execute(() -> transfer(download, call, file, from));
    }

    /** Runs on a network thread; writes the answer into the file, appending to a partial one. */
    private void transfer(Download download, Call call, File file, long from) {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                Error error = new Error("REQUEST_NOT_SUCCESSFUL", new Error.HttpResponse(response.code()));
                thread.execute(() -> failed(download, call, error, new IOException("HTTP " + response.code())));
                return;
            }
            boolean append = response.code() == 206;
            long length = response.body().contentLength();
            download.downloaded = append ? from : 0;
            download.total = length < 0 ? -1 : download.downloaded + length;
            file.getParentFile().mkdirs();
            long startTime = System.nanoTime();
            long startBytes = download.downloaded;
            int progress = download.getProgress();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    download.downloaded += n;
                    long nanos = Math.max(1, System.nanoTime() - startTime);
                    download.downloadedBytesPerSecond = (download.downloaded - startBytes) * 1_000_000_000L / nanos;
                    // Progress goes out on each change of whole percent, not on Fetch2's
                    // progress-reporting interval, which is two seconds by default.
                    if (download.getProgress() != progress) {
                        progress = download.getProgress();
                        thread.execute(() -> progressed(download, call));
                    }
                }
            }
            thread.execute(() -> completed(download, call));
        } catch (IOException e) {
            // Every I/O failure here is reported as CONNECTION_TIMED_OUT, whereas Fetch2 picks the
            // Error from the kind of exception.
            thread.execute(() -> failed(download, call, new Error("CONNECTION_TIMED_OUT", null), e));
        }
    }

    /** Whether call is still the transfer of a listed download (not paused, removed or replaced). */
    private boolean current(Download download, Call call) {
        return downloads.get(download.id) == download && download.call == call && download.status == Status.DOWNLOADING;
    }

    private void progressed(Download download, Call call) {
        if (current(download, call)) {
            long speed = download.downloadedBytesPerSecond;
            long eta = speed > 0 && download.total > 0 ? (download.total - download.downloaded) * 1000 / speed : -1;
            listeners.forEach(listener -> listener.onProgress(download, eta, speed));
        }
    }

    private void completed(Download download, Call call) {
        if (current(download, call)) {
            download.call = null;
            download.total = download.downloaded;
            download.status = Status.COMPLETED;
            listeners.forEach(listener -> listener.onCompleted(download));
            startNext();
        }
    }

    private void failed(Download download, Call call, Error error, Throwable throwable) {
        if (current(download, call)) {
            download.call = null;
            download.status = Status.FAILED;
            listeners.forEach(listener -> listener.onError(download, error, throwable));
            startNext();
        }
    }
}
