package quabelia.city.driver.models;

import android.net.Uri;

/**
 * An image that is either a local Uri not yet uploaded or the file name of an uploaded one.
 */
public class MyFile {

    private Uri uri;
    private String url;

    public MyFile(Uri uri, String url) {
        this.uri = uri;
        this.url = url;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }
}
