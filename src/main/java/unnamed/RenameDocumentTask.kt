/*
 * Renames a document through DocumentsContract, updates the media store entry from the old path to
 * the new one, then rescans both paths and hands the rescan a CacheUpdateCallback that finishes
 * the cache work and reports success.
 */
package unnamed

import android.provider.DocumentsContract

import java.io.FileNotFoundException

internal class RenameDocumentTask(
    private val activity: BaseActivity,
    private val document: DocumentItem,
    private val newName: String,
    private val callback: ((Boolean) -> Unit)?,
    private val oldName: String
) : () -> Unit {
    override fun invoke() {
        this.renameDocument()
    }

    private fun renameDocument() {
        try {
            // renameDocument takes a display name, so only the file name part of newName is
            // passed.
            DocumentsContract.renameDocument(
                this.activity.applicationContext.contentResolver,
                this.document.getUri(),
                getFilenameFromPath(this.newName)
            )
        } catch (e: FileNotFoundException) {
            // ignored; the media store updates below still run
        } catch (exception: Exception) {
            // Any other failure reports false and skips the media store update and the rescan.
            showErrorToast(this.activity, exception)
            this.callback?.invoke(false)
            return
        }
        updateInMediaStore(this.activity, this.oldName, this.newName)
        rescanPaths(
            this.activity,
            arrayListOf(this.oldName, this.newName),
            CacheUpdateCallback(this.activity, this.newName, this.oldName, this.callback)
        )
    }
}
