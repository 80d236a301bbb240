/*
 * Event object carrying one mutable string payload named data.
 */
package com.velmefen.chair.evet

class TimeEvent(var data: String) {
}
