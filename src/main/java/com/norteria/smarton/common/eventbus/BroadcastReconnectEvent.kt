package com.norteria.smarton.common.eventbus

/**
 * Posted by NetworkService when the network comes back; BroadcastActivity shows the reconnect dialog.
 */
class BroadcastReconnectEvent
