/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.FileInputStream;

/** Opens file, http(s) and content Uris. */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory httpFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.httpFactory = new DefaultHttpDataSourceFactory(userAgent);
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            String scheme = uri.getScheme();
            if (scheme == null || scheme.equals("file")) {
                return new FileInputStream(uri.getPath());
            }
            if (scheme.equals("http") || scheme.equals("https")) {
                return httpFactory.createDataSource().open(uri);
            }
            return context.getContentResolver().openInputStream(uri);
        };
    }
}
