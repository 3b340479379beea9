/*
 * Carries one activity result: request code, result code, optional data.
 */
package com.norteria.smarton.common.eventbus

import android.content.Intent

class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)
