/*
 * Picks which binding class to build for a layout resource and an inflated view. A layout ID is
 * first turned into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. The view's tag is
 * then checked against the expected "layout/<name>_0" string before the matching binding is built.
 * A reverse table maps tags back to layout IDs, and the base adapters mapper is reported as a
 * dependency.
 */
package com.fentalio.dqt;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentalio.dqt.databinding.ActivityH5BindingImpl;
import com.fentalio.dqt.databinding.CommandResultItemBindingImpl;
import com.fentalio.dqt.databinding.DialogChooseDeviceBindingImpl;
import com.fentalio.dqt.databinding.DialogChooseDeviceItemBindingImpl;
import com.fentalio.dqt.databinding.DialogSignatureBindingImpl;
import com.fentalio.dqt.databinding.DialogUpdateBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local IDs start at 1 because SparseIntArray.get returns 0 for unknown keys, and 0 is read as
   * not found.
   */
  private static final int LAYOUT_ACTIVITYH5 = 1;

  private static final int LAYOUT_COMMANDRESULTITEM = 2;

  private static final int LAYOUT_DIALOGCHOOSEDEVICE = 3;

  private static final int LAYOUT_DIALOGCHOOSEDEVICEITEM = 4;

  private static final int LAYOUT_DIALOGSIGNATURE = 5;

  private static final int LAYOUT_DIALOGUPDATE = 6;

  /**
   * Keyed by R.layout resource ID, with six entries, one per bound layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_h5, LAYOUT_ACTIVITYH5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.command_result_item, LAYOUT_COMMANDRESULTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_choose_device, LAYOUT_DIALOGCHOOSEDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_choose_device_item, LAYOUT_DIALOGCHOOSEDEVICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_signature, LAYOUT_DIALOGSIGNATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_update, LAYOUT_DIALOGUPDATE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.dialog_update yields 6; a layout not in the table yields 0, and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout, a null tag is an error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYH5: {
          // The tag must match exactly; any other tag on this layout throws
          // IllegalArgumentException, and each case below works the same way.
          if("layout/activity_h5_0".equals(tag)) {
            return new ActivityH5BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_h5 is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMANDRESULTITEM: {
          if("layout/command_result_item_0".equals(tag)) {
            return new CommandResultItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for command_result_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHOOSEDEVICE: {
          if("layout/dialog_choose_device_0".equals(tag)) {
            return new DialogChooseDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_choose_device is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHOOSEDEVICEITEM: {
          if("layout/dialog_choose_device_item_0".equals(tag)) {
            return new DialogChooseDeviceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_choose_device_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSIGNATURE: {
          if("layout/dialog_signature_0".equals(tag)) {
            return new DialogSignatureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_signature is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUPDATE: {
          if("layout/dialog_update_0".equals(tag)) {
            return new DialogUpdateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_update is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout IDs absent from the lookup table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guarded first because views[0] is read below.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so even a known layout with a tagged first view falls through to null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/dialog_signature_0" returns R.layout.dialog_signature.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only ID 0 is registered, mapped to "_all"; any other ID yields null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in a nested class, so its table is built on the first call to convertBrIdToString rather
   * than when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Inverse of the tag check in getDataBinder: each tag string maps to its layout resource ID. The
   * table is built on the first getLayoutId call with a non-null tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_h5_0", R.layout.activity_h5);
      sKeys.put("layout/command_result_item_0", R.layout.command_result_item);
      sKeys.put("layout/dialog_choose_device_0", R.layout.dialog_choose_device);
      sKeys.put("layout/dialog_choose_device_item_0", R.layout.dialog_choose_device_item);
      sKeys.put("layout/dialog_signature_0", R.layout.dialog_signature);
      sKeys.put("layout/dialog_update_0", R.layout.dialog_update);
    }
  }
}
