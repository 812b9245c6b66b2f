package api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners for the answer of a REST call.
 */
public final class ApiCallbacks {

    private ApiCallbacks() {
    }

    /** Receives the response body of a successful call, or the failure. */
    public interface SuccessErrorListener {
        void onSuccess(String response);

        void onError(Throwable t);
    }

    /** Reads the response body as a JSON object; an empty body is an empty object. */
    public abstract static class JsonCallback implements SuccessErrorListener {

        @Override
        public void onSuccess(String response) {
            JSONObject result;
            try {
                result = response == null || response.trim().isEmpty() ? new JSONObject() : new JSONObject(response);
            } catch (JSONException e) {
                onError(e);
                return;
            }
            onSuccess(result);
        }

        public abstract void onSuccess(JSONObject result);
    }
}
