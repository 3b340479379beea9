/*
 * Maps a layout resource id to the binding class the data-binding library should build for it.
 * getDataBinder compares the id with the five fragment layouts and constructs the matching
 * LayoutBinding subclass. Any other id, activity layouts included, yields null. The array overload
 * delegates with the first root view. Tag lookup returns 0 and BR-id naming returns null.
 */
package com.norteria.smarton;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norteria.smarton.databinding.FragmentAcademyBinding;
import com.norteria.smarton.databinding.FragmentForeignBinding;
import com.norteria.smarton.databinding.FragmentHomeBinding;
import com.norteria.smarton.databinding.FragmentMentoBinding;
import com.norteria.smarton.databinding.FragmentSettingBinding;

/**
 * The app's binding mapper, in the shape the data-binding compiler generates: one binding for
 * each fragment layout, none for the activity layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.fragment_home) return new FragmentHomeBinding(component, view);
    if (layoutId == R.layout.fragment_mento) return new FragmentMentoBinding(component, view);
    if (layoutId == R.layout.fragment_academy) return new FragmentAcademyBinding(component, view);
    if (layoutId == R.layout.fragment_foreign) return new FragmentForeignBinding(component, view);
    if (layoutId == R.layout.fragment_setting) return new FragmentSettingBinding(component, view);
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only the first root view is used, and a null or empty array yields null instead of indexing
    // past the end.
    return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
