/*
 * Academy tab: gives WebPageFragment the layout to inflate, the WebView id inside it and the URL
 * it loads once the activity exists.
 */
package com.norteria.smarton.ui.view.fragment

import com.norteria.smarton.R
import com.norteria.smarton.common.AcademyFragment_URL
import com.norteria.smarton.databinding.FragmentAcademyBinding

class AcademyFragment : WebPageFragment<FragmentAcademyBinding>() {

    override fun getLayoutResourceId() = R.layout.fragment_academy

    override fun getWebViewResourceId() = R.id.academyWebView

    override fun getWebUrl(): String = AcademyFragment_URL
}
