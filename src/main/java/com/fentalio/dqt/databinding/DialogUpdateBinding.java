package com.fentalio.dqt.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of dialog_update, as the data-binding compiler writes it.
 */
public abstract class DialogUpdateBinding extends ViewDataBinding {
  public final TextView tvCancel;

  public final TextView tvConfirm;

  public final TextView tvContent;

  protected DialogUpdateBinding(Object bindingComponent, View root, int localFieldCount,
      TextView tvCancel, TextView tvConfirm, TextView tvContent) {
    super(bindingComponent, root, localFieldCount);
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvContent = tvContent;
  }
}
