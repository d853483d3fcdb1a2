package HPRTAndroidSDK;

import print.Print;

/**
 * Stand-in for the HPRT printer SDK's HPRTPrinterHelper (the vendor SDK is not on Maven Central):
 * SetBoldMode goes to the printer opened through {@link Print#PortOpen} and is kept in
 * {@link Print#SENT} as "[bold on]" / "[bold off]".
 */
public class HPRTPrinterHelper {

    public static int SetBoldMode(boolean bold) {
        return Print.PrintText(bold ? "[bold on]" : "[bold off]");
    }
}
