/*
 * Binds Device items to the dialog_choose_device_item layout, showing each device's name and
 * address after the base class's own binding.
 */
package com.fentalio.dqt.adapter;

import android.content.Context;

import com.fentalio.bean.Device;
import com.fentalio.dqt.R;
import com.fentalio.dqt.databinding.DialogChooseDeviceItemBinding;

import java.util.List;

public class DeviceSelectAdapter extends BaseBindingRecyclerAdapter<Device> {
    public DeviceSelectAdapter(Context context, List<Device> data) {
        super(context, data, R.layout.dialog_choose_device_item);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DialogChooseDeviceItemBinding binding = (DialogChooseDeviceItemBinding) holder.binding;
        Device device = getItem(position);
        // A null item skips setting both text views.
        if (device == null) {
            return;
        }
        String name = device.getName();
        String type = device.getType();
        // Only the exact type string "1536" gets the suffix. For example, a device named P1 of
        // that type shows as "P1(可用打印机)".
        if ("1536".equals(type)) {
            name += "(可用打印机)";
        }
        binding.tvName.setText(name);
        binding.tvAddress.setText(device.getAddress());
    }
}
