/*
 * Represents the device's installation record on the push server and reaches the server through
 * the "installation" repository of a RestAdapter. The remote id comes from AdpPushClient when the
 * object is built. notifyIdChanged writes the id back to private shared preferences as an
 * encrypted one-element JSON array. save loads the object's bean properties and any caller
 * parameters into the model, then defers to the inherited save with a SaveWithRetryCallback. The
 * other request methods build a parameter map and invoke a static remote method: call turns the
 * JSON reply into a model, while deferredDeepLink and events unwrap the reply for a Callback.
 */
package rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallbacks.JsonCallback;
import base.BeanProperties;
import base.JsonConverter;
import callbacks.RequestInterceptor;
import callbacks.ResultCallback;
import callbacks.VoidCallback;

/**
 * The installation of this device on the push server. Its remote id is kept, encrypted, in the
 * shared preferences SHARED_PREFERENCES_NAME under "installationId"; its getters are the values
 * it is saved with.
 */
public class Repository extends RestModel {
    public static final String SHARED_PREFERENCES_NAME = "com.lorredex.push.installation";

    private final Context context;
    /**
     * Kept beside the superclass's copy so the static remote methods below can be invoked on it
     * directly; the constructor hands the same instance to both.
     */
    private final RestRepository<RestModel> installations;
    private String appId;
    private String appVersion;
    private String userId;
    private String[] subscriptions;
    private String deviceToken;
    private String adId;
    private boolean adIdEnabled;

    public Repository(Context context, RestAdapter adapter) {
        // RestAdapter.invoke later looks up each route by this repository name together with the
        // method name.
        this(context, adapter.createRepository("installation"));
    }

    private Repository(Context context, RestRepository<RestModel> installations) {
        super(installations, null);
        this.context = context;
        this.installations = installations;
        // remoteId is inherited from RestModel; reading it here means getId reports the id stored
        // by an earlier run before any request is made.
        remoteId = AdpPushClient.get().getInstallationId();
    }

    /** Stores the remote id (or its absence) where AdpPushClient.getInstallationId reads it. */
    static void notifyIdChanged(Repository repository) {
        SharedPreferences.Editor editor = repository.context
                .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // A null id removes the key rather than storing an empty value, so a later read finds no
        // installation.
        if (repository.remoteId == null) {
            editor.remove("installationId");
        } else {
            // For a remoteId of 42 this gives the text ["42"], which is then encrypted;
            // PushClientTest seeds the same shape.
            String ids = new JSONArray().put(String.valueOf(repository.remoteId)).toString();
            editor.putString("installationId", AdpPushClient.get().encrypt(ids));
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /** Creates or updates the installation with its values and the given ones. */
    public void save(Map params, VoidCallback callback, RequestInterceptor interceptor) {
        // Bean properties are put first, so an entry in params with the same key replaces the
        // model's own value.
        putAll(BeanProperties.getProperties(this, false, false));
        if (params != null) {
            putAll(params);
        }
        // The retry callback receives the caller's params and interceptor along with the callback,
        // and the same interceptor also goes to the inherited save.
        save(new SaveWithRetryCallback(this, this, callback, params, interceptor), interceptor);
    }

    public void userInfo(String installationId, HashMap<String, Object> userInfo, Callback callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", installationId);
        parameters.put("userInfo", userInfo);
        // The reply is wrapped in SaveCallbackAdapter here, while incrementAttribute and the tag
        // methods use ModelCallbackAdapter; each adapter gets the model that call builds from the
        // reply.
        call("userInfo", parameters, new SaveCallbackAdapter(this, callback));
    }

    public void incrementAttribute(String installationId, JSONArray attributes, Callback callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", installationId);
        parameters.put("attributes", attributes);
        call("incrementAttribute", parameters, new ModelCallbackAdapter(this, callback));
    }

    public void addTag(String[] tags, Callback callback) {
        Map<String, Object> parameters = new HashMap<>();
        // Unlike userInfo and incrementAttribute, the tag methods use this installation's own id,
        // which getId gives as null when no id is stored.
        parameters.put("id", getId());
        parameters.put("tags", tags);
        call("addTags", parameters, new ModelCallbackAdapter(this, callback));
    }

    public void removeTag(String[] tags, Callback callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", getId());
        parameters.put("tags", tags);
        call("removeTags", parameters, new ModelCallbackAdapter(this, callback));
    }

    /** Answers the deferred deep link of the installation, or null when it has none. */
    public void deferredDeepLink(String installationId, final Callback<Uri> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", installationId);
        installations.invokeStaticMethod("deferredDeepLink", parameters, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // A missing key, a JSON null and an empty string all end as null, so the callback
                // never gets an empty Uri; for example, {"deepLink":null} becomes "" and then
                // null.
                String link = result.isNull("deepLink") ? "" : result.optString("deepLink", "");
                callback.onSuccess(link.isEmpty() ? null : Uri.parse(link));
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /** Sends stored events through the REST fallback; answers the server's JSON. */
    public void events(Map<String, Object> events, final Callback callback) {
        // The events map is sent as the parameters unchanged, and the raw JSON reply goes to the
        // callback without becoming a model.
        installations.invokeStaticMethod("events", events, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Errors reach the ResultCallback's onError; on success the reply is converted by
     * JsonConverter.fromJson and made into a model of the installation repository.
     */
    private void call(String method, Map<String, Object> parameters, final ResultCallback<RestModel> callback) {
        installations.invokeStaticMethod(method, parameters, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(installations.createModel(JsonConverter.fromJson(result)));
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    @Override
    public String getId() {
        // remoteId may hold a non-string value, and String.valueOf turns it into text; a null id
        // stays null instead of becoming "null".
        return remoteId == null ? null : String.valueOf(remoteId);
    }

    public String getDeviceType() {
        // Constant, so every saved installation reports the same device type.
        return "android";
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String[] getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(String[] subscriptions) {
        this.subscriptions = subscriptions;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isAdIdEnabled() {
        return adIdEnabled;
    }

    public void setAdIdEnabled(boolean adIdEnabled) {
        this.adIdEnabled = adIdEnabled;
    }
}
