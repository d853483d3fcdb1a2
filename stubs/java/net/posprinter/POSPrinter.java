package net.posprinter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Xprinter SDK's POSPrinter (the SDK is not on Maven Central). It prints on the
 * given connection: while that is connected, what is sent is kept in {@link #getSent()} (text as
 * sent, "[init]", "[align n]", "[bold on]"/"[bold off]", "[bitmap WxH]", "[feed n]", "[cut]");
 * nothing is kept while it is not.
 */
public class POSPrinter {

    private final IDeviceConnection connection;
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public POSPrinter(IDeviceConnection connection) {
        this.connection = connection;
    }

    public List<String> getSent() {
        return sent;
    }

    private POSPrinter send(String entry) {
        if (connection != null && connection.isConnect()) {
            sent.add(entry);
        }
        return this;
    }

    public POSPrinter initializePrinter() {
        return send("[init]");
    }

    /** 0 left, 1 center, 2 right */
    public POSPrinter setAlignMode(int align) {
        return send("[align " + align + "]");
    }

    public POSPrinter setBold(boolean bold) {
        return send(bold ? "[bold on]" : "[bold off]");
    }

    public POSPrinter printString(String text) {
        return send(text);
    }

    public POSPrinter printBitmap(Bitmap bitmap, int align, int width) {
        return send("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public POSPrinter feedLine(int lines) {
        return send("[feed " + lines + "]");
    }

    public POSPrinter cutHalfAndFeed(int lines) {
        return send("[cut]");
    }
}
