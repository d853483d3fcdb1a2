/*
 * Binding for a layout without variables: setVariable accepts none, no field is observed and
 * executeBindings does nothing, so invalidateAll only schedules an empty rebind.
 */
package com.fentalio.dqt.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The layout has no variables, so there is nothing to bind.
 */
public class ActivityH5BindingImpl extends ActivityH5Binding {

  public ActivityH5BindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // The root's tag is cleared, then setRootTag stores this binding on it so DataBindingUtil can
    // find the binding from the view.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
