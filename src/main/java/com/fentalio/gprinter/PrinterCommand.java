package com.fentalio.gprinter;

/**
 * 打印机指令类型：ESC 票据指令，TSC 标签指令，CPCL 便携指令
 */
public enum PrinterCommand {
    ESC, TSC, CPCL
}
