/*
 * Drives the library, search, playlist and up-next screens on Robolectric against a small scanned
 * library: two 44.1 kHz/16-bit tracks by Kei on the album Blue Sky, and one 96 kHz/24-bit track in
 * the Red folder whose title, artist and album are written in kana. scanLibrary builds this
 * library before each test, and tearDown destroys the service afterwards. Each test opens an
 * activity, taps rows or dialog buttons, and then checks the texts on screen. The helpers find
 * views by their text and collect the texts of views with a given id name. settle() runs after
 * each step so the screen can catch up.
 */
package jp.co.zenratix.neplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zenratix.neplayer.media.NeMediaScanServiceTest;
import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.media.NePlaylist;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets every row of these short lists fit at once, so find() and texts() can reach
 * each row as a laid-out child.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class LibraryBrowseTest {

    /**
     * Set by scanLibrary; the cast holds because Host.prepare() returns the running application.
     */
    private NePlayerApplication mApp;

    @Before
    public void scanLibrary() throws Exception {
        // Host.prepare() comes first so the storage volumes, the all-files grant and the bound
        // service exist before files are written and scanned.
        mApp = (NePlayerApplication) Host.prepare();
        File blue = new File(NeMediaScanServiceTest.musicDir(), "Blue");
        // The 44100 and 16 reappear as "16bit/44.1kHz", and the trailing "1" and "2" reappear as
        // track numbers in the album test.
        NeMediaScanServiceTest.writeWav(blue, "01.wav", 44100, 16, "Morning", "Kei", "Blue Sky", "Jazz", "1");
        NeMediaScanServiceTest.writeWav(blue, "02.wav", 44100, 16, "Evening", "Kei", "Blue Sky", "Jazz", "2");
        File red = new File(NeMediaScanServiceTest.musicDir(), "Red");
        NeMediaScanServiceTest.writeWav(red, "01.wav", 96000, 24, "よる", "ミナ", "ブルー", null, "1");
        // Both folders are scanned in one call, so all three tracks share one scan.
        NeMediaScanServiceTest.scan(blue.getPath(), red.getPath());
    }

    @After
    public void tearDown() {
        // Stops the service this test's prepare() created, so it cannot act during the next test.
        Host.release();
    }

    /**
     * Runs 20 rounds of main-looper idling with a 10 ms sleep in each, about 200 ms in total. The
     * sleeps give other threads time to post their results, and the next idle runs them; the count
     * is fixed and does not depend on a condition.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals text, or
     * null if there is none. contentEquals compares the characters, so a styled CharSequence still
     * matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends, in tree order, the text of each visible TextView whose id entry name is idName.
     * Because of tree order, a screen's header title comes before its rows. The getId() > 0 test
     * skips views without an id before their name is looked up. Visibility is checked only on the
     * view itself, and children are walked either way.
     */
    private static List<String> texts(View view, String idName, List<String> out) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && view.getId() > 0
                && idName.equals(view.getResources().getResourceEntryName(view.getId()))) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), idName, out);
            }
        }
        return out;
    }

    /** Taps view the way a touch does: the innermost view with a click listener gets it. */
    private static void tap(View view) throws InterruptedException {
        // Climbs from the matched text to the nearest ancestor with a click listener, such as a
        // row's button that wraps the label.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The row of list (a direct child) that shows text. */
    private static View rowOf(ViewGroup list, String text) {
        // Assumes the text is shown in the list. It climbs from the TextView to the list's direct
        // child, which is the view getPositionForView expects.
        View row = find(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the row of the list that shows text, through the list's own item click. */
    private static void tapRow(Activity activity, int listId, String text) throws InterruptedException {
        AdapterView<?> list = activity.findViewById(listId);
        View row = rowOf(list, text);
        // Position and id come from the list itself, so the item click listener gets the same
        // arguments a real tap would give it.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    private static View root(Activity activity) {
        // The decor view covers the whole window, including any header outside the list.
        return activity.getWindow().getDecorView();
    }

    /**
     * setup() runs the activity through create, start and resume. The tab at index 1 is the
     * library, whose rows include Albums, Tracks, Favorites and Recently added.
     */
    private static SongSelectActivity openLibrary() throws InterruptedException {
        SongSelectActivity activity = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        settle();
        ((ViewGroup) activity.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        settle();
        return activity;
    }

    @Test
    public void libraryTabOpensAnAlbumAndItsTracks() throws Exception {
        SongSelectActivity activity = openLibrary();
        tapRow(activity, android.R.id.list, "Albums");

        // Entry 0 is the screen header, so entries 1 and 2 are the two album rows, with Blue Sky
        // listed before ブルー.
        assertEquals(Arrays.asList("Blue Sky", "ブルー"), texts(root(activity), "textViewTitle", new ArrayList<>()).subList(1, 3));
        // The album row's subtitle joins the artist and the track count: Kei / 2 tracks.
        assertNotNull(find(root(activity), "Kei / 2 tracks"));
        tapRow(activity, android.R.id.list, "Blue Sky");

        // The header shows the album name, followed by its tracks in track-number order: Morning
        // (1), then Evening (2).
        assertEquals(Arrays.asList("Blue Sky", "Morning", "Evening"), texts(root(activity), "textViewTitle", new ArrayList<>()));
        assertEquals(Arrays.asList("1", "2"), texts(root(activity), "textViewTrackNo", new ArrayList<>()));
        // The album summary counts both tracks and shows their total time as 0:00.
        assertNotNull(find(root(activity), "2 tracks, 0:00"));
        // The format line is built from 44100 Hz and 16 bits, giving "16bit/44.1kHz".
        assertNotNull(find(root(activity), "16bit/44.1kHz"));
    }

    @Test
    public void songMenuMarksAFavouriteAndTheListsShowIt() throws Exception {
        SongSelectActivity activity = openLibrary();
        tapRow(activity, android.R.id.list, "Tracks");
        List<String> all = texts(root(activity), "textViewTitle", new ArrayList<>());
        // The Tracks list is ordered by title, with the Latin titles Evening and Morning before
        // よる.
        assertEquals(Arrays.asList("Tracks", "Evening", "Morning", "よる"), all);

        // "Edit" is searched for only inside Morning's row, so the menu opens for that track and
        // no other.
        tap(find(rowOf(activity.findViewById(android.R.id.list), "Morning"), "Edit"));
        // The song menu is the newest dialog, so ShadowDialog.getLatestDialog() returns it.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add to favorites"));

        // Going back returns to the library root, where the Favorites row can be tapped.
        activity.onBackPressed();
        settle();
        tapRow(activity, android.R.id.list, "Favorites");
        // Only Morning was marked, so Favorites holds exactly one track.
        assertEquals(Arrays.asList("Favorites", "Morning"), texts(root(activity), "textViewTitle", new ArrayList<>()));

        activity.onBackPressed();
        settle();
        tapRow(activity, android.R.id.list, "Recently added");
        List<String> recent = texts(root(activity), "textViewTitle", new ArrayList<>());
        assertEquals("Recently added", recent.get(0));
        // All three tracks came from one scan, so only membership is checked here, not order.
        assertTrue(recent.containsAll(Arrays.asList("Morning", "Evening", "よる")));
    }

    @Test
    public void searchFindsAlbumsAndTracksInEitherKana() throws Exception {
        // The search screen is built directly instead of being reached through SongSelectActivity.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        // The query field lives inside the platform SearchView, so its id is looked up by the
        // framework's resource name.
        TextView field = root(activity).findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        field.setText("ぶる");
        settle();
        ExpandableListView list = activity.findViewById(android.R.id.list);
        // Groups start collapsed, so only the header and the group title with its count are
        // listed. Here hiragana ぶる matches the katakana album ブルー.
        assertEquals(Arrays.asList("Search results", "Albums (1)"), texts(root(activity), "textViewTitle", new ArrayList<>()));

        field.setText("みな");
        settle();
        // みな matches the artist ミナ across kana, so only the artist group appears.
        assertEquals(Arrays.asList("Search results", "Artists (1)"), texts(root(activity), "textViewTitle", new ArrayList<>()));

        field.setText("ヨル");
        settle();
        // Expanding group 0 lays out its child rows so the track becomes tappable.
        list.expandGroup(0);
        settle();
        assertEquals(Arrays.asList("Search results", "Tracks (1)", "よる"), texts(root(activity), "textViewTitle", new ArrayList<>()));
        tapRow(activity, android.R.id.list, "よる");
        // Tapping a track starts PlayActivity, with the chosen Music passed as a serializable
        // extra.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("よる", ((Music) play.getSerializableExtra(PlayActivity.PARAM_MUSIC)).getTitle());

        field.setText("ブル");
        settle();
        list.expandGroup(0);
        settle();
        tapRow(activity, android.R.id.list, "ブルー");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
        // An album result carries its Albums object under the "IntentTag:Object" key.
        assertEquals("ブルー", ((Albums) detail.getSerializableExtra("IntentTag:Object")).getAlbum());
        // The recorded intent is fed to a new SearchDetailActivity, which shows the album name and
        // then its one track.
        Activity album = Robolectric.buildActivity(SearchDetailActivity.class, detail).setup().get();
        settle();
        assertEquals(Arrays.asList("ブルー", "よる"), texts(root(album), "textViewTitle", new ArrayList<>()));
    }

    /**
     * Each of the two songs goes through a separate AppendPlaylistActivity: the first creates the
     * playlist "Drive" and the second is added to it. The test then reads the members back in the
     * order they were added.
     */
    @Test
    public void songGoesIntoANewPlaylistAndThenAnExistingOne() throws Exception {
        // Looks the track up by title, so the extra holds a Music as the store built it.
        Music evening = MusicList.createMusicSearchList(mApp, 1, "Evening").get(0);
        Intent intent = new Intent(mApp, AppendPlaylistActivity.class)
                .putExtra(AppendPlaylistActivity.PARAM_MUSIC, evening)
                .putExtra(AppendPlaylistActivity.PARAM_STORAGE_TYPE, "DEVICE");
        Activity activity = Robolectric.buildActivity(AppendPlaylistActivity.class, intent).setup().get();
        settle();
        AdapterView<?> list = activity.findViewById(android.R.id.list);
        // Row 0 opens a name dialog, and saving a name there both creates the playlist and adds
        // the song.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextInput)).setText("Drive");
        tap(dialog.findViewById(R.id.buttonSave));
        assertTrue(activity.isFinishing());

        // The DEVICE playlist info and storage root are the arguments the member query below
        // needs.
        String device = NePlaylist.createStoragePlaylistInfo(mApp.getFilesDir());
        String root = mApp.getStoragePath("DEVICE");
        Music morning = MusicList.createMusicSearchList(mApp, 1, "Morning").get(0);
        activity = Robolectric.buildActivity(AppendPlaylistActivity.class,
                new Intent(intent).putExtra(AppendPlaylistActivity.PARAM_MUSIC, morning)).setup().get();
        settle();
        // Drive now appears as an existing row, and tapping it appends Morning and finishes the
        // activity.
        tapRow(activity, android.R.id.list, "Drive");
        assertTrue(activity.isFinishing());

        Cursor c = mApp.getContentResolver().query(NeMediaStore.Playlists.CONTENT_URI, new String[] { "_id" }, "name=?",
                new String[] { "Drive" }, null);
        assertTrue(c.moveToFirst());
        long id = c.getLong(0);
        c.close();
        List<String> members = new ArrayList<>();
        // Members come back in the order they were added: Evening, then Morning.
        for (Music m : MusicList.createMusicListWithPlaylistId(mApp, 1, device, root, id)) {
            members.add(m.getTitle());
        }
        assertEquals(Arrays.asList("Evening", "Morning"), members);
    }

    @Test
    public void upNextListIsReorderedByDraggingAHandle() throws Exception {
        // ALL_ARTIST loads all three tracks, in the order Evening, Morning, よる as the list shows.
        ArrayList<Music> next = new ArrayList<>(MusicList.createMusicListWithArtist(mApp, 1, MusicList.ALL_ARTIST));
        Intent intent = new Intent(mApp, NextMusicListActivity.class)
                .putExtra(NextMusicListActivity.PARAM_MUSICLIST, next)
                .putExtra(NextMusicListActivity.PARAM_STORAGE_TYPE, "DEVICE");
        NextMusicListActivity activity = Robolectric.buildActivity(NextMusicListActivity.class, intent).setup().get();
        settle();
        assertEquals(Arrays.asList("Up next", "Evening", "Morning", "よる"), texts(root(activity), "textViewTitle", new ArrayList<>()));
        ViewGroup list = activity.findViewById(android.R.id.list);
        // The drag starts at the vertical middle of row 0 (Evening) and ends at the middle of row
        // 2.
        int from = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2;
        int to = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Every event uses x = 1 at the left edge and shares down time t; move and up follow 100
        // ms and 200 ms later.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 1, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 1, to, 0));
        settle();
        // Evening moves from first to last, and the other two rows shift up one place.
        assertEquals(Arrays.asList("Up next", "Morning", "よる", "Evening"), texts(root(activity), "textViewTitle", new ArrayList<>()));
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }
}
