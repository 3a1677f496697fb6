package com.mc.wifi.onedot.bean

/**
 * An EventBus message to the home tab, e.g. "update_net_speed".
 */
class MessageWrap(val message: String)
