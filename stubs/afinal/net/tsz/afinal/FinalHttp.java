/*
 * Stand-in for the afinal HTTP library's client, which no registry here serves: post() sends the
 * fields as a UTF-8 form through httpclient on a thread of its own, then calls back with the body
 * text, or with the error and the HTTP status (0 when no answer came).
 */
package net.tsz.afinal;

import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FinalHttp {
    public void post(final String url, final AjaxParams params, final AjaxCallBack callBack) {
        new Thread(new Runnable() {
            public void run() {
                int status = 0;
                String body;
                try {
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), "UTF-8"));
                    HttpResponse response = new DefaultHttpClient().execute(post);
                    body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    status = response.getStatusLine().getStatusCode();
                    if (status >= 300) {
                        throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                    }
                } catch (IOException e) {
                    callBack.onFailure(e, status, e.getMessage());
                    return;
                }
                callBack.onSuccess(body);
            }
        }).start();
    }
}
