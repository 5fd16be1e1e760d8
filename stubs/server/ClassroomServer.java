/*
 * Stand-in for the teacher's classroom server, which can't be had here. It speaks the app's frame
 * format (0xFE, 2-byte length of the whole frame, 2-byte serial, 2-byte type, 2-byte total, data,
 * 0, 0xEF) on 127.0.0.1:PORT and does the server's side of socket.SocThread's exchanges: ECHO on
 * connect, CLIENT_TEXT answered with CLIENT_TEXT_REPLY, picture parts asked for one by one and
 * joined, whole pictures written out, and each line typed on standard input sent to every client
 * as SERVER_TEXT. It prints a line for each thing it sees.
 *
 * Run: java stubs/server/ClassroomServer.java PORT OUTDIR
 * (it stops when its standard input ends)
 */
package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClassroomServer {
    static final int ECHO = 0, CLIENT_TEXT = 1, CLIENT_TEXT_REPLY = 1001, SERVER_TEXT = 2,
            SEND_FILE = 5, SEND_FILE_Reply = 1005, SEND_FILE_Complete = 6;

    private final ServerSocket server;
    private final File outDir;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private int pictures;

    public static void main(String[] args) throws IOException {
        ClassroomServer server = new ClassroomServer(Integer.parseInt(args[0]), new File(args[1]));
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null; ) {
            server.sendText(line);
        }
    }

    /** Listens on 127.0.0.1:port (0 takes a free one) and writes pictures to outDir. */
    public ClassroomServer(int port, File outDir) throws IOException {
        this.outDir = outDir;
        outDir.mkdirs();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        print("listening on " + server.getLocalPort());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    clients.add(client);
                    new Thread(() -> serve(client)).start();
                }
            } catch (IOException closed) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Whether a line that starts with prefix has been printed. */
    public boolean saw(String prefix) {
        return lines.stream().anyMatch(line -> line.startsWith(prefix));
    }

    /** Sends text to every connected client as SERVER_TEXT. */
    public void sendText(String text) {
        for (Socket client : clients) {
            send(client, SERVER_TEXT, 0, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void close() throws IOException {
        server.close();
        for (Socket client : clients) client.close();
    }

    private void serve(Socket client) {
        print("connected " + client.getPort());
        Map<Integer, byte[]> parts = new TreeMap<>();
        send(client, ECHO, 0, new byte[0]);
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                if (in.readUnsignedByte() != 0xFE) continue;
                byte[] frame = new byte[in.readUnsignedShort() - 3];
                in.readFully(frame);
                int serial = word(frame, 0), type = word(frame, 2), total = word(frame, 4);
                byte[] data = Arrays.copyOfRange(frame, 6, frame.length - 2);
                String text = new String(data, StandardCharsets.UTF_8);
                print("frame type=" + type + " serial=" + serial + " total=" + total + " length=" + data.length
                        + (type == SEND_FILE ? "" : " text=" + text));
                if (type == CLIENT_TEXT) {
                    send(client, CLIENT_TEXT_REPLY, serial, data);
                } else if (type == SEND_FILE && total == 0) {
                    write(data);
                } else if (type == SEND_FILE) {
                    parts.put(serial, data);
                    send(client, SEND_FILE_Reply, serial + 1, new byte[0]);
                } else if (type == SEND_FILE_Complete) {
                    ByteArrayOutputStream picture = new ByteArrayOutputStream();
                    for (int i = 0; i < Integer.parseInt(text); i++) picture.write(parts.get(i));
                    parts.clear();
                    write(picture.toByteArray());
                }
            }
        } catch (IOException | RuntimeException e) {
            clients.remove(client);
            print("gone " + client.getPort());
        }
    }

    private synchronized void write(byte[] picture) throws IOException {
        File file = new File(outDir, "picture" + (++pictures) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        print("picture " + file.getPath() + " " + picture.length + " bytes");
    }

    private static int word(byte[] frame, int at) {
        return (frame[at] & 0xFF) * 256 + (frame[at + 1] & 0xFF);
    }

    /** A frame as the server sends it: total 0, then the data. */
    public static byte[] frame(int type, int serial, byte[] data) {
        int len = data.length + 11;
        byte[] frame = new byte[len];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) (len / 256);
        frame[2] = (byte) len;
        frame[3] = (byte) (serial / 256);
        frame[4] = (byte) serial;
        frame[5] = (byte) (type / 256);
        frame[6] = (byte) type;
        System.arraycopy(data, 0, frame, 9, data.length);
        frame[len - 1] = (byte) 0xEF;
        return frame;
    }

    private void send(Socket client, int type, int serial, byte[] data) {
        try {
            synchronized (client) {
                OutputStream out = client.getOutputStream();
                out.write(frame(type, serial, data));
                out.flush();
            }
        } catch (IOException e) {
            print("send failed " + client.getPort() + ": " + e.getMessage());
        }
    }

    private void print(String line) {
        System.out.println(line);
        lines.add(line);
    }
}
