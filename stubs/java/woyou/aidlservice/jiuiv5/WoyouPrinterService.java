/*
 * Imitates the Sunmi built-in printer service by recording text lines, column rows, bitmap sizes,
 * QR data and counts of raw commands, cuts and drawer openings, and answering most calls with
 * onRunResult(true); unlike the real service, it prints nothing.
 */
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sunmi T2 built-in printer service (woyou.aidlservice.jiuiv5, not served). It
 * prints nothing: it records what it is sent so a run or test can read the receipt, and answers
 * each command through the ICallback it was given. Text is cut into lines at "\n"; a column row
 * becomes one line, each cell padded to its width (GBK bytes) with its alignment (0 left,
 * 1 centre, 2 right). Raw ESC bytes (sendRAWData) only change the printer's style, so they are
 * counted and not kept as lines.
 */
public class WoyouPrinterService extends IWoyouService.Stub {

    private static final Charset GBK = Charset.forName("GBK");

    private final List<String> lines = new ArrayList<>();
    private final List<String[]> columnRows = new ArrayList<>();
    private final List<String> bitmaps = new ArrayList<>();
    private final List<String> qrCodes = new ArrayList<>();
    private final StringBuilder pending = new StringBuilder();
    private int rawCommands;
    private int cuts;
    private int drawerOpenings;

    @Override
    public synchronized void printerInit(ICallback callback) throws RemoteException {
        done(callback);
    }

    @Override
    public synchronized void lineWrap(int n, ICallback callback) throws RemoteException {
        for (int i = 0; i < n; i++) {
            flush();
        }
        done(callback);
    }

    @Override
    public synchronized void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
        rawCommands++;
        done(callback);
    }

    /**
     * The alignment is ignored in this stub, unlike the real service, where it sets the alignment
     * of the text printed after it, so recorded lines stay unaligned.
     */
    @Override
    public synchronized void setAlignment(int alignment, ICallback callback) throws RemoteException {
        done(callback);
    }

    /**
     * The size is ignored here, while the real service applies it to the text that follows.
     */
    @Override
    public synchronized void setFontSize(float fontsize, ICallback callback) throws RemoteException {
        done(callback);
    }

    @Override
    public synchronized void printText(String text, ICallback callback) throws RemoteException {
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '\n') {
                flush();
            } else {
                pending.append(c);
            }
        }
        done(callback);
    }

    @Override
    public synchronized void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) throws RemoteException {
        if (colsTextArr.length != colsWidthArr.length || colsTextArr.length != colsAlign.length) {
            if (callback != null) {
                callback.onRaiseException(-1, "列数不一致");
            }
            return;
        }
        columnRows.add(colsTextArr.clone());
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < colsTextArr.length; i++) {
            String text = colsTextArr[i] == null ? "" : colsTextArr[i];
            int blank = Math.max(0, colsWidthArr[i] - text.getBytes(GBK).length);
            int before = colsAlign[i] == 2 ? blank : colsAlign[i] == 1 ? blank / 2 : 0;
            row.append(spaces(before)).append(text).append(spaces(blank - before));
        }
        flushPending();
        lines.add(row.toString());
        done(callback);
    }

    @Override
    public synchronized void printBitmapCustom(Bitmap bitmap, int type, ICallback callback) throws RemoteException {
        flushPending();
        bitmaps.add(bitmap.getWidth() + "x" + bitmap.getHeight());
        done(callback);
    }

    @Override
    public synchronized void printQRCode(String data, int modulesize, int errorlevel, ICallback callback) throws RemoteException {
        flushPending();
        qrCodes.add(data);
        done(callback);
    }

    @Override
    public synchronized void cutPaper(ICallback callback) throws RemoteException {
        flushPending();
        cuts++;
        done(callback);
    }

    @Override
    public synchronized void openDrawer(ICallback callback) throws RemoteException {
        drawerOpenings++;
        done(callback);
    }

    /** Printed lines so far, text still waiting for its line end included. */
    public synchronized List<String> getLines() {
        List<String> all = new ArrayList<>(lines);
        if (pending.length() > 0) {
            all.add(pending.toString());
        }
        return all;
    }

    public synchronized List<String[]> getColumnRows() {
        return new ArrayList<>(columnRows);
    }

    /** Bitmap sizes as "widthxheight". */
    public synchronized List<String> getBitmaps() {
        return new ArrayList<>(bitmaps);
    }

    public synchronized List<String> getQrCodes() {
        return new ArrayList<>(qrCodes);
    }

    public synchronized int getRawCommands() {
        return rawCommands;
    }

    public synchronized int getCuts() {
        return cuts;
    }

    public synchronized int getDrawerOpenings() {
        return drawerOpenings;
    }

    private void flush() {
        lines.add(pending.toString());
        pending.setLength(0);
    }

    private void flushPending() {
        if (pending.length() > 0) {
            flush();
        }
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private static void done(ICallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }
}
