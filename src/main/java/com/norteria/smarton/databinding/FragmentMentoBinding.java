package com.norteria.smarton.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of fragment_mento, in the shape the data-binding compiler generates.
 */
public class FragmentMentoBinding extends LayoutBinding {
  /**
   * Returned by DataBinderMapperImpl for fragment_mento; it has no variables to set.
   */
  public FragmentMentoBinding(DataBindingComponent component, View root) {
    super(component, root);
  }
}
