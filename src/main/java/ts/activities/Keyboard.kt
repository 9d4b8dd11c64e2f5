/*
 * Top-level helpers that show or hide the soft keyboard through the InputMethodManager system
 * service; the Activity extension only forwards to the two-argument form.
 */
package ts.activities

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

// Same JVM signature as the two-argument form, so it takes another JVM name
@JvmName("showKeyboardExt")
fun Activity.showKeyboard(view: View) = showKeyboard(this, view)

fun showKeyboard(activity: Activity, view: View) {
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Without a focused view, the decor view's window token is used instead.
 */
fun hideKeyboard(activity: Activity) {
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow((activity.currentFocus ?: activity.window.decorView).windowToken, 0)
}
