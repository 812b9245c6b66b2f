package base;

import java.util.HashMap;
import java.util.Map;

import api.ApiCallbacks.SuccessErrorListener;

/**
 * A model of a repository: keeps the values it was created with and calls its repository's
 * instance methods.
 */
public class BaseModel {
    private final BaseRepository repository;
    private final Map<String, Object> creationParameters = new HashMap<>();

    public BaseModel(BaseRepository repository, Map<String, ? extends Object> creationParameters) {
        this.repository = repository;
        if (creationParameters != null) {
            this.creationParameters.putAll(creationParameters);
        }
    }

    public Map<String, ? extends Object> toMap() {
        return new HashMap<>(creationParameters);
    }

    /**
     * Calls a method of this model on the server; path parameters come from toMap(), then from
     * the given parameters, which are also the body.
     */
    public void invokeMethod(String method, Map<String, ? extends Object> parameters, SuccessErrorListener listener) {
        Map<String, Object> path = new HashMap<>(toMap());
        if (parameters != null) {
            path.putAll(parameters);
        }
        repository.getAdapter().invoke(repository.getClassName(), method, path, parameters, listener);
    }
}
