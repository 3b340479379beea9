package com.norteria.smarton.ui.view.fragment

import android.os.Bundle
import com.norteria.smarton.R
import com.norteria.smarton.common.AcademyFragment_URL
import com.norteria.smarton.databinding.FragmentAcademyBinding
import com.norteria.smarton.ui.base.BaseFragment
import com.norteria.smarton.ui.viewmodel.OSettingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AcademyFragment : BaseFragment<FragmentAcademyBinding, OSettingViewModel>() {

    override val mViewModel: OSettingViewModel by viewModel()

    override fun getLayoutResourceId() = R.layout.fragment_academy

    override fun getWebViewResourceId() = R.id.academyWebView

    override fun getWebUrl(): String = AcademyFragment_URL

    override fun initStartView() {}

    override fun initDataBinding() {}

    override fun initAfterBinding() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        webLoad(getWebUrl(), "")
    }

    override fun onRefresh() {}
}
