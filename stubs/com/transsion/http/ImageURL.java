// Stand-in for the maker's HTTP library (com.transsion.http.ImageURL), which is not part of this
// repository: the key under which a URL's body is kept in the disk cache.
package com.transsion.http;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageURL {
    private final String url;

    public ImageURL(String url) {
        this.url = url;
    }

    /**
     * The cache file name of the URL: the hex MD5 of its text, so that any URL gives a plain file
     * name and the same URL always the same one.
     */
    public String getKey() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
