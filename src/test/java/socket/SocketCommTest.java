/*
 * Drives the app's socket layer against a test ClassroomServer on loopback, or against a bare
 * ServerSocket, after joining a class by posting its ClassInfo on EventBus. It covers text in both
 * directions, sending before any connection, and pictures sent either in parts paced by server
 * replies or all at once. It also covers the frame length limit, whole, altered and split frames
 * within reads, and the stopping of every thread and of the UDP socket. What the server received
 * is checked through its saw log lines.
 */
package socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.widget.TextView;

import com.belberen.hdkt.R;
import com.belberen.hdkt.StartedApp;

import entitys.EventBusMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ClassroomServer;

public class SocketCommTest extends StartedApp {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Closed after each test that made one, so no listener or connection carries over.
     */
    private ClassroomServer server;

    @After
    public void closeServer() throws Exception {
        if (server != null) server.close();
    }

    private void joinClass() throws Exception {
        // The server listens on a free port and writes each received picture into the out folder.
        server = new ClassroomServer(0, dir.newFolder("out"));
        EventBus.getDefault().post(classAt(server.getPort()));
        awaitEvent(DataTypeEnum.MESSAGE_CONNECT_OK, "");
        // the server's ECHO is answered
        waitFor(() -> server.saw("frame type=0 "));
    }

    @Test
    public void joinsAClassAndExchangesText() throws Exception {
        joinClass();
        // The text goes out as type 1 with serial and total 0 and length 9, the UTF-8 size of its
        // three characters. The app then posts CLIENT_TEXT_REPLY with the same text.
        app.socketComm.SendString(DataTypeEnum.CLIENT_TEXT, "老师好");
        waitFor(() -> server.saw("frame type=1 serial=0 total=0 length=9 text=老师好"));
        awaitEvent(DataTypeEnum.CLIENT_TEXT_REPLY, "老师好");

        server.sendText("开始上课");
        awaitEvent(DataTypeEnum.SERVER_TEXT, "开始上课");

        // The threads are fetched before StopSocket, because stopping is what should end them.
        UDPSocket udp = ReflectionHelpers.getField(app.socketComm, "udpsocketThread");
        Handler send = ReflectionHelpers.getField(socThread, "inHandler");
        app.socketComm.StopSocket();
        waitFor(() -> server.saw("gone"));
        // the UDP thread, its socket and both send threads end with the socket
        for (Thread thread : new Thread[] {udp, socThread, udp.handler.getLooper().getThread(), send.getLooper().getThread()}) {
            thread.join(5000);
        }
        assertTrue(udp.datagramSocket.isClosed());
        assertFalse(udp.isAlive() || udp.handler.getLooper().getThread().isAlive() || send.getLooper().getThread().isAlive());
    }

    @Test
    public void sendingBeforeJoiningFailsWithAToast() throws Exception {
        // No class has been posted, so the start-up connect reports MESSAGE_CONNECT_FAIL. Later,
        // the picture part and the text each fail with the same message, which the toast also
        // shows.
        awaitEvent(DataTypeEnum.MESSAGE_CONNECT_FAIL, "");
        EventBusMessage part = new EventBusMessage(DataTypeEnum.SEND_FILE.value(), picture(500, 10).getPath());
        part.setObj(0);
        EventBus.getDefault().post(part);
        app.socketComm.SendString(DataTypeEnum.CLIENT_TEXT, "老师好");
        // the failed picture part leaves the send thread working for the text
        waitFor(() -> events.stream().filter(e -> e.getType() == DataTypeEnum.MESSAGE_SEND_FAIL.value()
                && e.getStrData().equals("正在连接网络...")).count() == 2);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
        assertEquals("正在连接网络...", text.getText().toString());
    }

    /** A square picture, grey but for a square of noise whose size sets the PNG's size. */
    private File picture(int size, int noise) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        // A fixed seed makes every picture of one size identical byte for byte, so expected and
        // received PNGs can be compared.
        Random random = new Random(7);
        int[] pixels = new int[noise * noise];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        bitmap.setPixels(pixels, 0, noise, 0, 0, noise, noise);
        File file = dir.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The PNG that the app makes of a picture. */
    private static byte[] png(File picture, int size, int quality) {
        // extractThumbnail scales and crops the decoded picture to a size-by-size square before it
        // is compressed.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(picture.getPath()), size, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        return out.toByteArray();
    }

    private byte[] received(String name) throws Exception {
        // Waits for the server to log the saved file, then reads the bytes it wrote.
        waitFor(() -> server.saw("picture " + new File(dir.getRoot(), "out/" + name)));
        return Files.readAllBytes(new File(dir.getRoot(), "out/" + name).toPath());
    }

    @Test
    public void sendsAPictureInPartsEachOnTheServersReply() throws Exception {
        joinClass();
        File picture = picture(1000, 250);
        // At 900 px with a 250 px noise square, the PNG exceeds two 51200-byte parts, so at least
        // three parts are sent.
        byte[] png = png(picture, 900, 0);
        assertTrue(png.length > 2 * 51200);
        EventBusMessage send = new EventBusMessage(DataTypeEnum.SEND_FILE.value(), picture.getPath());
        send.setObj(0);
        EventBus.getDefault().post(send);

        assertArrayEquals(png, received("picture1.png"));
        // Parts are 51200 bytes, rounded up. For example, 120000 bytes makes 3 parts with serials
        // 0 to 2, and the last carries 120000 − 102400 = 17600 bytes. A closing type 6 frame then
        // carries the part count as text.
        int parts = (png.length + 51199) / 51200;
        assertTrue(server.saw("frame type=5 serial=" + (parts - 1) + " total=" + parts + " length=" + (png.length - (parts - 1) * 51200)));
        assertTrue(server.saw("frame type=6 serial=0 total=0 length=1 text=" + parts));
        awaitEvent(DataTypeEnum.MESSAGE_SEND_FILE_Complete, "");
    }

    @Test
    public void sendsAPictureAtOnce() throws Exception {
        joinClass();
        File picture = picture(1000, 100);
        byte[] png = png(picture, 900, 0);
        EventBus.getDefault().post(new EventBusMessage(DataTypeEnum.SEND_FILE_ONCE.value(), picture.getPath()));
        // The completion event is already posted when post returns, so this send finishes within
        // the post call. Its parts are 10240 bytes, and the second-last part is full.
        assertTrue(posted(DataTypeEnum.MESSAGE_SEND_FILE_Complete, ""));
        assertArrayEquals(png, received("picture1.png"));
        int parts = (png.length + 10239) / 10240;
        assertTrue(parts > 1 && server.saw("frame type=5 serial=" + (parts - 2) + " total=" + parts + " length=10240"));

        File small = picture(500, 10);
        // A direct SendFile of the small picture goes out as one type 5 frame with serial and
        // total 0, at 500 px and quality 60.
        socThread.SendFile(small.getPath());
        assertArrayEquals(png(small, 500, 60), received("picture2.png"));
        assertTrue(server.saw("frame type=5 serial=0 total=0 "));
        awaitEvent(DataTypeEnum.MESSAGE_SEND_OK, "");

        // a PNG past the 2-byte frame length is refused, and the stream stays whole
        socThread.SendFile(picture(500, 500).getPath());
        // Full noise at 500 px gives a PNG of hundreds of kilobytes, far past 65535 bytes.
        awaitEvent(DataTypeEnum.MESSAGE_SEND_FAIL, "图片太大，无法发送");
        app.socketComm.SendString(DataTypeEnum.CLIENT_TEXT, "还在");
        // The length 6 is the UTF-8 size of the two characters.
        waitFor(() -> server.saw("frame type=1 serial=0 total=0 length=6 text=还在"));
    }

    /**
     * Builds a server-style frame with serial 0 from UTF-8 text.
     */
    private static byte[] frame(int type, String text) {
        return ClassroomServer.frame(type, 0, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void handlesEachWholeFrameOfARead() throws Exception {
        try (ServerSocket teacher = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            teacher.setSoTimeout(15000);
            EventBus.getDefault().post(classAt(teacher.getLocalPort()));
            try (Socket client = teacher.accept()) {
                OutputStream out = client.getOutputStream();
                ByteArrayOutputStream two = new ByteArrayOutputStream();
                two.write(frame(2, "第一"));
                two.write(frame(2, "第二"));
                out.write(two.toByteArray());
                awaitEvent(DataTypeEnum.SERVER_TEXT, "第二");
                assertTrue(posted(DataTypeEnum.SERVER_TEXT, "第一"));

                // A frame whose first byte is zeroed posts nothing, and so does an empty-text
                // frame with byte 2 raised to 10. The pauses let each one be read on its own
                // before the next arrives.
                byte[] unstarted = frame(2, "无头");
                unstarted[0] = 0;
                out.write(unstarted);
                Thread.sleep(300);
                byte[] tooShort = frame(2, "");
                tooShort[2] = 10;
                out.write(tooShort);
                Thread.sleep(300);
                out.write(frame(2, "第三"));
                awaitEvent(DataTypeEnum.SERVER_TEXT, "第三");
                assertFalse(posted(DataTypeEnum.SERVER_TEXT, "无头"));
                // Exactly three texts were posted, so neither altered frame produced an event and
                // reading recovered for the third.
                assertEquals(3, events.stream().filter(e -> e.getType() == DataTypeEnum.SERVER_TEXT.value()).count());

                // a frame split across two reads is joined
                byte[] split = frame(2, "分两次");
                // The first five bytes are flushed and left alone for 300 ms, so the app reads
                // them before the rest.
                out.write(split, 0, 5);
                out.flush();
                Thread.sleep(300);
                out.write(split, 5, split.length - 5);
                awaitEvent(DataTypeEnum.SERVER_TEXT, "分两次");
            }
        }
    }
}
