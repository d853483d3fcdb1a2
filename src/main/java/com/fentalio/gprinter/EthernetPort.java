package com.fentalio.gprinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网口（Wi-Fi）打印机端口：TCP 连接 ip:port
 */
public class EthernetPort extends PortManager {

    private static final int CONNECT_TIMEOUT = 4000;

    private final String ip;
    private final int port;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    public EthernetPort(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public boolean openPort() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closePort();
            return false;
        }
    }

    @Override
    public void writeDataImmediately(byte[] data) throws IOException {
        if (outputStream == null) {
            throw new IOException("port not open");
        }
        outputStream.write(data);
        outputStream.flush();
    }

    @Override
    public int readData(byte[] bytes) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        return inputStream.read(bytes);
    }

    @Override
    public boolean closePort() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            socket = null;
            inputStream = null;
            outputStream = null;
        }
        return true;
    }
}
