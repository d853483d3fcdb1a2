package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import woyou.aidlservice.jiuiv5.ICallback;

// 商米内置打印服务（只含本应用用到的方法）
interface IWoyouService {
    void printerInit(in ICallback callback);

    void lineWrap(int n, in ICallback callback);

    void sendRAWData(in byte[] data, in ICallback callback);

    void setAlignment(int alignment, in ICallback callback);

    void setFontSize(float fontsize, in ICallback callback);

    void printText(String text, in ICallback callback);

    void printColumnsString(in String[] colsTextArr, in int[] colsWidthArr, in int[] colsAlign, in ICallback callback);

    void printBitmapCustom(in Bitmap bitmap, int type, in ICallback callback);

    void printQRCode(String data, int modulesize, int errorlevel, in ICallback callback);

    void cutPaper(in ICallback callback);

    void openDrawer(in ICallback callback);
}
