/*
 * Adapts the listener for a model's remove request to a VoidCallback, dropping the server's
 * response text and passing on only success or the error.
 */
package rest;

import callbacks.VoidCallback;
import api.ApiCallbacks.SuccessErrorListener;

final class DestroyResponseHandler implements SuccessErrorListener {
  final RestModel model;
  final VoidCallback callback;

  DestroyResponseHandler(final RestModel model, final VoidCallback callback) {
    this.model = model;
    this.callback = callback;
  }

  @Override
  public final void onError(final Throwable throwable) {
    callback.onError(throwable);
  }

  @Override
  public final void onSuccess(final String response) {
    callback.onSuccess();
  }
}
