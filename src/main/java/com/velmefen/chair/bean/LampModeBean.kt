/*
 * Lamp mode entry with a display name and mode index.
 */
package com.velmefen.chair.bean

data class LampModeBean(var name: String, var modeIndex: Int) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var color: String? = null
}
