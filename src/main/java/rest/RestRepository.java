package rest;

import android.content.Context;

import base.BaseModel;
import base.BaseRepository;
import api.ContractFactory;

public class RestRepository<T extends BaseModel> extends BaseRepository<T> {
    public RestRepository(String tag) {
        super(tag);
    }

    public RestRepository(String tag, Class<T> parentClass) {
        super(tag, parentClass);
    }

    public ContractFactory createContract() {
        return new ContractFactory();
    }

    public RestAdapter getRestAdapter() {
        // Throws ClassCastException when the adapter is not a RestAdapter.
        return (RestAdapter) getAdapter();
    }

    /**
     * Needs the adapter to be a RestAdapter, as with getRestAdapter.
     */
    protected Context getApplicationContext() {
        return getRestAdapter().getApplicationContext();
    }
}
