package com.fentalio.gprinter;

import java.io.IOException;

/**
 * 打印机端口：打开、写入、读取、关闭
 */
public abstract class PortManager {

    public abstract boolean openPort();

    public abstract void writeDataImmediately(byte[] data) throws IOException;

    /**
     * 读取打印机返回的数据，返回读到的字节数，-1 表示端口已断开
     */
    public abstract int readData(byte[] bytes) throws IOException;

    public abstract boolean closePort();
}
