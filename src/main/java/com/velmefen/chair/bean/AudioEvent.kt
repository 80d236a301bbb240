/*
 * Two-valued audio event type with only START and STOP.
 */
package com.velmefen.chair.bean

enum class AudioEvent {
    START,
    STOP
}
