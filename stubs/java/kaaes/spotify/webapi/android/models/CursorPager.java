// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.CursorPager.
package kaaes.spotify.webapi.android.models;

import java.util.List;

/**
 * A page that continues from cursors.after instead of an offset.
 */
public class CursorPager<T> {
    public List<T> items;
    public int limit;
    public int total;
    public Cursor cursors;
}
