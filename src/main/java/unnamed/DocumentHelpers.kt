/*
 * Keeps files and the media store's Files table on the external volume in step. Rows are found by
 * their DATA path, and every update or delete swallows any exception, so a failing media store
 * call never stops the file work around it. Config reads keep_last_modified, which is true when
 * unset.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import java.io.File

// The file, media store and scanner work that RenameDocumentTask and CacheUpdateCallback call.

internal class DocumentItem(private val uri: Uri) {
    fun getUri(): Uri = uri
}

internal class Config(context: Context) {
    private val prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    fun keepLastModified(): Boolean = prefs.getBoolean("keep_last_modified", true)
}

internal fun getConfig(context: Context) = Config(context)

private val filesUri: Uri = MediaStore.Files.getContentUri("external")

/**
 * Returns the text after the last slash: "music/a/b.mp3" gives "b.mp3", and a path with no slash
 * comes back whole.
 */
internal fun getFilenameFromPath(path: String) = path.substringAfterLast('/')

internal fun updateLastModified(context: Context, path: String, lastModified: Long) {
    File(path).setLastModified(lastModified)
    // The file takes milliseconds but DATE_MODIFIED holds seconds: 1234567 ms is stored as 1234.
    val values = ContentValues().apply { put(MediaStore.MediaColumns.DATE_MODIFIED, lastModified / 1000) }
    try {
        context.contentResolver.update(filesUri, values, "${MediaStore.MediaColumns.DATA} = ?", arrayOf(path))
    } catch (ignored: Exception) {
    }
}

internal fun deleteFromMediaStore(context: Context, path: String) {
    try {
        context.contentResolver.delete(filesUri, "${MediaStore.MediaColumns.DATA} = ?", arrayOf(path))
    } catch (ignored: Exception) {
    }
}

internal fun updateInMediaStore(context: Context, oldPath: String, newPath: String) {
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DATA, newPath)
        // DISPLAY_NAME follows the new path, so a renamed row shows its new file name.
        put(MediaStore.MediaColumns.DISPLAY_NAME, getFilenameFromPath(newPath))
    }
    try {
        context.contentResolver.update(filesUri, values, "${MediaStore.MediaColumns.DATA} = ?", arrayOf(oldPath))
    } catch (ignored: Exception) {
    }
}

internal fun showErrorToast(activity: BaseActivity, exception: Exception) {
    // Posted to the UI thread so callers on a background thread can use it.
    activity.runOnUiThread { Toast.makeText(activity, exception.toString(), Toast.LENGTH_LONG).show() }
}

/** Scans every path, then calls callback once the last scan is done. */
internal fun rescanPaths(context: Context, paths: List<String>, callback: (() -> Unit)?) {
    if (paths.isEmpty()) {
        callback?.invoke()
        return
    }
    // Counts down once per finished scan. The callback runs when the last path reports, and for an
    // empty list it runs at once with no scan.
    var remaining = paths.size
    MediaScannerConnection.scanFile(context.applicationContext, paths.toTypedArray(), null) { _, _ ->
        if (--remaining == 0) {
            callback?.invoke()
        }
    }
}
