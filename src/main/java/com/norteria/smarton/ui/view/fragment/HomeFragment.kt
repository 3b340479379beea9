/*
 * Home tab: its homeWebView is the view BridgeTest takes the norteriaApp bridge from, and
 * WebPageFragment loads HomeFragment_URL into it.
 */
package com.norteria.smarton.ui.view.fragment

import com.norteria.smarton.R
import com.norteria.smarton.common.HomeFragment_URL
import com.norteria.smarton.databinding.FragmentHomeBinding

class HomeFragment : WebPageFragment<FragmentHomeBinding>() {

    override fun getLayoutResourceId() = R.layout.fragment_home

    override fun getWebViewResourceId() = R.id.homeWebView

    override fun getWebUrl(): String = HomeFragment_URL
}
