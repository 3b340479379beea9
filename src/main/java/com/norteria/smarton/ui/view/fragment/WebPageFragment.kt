package com.norteria.smarton.ui.view.fragment

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.norteria.smarton.ui.base.BaseFragment
import com.norteria.smarton.ui.viewmodel.OSettingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * What the home, mento, academy and foreign tabs share: each loads its page with no POST data
 * once its WebView is ready.
 */
abstract class WebPageFragment<T : ViewDataBinding> : BaseFragment<T, OSettingViewModel>() {

    override val mViewModel: OSettingViewModel by viewModel()

    override fun initStartView() {}

    override fun initDataBinding() {}

    override fun initAfterBinding() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs on every activity creation, so a recreated fragment loads its page again.
        webLoad(getWebUrl(), "")
    }

    /**
     * A refresh does nothing on these tabs.
     */
    override fun onRefresh() {}
}
