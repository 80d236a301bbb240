package com.velmefen.chair.evet

/**
 * 1 is posted when a light screen is shown (local music pauses), 2 when the microphone page is
 * shown again.
 */
class Event(var type: Int) {
}
