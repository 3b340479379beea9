package com.norteria.smarton.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of fragment_foreign, in the shape the data-binding compiler generates.
 */
public class FragmentForeignBinding extends LayoutBinding {
  /**
   * Returned by DataBinderMapperImpl for fragment_foreign; it has no variables to set.
   */
  public FragmentForeignBinding(DataBindingComponent component, View root) {
    super(component, root);
  }
}
