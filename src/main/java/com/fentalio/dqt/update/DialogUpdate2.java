package com.fentalio.dqt.update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.fentalio.dqt.R;
import com.fentalio.dqt.callback.IClick;
import com.fentalio.dqt.databinding.DialogUpdateBinding;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * 更新提示框：显示页面传来的信息，两个按钮都回调 IClick 并关闭。
 */
public class DialogUpdate2 extends BaseDialog<DialogUpdate2> {

    DialogUpdateBinding binding;
    String version;
    String url;
    IClick iClick;

    public DialogUpdate2(Context context, String version, String url, IClick iClick) {
        super(context);
        this.version = version;
        this.url = url;
        this.iClick = iClick;
    }

    @Override
    public View onCreateView() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.dialog_update, null, false);
        return binding.getRoot();
    }

    @Override
    public void setUiBeforShow() {
        binding.tvContent.setText(version);
        binding.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iClick.click1();
                dismiss();
            }
        });
        binding.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iClick.click2();
                dismiss();
            }
        });
    }
}
