package callbacks;

import java.util.Map;

/**
 * Sees the parameters of a request before it is sent; what it returns is what gets sent.
 */
public interface RequestInterceptor {
    Map<String, ? extends Object> beforeSendingRequest(Map<String, Object> parameters);
}
