/*
 * An abstract binding for dialog_choose_device that exposes its RecyclerView, rvList, which the
 * subclass finds by id and stores once.
 */
package com.fentalio.dqt.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of dialog_choose_device, as the data-binding compiler writes it.
 */
public abstract class DialogChooseDeviceBinding extends ViewDataBinding {
  public final RecyclerView rvList;

  protected DialogChooseDeviceBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView rvList) {
    super(bindingComponent, root, localFieldCount);
    this.rvList = rvList;
  }
}
