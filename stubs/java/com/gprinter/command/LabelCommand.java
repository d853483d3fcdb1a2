package com.gprinter.command;

/**
 * Stand-in for the GP (Gainscha) printer SDK's LabelCommand (the vendor SDK is not on Maven
 * Central). Only the cash-drawer pin enum the app passes to EscCommand.addGeneratePlus is here:
 * F5 drives the drawer on connector pin 5 (m = 1).
 */
public class LabelCommand {

    public enum FOOT {
        F5((byte) 1);

        private final byte value;

        FOOT(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }
}
