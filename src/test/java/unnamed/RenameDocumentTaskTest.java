/*
 * Checks RenameDocumentTask end to end: a rename run on a worker thread reports its result to the
 * callback only once the main looper is idled, and leaves a fixed trail of provider and scanner
 * calls. Provider (under both authorities) and ScannerThatCompletes append to the one static log,
 * and the callback records each result with the thread it ran on. setUp resets the log and the
 * provider's failure before each test, since both are static and outlive a test. The second test
 * covers the kept-timestamp setting and a provider that throws.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore.MediaColumns;

import com.allevia.quran.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

// RenameDocumentTask, CacheUpdateCallback and UiCallbackRunner. Robolectric's own media
// scanner shadow never reports a scan as done, so ScannerThatCompletes plays the device's scanner.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RenameDocumentTaskTest.ScannerThatCompletes.class)
public class RenameDocumentTaskTest {
    /**
     * Static because the scanner shadow is a static method and Robolectric creates the Provider
     * instances itself. Synchronized because the first test writes to it from a worker thread.
     */
    static final List<String> log = Collections.synchronizedList(new ArrayList<>());

    @Implements(MediaScannerConnection.class)
    public static class ScannerThatCompletes {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener listener) {
            for (String path : paths) {
                log.add("scan " + path);
                // Reports each scan as done at once, on the calling thread and in path order, with
                // a null Uri.
                listener.onScanCompleted(path, null);
            }
        }
    }

    // Plays both the documents provider (call: rename) and the media store (update, delete).
    public static class Provider extends ContentProvider {
        /**
         * When set, call throws it before logging anything, so a failed rename leaves no trace in
         * the log.
         */
        static RuntimeException failure;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int update(Uri uri, ContentValues v, String selection, String[] args) {
            // Absent values print as "null", so an update that carries only DATE_MODIFIED logs as
            // "update <path> null null true".
            log.add("update " + args[0] + " " + v.getAsString(MediaColumns.DATA) + " "
                    + v.getAsString(MediaColumns.DISPLAY_NAME) + " " + v.containsKey(MediaColumns.DATE_MODIFIED));
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            log.add("delete " + args[0]);
            return 1;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (failure != null) throw failure;
            log.add(method + " " + extras.getParcelable("uri") + " " + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
            return new Bundle();
        }
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final Function1<Boolean, Unit> callback = ok -> {
        results.add(ok + (Looper.myLooper() == Looper.getMainLooper() ? " on ui" : " off ui"));
        return Unit.INSTANCE;
    };
    private Setting activity;

    @Before
    public void setUp() {
        log.clear();
        Provider.failure = null;
        Robolectric.setupContentProvider(Provider.class, "docs");
        // One Provider class answers both authorities, so the document call and the media-store
        // writes land in one log in the order they happen.
        Robolectric.setupContentProvider(Provider.class, "media");
        activity = Robolectric.buildActivity(Setting.class).setup().get();
    }

    private RenameDocumentTask rename(String oldPath, String newPath) {
        // newPath comes before the callback and oldPath comes last. The document Uri always points
        // at the "docs" authority.
        return new RenameDocumentTask(activity, new DocumentItem(Uri.parse("content://docs/document/7")), newPath, callback, oldPath);
    }

    /**
     * join waits until the work has finished, so only what it posted to the main looper is still
     * pending afterwards.
     */
    private static void onWorker(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        worker.join();
    }

    @Test
    public void renameUpdatesMediaStoreRescansAndReportsTrueOnUiThread() throws Exception {
        // Turns off keeping the timestamp, which leads to the DATE_MODIFIED-only update of the new
        // path and to the newer file time checked below.
        activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putBoolean("keep_last_modified", false).commit();
        File renamed = folder.newFile("new.ogg");
        // 1000 ms is far in the past, so any fresh stamp is later.
        renamed.setLastModified(1000);
        String oldPath = folder.getRoot() + "/old.ogg", newPath = renamed.getPath();

        onWorker(rename(oldPath, newPath)::invoke);
        // The result was posted to the paused main looper and does not run until the looper is
        // idled.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("true on ui"), results);
        assertEquals(Arrays.asList(
                "android:renameDocument content://docs/document/7 new.ogg",
                "update " + oldPath + " " + newPath + " new.ogg false",
                "scan " + oldPath,
                "scan " + newPath,
                "update " + newPath + " null null true",
                "delete " + oldPath), log);
        // The file time moved past 1000 ms, so a new modification time was written.
        assertTrue(renamed.lastModified() > 1000);

        results.clear();
        // UiCallbackRunner alone also delivers true on the main thread when it is invoked from
        // another thread.
        onWorker(new UiCallbackRunner(activity, callback)::invoke);
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("true on ui"), results);
    }

    @Test
    public void keptLastModifiedAndFailedRename() {
        // The default config keeps the file's time: no stamp, the old row is still dropped.
        rename("/sdcard/a.ogg", "/sdcard/b.ogg").invoke();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last entry is checked, so this holds whatever comes before the delete.
        assertEquals("delete /sdcard/a.ogg", log.get(log.size() - 1));
        assertFalse(log.contains("update /sdcard/b.ogg null null true"));
        assertEquals(Arrays.asList("true on ui"), results);

        // A failure other than FileNotFoundException reports false, shows it and touches nothing.
        log.clear();
        results.clear();
        Provider.failure = new IllegalStateException("read-only");
        // Invoked on the test thread. The provider throws the IllegalStateException from call.
        rename("/sdcard/a.ogg", "/sdcard/b.ogg").invoke();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("false on ui"), results);
        // The toast shows the exception's toString: the class name, a colon and the message.
        assertEquals("java.lang.IllegalStateException: read-only", ShadowToast.getTextOfLatestToast());
        assertTrue(log.isEmpty());
    }
}
