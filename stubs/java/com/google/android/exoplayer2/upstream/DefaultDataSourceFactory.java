// Stand-in for ExoPlayer 2.8 (not served; a media engine is not rebuilt): plays nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
    }
}
