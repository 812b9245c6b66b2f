/*
 * A React Native module named "DownloadManager" that saves files into the public Downloads
 * directory through a Fetch instance running one download at a time, and answers JavaScript calls
 * with JSON strings through promises. Each Fetch request carries a tag; the retry paths parse that
 * tag back into TagInfo to rebuild the request, either from a stored link or from a fresh link
 * list fetched over HTTP. A single shared fetchListener is attached when downloads start, resume
 * or retry, and detached on pause, cancel, removal or completion, so callbacks arrive only while
 * it is attached. Progress callbacks store the current rate in the speed field, which getStatus
 * later reports for every listed download.
 */
package com.quarirex.downloadManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.gson.Gson;
import com.quarirex.downloadManager.model.DownloadInfo;
import com.quarirex.downloadManager.model.StatusInfo;
import com.quarirex.downloadManager.model.TagInfo;
import com.quarirex.hakim.HakimNative;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManagerModule extends ReactContextBaseJavaModule {
    /**
     * Downloads directory set by startDownload and read in its content-length callback; null until
     * startDownload has run.
     */
    private File file;
    /**
     * Passed as the fromServer flag to each getContentLengthForRequest call in this class; nothing
     * here changes it.
     */
    private boolean fromServer = true;
    private String market;
    /**
     * Last bytes-per-second rate from onProgress, shared by all downloads; stays -1 until the
     * first progress event.
     */
    private long speed = -1;
    /**
     * Set to 1 once getStatus has attached the listener, so later getStatus calls never attach it
     * again, even after pause or cancel detached it.
     */
    private int firstGet = 0;
    /**
     * HTTP code of the last reported error; onError reports only when the code changes, so three
     * failures in a row with 404 send a single report.
     */
    private int lastReportedCode=0;

    /**
     * One listener instance shared by every download; because it is attached and detached as a
     * whole, pausing one download also stops events for the others.
     */
    FetchListener fetchListener = new FetchListener() {
        @Override
        public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {

        }

        @Override
        public void onWaitingNetwork(@NotNull Download download) {

        }

        @Override
        public void onAdded(@NotNull Download download) {

        }

        @Override
        public void onCompleted(@NotNull Download download) {
            // Detaching here means no further callbacks reach this module until a start, resume or
            // retry attaches the listener again.
            processFinish();
        }

        @Override
        public void onError(@NotNull Download download, @NotNull Error error, @Nullable Throwable throwable) {

            try {
                // throwable is nullable; a null one throws inside this block, and the catch below
                // swallows it, so nothing is reported or deleted for that error.
                if (lastReportedCode!=error.getHttpResponse().getCode()) {
                    lastReportedCode = error.getHttpResponse().getCode();
                    // The report reads as "<code>- RequestBalootFailed -<message>", for example
                    // "404- RequestBalootFailed -timeout".
                    String errorReport = error.getHttpResponse().getCode() + "- RequestBalootFailed -" + throwable.getMessage();
                    hakimNative.callHakimWithOutAsync(errorReport);
                    // Deletes the file whose name is the download's tag inside the Downloads
                    // directory; the boolean result of delete is ignored.
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/"+download.getTag()).delete();
                }

            }catch (Exception e){

            }

        }

        @Override
        public void onProgress(@NotNull Download download, long etaInMilliseconds, long downloadedBytesPerSecond) {
            int progress = download.getProgress();
            // A progress of 100 is treated like completion, detaching the listener; any other
            // value only records the rate.
            if (progress != 100) {
                updateProgress(progress, download.getDownloadedBytesPerSecond());
            } else {
                processFinish();
            }
        }

        @Override
        public void onPaused(@NotNull Download download) {

        }

        @Override
        public void onResumed(@NotNull Download download) {


        }

        @Override
        public void onCancelled(@NotNull Download download) {
            processFinish();
        }

        @Override
        public void onRemoved(@NotNull Download download) {
            // Deletes the tagged file, then onCancel removes the id from Fetch again and detaches
            // the listener before processFinish detaches it once more.
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/"+download.getTag()).delete();
            onCancel(download.getId());
            processFinish();
        }

        @Override
        public void onDeleted(@NotNull Download download) {

        }

        @Override
        public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks) {

        }

        @Override
        public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {

        }
    };


    /**
     * Only detaches the listener; the download itself is left as Fetch has it.
     */
    private void processFinish() {
        fetch.removeListener(fetchListener);
    }


    private void updateProgress(int progress, long downloadedBytesPerSecond) {
        // Only the rate is kept; the progress argument is not stored anywhere.
        this.speed = downloadedBytesPerSecond;
    }

    /**
     * Field initializers run after super(reactContext) in the constructor, so
     * getReactApplicationContext() already holds the context here; the limit of 1 keeps every
     * other queued download waiting.
     */
    private FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(getReactApplicationContext())
            .setDownloadConcurrentLimit(1)
            .build();

    private Fetch fetch = Fetch.Impl.getInstance(fetchConfiguration);
    /**
     * Reads download tags into TagInfo and the getStatus argument into StatusInfo.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    HakimNative hakimNative = new HakimNative();

    public DownloadManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @Override
    public String getName() {
        return "DownloadManager";
    }

    /**
     * Builds the list getStatus returns: downloads whose tag parses and whose uid matches are
     * copied into DownloadInfo objects, and tags that fail to parse are printed and skipped.
     */
    private List<DownloadInfo> getDownloadInfo(List<Download> downloads, long expireSubscriber, String uid) {

        List<DownloadInfo> downloadInfos = new ArrayList<>();
        for (Download download : downloads) {
            DownloadInfo downloadInfo = new DownloadInfo();

            try {
                TagInfo tagInfo = objectMapper.readValue(download.getTag(), TagInfo.class);
                if (tagInfo.getUid().equals(uid)) {
                    downloadInfo.setName(tagInfo.getName());
                    downloadInfo.setQuality(tagInfo.getQuality());
                    downloadInfo.setUrl(download.getUrl());
                    downloadInfo.setCreated(download.getCreated());
                    downloadInfo.setDownloaded(download.getDownloaded());
                    downloadInfo.setId(download.getId());
                    downloadInfo.setStatus(download.getStatus().toString());
                    downloadInfo.setTotal(download.getTotal());
                    downloadInfo.setProgress(download.getProgress());
                    downloadInfo.setPath(download.getFileUri().toString());
                    downloadInfo.setFileName(tagInfo.getFileName());
                    downloadInfo.setAlias(tagInfo.getAlias());
                    downloadInfo.setDownloadType(tagInfo.getDownloadType());
                    downloadInfo.setExpireHour(tagInfo.getExpireHour());
                    downloadInfo.setDownloadLink(tagInfo.getDownloadLink());
                    // Reported in thousands of bytes per second: a stored rate of 250000 becomes
                    // 250, and the initial -1 becomes 0 by integer division.
                    downloadInfo.setSpeed(speed / 1000);
                    // Locks only when all three hold: the tag's expire time is past in
                    // milliseconds, expireSubscriber is past in seconds, and Fetch marks the
                    // download FAILED; a locked download is also paused, which detaches the shared
                    // listener.
                    if (System.currentTimeMillis() > tagInfo.getExpireTime() && (System.currentTimeMillis() / 1000) > expireSubscriber && download.getStatus().equals(Status.FAILED)) {
                        downloadInfo.setLock(true);
                        onPause(download.getId());
                    } else {
                        downloadInfo.setLock(false);
                    }
                    downloadInfos.add(downloadInfo);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return downloadInfos;
    }

    /**
     * Rebuilds a download from a fresh link list: each entry whose type equals the quality plus
     * "p" (quality 720 matches "720p") gets a new request, and JSON errors on one entry skip only
     * that entry.
     */
    public void updateLink(Download download, TagInfo tagInfo, JSONArray array, JSONObject statusLink) {
        for (int i = 0; i < array.length(); i++) {

            try {

                if (((JSONObject) array.get(i)).getString("type").equals(tagInfo.getQuality() + "p")) {


                    ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();

                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                    // For fullName "Movie" and quality 720 this gives
                    // ".../Download/Movie720p.mp4", the same naming onRetry uses for its
                    // stored-link path.
                    String path = file + "/" + tagInfo.getFullName() + tagInfo.getQuality() + "p.mp4";
                    tagInfo.setExpireHour(statusLink.getInt("expireTime"));

                    Request request = new Request(((JSONObject) array.get(i)).getString("address"), path);

                    request.setPriority(Priority.HIGH);
                    request.setNetworkType(NetworkType.ALL);

                    // The tag is written as TagInfo JSON so later readValue calls in
                    // getDownloadInfo and onRetry can parse it back.
                    request.setTag(ow.writeValueAsString(tagInfo));

                    fetch.getContentLengthForRequest(request, fromServer, new Func<Long>() {
                        @Override
                        public void call(@NotNull Long contentLength) {
                            long requiredSpace = contentLength + 52428800L;
                            // When free space is short nothing is queued and nothing is reported,
                            // because onRetry has already resolved its promise with 200.
                            if (file.getFreeSpace() > requiredSpace) {
                                // A partial file already on disk is kept: the existing download
                                // gets the new URL and is retried in place.
                                if (new File(path).exists()) {
                                    fetch.updateRequest(download.getId(), request, true, new Func<Download>() {
                                        @Override
                                        public void call(@NotNull Download download) {
                                            fetch.retry(download.getId());
                                            fetch.addListener(fetchListener);

                                        }
                                    }, new Func<Error>() {
                                        @Override
                                        public void call(@NotNull Error error) {

                                        }
                                    });


                                } else {
                                    // With no file on disk, the old record is dropped and the new
                                    // request starts from scratch; enqueue results are ignored.
                                    fetch.remove(download.getId());
                                    fetch.enqueue(request, updatedRequest -> {
                                    }, error -> {
                                    });
                                    fetch.addListener(fetchListener);

                                }
                            }
                        }
                    }, new Func<Error>() {
                        @Override
                        public void call(@NotNull Error error) {


                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Resolves a JSON string. Status is false when there is not enough space or when the content
     * length lookup fails.
     */
    @ReactMethod
    public void startDownload(String link, String tag, String name, Promise promise) {
        // Stored in the field because the content-length callback below reads it after this method
        // returns.
        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        String path = file + "/" + name;
        Request request = new Request(link, path);

        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);

        request.setTag(tag);

        fetch.getContentLengthForRequest(request, fromServer, new Func<Long>() {
            @Override
            public void call(@NotNull Long contentLength) {

                // keep 50 MB of free space beyond the file size
                long requiredSpace = contentLength + 52428800L;

                if (file.getFreeSpace() > requiredSpace) {
                    fetch.enqueue(request, updatedRequest -> {
                        // On success the response is the Fetch request id, for example {"status" :
                        // true , "response" : 12345}.
                        promise.resolve("{\"status\" : true , \"response\" : " + request.getId() + "}");

                    }, error -> {
                        promise.reject("errorDownload", error + "");

                    });
                    // Attached right after the enqueue call, without waiting for its callback.
                    fetch.addListener(fetchListener);
                } else {
                    promise.resolve("{\"status\" : false , \"response\" : null}");
                }

            }
        }, new Func<Error>() {
            @Override
            public void call(@NotNull Error error) {
                promise.resolve("{\"status\" : false , \"response\" : null}");
            }
        });
    }


    @ReactMethod
    public void getStatus(String uid, Promise promise) {
        try {
            // The argument is StatusInfo JSON, not a bare uid; a parse failure rejects with
            // "errorStatus".
            StatusInfo statusInfo = objectMapper.readValue(uid, StatusInfo.class);

            long expireTime = statusInfo.getExpireTime();

            try {
                // An expire time of 0 resolves null without asking Fetch for downloads.
                if (fetch != null && expireTime != 0) {
                    if (firstGet == 0) {
                        fetch.addListener(fetchListener);
                        firstGet = 1;
                    }

                    // The downloads arrive asynchronously; the promise is settled inside this
                    // callback.
                    fetch.getDownloads(new Func<List<Download>>() {
                        @Override
                        public void call(@NotNull List<Download> downloads) {
                            try {
                                // Any failure while building the JSON rejects the promise.
                                promise.resolve(new Gson().toJson(getDownloadInfo(downloads, expireTime, statusInfo.getUid())));
                            } catch (Exception e) {
                                promise.reject("errorStatus", e + "");
                            }

                        }
                    });

                } else {
                    promise.resolve(null);
                }
            } catch (IllegalViewOperationException e) {
            }

        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("errorStatus", e + "");
        }

    }

    /**
     * Resumes the download and attaches the shared listener again so its events are seen.
     */
    @ReactMethod
    public void onPlay(int id) {
        fetch.resume(id);
        fetch.addListener(fetchListener);
    }

    /**
     * Detaching stops events for all downloads, not just this id.
     */
    @ReactMethod
    public void onPause(int id) {
        fetch.pause(id);
        fetch.removeListener(fetchListener);
    }

    /**
     * Removes the id from Fetch and detaches the shared listener; onRemoved and
     * removeFromListAndMemory also go through here.
     */
    @ReactMethod
    public void onCancel(int id) {
        fetch.remove(id);
        fetch.removeListener(fetchListener);
    }

    /**
     * Retries a download and resolves a JSON code: 200 queued or retried, 203 low space, 300 link
     * request failed, 400 length lookup failed, 401 bad link response, or the HTTP status of an
     * unsuccessful response. A non-numeric expireSub throws before any lookup.
     */
    @ReactMethod
    public void onRetry(int id, String expireSub, Promise promise) {

        Long expireSubscriber = Long.valueOf(expireSub);
        fetch.getDownload(id, new Func2<Download>() {
            @Override
            public void call(@Nullable Download download) {
                if (download == null) {
                    promise.reject("errorDownload", "no download " + id);
                    return;
                }
                try {
                    TagInfo tagInfo = objectMapper.readValue(download.getTag(), TagInfo.class);

                    // Both expiries are compared in seconds: with now at 1000000, a tag expiry of
                    // 1000500 and a subscription expiry of 1002000, fresh links are requested;
                    // otherwise the stored link is reused.
                    if (tagInfo.getExpireTime() > System.currentTimeMillis() / 1000 && expireSubscriber > System.currentTimeMillis() / 1000) {

                        OkHttpClient client = new OkHttpClient();
                        // Sent as the "exp" query value: 3 * 60 = 180.
                        Integer expire = 3 * 60;

                        String url = "https://links.example/api/v4/dl";
                        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
                        urlBuilder.addQueryParameter("uid", tagInfo.getUid());
                        urlBuilder.addQueryParameter("nid", tagInfo.getNid());
                        urlBuilder.addQueryParameter("arvan_id", tagInfo.getAbr());
                        urlBuilder.addQueryParameter("exp", expire.toString());
                        // The duration's int value times 7950, so a duration of 100 sends
                        // "795000".
                        urlBuilder.addQueryParameter("cd", String.valueOf(tagInfo.getDuration().intValue() * 7950));
                        String finalUrl = urlBuilder.build().toString();

                        okhttp3.Request request = new okhttp3.Request.Builder()
                                .url(finalUrl)
                                .build();

                        // OkHttp runs these callbacks on a background thread, and the promise is
                        // settled there.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                hakimNative.callHakimWithOutAsync("300-CouldNotGetUrlFromBaloot");
                                promise.resolve("{\"code\" : 300 , \"response\" : null}");

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String responseBody = response.body().string();
                                    try {
                                        // The body string is parsed twice; a missing "links" or
                                        // "statusLink" key throws JSONException and resolves 401.
                                        JSONArray jsonArray = new JSONObject(responseBody).getJSONArray("links");
                                        JSONObject statusLink = new JSONObject(responseBody).getJSONObject("statusLink");
                                        if (jsonArray != null) {
                                            // Resolved before updateLink runs, so 200 does not
                                            // show whether the new request was actually queued.
                                            promise.resolve("{\"code\" : 200 , \"response\" : null}");
                                            updateLink(download, tagInfo, jsonArray, statusLink);
                                        } else {
                                            promise.resolve("{\"code\" : 401 , \"response\" : null}");

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        promise.resolve("{\"code\" : 401 , \"response\" : null}");
                                    }
                                } else {
                                    // Closes the unread body, then reports the HTTP status itself,
                                    // for example {"code" : 403 , "response" : null}.
                                    response.close();
                                    promise.resolve("{\"code\" : " + response.code() + " , \"response\" : null}");
                                }
                            }
                        });


                    } else {

                        // Reached when either expiry has passed; the download is restarted from
                        // the link stored in its tag.
                        String fileName = tagInfo.getFullName() + tagInfo.getQuality() + "p.mp4";

                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
                        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();

                        if (file.exists()) {
                            // Only the missing bytes plus 50 MB are needed: with 700 MB total and
                            // 300 MB downloaded, more than 450 MB must be free on the file's
                            // partition.
                            long requiredSpace = download.getTotal() - download.getDownloaded() + 52428800L;
                            if (file.getFreeSpace() > requiredSpace) {
                                promise.resolve("{\"code\" : 200 , \"response\" : null}");
                                fetch.retry(id);
                                fetch.addListener(fetchListener);
                            } else {
                                hakimNative.callHakimWithOutAsync("203-UserHaveNotSpace");
                                promise.resolve("{\"code\" : 203 , \"response\" : null}");

                            }

                        } else {
                            // No partial file exists, so the old record is dropped and a new
                            // request is built from the stored download link.
                            fetch.remove(download.getId());

                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + tagInfo.getFullName() + tagInfo.getQuality() + "p.mp4";
                            Request request = new Request(tagInfo.getDownloadLink(), path);

                            request.setPriority(Priority.HIGH);
                            request.setNetworkType(NetworkType.ALL);
                            // A JsonProcessingException here is an IOException, so it reaches the
                            // outer catch and rejects the promise.
                            request.setTag(ow.writeValueAsString(tagInfo));


                            fetch.getContentLengthForRequest(request, fromServer, new Func<Long>() {
                                @Override
                                public void call(@NotNull Long contentLength) {

                                    long requiredSpace = contentLength + 52428800L;
                                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
                                    if (file.getFreeSpace() > requiredSpace) {

                                        // Resolves 200 once Fetch accepts the request and rejects
                                        // "errorDownload" if enqueue fails; the listener is
                                        // attached either way.
                                        fetch.enqueue(request, updatedRequest -> {
                                            promise.resolve("{\"code\" : 200 , \"response\" : null}");
                                        }, error -> {
                                            hakimNative.callHakimWithOutAsync("400-RetryStartDownloadFailed");
                                            promise.reject("errorDownload", error + "");
                                        });
                                        fetch.addListener(fetchListener);
                                    } else {
                                        hakimNative.callHakimWithOutAsync("203-UserHaveNotSpace");
                                        promise.resolve("{\"code\" : 203 , \"response\" : null}");
                                    }
                                }
                            }, new Func<Error>() {
                                @Override
                                public void call(@NotNull Error error) {
                                    // A failed length lookup resolves with code 400 instead of
                                    // rejecting, then sends a report.
                                    promise.resolve("{\"code\" : 400 , \"response\" : null}");
                                    hakimNative.callHakimWithOutAsync("400-RetryStartDownloadFailed");

                                }
                            });
                        }

                    }

                } catch (IOException e) {
                    // Covers a tag that cannot be parsed as TagInfo as well as tag serialization
                    // failures.
                    e.printStackTrace();
                    promise.reject("errorDownload", e + "");
                }


            }
        });


    }

    @ReactMethod
    public void removeFromListAndMemory(int id, String fileName) {
        // Removes the id from Fetch and detaches the listener, then deletes the named file; the
        // delete result is ignored.
        onCancel(id);
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName).delete();
    }


    @ReactMethod
    public void playMovie(String name) {
        // The Uri is parsed from the same plain path startDownload writes for that name, and is
        // opened as video/mp4.
        Uri path = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + name);

        Intent movie = new Intent(android.content.Intent.ACTION_VIEW).setDataAndType(path, "video/mp4");
        // Starting an activity from the application context, which is not an Activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        movie.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(movie);

    }

    @ReactMethod
    public void openDir() {
        // Opens the Downloads directory with an ACTION_VIEW intent of any type, started the same
        // way as playMovie.
        Uri selectedUri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW).setDataAndType(selectedUri, "*/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);

    }

}
