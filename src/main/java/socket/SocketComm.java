/*
 * Owns the socket threads. StartSocket creates a SocThread for TCP, a UDPSocket and a 1-second
 * scheduled task; SendString queues text frames with a persisted serial; and StopSocket shuts them
 * down. Every message either thread sends to RecHandler is reposted on EventBus as an
 * EventBusMessage, so the rest of the app listens there rather than to the handlers.
 */
package socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import entitys.EventBusMessage;

import helper.Constant;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pub.App;

public class SocketComm {
    private Handler SendHandler;
    private Handler RecHandler;          // 用来接收来自Socket线程发过来的信息。
    private SocThread socketThread;
    private UDPSocket udpsocketThread;
    private ScheduledExecutorService service;
    private Context ctx;
    private String DeviceID;  // 设备唯一标识

    private String TAG = "SOCKET";// 调试用

    public SocketComm(Context context) {
        // 接收Socket线程发来的消息并转发到EventBus
        RecHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    if (msg.what == DataTypeEnum.SERVER_TEXT.value()) {
                    }
                    if (msg.what == DataTypeEnum.MESSAGE_SEND_FAIL.value())
                        Constant.ShowBadInfo(msg.obj.toString());

                    EventBusMessage eventmsg = new EventBusMessage(msg.what, msg.obj == null ? "" : msg.obj.toString());
                    EventBus.getDefault().post(eventmsg);

                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        };
        ctx = context;
        DeviceID = App.getAndroidID();// 得到安卓ID
    }

    /**
     * 启动Socket服务。
     */
    public void StartSocket() {

        // SendHandler is not assigned in this class; SocThread uses its own send thread's handler
        // either way.
        socketThread = new SocThread(SendHandler, RecHandler, DeviceID, ctx);
        socketThread.start();

        udpsocketThread = new UDPSocket(RecHandler, ctx);
        udpsocketThread.start();

        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    if (socketThread.client == null || socketThread.client.isClosed() || socketThread.client.isConnected()) {
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };
        service = Executors.newSingleThreadScheduledExecutor();
        // 第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间
        service.scheduleAtFixedRate(runnable, 5, 1, TimeUnit.SECONDS);
    }

    /**
     * 关闭Socket通信
     */
    public void StopSocket() {
        try {
            // ThreadExit is set before close. The close makes the blocked read fail, so run()'s
            // inner loop breaks and the outer loop sees the flag and ends.
            socketThread.ThreadExit = true;
            socketThread.close();
            socketThread = null;
            // StartSocket makes all of these again.
            service.shutdown();
            // Closing the UDP socket makes its blocked receive throw, which ends UDPSocket's loop.
            udpsocketThread.datagramSocket.close();
        } catch (Exception e) {

        }
    }

    private int GetSerial() {
        // Reads the stored counter, stores it plus one and returns the old value: 7 is returned
        // and 8 stored.
        int serial = App.getValueOfInt("SERIAL");
        App.SaveValue("SERIAL", String.valueOf(serial + 1));
        return serial;
    }

    /**
     * 将字符串以指定type发送
     *
     * @param type 控制类型
     * @param data 发送的特征字符
     */
    public void SendString(DataTypeEnum type, String data) {
        // Starts the threads on first use. The frame then waits in the send queue until a
        // connection exists.
        if (socketThread == null) {
            StartSocket();
        }
        socketThread.SendStr(type.value(), GetSerial(), data);
    }

    /**
     * UTF８解码
     *
     * @param src 字节数组
     * @return 中文字符串 String
     */
    public static String Bytes2UTF8(byte[] src) {
        // Returns "" if decoding throws.
        String encode = "UTF-8";
        try {
            return new String(src, encode);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


}
