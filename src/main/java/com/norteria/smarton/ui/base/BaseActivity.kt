/*
 * Abstract base for data-bound activities. In onCreate it builds the preference, utility and
 * dialog helpers, inflates the layout that the subclass names, and then runs three subclass hooks
 * in a fixed order. A subclass supplies the layout id, a view model and the hooks.
 */
package com.norteria.smarton.ui.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.norteria.smarton.common.SharedPreference
import com.norteria.smarton.common.Utils
import com.norteria.smarton.common.dialog.Dialog

/**
 * BaseActivity
 * Layout, viewModel 이 필수 요소로 들어감
 * TAG, prefs, utils, view, databinding 은 필수적으로 init
 */
abstract class BaseActivity<T : ViewDataBinding, R : BaseViewModel> : AppCompatActivity() {

    /** variables */
    open var TAG = this.javaClass
        .simpleName

    /** view */
    private var viewDataBinding: T? = null
    private var childWebView: WebView? = null

    lateinit var mContext: Context
    lateinit var prefs : SharedPreference
    lateinit var utils : Utils
    lateinit var dialog: Dialog


    /** override functions */
    abstract val layoutResourceId: Int
    abstract val mViewModel: R
    abstract fun initAfterBinding()
    abstract fun initStartView()
    abstract fun initDataBinding()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate :: init :: prefs, utils, view, databinding")
        /** init utils */
        prefs = SharedPreference()
        utils = Utils()
        // The dialog below is built from the application context, not from this activity.
        mContext = applicationContext
        dialog = Dialog(mContext)

        /** binding init */
        viewDataBinding = DataBindingUtil.setContentView(this, layoutResourceId)
        // All three hooks run after setContentView, so the views exist, and always in this order.
        initStartView()
        initDataBinding()
        initAfterBinding()

    }
}
