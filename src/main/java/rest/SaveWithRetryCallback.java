/*
 * Wraps a save callback for a Repository: on success it copies the model's id into the repository
 * and announces the change; on a 404 for a known id it clears that id and saves again.
 */
package rest;

import com.lorredex.push.DeviceEvents;

import java.util.Map;

import org.apache.http.client.HttpResponseException;

import callbacks.RequestInterceptor;
import callbacks.VoidCallback;
import eventbus.EventBus;

final class SaveWithRetryCallback implements VoidCallback {
  final Repository repository;
  final RestModel model;
  final VoidCallback callback;
  final Map params;
  final RequestInterceptor interceptor;

  SaveWithRetryCallback(final Repository repository,
      final RestModel model,
      final VoidCallback callback,
      final Map params,
      final RequestInterceptor interceptor) {
    this.repository = repository;
    this.model = model;
    this.callback = callback;
    this.params = params;
    this.interceptor = interceptor;
  }

  @Override
  public final void onSuccess() {
    repository.remoteId = model.getId();
    Repository.notifyIdChanged(repository);
    callback.onSuccess();
  }

  @Override
  public final void onError(final Throwable error) {
    if (error instanceof HttpResponseException) {
      HttpResponseException exception = (HttpResponseException) error;

      // the stored id is unknown to the server: forget it and save again
      if (exception.getStatusCode() == 404 && repository.remoteId != null) {
        repository.remoteId = null;
        EventBus.getDefault().post(DeviceEvents.DeviceIdChange);
        // The retry passes the caller's own callback, not this wrapper, together with the original
        // params and interceptor.
        repository.save(params, callback, interceptor);
        return;
      }
    }

    callback.onError(error);
  }
}
