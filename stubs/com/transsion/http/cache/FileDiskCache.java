// Stand-in for the maker's HTTP library (the file cache behind com.transsion.http.cache.IDiskCache),
// which is not part of this repository: one file per URL in a folder of the app's cache dir.
package com.transsion.http.cache;

import com.transsion.http.ImageURL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDiskCache implements IDiskCache {
    private final File dir;

    public FileDiskCache(File dir) {
        this.dir = dir;
    }

    @Override
    public File get(ImageURL imageURL) {
        File file = new File(dir, imageURL.getKey());
        return file.isFile() ? file : null;
    }

    /**
     * The body is written to a temporary file that is then renamed, so a reader never finds a
     * half-written file under the URL's name.
     */
    @Override
    public File put(ImageURL imageURL, byte[] data) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, imageURL.getKey());
        File temp = File.createTempFile(imageURL.getKey(), ".tmp", dir);
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot write " + file);
        }
        return file;
    }
}
