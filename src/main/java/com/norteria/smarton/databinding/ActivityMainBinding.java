package com.norteria.smarton.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of activity_main, in the shape the data-binding compiler generates.
 */
public class ActivityMainBinding extends LayoutBinding {
  /**
   * Not returned by DataBinderMapperImpl, which maps only fragment layouts.
   */
  public ActivityMainBinding(DataBindingComponent component, View root) {
    super(component, root);
  }
}
