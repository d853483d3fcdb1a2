/*
 * An abstract binding for a row of dialog_choose_device_item that exposes two text views. Its
 * constructor takes tvAddress before tvName, and since both are TextViews a swapped call would
 * still compile.
 */
package com.fentalio.dqt.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of dialog_choose_device_item, as the data-binding compiler writes it.
 */
public abstract class DialogChooseDeviceItemBinding extends ViewDataBinding {
  public final TextView tvAddress;

  public final TextView tvName;

  protected DialogChooseDeviceItemBinding(Object bindingComponent, View root, int localFieldCount, TextView tvAddress, TextView tvName) {
    super(bindingComponent, root, localFieldCount);
    this.tvAddress = tvAddress;
    this.tvName = tvName;
  }
}
