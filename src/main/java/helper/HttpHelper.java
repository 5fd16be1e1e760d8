/*
 * Sends form posts over HTTP with the Apache client. postData creates a new DefaultHttpClient for
 * each call with 60-second timeouts and sends the pairs URL-encoded as UTF-8. It stores any
 * non-empty "sessionNo" response header through App.SaveValue and returns the trimmed body on
 * status 200, or "" on any other status, while I/O and protocol errors reach the caller. The
 * static client set up in the static block has its own user agent, charset, cookie and
 * connection-manager settings, which do not apply to postData's per-call clients.
 */
package helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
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

import pub.App;

public class HttpHelper {
	private static final HttpClient httpClient = new DefaultHttpClient();
	static {
		// 取得 HttpClient 的 HttpParams 以用来设置 HTTP 参数
		HttpParams params = httpClient.getParams();
		// 设置连接超时和 Socket 超时，以及 Socket 缓存大小
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		// Both the connect and read timeouts are 60 * 1000 = 60000 ms.
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// The client reads this factory when it builds its connection manager, and a thread-safe
		// manager lets several threads share the static client.
		params.setParameter("http.connection-manager.factory-object",

		new ClientConnectionManagerFactory() {

			@Override
			public ClientConnectionManager newInstance(HttpParams params,

			SchemeRegistry schemeRegistry) {
				return new ThreadSafeClientConnManager(params, schemeRegistry);
			}

		});

		// 设置重定向，缺省为 true
		HttpClientParams.setRedirecting(params, true);
		// 设置 user agent
		String userAgent = "Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.15) Gecko/20110303 Ubuntu/10.10 (maverick) Firefox/3.6.15";
		HttpProtocolParams.setUserAgent(params, userAgent);
		// 设置字符集
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// 设置是否使用Expect: 100-Continue握手，缺省为 true
		HttpProtocolParams.setUseExpectContinue(params, false);
		// Selects RFC 2965 cookie handling for the static client.
		params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2965);
	}

	public static String postData(String url, ArrayList<NameValuePair> list)
			throws ClientProtocolException, IOException {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		// A new client per call means no cookies or connections carry over between calls.
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		HttpResponse response = client.execute(post);
		// 添加获取sessionNo
		Header sessionHeader = response.getFirstHeader("sessionNo");
		// The header is stored before the status is checked, so a non-200 response can still
		// update the saved session value.
		if (sessionHeader != null) {
			String sessionNo = sessionHeader.getValue();
			if (!StringUtils.isEmpty(sessionNo)) {
				App.SaveValue("sessionNo", sessionNo);
			}
		}
		HttpEntity entity = response.getEntity();
		StringBuffer builder = new StringBuffer();
		// Any status other than 200, for example 404 or 500, ends with an empty result.
		if (response.getStatusLine().getStatusCode() == 200) {
			// With no charset given, the reader decodes with the platform default, which is UTF-8
			// on Android.
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			String line;
			// readLine strips line breaks, so a body of "a\nb" is returned as "ab".
			while ((line = bf.readLine()) != null) {
				builder.append(line);
			}
			bf.close();
			String str = builder.toString();
			str = str.trim();
			// Shuts down this call's own client after the body has been read.
			client.getConnectionManager().shutdown();
			return str;
		}
		// Shutting the client down releases its connection, with any unread body.
		client.getConnectionManager().shutdown();
		return "";
	}
}
