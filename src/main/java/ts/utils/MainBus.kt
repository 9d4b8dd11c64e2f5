/*
 * Otto Bus that always delivers events on the main thread, posting directly when already there and
 * otherwise queueing the delivery through a main-looper Handler.
 */
package ts.utils

import android.os.Handler
import android.os.Looper

import com.squareup.otto.Bus

class MainBus : Bus() {
    private val mHandler = Handler(Looper.getMainLooper())

    override fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event)
        } else {
            mHandler.post { super.post(event) }
        }
    }
}
