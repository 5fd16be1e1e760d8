/*
 * Keeps one TCP connection to a server whose address arrives by EventBus, retrying every 5 seconds
 * after a failure, and splits the incoming stream into frames that start with 0xFE and end with
 * 0xEF. run() owns the receive side: it connects, appends each read to RecBuffer and calls
 * DealData, which answers heartbeats, turns file-part replies into the next SEND_FILE event and
 * forwards every other frame to outHandler. Outgoing frames, except those written by SendFile, go
 * through SendStr or SendFilePart, which post to a Looper thread started in the constructor, so
 * writes happen in posting order and off the caller's thread. A paged image upload alternates
 * between onMessageEvent on the main thread and DealData: each SEND_FILE event sends one part, and
 * the server's reply asks for the next. When run() ends it unregisters from EventBus and quits the
 * send looper.
 */
package socket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import entitys.ClassInfo;
import entitys.EventBusMessage;

import helper.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocThread extends Thread {

    private String TAG = "SOCKET";// 调试用

    public Socket client = null;// 客户端
    /**
     * Written by the send thread's SendStr2 and SendFilePart2, and by SendFile on whatever thread
     * calls it.
     */
    private DataOutputStream out = null;// 输出流，就是服务器即将接
    // 收到的数据。
    private BufferedInputStream in = null;// 输入流，服务器发送来的数据，集中是确认语句。
    /**
     * Both loops in run() check this flag, but only between reads, so it takes effect once the
     * current read returns or fails.
     */
    public boolean ThreadExit = false;// 当此为true时，停止退出循环。代表程序结束
    private Context ctx = null;// 上下文
    /**
     * Ip and Port are set on the main thread by onMessageEvent(ClassInfo) and read by
     * ConnectSocket on this thread; until Ip is set, every connect attempt fails.
     */
    private String Ip;// IP
    private int Port;// port

    /**
     * PNG bytes of the current upload. They are kept between SEND_FILE events, so later parts,
     * which arrive with an empty path, slice the same bytes.
     */
    private byte[] fileContent;
    /**
     * -1 means no paged upload is in progress; DealData asks for another part only while this is
     * not -1.
     */
    private int lastFileIndex = -1;

    private long LastMills;
    private Timer timer = new Timer();

    private SocketAddress socAddress;


    private TimerTask timerTask = new TimerTask() {//定时器
        @Override
        public void run() {
            if (lastFileIndex == -1 || System.currentTimeMillis() - LastMills <= 3000) {
                return;
            }
        }
    };

    private Handler inHandler;// 发送
    /**
     * Counted down once, after the send thread has built its handler.
     */
    private final CountDownLatch sendReady = new CountDownLatch(1);
    private Handler outHandler;// 接收
    /**
     * Bytes read but not yet used up as frames. Only run() and DealData touch it, both on this
     * thread.
     */
    private List<Byte> RecBuffer;// Socket接收到的数据
    private String DeviceID;


    /**
     * Body of the send thread. Its handler receives what=1 for text (arg1 type, arg2 serial, obj
     * text) and what=2 for a file part (arg1 total, arg2 serial, obj bytes), and handles one
     * message at a time, so frames never interleave on the stream.
     */
    Runnable networkSendTask = new Runnable() {
        public void run() {
            try {
                Looper.prepare();
                inHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (msg.what == 1) {//发字符串
                            SendStr2(msg.arg1, msg.arg2, msg.obj == null ? "" : msg.obj.toString());
                        }
                        if (msg.what == 2) {//发文件分片
                            SendFilePart2(msg.arg1, msg.arg2, (byte[]) msg.obj);
                        }
                    }
                };
                sendReady.countDown();
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * @param handlerIn  通讯句柄
     * @param handlerOut 提供外部支出的句柄
     */
    public SocThread(Handler handlerIn, Handler handlerOut, String DeviceID, Context context) {
        // The send thread replaces this value with its own handler, and the constructor waits for
        // that before it returns.
        inHandler = handlerIn;
        outHandler = handlerOut;
        ctx = context;
        RecBuffer = new LinkedList<Byte>();
        this.DeviceID = DeviceID;

        MyLog.i(TAG, "创建线程socket");

        // 发送线程
        new Thread(networkSendTask).start();
        // Waits for the send thread's handler, so a send made right after this goes to the socket.
        try {
            sendReady.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Needed so the @Subscribe methods receive events; the end of run() undoes it.
        EventBus.getDefault().register(this);
    }



    /**
     * 连接服务器
     *
     * @return 返回boolean连接结果。
     */
    public Boolean ConnectSocket() {
        // With no address yet this counts as a failed attempt, so run() reports the failure and
        // tries again 5 s later.
        if (StringUtils.isEmpty(Ip)) return false;
        try {
            Log.i(TAG, "连接中……");
            // An existing client is kept as it is. close() sets client to null, so the next call
            // builds a fresh socket.
            if (client == null) {
                client = new Socket();

                socAddress = new InetSocketAddress(Ip, Port);
                // The connect attempt gives up after 1000 ms.
                client.connect(socAddress, 1000);

                // With a 1 s read timeout, in.read in run() throws SocketTimeoutException during
                // silence, so the loop comes back to check ThreadExit about once a second.
                client.setSoTimeout(1 * 1000);
                // With a linger time of 0, close() resets the connection at once and drops unsent
                // bytes instead of waiting.
                client.setSoLinger(true, 0);

                MyLog.i(TAG, "连接成功");
                // 输入流，等待服务端发送数据。
                in = new BufferedInputStream(client.getInputStream());
                // 得到连接的输出
                out = new DataOutputStream(client.getOutputStream());
                MyLog.i(TAG, "输入输出流获取成功");
            }
        } catch (UnknownHostException e) {
            MyLog.i(TAG, "连接错误UnknownHostException 重新获取");
            e.printStackTrace();
            // Closing on every failure leaves client null, so the next attempt starts from a new
            // socket.
            close();
            return false;

        } catch (IOException e) {
            MyLog.i(TAG, "连接服务器io错误");
            e.printStackTrace();
            close();
            return false;
        } catch (Exception e) {
            MyLog.i(TAG, "连接服务器错误Exception"+e.getMessage());
            e.printStackTrace();
            close();
            return false;
        }
        return true;
    }

    /**
     * Runs on the main thread. The new address is used only at the next connect; the current
     * connection is not dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClassInfo info) {
        Ip = info.getIp();
        Port = info.getPort();
    }

    /**
     * Runs on the main thread. Both branches decode the image only when strData is non-empty; an
     * empty path reuses fileContent from the earlier request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage info) {
        int FilePartsCount;
        // Parts of 51200 bytes plus 11 framing bytes give 51211, which fits the 2-byte length
        // field (at most 65535).
        int sLength = 51200;
        if (info.getType() == DataTypeEnum.SEND_FILE.value()) {//界面层过来的发送文件请求 (SD卡路径)


            int curSerial;
            if (info.getStrData().length() > 0) {
                Bitmap bit = BitmapFactory.decodeFile(info.getStrData());
                // Scales and centre-crops the image to 900x900, and the original bitmap is
                // recycled.
                Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bit, 900, 900, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
                fileContent = baos.toByteArray();
            }
            // Rounds up: 120000 bytes give 2 full parts plus a remainder of 17600, so 3 parts.
            FilePartsCount = fileContent.length / sLength + (fileContent.length % sLength == 0 ? 0 : 1);
            // obj must be an Integer. DealData posts the serial taken from the server's reply
            // here.
            curSerial = (Integer) info.getObj();//发送第几个分片(从第0个分片开始)

            // Past the last part, the server is sent the part count, the app gets
            // MESSAGE_SEND_FILE_Complete, and lastFileIndex returns to -1 so that further replies
            // are ignored.
            if (curSerial >= FilePartsCount) {//发送完了
                SendStr(DataTypeEnum.SEND_FILE_Complete.value(), 0, String.valueOf(FilePartsCount));
                EventBusMessage message = new EventBusMessage(DataTypeEnum.MESSAGE_SEND_FILE_Complete.value(), "");
                EventBus.getDefault().post(message);
                lastFileIndex = -1;
                return;
            }

            //发送指定序列号的分片
            int i;
            // 获取当前文件分块的长度
            if ((curSerial + 1) * sLength > fileContent.length) {
                i = fileContent.length - curSerial * sLength;// 最后剩余长度
            } else {
                i = sLength;
            }

            // 生成分块字节
            byte[] sendStr = new byte[i];
            System.arraycopy(fileContent, curSerial * sLength, sendStr, 0, i);

            // 发送指定序列号的分片
            SendFilePart(FilePartsCount, curSerial, sendStr);

            // Marks the upload as in progress, so DealData will act on the server's reply.
            lastFileIndex = curSerial;
            LastMills = System.currentTimeMillis();
        }
        // Queues every 10240-byte part at once without waiting for replies, and does not set
        // lastFileIndex while doing so.
        if (info.getType() == DataTypeEnum.SEND_FILE_ONCE.value()) {

            int sLength_Once = 10240;//备用方法,一次性发
            int curSerial = 0;
            if (info.getStrData().length() > 0) {
                Bitmap bit = BitmapFactory.decodeFile(info.getStrData());
                Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bit, 900, 900, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
                fileContent = baos.toByteArray();
            }
            // Example: 25000 bytes give 2 full parts plus 4520, so 3 parts.
            FilePartsCount = fileContent.length / sLength_Once + (fileContent.length % sLength_Once == 0 ? 0 : 1);

            //一次性发送文件
            int i;
            // The loop ends only through the return in the completion branch.
            while (true) {
                if (curSerial >= FilePartsCount) {//发送完了..
                    SendStr(DataTypeEnum.SEND_FILE_Complete.value(), 0, String.valueOf(FilePartsCount));
                    EventBusMessage message = new EventBusMessage(DataTypeEnum.MESSAGE_SEND_FILE_Complete.value(), "");
                    EventBus.getDefault().post(message);
                    lastFileIndex = -1;
                    return;
                }

                // 获取当前文件分块的长度
                if ((curSerial + 1) * sLength_Once > fileContent.length) {
                    i = fileContent.length - curSerial * sLength_Once;// 最后剩余长度
                } else {
                    i = sLength_Once;
                }

                // 生成分块字节
                byte[] sendStr = new byte[i];
                System.arraycopy(fileContent, curSerial * sLength_Once, sendStr, 0, i);

                // 发送指定序列号的分片
                SendFilePart(FilePartsCount, curSerial, sendStr);
                curSerial++;
            }


        }
    }

    @Override
    public void run() {
        MyLog.i(TAG, "线程socket开始运行");
        int ConnectCount = 0;// 重连接次数
        // Each pass of the outer loop is one connection attempt, followed by reading until that
        // connection fails.
        while (!ThreadExit) {
            ConnectCount++;
            MyLog.i(TAG, "重新连接次数=" + String.valueOf(ConnectCount));
            // After a failure it posts MESSAGE_CONNECT_FAIL, waits 5 s and tries again.
            if (ConnectSocket() == false) {
                EventBusMessage message = new EventBusMessage(DataTypeEnum.MESSAGE_CONNECT_FAIL.value(),"");
                EventBus.getDefault().post(message);
                try {
                    sleep(1000 * 5);// 延时5秒后重连
                } catch (Exception e) {
                    MyLog.i(TAG, "延时错误");
                    e.printStackTrace();
                }
                continue;
            } else {// 当连接成功时，通知连接成功
                EventBusMessage message = new EventBusMessage(DataTypeEnum.MESSAGE_CONNECT_OK.value(),"");
                EventBus.getDefault().post(message);
            }


            byte[] tmpBuffer = new byte[1024 * 10];
            // A new connection starts with an empty buffer; within it, an unfinished frame waits for
            // the next read.
            RecBuffer.clear();
            // 不间断的循环，接受服务器发送过来的信息，判断是哪个命令发过来。
            while (!ThreadExit) {
                try {
                    // Blocks for at most the 1 s socket timeout.
                    int r = in.read(tmpBuffer, 0, tmpBuffer.length);// 数据长度

                    if (r > 0) {
                        for (int i = 0; i < r; i++) {
                            RecBuffer.add(tmpBuffer[i]);
                        }
                        this.DealData();
                    }
                    // -1 means the server closed the stream. Closing leaves client null, and the
                    // outer loop reconnects.
                    if (r == -1) {// 出错误，只好先退出再说。
                        MyLog.i(TAG, "读取数据  -1");
                        this.close();// 关闭此连接
                        break;
                    }
                }

                catch (SocketTimeoutException e)
                {
                    // Nothing new arrived, so an unfinished frame stays as it is.
                    this.DealData();
                }
                catch (Exception e) {
                    // Any other read error also closes the socket and falls back to the outer loop
                    // to reconnect.
                    MyLog.i(TAG, "数据接收错误"+e.getMessage());

                    this.close();// 关闭此连接
                    break;
                }
            }
        }

        // Releases what the constructor started, so a stopped thread leaves nothing behind.
        EventBus.getDefault().unregister(this);
        // Stops the timer thread that each SocThread creates.
        timer.cancel();
        // Ends the send thread. Messages still queued there are not sent.
        inHandler.getLooper().quit();
        MyLog.i(TAG, "退出RUN。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。");
    }

    /**
     * 对数据进行处理
     */
    private void DealData() {
        // Frame layout: byte 0 is 0xFE, bytes 1–2 are the total length (big-endian), 3–4 the
        // serial, 5–6 the type, 7–8 the part count, then the data, one unchecked byte at len-2,
        // and 0xEF at len-1. Example: 3 data bytes give len 14, with the data at 9–11 and 0xEF at
        // 13.
        if (RecBuffer.size() == 0) return;
        int index = 0;
        int len;
        while (true)//一直尝试解析收到的数据
        {
            // 11 bytes is the smallest frame: 9 header bytes plus 2 trailer bytes.
            if (RecBuffer.size() < index + 11) break;//不够结果的解析继续等待
            // A frame must start exactly where the previous one ended; any other byte there drops
            // the rest of the buffer.
            if (Byte2unsigned(RecBuffer.get(index)) != 0xFE) { index = RecBuffer.size(); break; }//起始符没到
            // Big-endian: bytes 0x01 0x00 give 256.
            len = Byte2unsigned(RecBuffer.get(index + 1)) * 256 + Byte2unsigned(RecBuffer.get(index + 2));//包长
            if (len < 11) { index = RecBuffer.size(); break; }//包长不足帧头帧尾
            // A frame is handled only when all len bytes have arrived and its last byte is 0xEF.
            if (RecBuffer.size() >= index + len && Byte2unsigned(RecBuffer.get(index + len - 1)) == 0xEF) {//收到完整帧
                int dateLen = len - 11;
                byte[] buff = new byte[dateLen];
                for (int i = 0; i < dateLen; i++) {
                    // The data starts right after the 9-byte header.
                    buff[i] = RecBuffer.get(index + 9 + i);
                }
                String data = SocketComm.Bytes2UTF8(buff);
                int Serial = Byte2unsigned(RecBuffer.get(index + 3)) * 256 + Byte2unsigned(RecBuffer.get(index + 4));
                int Type = Byte2unsigned(RecBuffer.get(index + 5)) * 256 + Byte2unsigned(RecBuffer.get(index + 6));
                // A heartbeat is answered with an empty ECHO frame (serial 0) and is not
                // forwarded.
                if (Type == DataTypeEnum.ECHO.value())//心跳包
                {
                    SendStr(DataTypeEnum.ECHO.value(), 0, "");//回复心跳
                } else if (Type == DataTypeEnum.SEND_FILE_Reply.value())//文件继续请求
                {
                    // The reply's serial asks for the next part of a paged transfer.
                    if (lastFileIndex != -1) {
                        EventBusMessage message = new EventBusMessage(DataTypeEnum.SEND_FILE.value(), "");
                        message.setObj(Serial);
                        EventBus.getDefault().post(message);
                    }
                } else {
                    // outHandler receives what as the frame type and obj as the data decoded as
                    // UTF-8.
                    Message msg = outHandler.obtainMessage();
                    msg.what = Type;
                    msg.obj = data;
                    outHandler.sendMessage(msg);
                }
                MyLog.i(TAG, "收到： Type=" + Type + " Data=" + data);
                // Moves on to the next frame that may sit in the same buffer.
                index += len;
            } else if (RecBuffer.size() >= index + len) { index = RecBuffer.size(); break; }// 帧尾不对
            else break; //一包没收全
        }

        // Handled frames leave the buffer. A frame that is not all here yet stays for the next
        // read; bytes that cannot start a frame are dropped.
        RecBuffer.subList(0, index).clear();
    }

    /**
     * Maps a signed byte to 0–255: (byte)0xFE is -2, and -2 + 256 = 254.
     */
    private int Byte2unsigned(byte signedByte)//计算补码运算机器数
    {
        int unsignedByte = signedByte;
        if(unsignedByte < 0) unsignedByte=unsignedByte + 256;
        return unsignedByte;
    }

    /**
     * 将List<Byte>转换为16进制
     */
    private static String bytesToHexString(List<Byte> src) {
        // Returns null for a null or empty list. Otherwise each byte becomes two uppercase hex
        // digits, so 0x0A gives "0A".
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.size() <= 0) {
            return null;
        }
        for (int i = 0; i < src.size(); i++) {
            int v = src.get(i) & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();

            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * Posts what=2 to the send thread, which builds the frame in SendFilePart2.
     */
    public void SendFilePart(int Total, int Serial, byte[] fileContent) {
        Message pMessage = inHandler.obtainMessage(2);
        pMessage.arg1 = Total;
        pMessage.arg2 = Serial;
        pMessage.obj = fileContent;
        pMessage.sendToTarget();
    }

    /*
     * 功能：发送文本信息给服务器
     * @param data：发送的文本数据
     */
    public void SendStr(int type,int Serial, String data) {
        // Posts what=1 to the send thread, which frames and writes the text in SendStr2.
        Message msg = inHandler.obtainMessage(1);
        msg.arg1 = type;
        msg.arg2 = Serial;
        msg.obj = data;
        msg.sendToTarget();
    }

    /**
     * Runs on the send thread. Returns true only after a write and flush; a write error also
     * closes the socket so that run() reconnects.
     */
    private boolean SendStr2(int type, int Serial, String data) {
        if (data == null) data = "";

        MyLog.i(TAG, "发送： type =" + type);

        byte[] sendData = null;

        try {
            sendData = data.getBytes("UTF-8"); // 汉字转为byte[]类型，按UTF－8格式。
        } catch (Exception e) {
            Message msg = outHandler.obtainMessage();
            msg.obj = "不支持 UTF-8";
            msg.what = DataTypeEnum.MESSAGE_SEND_FAIL.value();
            outHandler.sendMessage(msg);
            return false;
        }

        // Before any connection exists, the failure is reported and nothing is closed.
        if (out == null) {
            Message msg = outHandler.obtainMessage();
            msg.obj = "正在连接网络...";
            msg.what = DataTypeEnum.MESSAGE_SEND_FAIL.value();
            outHandler.sendMessage(msg);
        } else {
            try {
                // 组帧：0xFE + 长度 + 序号 + 类型 + 总分片 + 数据 + 0 + 0xEF
                int len = sendData.length + 11;
                byte[] sendStr = new byte[len];
                sendStr[0] = (byte) 0xFE;
                sendStr[1] = (byte) (len / 256);
                sendStr[2] = (byte) (len % 256);
                // Serial 300 is written as 0x01 0x2C. Only the low 16 bits of serial and type
                // survive the byte casts.
                sendStr[3] = (byte) (Serial / 256);
                sendStr[4] = (byte) (Serial % 256);
                sendStr[5] = (byte) (type / 256);
                sendStr[6] = (byte) (type % 256);
                // Text frames always carry a part count of 0.
                sendStr[7] = (byte)0;//总分片(默认0)
                sendStr[8] = (byte)0;
                System.arraycopy(sendData, 0, sendStr, 9, sendData.length);
                sendStr[sendData.length+9] = (byte)0;
                sendStr[sendData.length+10] = (byte)0xEF;

                out.write(sendStr);
                out.flush();

                Message msg = outHandler.obtainMessage();
                msg.what = DataTypeEnum.MESSAGE_SEND_OK.value();
                outHandler.sendMessage(msg);
                return true;

            } catch (IOException e1) {
                Message msg = outHandler.obtainMessage();
                msg.obj = e1.getLocalizedMessage();
                msg.what = DataTypeEnum.MESSAGE_SEND_FAIL.value();
                outHandler.sendMessage(msg);
                e1.printStackTrace();
                this.close();//关闭连接
            }
        }
        return false;
    }

    /**
     * Runs on the send thread. Like SendStr2, a failure is reported to outHandler as
     * MESSAGE_SEND_FAIL and closes the connection so that it is made again.
     */
    private void SendFilePart2(int Total, int Serial, byte[] fileContent) {
        try {
            // Every part carries the SEND_FILE type; the part number and total tell the parts
            // apart.
            int type = DataTypeEnum.SEND_FILE.value();
            // 交互协议： 0xFE + 长度 + Serial + type + Total + fileContent + 0 + 0xEF
            int len = fileContent.length + 11;
            byte[] sendStr = new byte[len];

            sendStr[0] = (byte) 0xFE;
            sendStr[1] = (byte) (len / 256);
            sendStr[2] = (byte) (len % 256);
            sendStr[3] = (byte) (Serial / 256);
            sendStr[4] = (byte) (Serial % 256);
            sendStr[5] = (byte) (type/256);
            sendStr[6] = (byte) (type % 256);
            // Total in bytes 7–8 lets the server know how many parts to expect.
            sendStr[7] = (byte) (Total / 256);
            sendStr[8] = (byte) (Total % 256);
            System.arraycopy(fileContent, 0, sendStr, 9, fileContent.length);
            sendStr[fileContent.length+9] = (byte)0;
            sendStr[fileContent.length+10] = (byte)0xEF;

            // A missing stream is thrown as an IOException, so it takes the same reporting path as
            // a write failure.
            if (out == null) throw new IOException("正在连接网络...");
            out.write(sendStr);
            out.flush();

        } catch (IOException e1) {
            Message msg = outHandler.obtainMessage();
            msg.obj = e1.getLocalizedMessage();
            msg.what = DataTypeEnum.MESSAGE_SEND_FAIL.value();
            outHandler.sendMessage(msg);
            e1.printStackTrace();
            this.close();//关闭连接
        }
    }


    /**
     * Writes a single 500x500 PNG frame with serial and total 0, directly on the caller's thread
     * rather than through the send queue. A PNG too long for the 2-byte frame length is not sent,
     * and neither is one made before a connection exists; both report MESSAGE_SEND_FAIL.
     */
    public void SendFile(String filename) {
        try {
            Bitmap bit =BitmapFactory.decodeFile(filename);
            Bitmap resizedBitmap=ThumbnailUtils.extractThumbnail(bit, 500, 500, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.PNG,60, baos);
            byte[] fileContent = baos.toByteArray();

            int type = DataTypeEnum.SEND_FILE.value();
            // 交互协议： 0xFE + 长度 + 0 + type + 0 + fileContent + 0 + 0xEF
            int len = fileContent.length + 11;
            // 0xFFFF is the largest length the two length bytes can hold.
            if (len > 0xFFFF) throw new IOException("图片太大，无法发送");
            if (out == null) throw new IOException("正在连接网络...");
            byte[] sendStr = new byte[len];

            sendStr[0] = (byte) 0xFE;
            sendStr[1] = (byte) (len / 256);
            sendStr[2] = (byte) (len % 256);
            sendStr[3] = (byte) 0;//当前分片(没用,默认0)
            sendStr[4] = (byte) 0;
            sendStr[5] = (byte) (type/256);
            sendStr[6] = (byte) (type % 256);
            sendStr[7] = (byte) 0;//总分片(没用,默认0)
            sendStr[8] = (byte) 0;
            System.arraycopy(fileContent, 0, sendStr, 9, fileContent.length);
            sendStr[fileContent.length+9] = (byte)0;
            sendStr[fileContent.length+10] = (byte)0xEF;

            out.write(sendStr);
            out.flush();

            Message msg = outHandler.obtainMessage();
            msg.what = DataTypeEnum.MESSAGE_SEND_OK.value();
            outHandler.sendMessage(msg);
        } catch (IOException e1) {
            Message msg = outHandler.obtainMessage();
            msg.obj = e1.getLocalizedMessage();
            msg.what = DataTypeEnum.MESSAGE_SEND_FAIL.value();
            outHandler.sendMessage(msg);
            e1.printStackTrace();
        }
    }

    /**
     * 关闭Socket连接
     */
    public void close() {
        // Each stream is closed in its own try, so a failure on one still lets the others close.
        try {
            MyLog.i(TAG, "close in");
            if (in != null)
                in.close();
        } catch (Exception e) {
            MyLog.i(TAG, "close Socket 错误");
            e.printStackTrace();
        }
        try {
            MyLog.i(TAG, "close out");
            if (out != null)
                out.close();
        } catch (Exception e) {
            MyLog.i(TAG, "close Socket 错误");
            e.printStackTrace();
        }
        try {
            MyLog.i(TAG, "close client");
            if (client != null) {
                client.close();
                // Setting client to null is what makes ConnectSocket build a new socket next time.
                client = null;
            }
        } catch (Exception e) {
            MyLog.i(TAG, "close Socket 错误");
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() {
        // Unregisters from EventBus when the object is collected; run() makes the same call when
        // it ends.
        EventBus.getDefault().unregister(this);
    }
}
