/*
 * Shows a list of strings, binding each one to the command_result_item layout. The string goes
 * into tvName after the base class's own binding has run.
 */
package com.fentalio.dqt.adapter;

import android.content.Context;

import com.fentalio.dqt.R;
import com.fentalio.dqt.databinding.CommandResultItemBinding;

import java.util.List;

public class CommandAdapter extends BaseBindingRecyclerAdapter<String> {
    public CommandAdapter(Context context, List<String> data) {
        super(context, data, R.layout.command_result_item);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CommandResultItemBinding binding = (CommandResultItemBinding) holder.binding;
        binding.tvName.setText(getItem(position));
    }
}
