/* Replacement for Fetch2 (download library, not served): small working downloader over OkHttp. */
package com.tonyodev.fetch2core;

import org.jetbrains.annotations.NotNull;

/** A callback with the result of an asynchronous call. */
public interface Func<T> {
    void call(@NotNull T result);
}
