/*
 * Mento tab: supplies fragment_mento, its mentoWebView and MentoFragment_URL, which
 * WebPageFragment loads when the activity is created.
 */
package com.norteria.smarton.ui.view.fragment

import com.norteria.smarton.R
import com.norteria.smarton.common.MentoFragment_URL
import com.norteria.smarton.databinding.FragmentMentoBinding

class MentoFragment : WebPageFragment<FragmentMentoBinding>() {

    override fun getLayoutResourceId() = R.layout.fragment_mento

    override fun getWebViewResourceId() = R.id.mentoWebView

    override fun getWebUrl(): String = MentoFragment_URL
}
