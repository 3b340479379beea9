// Stand-in for DeviceAppInfo of Naver's login SDK (not served in a public registry): only the
// member that the app calls.
package com.nhn.android.idp.common.util

import android.content.Context

object DeviceAppInfo {
    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName
}
