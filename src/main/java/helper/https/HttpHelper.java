/*
 * Configures one shared HTTP client when the class loads and provides a blocking form POST that
 * returns the response body as text. The static block sets the shared client's timeouts, buffer
 * size, a thread-safe connection manager, redirect following, UTF-8 content charset, no
 * Expect-continue handshake and RFC 2965 cookies. postData does not use that client: it builds its
 * own client with 20-second timeouts for each call and shuts it down afterwards. The body is read
 * only on status 200, and the lines are joined without separators and then trimmed; any other
 * status yields an empty string.
 */
package helper.https;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * <p>
 * 文件名称: 通过httpclient访问网络的帮助类&nbsp;&nbsp;&nbsp;&nbsp;
 * <p>
 * 包:helper.https
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";
    private static boolean isWifi = false;
    private static final String CTWAP_PROXY_SERVER = "10.0.0.200";
    private static final String UNIWAP_PROXY_SERVER = "10.0.0.172";
    private static String apnName = "";
    /**
     * Shared client whose settings are applied by the static block below, which runs once, on
     * first use of the class.
     */
    private static final HttpClient httpClient = new DefaultHttpClient();

    static {
        final HttpParams httpParams = httpClient.getParams();

        // Set the conn. timeout, in milliseconds
        HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
        // Set the socket timeout, in milliseconds
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
        // Set the socket buffer size, in bytes
        HttpConnectionParams.setSocketBufferSize(httpParams, 1024 * 8);

        // The client asks this factory for its connection manager when it first needs one, so
        // setting it here, before any request, makes the client use a thread-safe manager that can
        // serve several threads at once.
        httpParams.setParameter("http.connection-manager.factory-object",
                new ClientConnectionManagerFactory() {
                    @Override
                    public ClientConnectionManager newInstance(HttpParams params,
                                                               SchemeRegistry schemeRegistry) {
                        return new ThreadSafeClientConnManager(params,
                                schemeRegistry);
                    }
                });

        HttpClientParams.setRedirecting(httpParams, true); // follow HTTP redirects
        HttpProtocolParams
                .setUserAgent(
                        httpParams,
								"Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.15) Gecko/20110303 Ubuntu/10.10 (maverick) Firefox/3.6.15");

        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(httpParams, false);// 不使用Expect:100-Continue握手
        httpParams.setParameter("http.protocol.cookie-policy",
                CookiePolicy.RFC_2965);
    }

    public static void checkProxy(HttpRequest request) {
    }

    public static String postData(String url, ArrayList<NameValuePair> nameValuePairs)
            throws ClientProtocolException, IOException
    {
        // Each call gets fresh parameters and a fresh client, with 20 seconds for both connecting
        // and reading, while the shared client reads for up to 30 seconds.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(url);
        // Fields are percent-encoded as UTF-8 form data; for example a=1 and b="x y" are sent as
        // a=1&b=x+y.
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        HttpResponse httpResponse = httpClient.execute(httpPost);
        HttpEntity httpEntity = httpResponse.getEntity();
        InputStream inputStream;
        String returnStr = "";
        StringBuffer sb = new StringBuffer();
        String line = "";
        // For any other status, such as 404 or 500, the body is never read and the caller gets an
        // empty string.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            inputStream = httpEntity.getContent();
            // No charset is passed to the reader, so the body is decoded with the platform default
            // charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = in.readLine()) != null)
            {
                // readLine strips line terminators and nothing adds them back, so a body of "a\nb
                // " comes back as "ab" after the trim below.
                sb.append(line);
            }
            in.close();
            returnStr = sb.toString();
            returnStr = returnStr.trim();
        }

        // Shutting the client down releases its connection, with any unread body.
        httpClient.getConnectionManager().shutdown();
        return returnStr;
    }
}
