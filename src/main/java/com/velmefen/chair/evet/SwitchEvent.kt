/*
 * Event object carrying one mutable on/off flag.
 */
package com.velmefen.chair.evet

class SwitchEvent(var switch: Boolean) {
}
