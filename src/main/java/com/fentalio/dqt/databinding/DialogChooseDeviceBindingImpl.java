/*
 * A concrete binding for dialog_choose_device. It finds rv_list once, at construction, and has no
 * variables, so setVariable and onFieldChange return false and executeBindings does nothing.
 */
package com.fentalio.dqt.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.fentalio.dqt.R;

/**
 * The layout has no variables, so there is nothing to bind.
 */
public class DialogChooseDeviceBindingImpl extends DialogChooseDeviceBinding {

  public DialogChooseDeviceBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The lookup runs in the super-call argument before any field is set, so a layout without
    // rv_list leaves rvList null. The 0 is the number of observed fields.
    super(bindingComponent, root, 0, root.findViewById(R.id.rv_list));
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
