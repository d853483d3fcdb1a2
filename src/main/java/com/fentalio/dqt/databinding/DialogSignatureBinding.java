/*
 * An abstract binding for dialog_signature that exposes a HandWriteView for drawing and three text
 * views. The constructor takes them in the order hwvSign, tvClose, tvConfirm, tvResign, and a
 * subclass must keep that order, since the three TextViews share a type and a swap would still
 * compile.
 */
package com.fentalio.dqt.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.fentalio.widget.HandWriteView;

/**
 * Binding of dialog_signature, as the data-binding compiler writes it.
 */
public abstract class DialogSignatureBinding extends ViewDataBinding {
  public final HandWriteView hwvSign;

  public final TextView tvClose;

  public final TextView tvConfirm;

  public final TextView tvResign;

  protected DialogSignatureBinding(Object bindingComponent, View root, int localFieldCount,
      HandWriteView hwvSign, TextView tvClose, TextView tvConfirm, TextView tvResign) {
    super(bindingComponent, root, localFieldCount);
    this.hwvSign = hwvSign;
    this.tvClose = tvClose;
    this.tvConfirm = tvConfirm;
    this.tvResign = tvResign;
  }
}
