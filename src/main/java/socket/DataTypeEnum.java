package socket;

/**
 * <p/>
 * 链接类型
 */

public enum DataTypeEnum {
    //连接成功
    MESSAGE_CONNECT_OK(10001),
    //连接失败
    MESSAGE_CONNECT_FAIL(10002),
    //发送成功
    MESSAGE_SEND_OK(10003),
    //发送失败
    MESSAGE_SEND_FAIL(10004),
    //发送文件完成
    MESSAGE_SEND_FILE_Complete(10005),


    //测试连接
    ECHO(0),
    //客户端主动发起文本消息
    CLIENT_TEXT(1),
    //客户端文本消息回复
    CLIENT_TEXT_REPLY(1001),
    //服务器主动发起文本消息
    SERVER_TEXT(2),
    //服务器文本消息回复
    SERVER_TEXT_REPLY(1002),
    //UDP 文本 连接
    UDP_TEXT(3),
    //移动端注册
    MOBILE_REGISTE(4),
    //发送文件
    SEND_FILE(5),
    //发送文件回复
    SEND_FILE_Reply(1005),
    //文件发送完成
    SEND_FILE_Complete(6),
    //单次发送文件
    SEND_FILE_ONCE(7),
    //临时
    TMP(2000);

    /**
     * Codes are distinct; a reply is its request code plus 1000 (SEND_FILE 5, SEND_FILE_Reply
     * 1005), and local status codes start at 10001.
     */
    private int value = 0;

    DataTypeEnum(int value) {
        this.value = value;
    }

    /**
     * 获取值
     */
    public int value() {
        // No reverse lookup exists, so incoming ints are compared against these codes.
        return this.value;
    }
}
