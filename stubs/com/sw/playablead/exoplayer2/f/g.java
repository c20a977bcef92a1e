// Stand-in for the bundled media player library: data sources that read local files. See README.md.
package com.sw.playablead.exoplayer2.f;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class g {

    public InputStream open(Uri uri) throws IOException {
        return new FileInputStream(uri.getPath());
    }
}
