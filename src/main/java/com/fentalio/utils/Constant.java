/*
 * Shared string and integer constants: the scan request code, product identifiers, printer type
 * identifiers, request field keys, a package name, the full-screen flag key with its Y and N
 * values, and a log path. The class holds no logic or state.
 */
package com.fentalio.utils;

/**
 * 常量
 */
public class Constant {
    //表示需要返回值的Activity请求码
    public static final int REQUEST_CODE_SCAN = 8001;
    /**
     * 商品
     */
    public static final String PRODUCT_MR = "mr";
    /**
     * 美发
     */
    public static final String PRODUCT_DQT = "dqt";
    /**
     * 海云
     */
    public static final String PRODUCT_YMYW = "ymyw";
    /**
     * 俱乐部
     */
    public static final String PRODUCT_CLUB = "club";
    /**
     * 前台8
     */
    public static final String PRODUCT_QT8 = "qt8";
    /**
     * 前台8 X5内核
     */
    public static final String PRODUCT_QT8_X5 = "qt8x5";
    /**
     * 赛服联盟
     */
    public static final String PRODUCT_MASE_PARTNERS = "masepartners";

    /** usb打印机，xprinter*/
    public static final String PRINT_USB_XPRINTER = "xprinter";
    /** usb打印机，赛想*/
    public static final String PRINT_USB_SX = "sx";
    /** usb打印机，共盟*/
    public static final String PRINT_USB_GP = "gp";
    /** 商米NT210 */
    public static final String PRINT_USB_SUNMI_NT = "sunmi_nt210";
    /** 汉印HPRT */
    public static final String PRINT_USB_HPRT = "hprt";

    /////////////////////////////////////////字段Key/////////////////////////////////////////////////////////////

    /** 商家id */
    public static final String KEY_COMP_ID = "compId";
    /** 用户id */
    public static final String KEY_CUST_ID = "custId";

    /**
     * A package name, kept as a string constant next to the matching PRODUCT_QT8_X5 identifier.
     */
    public static final String PACKAGE_QT8_X5 = "com.fentalio.qt8x5";

    /**
     * Key for the full-screen flag. The two constants below are its only defined values.
     */
    public static final String KEY_FLAG_FULLSCREEN = "flag_fullscreen";
    public static final String FLAG_FULLSCREEN_N = "N";
    public static final String FLAG_FULLSCREEN_Y = "Y";

    //七牛日志路径
    public static final String QINIU_LOG_PATH = "/log/dqt/";
}
