/*
 * Shows a top-anchored dialog listing devices and passes the chosen device's address to a
 * listener, together with the bill and type given at construction. Each constructor sets one bill
 * and its matching listener and leaves the other pair null, so only one callback fires per
 * selection. onCreateView inflates the layout, and setUiBeforShow uses that binding to set up the
 * list and its clicks, so it must run after onCreateView.
 */
package com.fentalio.dialog;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fentalio.bean.BillPrint;
import com.fentalio.bean.Device;
import com.fentalio.dqt.R;
import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.dqt.adapter.DeviceSelectAdapter;
import com.fentalio.dqt.callback.OnItemClickListener;
import com.fentalio.dqt.databinding.DialogChooseDeviceBinding;
import com.fentalio.qt8.BillPrint8;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.List;

public class DialogSelectDevice extends BaseDialog implements View.OnClickListener {
    private DialogChooseDeviceBinding binding;
    private MainActivity context;
    private List<Device> dataList;
    private DeviceSelectAdapter adapter;
    private BillPrint bill;
    private BillPrint8 bill8;
    /**
     * Passed through unchanged to whichever listener fires.
     */
    private String type;
    private OnDeviceSelectListener onDeviceSelectListener;
    private OnDeviceSelectListener8 onDeviceSelectListener8;


    public interface OnDeviceSelectListener {
        void onDeviceSelected(BillPrint bill, String type, String address);
    }

    public interface OnDeviceSelectListener8 {
        void onDeviceSelected(BillPrint8 bill, String type, String address);
    }

    /**
     * Leaves bill8 and onDeviceSelectListener8 null, so only onDeviceSelectListener is called.
     */
    public DialogSelectDevice(MainActivity context, List<Device> dataList, BillPrint bill, String type, OnDeviceSelectListener onDeviceSelectListener) {
        super(context);
        this.context = context;
        this.dataList = dataList;
        this.bill = bill;
        this.type = type;
        this.onDeviceSelectListener = onDeviceSelectListener;
    }

    /**
     * The mirror of the first constructor: only bill8 and onDeviceSelectListener8 are set.
     */
    public DialogSelectDevice(MainActivity context, List<Device> dataList, BillPrint8 bill, String type, OnDeviceSelectListener8 onDeviceSelectListener8) {
        super(context);
        this.context = context;
        this.dataList = dataList;
        this.bill8 = bill;
        this.type = type;
        this.onDeviceSelectListener8 = onDeviceSelectListener8;
    }

    @Override
    public View onCreateView() {
        getWindow().getAttributes().gravity = Gravity.TOP;
        setCanceledOnTouchOutside(true);
        binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.dialog_choose_device, null, false);
        return binding.getRoot();
    }

    @Override
    public void setUiBeforShow() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter gets the same dataList, so a clicked position indexes straight into dataList
        // below; changing the list without telling the adapter would put the two out of step.
        adapter = new DeviceSelectAdapter(context, dataList);
        binding.rvList.setHasFixedSize(true);
        binding.rvList.setLayoutManager(linearLayoutManager);
        binding.rvList.setAdapter(adapter);
        adapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Device device = dataList.get(position);
                Log.i("aaa = ", device.getName() + " - " + device.getType());
                Log.i("aaa = ", device.getAddress());
                // Any device whose type string is not exactly "1536", a null type included, is
                // refused with a message and the dialog stays open.
                if (!"1536".equals(device.getType())) {
                    context.showMsg("不是打印机，无法打印");
                    return;
                }
                String address = device.getAddress();
                if (onDeviceSelectListener != null) {
                    onDeviceSelectListener.onDeviceSelected(bill, type, address);
                }
                if (onDeviceSelectListener8 != null) {
                    onDeviceSelectListener8.onDeviceSelected(bill8, type, address);
                }
                // The dialog closes only after a listener has run, so a refused device never
                // closes it.
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
