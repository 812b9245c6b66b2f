/*
 * Holds a model's attribute map and remote id, and sends create, save or remove requests through
 * the inherited invokeMethod, with replies handled by SaveResponseHandler and
 * DestroyResponseHandler.
 */
package rest;

import java.util.HashMap;
import java.util.Map;

import base.BaseModel;
import base.BaseRepository;
import callbacks.RequestInterceptor;
import callbacks.VoidCallback;

public class RestModel extends BaseModel {
    /**
     * Set within this package by RestRepository.createModel and by a save reply; while it is null,
     * save sends "create" instead of "save".
     */
    Object remoteId;
    private Map<String, Object> attributes;

    public RestModel(final BaseRepository repository, final Map<String, ? extends Object> changes) {
        super(repository, changes);
        attributes = new HashMap<>();
    }

    public RestModel() {
        this(null, null);
    }

    public Object getId() {
        return remoteId;
    }

    public Object get(String key) {
        return attributes.get(key);
    }

    public void put(String key, Object value) {
        attributes.put(key, value);
    }

    public void putAll(Map<String, ?> value) {
        attributes.putAll(value);
    }

    @Override
    public Map<String, ? extends Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(attributes);
        map.put("id", getId());
        map.putAll(super.toMap());
        return map;
    }

    public void save(final VoidCallback callback, final RequestInterceptor interceptor) {
        // The interceptor must be non-null; the map it returns, not the raw attributes, becomes
        // the request parameters.
        Map parameters = interceptor.beforeSendingRequest(attributes);
        String action = remoteId == null ? "create" : "save";
        invokeMethod(action, parameters, new SaveResponseHandler(this, callback));
    }

    public void destroy(final VoidCallback callback) {
        invokeMethod("remove", toMap(), new DestroyResponseHandler(this, callback));
    }

    public interface SaveCallback extends VoidCallback {}
}
