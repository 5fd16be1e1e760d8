/*
 * Checks the app's UDP thread. Datagrams arriving on port 10002 are posted as UDP_TEXT. After an
 * empty message to its handler, with UDPServerIP saved as loopback, the text hello,abc is expected
 * to be heard back as UDP_TEXT.
 */
package socket;

import static org.junit.Assert.assertFalse;

import com.belberen.hdkt.StartedApp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import pub.App;

public class UDPSocketTest extends StartedApp {
    @Test
    public void hearsDatagramsAndSendsHelloToTheSetAddress() throws Exception {
        byte[] text = "点名开始".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket teacher = new DatagramSocket()) {
            // resent until the app's socket, bound on its own thread, hears it
            waitFor(() -> {
                try {
                    teacher.send(new DatagramPacket(text, text.length, InetAddress.getLoopbackAddress(), 10002));
                    Thread.sleep(100);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return posted(DataTypeEnum.UDP_TEXT, "点名开始");
            });
        }

        App.SaveValue("UDPServerIP", "127.0.0.1");
        UDPSocket udp = ReflectionHelpers.getField(app.socketComm, "udpsocketThread");
        // The handler only exists once the UDP thread has set it up, so the test waits for it.
        waitFor(() -> udp.handler != null);
        // receives that fail, here by timing out after the hello, post nothing and leave the
        // thread listening
        udp.datagramSocket.setSoTimeout(50);
        udp.handler.sendEmptyMessage(0);
        awaitEvent(DataTypeEnum.UDP_TEXT, "hello,abc");
        // The pause gives any failed receive time to post; only the two known texts may appear.
        Thread.sleep(300);
        assertFalse(events.stream().anyMatch(e -> e.getType() == DataTypeEnum.UDP_TEXT.value()
                && !e.getStrData().matches("点名开始|hello,abc")));
        events.clear();
        // A second hello after the timeouts shows the thread is still sending and listening.
        udp.handler.sendEmptyMessage(0);
        awaitEvent(DataTypeEnum.UDP_TEXT, "hello,abc");
    }
}
