/*
 * Runs as the completion step after a rename's rescan: stamps the new path with the current time
 * unless config keeps modification times, removes the old path from the media store, then reports
 * success on the UI thread.
 */
package unnamed

internal class CacheUpdateCallback(
    private val activity: BaseActivity,
    private val newName: String,
    private val oldName: String,
    private val callback: ((Boolean) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        this.updateCacheAndNotify()
    }

    private fun updateCacheAndNotify() {
        if (!getConfig(this.activity).keepLastModified()) {
            updateLastModified(this.activity, this.newName, System.currentTimeMillis())
        }
        deleteFromMediaStore(this.activity, this.oldName)
        this.activity.runOnUiThread { invokeCallback(this.callback) }
    }

    companion object {
        private fun invokeCallback(callback: ((Boolean) -> Unit)?) {
            callback?.invoke(true)
        }
    }
}
