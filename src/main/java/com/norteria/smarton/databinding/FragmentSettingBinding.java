package com.norteria.smarton.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of fragment_setting, in the shape the data-binding compiler generates.
 */
public class FragmentSettingBinding extends LayoutBinding {
  /**
   * Returned by DataBinderMapperImpl for fragment_setting; it has no variables to set.
   */
  public FragmentSettingBinding(DataBindingComponent component, View root) {
    super(component, root);
  }
}
