package com.obvelix.androidgamepadtopc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Sends text messages as UDP datagrams to one fixed address and port, using one socket for every
 * send.
 */
public class Client {

    public int port;
    public InetAddress broadcastAddress;

    /** Socket to be used to send the UDP packets */
    public DatagramSocket socket = new DatagramSocket();

    public Client(int port, String broadcastAddress)
            throws UnknownHostException, SocketException {

        this.port = port;
        // The address is resolved once, here. A literal IPv4 string needs no lookup, and a name
        // that cannot be resolved throws UnknownHostException.
        this.broadcastAddress = InetAddress.getByName(broadcastAddress);
    }

    /**
     * Sends a message to the target address on a background thread.
     *
     * @param message a message to send.
     * @throws IOException if an exception raises on the network layer when
     * sending the packet.
     */
    public void sendMessage(String message) throws IOException {
        
        // Each call starts its own thread, so the send stays off the caller's thread. Two calls in
        // a row are not guaranteed to go out in call order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = message.getBytes();
                    DatagramPacket packet = new DatagramPacket(data,
                    data.length, broadcastAddress, port);
                    socket.send(packet);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

}
