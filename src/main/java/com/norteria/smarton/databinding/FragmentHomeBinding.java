package com.norteria.smarton.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of fragment_home, in the shape the data-binding compiler generates.
 */
public class FragmentHomeBinding extends LayoutBinding {
  /**
   * Returned by DataBinderMapperImpl for fragment_home; it has no variables to set.
   */
  public FragmentHomeBinding(DataBindingComponent component, View root) {
    super(component, root);
  }
}
