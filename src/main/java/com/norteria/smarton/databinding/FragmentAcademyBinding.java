package com.norteria.smarton.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of fragment_academy, in the shape the data-binding compiler generates.
 */
public class FragmentAcademyBinding extends LayoutBinding {
  /**
   * Returned by DataBinderMapperImpl for fragment_academy; it has no variables to set.
   */
  public FragmentAcademyBinding(DataBindingComponent component, View root) {
    super(component, root);
  }
}
