import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * What the protocol rests on in the connection: frames, the fields user text can't break, and the
 * listener calls the hub reacts to (opened, failed to connect, dropped, stopped).
 */
public class NetworkConnectionTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ChannelListener listener = new ChannelListener() {
        public void onStart() { events.add("start"); }
        public void onStopped() { events.add("stopped"); }
        public void onConnectFailed() { events.add("connect failed"); }
        public void onAccessDenied() { events.add("access denied"); }
        public void onConnectionLost() { events.add("lost"); }
        public void onText(String text) { events.add("text " + text); }
        public void onBinary(byte[] data) { events.add("binary " + data.length); }
    };

    private String next() throws InterruptedException {
        String e = events.poll(5, TimeUnit.SECONDS);
        return e == null ? "nothing" : e;
    }

    private static String readText(DataInputStream in) throws Exception {
        assertEquals('T', in.readByte());
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new String(payload, "UTF-8");
    }

    @Test
    public void framesPacketsAndKeepsUserTextInItsField() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetworkConnection c = new NetworkConnection(listener);
            c.connect("127.0.0.1:" + server.getLocalPort());
            Socket peer = server.accept();
            assertEquals("start", next());
            DataInputStream in = new DataInputStream(peer.getInputStream());
            c.sendPrivate("bob@messenger.example", "one\u001Etwo\u0000\u001Dthree");
            assertEquals("PM\u001Ebob@messenger.example\u001Eonetwothree\u0000", readText(in));
            c.sendLogin(new String[] {"alice", null, "7", "0"});
            assertEquals("LI\u001Ealice\u001E\u001E7\u001E0\u0000", readText(in));

            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            byte[] text = "CHL\u001Eabcd\u0000".getBytes("UTF-8");
            out.writeByte('T');
            out.writeInt(text.length);
            out.write(text);
            out.writeByte('B');
            out.writeInt(3);
            out.write(new byte[3]);
            out.flush();
            assertEquals("text CHL\u001Eabcd\u0000", next());
            assertEquals("binary 3", next());
            peer.close();
            assertEquals("lost", next());
        }
    }

    @Test
    public void reportsAFailedConnectAndALocalStop() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        new NetworkConnection(listener).connect("127.0.0.1:" + closedPort);
        assertEquals("connect failed", next());

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetworkConnection c = new NetworkConnection(listener);
            c.connect("127.0.0.1:" + server.getLocalPort());
            Socket peer = server.accept();
            assertEquals("start", next());
            assertEquals(1, c.getState());
            c.disconnect();
            assertEquals("stopped", next());
            c.keepAlive();
            assertEquals(-1, peer.getInputStream().read());
            assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
        }
    }
}
