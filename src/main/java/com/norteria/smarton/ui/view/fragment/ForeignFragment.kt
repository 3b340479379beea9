/*
 * Foreign tab: supplies fragment_foreign, its foreignWebView and ForeignFragment_URL, which
 * WebPageFragment loads after the activity is created.
 */
package com.norteria.smarton.ui.view.fragment

import com.norteria.smarton.R
import com.norteria.smarton.common.ForeignFragment_URL
import com.norteria.smarton.databinding.FragmentForeignBinding

class ForeignFragment : WebPageFragment<FragmentForeignBinding>() {

    override fun getLayoutResourceId() = R.layout.fragment_foreign

    override fun getWebViewResourceId() = R.id.foreignWebView

    override fun getWebUrl(): String = ForeignFragment_URL
}
