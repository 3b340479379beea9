package com.norteria.smarton.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the generated bindings of this app's layouts share: the layouts have no bound variables, so
 * there is nothing to execute or observe.
 */
public abstract class LayoutBinding extends ViewDataBinding {
  protected LayoutBinding(DataBindingComponent component, View root) {
    // There are zero observed fields, since no layout binds a variable. The root is tagged so the
    // binding can be found from its view.
    super(component, root, 0);
    setRootTag(root);
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // false tells callers that no variable id is accepted.
    return false;
  }
}
