/*
 * Runs a loopback HttpServer and checks the app's HTTP helpers against it: both
 * HttpHelper.postData versions, HttpUtils posting through a Handler, and Constant.getImageBitmap.
 * The server records each request body, URL-decoded. It answers /pic.png with a PNG, /broken with
 * status 500 and any other path with padded text, and it always adds a sessionNo header.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belberen.hdkt.StartedApp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pub.App;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;
    private String base;
    /**
     * Written on the server's thread and read on the test thread, so it is volatile.
     */
    private volatile String posted;
    private byte[] png;

    @Before
    public void startServer() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body is URL-decoded so that assertions can compare readable form fields.
            posted = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/pic.png") ? png : "  已收到 \n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("sessionNo", "s42");
            exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, body.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(body);
            }
        });
        server.start();
        // Binding to port 0 picks a free port, and base is built from the port actually chosen.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static ArrayList<NameValuePair> fields() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("name", "张三"));
        list.add(new BasicNameValuePair("class", "3"));
        return list;
    }

    @Test
    public void postsFormsAndReadsTheAnswer() throws Exception {
        // The answer comes back trimmed and the fields are sent in order. The sessionNo header is
        // stored in App's values, and a 500 response yields empty text.
        assertEquals("已收到", HttpHelper.postData(base + "/form", fields()));
        assertEquals("name=张三&class=3", posted);
        assertEquals("s42", App.getValueOfStr("sessionNo"));
        assertEquals("", HttpHelper.postData(base + "/broken", fields()));

        posted = null;
        // The https package's HttpHelper sends the same form and trims the answer the same way.
        assertEquals("已收到", helper.https.HttpHelper.postData(base + "/form", fields()));
        assertEquals("name=张三&class=3", posted);
    }

    private Message postThroughHttpUtils(String url) throws Exception {
        BlockingQueue<Message> answers = new LinkedBlockingQueue<>();
        // Each Message is copied because the original is recycled after dispatch. waitFor idles
        // the main looper so that the handler actually receives it.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> answers.add(Message.obtain(msg)));
        AjaxParams params = new AjaxParams();
        params.put("name", "张三");
        helper.https.HttpUtils.getHttp(handler).postData(url, params);
        StartedApp.waitFor(() -> !answers.isEmpty());
        return answers.poll();
    }

    @Test
    public void httpUtilsHandsTheAnswerOrTheErrorToTheHandler() throws Exception {
        Message ok = postThroughHttpUtils(base + "/form");
        assertEquals(helper.https.HttpUtils.POST_SUCCESS, ok.what);
        // HttpUtils hands over the body without trimming it.
        assertEquals("  已收到 \n", ok.obj);
        assertEquals("name=张三", posted);

        Message failed = postThroughHttpUtils(base + "/broken");
        assertEquals(helper.https.HttpUtils.POST_FAILED, failed.what);
        // On failure, arg2 holds the HTTP status, and obj carries the error text.
        assertEquals(500, failed.arg2);
        assertTrue(failed.obj.toString().contains("Internal Server Error"));

        server.stop(0);
        // With the server stopped, the connect is refused and arg2 stays 0.
        Message unanswered = postThroughHttpUtils(base + "/form");
        assertEquals(helper.https.HttpUtils.POST_FAILED, unanswered.what);
        assertEquals(0, unanswered.arg2);
        assertTrue(unanswered.obj.toString().contains("refused"));
    }

    @Test
    public void loadsANetworkPicture() {
        // The 30 by 20 PNG decodes to its own size, and an address that is not a URL yields null.
        Bitmap bitmap = Constant.getImageBitmap(base + "/pic.png");
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        assertNull(Constant.getImageBitmap("no address"));
    }
}
