package callbacks;

/**
 * Outcome of a request that answers with one object.
 */
public interface ResultCallback<T> {
    void onSuccess(T object);

    void onError(Throwable t);
}
