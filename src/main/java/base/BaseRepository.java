package base;

import java.util.Map;

import api.ApiCallbacks.SuccessErrorListener;
import rest.RestAdapter;

/**
 * The server-side collection of one kind of model, named by its tag in the route table.
 */
public class BaseRepository<T extends BaseModel> {
    private final String className;
    private RestAdapter adapter;

    public BaseRepository(String className) {
        this(className, null);
    }

    /** The model class is that of the models the repository's caller creates. */
    public BaseRepository(String className, Class<T> modelClass) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public RestAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RestAdapter adapter) {
        this.adapter = adapter;
    }

    /** Calls a method of the repository itself; the parameters fill the path and make the body. */
    public void invokeStaticMethod(String method, Map<String, ? extends Object> parameters, SuccessErrorListener listener) {
        adapter.invoke(className, method, parameters, parameters, listener);
    }
}
