/*
 * Supplies an OSettingViewModel from Koin as a Function0, so it can be passed to lazy and resolved
 * only when first read.
 */
package com.norteria.smarton.common

import android.content.ComponentCallbacks

import com.norteria.smarton.ui.viewmodel.OSettingViewModel

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

class InjectOSettingViewModel(private val callbacks: ComponentCallbacks,
                              private val name: String,
                              private val scope: Scope?,
                              private val parameters: () -> DefinitionParameters): Function0<OSettingViewModel> {
    /**
     * Looks the type up in the Koin instance reached from callbacks. An empty name gives no
     * qualifier and any other name a named one; parameters is passed through to the definition.
     */
    override fun invoke(): OSettingViewModel {
        return callbacks.getKoin().get(OSettingViewModel::class, name.takeIf { it.isNotEmpty() }?.let { named(it) }, parameters)
    }
}
