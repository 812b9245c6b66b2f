/*
 * Builds RestModel instances from value maps and makes repository-level calls such as a code
 * request, reaching the Android context through its RestAdapter.
 */
package rest;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import base.BaseModel;
import base.BaseRepository;
import api.ApiCallbacks.SuccessErrorListener;
import api.ContractFactory;

public class RestRepository<T extends BaseModel> extends BaseRepository<T> {
    public RestRepository(String tag) {
        super(tag);
    }

    public RestRepository(String tag, Class<T> modelClass) {
        super(tag, modelClass);
    }

    public ContractFactory createContract() {
        return new ContractFactory();
    }

    /** A model holding the given values as its attributes; their "id" is its remote id. */
    @SuppressWarnings("unchecked")
    public T createModel(Map<String, ? extends Object> parameters) {
        // The cast at the return is unchecked, so a T that is not RestModel or a supertype of it
        // fails only where the caller uses the result.
        RestModel model = new RestModel(this, parameters);
        // With null parameters the model gets no attributes and a null remote id, so its first
        // save sends "create".
        if (parameters != null) {
            model.putAll(parameters);
            model.remoteId = parameters.get("id");
        }
        return (T) model;
    }

    /** Asks the server to send a verification code to the phone. */
    public void requestCode(String phone, SuccessErrorListener callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userId", phone);
        invokeStaticMethod("requestCode", parameters, callback);
    }

    public RestAdapter getRestAdapter() {
        return getAdapter();
    }

    protected Context getApplicationContext() {
        return getRestAdapter().getApplicationContext();
    }
}
