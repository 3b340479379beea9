package com.norteria.smarton.common

import android.content.ComponentCallbacks

import com.norteria.smarton.ui.viewmodel.OSettingViewModel

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope

class InjectOSettingViewModel(private val callbacks: ComponentCallbacks,
                              private val name: String,
                              private val scope: Scope?,
                              private val parameters: () -> ParameterList): Function0<OSettingViewModel> {
    override fun invoke(): OSettingViewModel {
        return callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name, OSettingViewModel::class, scope, parameters))
    }
}
