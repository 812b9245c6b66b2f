package callbacks;

/**
 * Outcome of a request whose answer carries nothing the caller reads.
 */
public interface VoidCallback {
    void onSuccess();

    void onError(Throwable t);
}
