/* Replacement for Fetch2 (download library, not served): small working downloader over OkHttp. */
package com.tonyodev.fetch2core;

import org.jetbrains.annotations.Nullable;

/** A callback with a result that may be missing (null). */
public interface Func2<T> {
    void call(@Nullable T result);
}
