package com.norteria.smarton.ui.view.fragment

import android.os.Bundle
import com.norteria.smarton.R
import com.norteria.smarton.common.MentoFragment_URL
import com.norteria.smarton.databinding.FragmentMentoBinding
import com.norteria.smarton.ui.base.BaseFragment
import com.norteria.smarton.ui.viewmodel.OSettingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MentoFragment : BaseFragment<FragmentMentoBinding, OSettingViewModel>() {

    override val mViewModel: OSettingViewModel by viewModel()

    override fun getLayoutResourceId() = R.layout.fragment_mento

    override fun getWebViewResourceId() = R.id.mentoWebView

    override fun getWebUrl(): String = MentoFragment_URL

    override fun initStartView() {}

    override fun initDataBinding() {}

    override fun initAfterBinding() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        webLoad(getWebUrl(), "")
    }

    override fun onRefresh() {}
}
