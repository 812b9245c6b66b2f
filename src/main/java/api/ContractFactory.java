package api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The REST contract of the push server: one route table, "repository.method" to "VERB /path".
 * A ":name" segment of a path is filled from the call's parameter of that name.
 */
public class ContractFactory {

    private static final Map<String, String> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("installation.create", "POST /installations");
        ROUTES.put("installation.save", "PUT /installations/:id");
        ROUTES.put("installation.remove", "DELETE /installations/:id");
        ROUTES.put("installation.userInfo", "PUT /installations/:id/userInfo");
        ROUTES.put("installation.incrementAttribute", "POST /installations/:id/incrementAttribute");
        ROUTES.put("installation.addTags", "POST /installations/:id/tags");
        ROUTES.put("installation.removeTags", "POST /installations/:id/tags/remove");
        ROUTES.put("installation.deferredDeepLink", "GET /installations/:id/deferredDeepLink");
        ROUTES.put("installation.events", "POST /installations/events");
        ROUTES.put("verification.requestCode", "POST /verifications/requestCode");
        ROUTES.put("verification.verifyCode", "POST /verifications/verifyCode");
    }

    /** Every route, in a fixed order. */
    public static Map<String, String> routes() {
        return Collections.unmodifiableMap(ROUTES);
    }

    /** The "VERB /path" of a method, or null when the contract has none. */
    public String route(String repository, String method) {
        return ROUTES.get(repository + "." + method);
    }
}
