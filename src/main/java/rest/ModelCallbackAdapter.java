/*
 * Bridges a ResultCallback for a RestModel to a push Callback, handing the model to onSuccess and
 * reporting any error through onFailure with the same throwable.
 */
package rest;

import com.lorredex.push.Callback;

import callbacks.ResultCallback;

final class ModelCallbackAdapter implements ResultCallback<RestModel> {
  final Repository owner;
  final Callback callback;

  ModelCallbackAdapter(final Repository owner, final Callback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public final void onSuccess(final RestModel object) {
    callback.onSuccess(object);
  }

  @Override
  public final void onError(final Throwable throwable) {
    callback.onFailure(throwable);
  }
}
