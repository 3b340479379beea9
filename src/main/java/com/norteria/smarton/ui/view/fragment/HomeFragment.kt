package com.norteria.smarton.ui.view.fragment

import android.os.Bundle
import com.norteria.smarton.R
import com.norteria.smarton.common.HomeFragment_URL
import com.norteria.smarton.databinding.FragmentHomeBinding
import com.norteria.smarton.ui.base.BaseFragment
import com.norteria.smarton.ui.viewmodel.OSettingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : BaseFragment<FragmentHomeBinding, OSettingViewModel>() {

    override val mViewModel: OSettingViewModel by viewModel()

    override fun getLayoutResourceId() = R.layout.fragment_home

    override fun getWebViewResourceId() = R.id.homeWebView

    override fun getWebUrl(): String = HomeFragment_URL

    override fun initStartView() {}

    override fun initDataBinding() {}

    override fun initAfterBinding() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        webLoad(getWebUrl(), "")
    }

    override fun onRefresh() {}
}
