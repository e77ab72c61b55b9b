// Stand-in for the maker's HTTP library (com.transsion.http.cache.IDiskCache), which is not part
// of this repository: the disk cache of downloaded bodies, one file per URL.
package com.transsion.http.cache;

import com.transsion.http.ImageURL;

import java.io.File;
import java.io.IOException;

public interface IDiskCache {

    /**
     * The cached file of the URL, or null when it is not cached.
     */
    File get(ImageURL imageURL);

    /**
     * Stores the body of the URL and returns its file.
     */
    File put(ImageURL imageURL, byte[] data) throws IOException;
}
