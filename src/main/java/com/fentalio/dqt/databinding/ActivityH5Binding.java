package com.fentalio.dqt.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_h5, as the data-binding compiler writes it; MainActivity looks its views up itself.
 */
public abstract class ActivityH5Binding extends ViewDataBinding {

  protected ActivityH5Binding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
}
