/*
 * Listens for UDP datagrams on port 10002 and reposts each one's text on EventBus as UDP_TEXT. A
 * second Looper thread, started in the constructor, sends a short fixed datagram whenever a
 * message reaches its handler. run() binds the socket, loops until the socket is closed, then
 * quits the send looper. SendUDPData relies on run() having created datagramSocket first.
 */
package socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import entitys.EventBusMessage;

import helper.StringUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.greenrobot.eventbus.EventBus;

import pub.App;

public class UDPSocket extends Thread {
    public DatagramPacket dp;
    public StringBuffer sb;
    public DatagramSocket datagramSocket = null;
    public Handler handler;
    /**
     * The same port is used for binding and as the destination port of sends.
     */
    public int DEFAULT_PORT = 10002;//接收和发送使用的端口
    private static final int MAX_DATA_PACKET_LENGTH = 40;
    /**
     * Serves only as the initial data for dataPacket; setData in SendUDPData replaces it.
     */
    private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
    Handler handlerout;
    private DatagramPacket dataPacket;
    public UDPSocket(Handler handlerout,Context context) {
        this.handlerout=handlerout;
        this.ctx=context;
        new Thread(networkSendTask).start();

    }
    Context ctx;
    public void run() {
        byte[] data = new byte[1024];
        try {
            if (datagramSocket ==null) {
                // Created unbound so that address reuse can be switched on before bind.
                datagramSocket = new DatagramSocket(null);
                datagramSocket.setReuseAddress(true);
                datagramSocket.bind(new InetSocketAddress(DEFAULT_PORT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (true) {
            try {
                // The same 1024-byte array is reused for every packet; bytes of a longer datagram
                // are dropped.
                dp = new DatagramPacket(data, data.length);
                if (datagramSocket != null)
                    datagramSocket.receive(dp);
            } catch (Exception e) {
                Log.i("Data", "UDPReceeive 已经挂啦");
                e.printStackTrace();
                // A closed socket ends the thread; after any other failure dp holds no datagram.
                if (datagramSocket.isClosed()) break;
                continue;
            }
            if (dp != null) {
                Log.d("d", dp.getSocketAddress().toString());
                byte[] data1 = dp.getData();
                int len=dp.getLength();
                // Copies only the received length. The text is then decoded with the platform's
                // default charset.
                byte[] data2 = new byte[len];
                System.arraycopy(data1, 0, data2, 0, len);
                Log.d("d", String.valueOf(len));
                String rec=new String(data2);
                Log.d("d", rec);
                EventBus.getDefault().post(new EventBusMessage(DataTypeEnum.UDP_TEXT.value(),rec));
            }
        }
        // The receive loop ends only when the socket is closed; the send thread ends with it.
        handler.getLooper().quit();
    }

    public void SendUDPData(){
        if (dataPacket == null)
            dataPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
        byte[] out=("hello,abc").getBytes();
        dataPacket.setData(out);
        // 设置发送数据的长度
        dataPacket.setLength(out.length);
        // 设置目标端口号
        dataPacket.setPort(DEFAULT_PORT);
        try {
            String ip = App.getValueOfStr("UDPServerIP");
            // The host comes from the stored "UDPServerIP" setting, or else a fixed fallback host.
            InetAddress broadcastAddr = InetAddress.getByName(StringUtils.isEmpty(ip) ? "192.168.1.239" : ip);
            dataPacket.setAddress(broadcastAddr);
            datagramSocket.send(dataPacket);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable networkSendTask = new Runnable() {     //启动一个发送线程
        @Override
        public void run() {
            try {
                Looper.prepare();
                // Any message starts a send; the bundle's "value" is only logged.
                handler= new Handler(){
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        String val = msg.getData().getString("value");
                        Log.i("mylog","请求结果为-->" + val);
                        SendUDPData();
                    }
                };
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
