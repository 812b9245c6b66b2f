/*
 * Handles the JSON reply to a model save: it records any returned id as the model's remote id
 * before reporting success, and forwards errors unchanged.
 */
package rest;

import org.json.JSONObject;

import callbacks.VoidCallback;
import api.ApiCallbacks.JsonCallback;

final class SaveResponseHandler extends JsonCallback {
  final RestModel model;
  final VoidCallback callback;

  SaveResponseHandler(final RestModel model, final VoidCallback callback) {
    this.model = model;
    this.callback = callback;
  }

  @Override
  public final void onError(final Throwable throwable) {
    callback.onError(throwable);
  }

  @Override
  public final void onSuccess(final JSONObject result) {
    Object idObj = result.opt("id");
    // A reply with no "id" key keeps the model's current remote id.
    if (idObj != null) {
      model.remoteId = idObj;
    }

    callback.onSuccess();
  }
}
