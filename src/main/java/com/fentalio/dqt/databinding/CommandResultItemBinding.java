/*
 * An abstract binding for command_result_item that exposes its one view, tvName, which the
 * subclass finds and the field keeps as final.
 */
package com.fentalio.dqt.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of command_result_item, as the data-binding compiler writes it.
 */
public abstract class CommandResultItemBinding extends ViewDataBinding {
  public final TextView tvName;

  protected CommandResultItemBinding(Object bindingComponent, View root, int localFieldCount, TextView tvName) {
    super(bindingComponent, root, localFieldCount);
    this.tvName = tvName;
  }
}
