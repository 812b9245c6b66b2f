/*
 * Turns a repository and method pair into an HTTP request. ContractFactory gives a route of the
 * form "VERB /path". Path segments that begin with ':' are filled from pathValues, and requests
 * other than GET and DELETE carry the parameters as JSON. All requests go through one shared
 * OkHttpClient and carry the access-token header once a token is set. Problems found before
 * sending reach the listener directly, while network results are posted to the main looper.
 * createRepository binds each new RestRepository to this adapter.
 */
package rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorredex.push.NetworkInfoUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

import api.ApiCallbacks.SuccessErrorListener;
import api.ContractFactory;
import base.JsonConverter;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the REST calls of the push client to its server over OkHttp, by the routes of
 * ContractFactory. Each answer is handed to its listener on the main thread; a status outside
 * 2xx is an HttpResponseException carrying it.
 */
public class RestAdapter {
    public static final String ACCESS_TOKEN_HEADER = "X-Access-Token";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One static OkHttpClient serves every adapter, so all requests share its connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Context context;
    private final String url;
    private final ContractFactory contract = new ContractFactory();
    /**
     * Read on each invoke, so a new token applies only to requests started after it is set.
     */
    private String accessToken;

    public RestAdapter(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public Context getApplicationContext() {
        return context;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isConnected() {
        return NetworkInfoUtil.isConnected(context);
    }

    public RestRepository<RestModel> createRepository(String name) {
        RestRepository<RestModel> repository = new RestRepository<>(name, RestModel.class);
        repository.setAdapter(this);
        return repository;
    }

    /**
     * Calls repository.method: each ":name" segment of the route's path is filled from pathValues;
     * the body (not for GET or DELETE) is the JSON of the parameters.
     */
    public void invoke(String repository, String method, Map<String, ? extends Object> pathValues,
                       Map<String, ? extends Object> parameters, final SuccessErrorListener listener) {
        String route = contract.route(repository, method);
        // Errors found before sending, here and for a missing path value or a JSON failure, reach
        // the listener at once on the calling thread rather than through the main looper.
        if (route == null) {
            listener.onError(new IllegalArgumentException("No route for " + repository + "." + method));
            return;
        }
        // A route is the verb, one space, then a path that starts with a slash; for "POST /a/:id"
        // the verb is "POST".
        String verb = route.substring(0, route.indexOf(' '));
        HttpUrl.Builder target = HttpUrl.parse(url).newBuilder();
        // Skipping the verb, the space and the leading slash leaves "a/:id", which splits into "a"
        // and ":id".
        for (String segment : route.substring(verb.length() + 2).split("/")) {
            if (segment.startsWith(":")) {
                // For ":id" the key "id" is looked up; a null map and a missing or null value fail
                // alike.
                Object value = pathValues == null ? null : pathValues.get(segment.substring(1));
                if (value == null) {
                    listener.onError(new IllegalArgumentException("Missing " + segment + " for " + route));
                    return;
                }
                // Any value type is turned into text; addPathSegment percent-encodes it, so a
                // slash inside a value stays within one segment.
                segment = String.valueOf(value);
            }
            target.addPathSegment(segment);
        }

        RequestBody body = null;
        if (!verb.equals("GET") && !verb.equals("DELETE")) {
            try {
                // Null parameters still send an empty JSON object; GET and DELETE keep a null body
                // because OkHttp refuses a request body on GET.
                Object json = JsonConverter.toJson(parameters == null ? new HashMap<String, Object>() : parameters);
                body = RequestBody.create(JSON, json.toString());
            } catch (JSONException e) {
                listener.onError(e);
                return;
            }
        }
        Request.Builder request = new Request.Builder().url(target.build()).method(verb, body);
        if (accessToken != null) {
            request.header(ACCESS_TOKEN_HEADER, accessToken);
        }
        // Results are posted to the main looper, so listeners run on the main thread whichever
        // OkHttp thread finishes the call.
        final Handler main = new Handler(Looper.getMainLooper());
        HTTP.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    // The body is read and the response closed on the OkHttp thread; the posted
                    // code uses only the text and the status, which stay readable after close.
                    text = response.body() == null ? "" : response.body().string();
                } finally {
                    response.close();
                }
                main.post(() -> {
                    // isSuccessful covers 200 to 299; a 404 with body "x" becomes
                    // HttpResponseException(404, "x").
                    if (response.isSuccessful()) {
                        listener.onSuccess(text);
                    } else {
                        listener.onError(new HttpResponseException(response.code(), text));
                    }
                });
            }
        });
    }
}
