/*
 * Empty class whose constructor takes a Context that it does not store.
 */
package com.norteria.smarton.ui.base

import android.content.Context

class BaseWebViewActivity(context: Context) {

}
