package zpSDK.zpSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ZiCox Bluetooth label printer SDK (zpSDK, not served). It connects only to a
 * device bonded with the default BluetoothAdapter, keeps the page set up and what is drawn on it,
 * and on print() records the page in PAGES, where a run or test can read what was printed.
 */
public class zpBluetoothPrinter {

    /** Pages printed so far by any printer, oldest first. */
    public static final List<Page> PAGES = Collections.synchronizedList(new ArrayList<Page>());

    public static class Page {
        public final String address;
        public final int width;
        public final int height;
        /** Each drawn text as it was sent. */
        public final List<String> texts = new ArrayList<>();
        /** Each graphic as "x,y widthxheight". */
        public final List<String> graphics = new ArrayList<>();

        Page(String address, int width, int height) {
            this.address = address;
            this.width = width;
            this.height = height;
        }
    }

    private String address;
    private Page page;

    public zpBluetoothPrinter(Context context) {
    }

    public boolean connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || address == null) {
            return false;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (address.equals(device.getAddress())) {
                this.address = address;
                return true;
            }
        }
        return false;
    }

    public void pageSetup(int pageWidth, int pageHeight) {
        page = new Page(address, pageWidth, pageHeight);
    }

    public void drawText(int textX, int textY, String text, int fontSize, int rotate, int bold, boolean reverse, boolean underline) {
        page.texts.add(text);
    }

    public void drawGraphic(int startX, int startY, int width, int height, Bitmap bitmap) {
        page.graphics.add(startX + "," + startY + " " + width + "x" + height);
    }

    public boolean print(int horizontal, int skip) {
        if (address == null || page == null) {
            return false;
        }
        PAGES.add(page);
        page = null;
        return true;
    }

    public void disconnect() {
        address = null;
    }
}
