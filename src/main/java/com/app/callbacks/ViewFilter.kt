package com.app.callbacks

import android.view.View

/**
 * Decides whether a View is accepted.
 */
fun interface ViewFilter {
    /**
     * @return true if the view is accepted.
     */
    fun accept(view: View?): Boolean
}
