/*
 * Wraps a nullable callback as a no-argument function that, when invoked, posts a call with true
 * to the activity's UI thread; a null callback does nothing.
 */
package unnamed

internal class UiCallbackRunner(
    private val activity: BaseActivity,
    private val callback: ((Boolean) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        this.notifyOnUiThread()
    }

    private fun notifyOnUiThread() {
        this.activity.runOnUiThread { invokeCallback(this.callback) }
    }

    companion object {
        private fun invokeCallback(callback: ((Boolean) -> Unit)?) {
            callback?.invoke(true)
        }
    }
}
