package com.fentalio.sxprinter;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

/**
 * 打印机操作接口类
 */
public interface IPrinterOperation {

	/**
	 * 打开打印机
	 * 
	 * @param data
	 */
	public void open(Intent data);

	/**
	 * 选择要连接的打印机
	 */
	public void chooseDevice();

	/**
	 * 关闭打印机
	 */
	public void close();

	/**
	 * 获取当前连接的打印机
	 */
	public PrinterInstance getPrinter();
	
    /**
     * USB打印机自动连接
     * @param usbManager
     */
    public void usbAutoConn(UsbManager usbManager);
    
    /**
     * 蓝牙打印机自动连接
     * @param context
     * @param handler
     */
	public void btAutoConn(Context context,Handler handler);
	
	}
