/*
 * NetworkService posts this, with its application context, when connectivity returns.
 */
package com.norteria.smarton.common.eventbus

import android.content.Context

class NetworkReconnectEvent(val context: Context)
