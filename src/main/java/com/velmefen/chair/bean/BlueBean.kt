/*
 * Mutable holder pairing a nullable name with a connected flag.
 */
package com.velmefen.chair.bean

class BlueBean(var name: String?, var isConnected: Boolean)
