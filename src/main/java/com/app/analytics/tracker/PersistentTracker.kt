/*
 * Extends BaseTracker so that a user property whose string value changed is also stored in a JSON
 * object. That whole object is saved as a string under "properties_map" before the base class
 * sends the property on.
 */
package com.app.analytics.tracker

import android.content.Context
import com.ixtafen.analytics.api.EventLogger
import com.lib.analytics.prefs.PrefsWriter
import com.lib.analytics.util.CallbackList
import org.json.JSONObject

class PersistentTracker protected constructor(listeners: CallbackList<EventLogger>) : BaseTracker(listeners) {

    /**
     * Holds only the properties changed through this instance and starts out empty.
     */
    private val propertiesJson = JSONObject()

    override fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        val string = propertyValue.toString()
        // Unchanged values skip the disk write, but they still go through the base class.
        if (string != properties[propertyName]) {
            properties[propertyName] = string
            propertiesJson.put(propertyName, string)
            propertiesJson.toString().let { PrefsWriter.saveString(context, "properties_map", it) }
        }
        super.setUserProperty(context, propertyName, propertyValue)
    }

    companion object {
    }
}
