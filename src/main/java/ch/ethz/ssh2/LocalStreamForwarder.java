/*
 * Forwards a byte stream over an SSH connection to a remote host and port. The constructor opens a
 * direct TCP/IP channel through the channel manager. Callers then use that channel's streams, and
 * close asks the manager to shut it down.
 */
package ch.ethz.ssh2;

import ch.ethz.ssh2.channel.Channel;
import ch.ethz.ssh2.channel.ChannelManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class LocalStreamForwarder {
    private ChannelManager cm;
    private Channel cn;

    public LocalStreamForwarder(ChannelManager cm, String host_to_connect, int port_to_connect) throws IOException {
        this.cm = cm;
        // The originator sent is this machine's local host address with port 0; getLocalHost can
        // throw UnknownHostException, an IOException, before any channel opens.
        this.cn = cm.openDirectTCPIPChannel(host_to_connect, port_to_connect, InetAddress.getLocalHost().getHostAddress(), 0);
    }

    public void close() throws IOException {
        this.cm.closeChannel(this.cn, "Closed due to user request.", true);
    }

    public InputStream getInputStream() {
        // Bytes from the remote end come out of the channel's stdout stream, and writes go to its
        // stdin.
        return this.cn.getStdoutStream();
    }

    public OutputStream getOutputStream() {
        return this.cn.getStdinStream();
    }
}
