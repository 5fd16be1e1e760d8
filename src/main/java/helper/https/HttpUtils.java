/*
 * Sends POST requests asynchronously through FinalHttp and reports each outcome to a Handler as a
 * Message. On success, what is POST_SUCCESS and obj holds the response text. On failure, what is
 * POST_FAILED, obj holds the error text and arg2 holds the error number. The handler is a static
 * field shared by one static instance, so callbacks, including those from posts started earlier,
 * go to whichever handler was passed to getHttp most recently.
 */
package helper.https;

import android.os.Handler;
import android.os.Message;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static FinalHttp fh = new FinalHttp();
    private static Handler handler;
    private Message msg;
    private static HttpUtils utils = new HttpUtils();
    public final static int POST_SUCCESS = 0;
    public final static int POST_FAILED = 1;
    /**
     * Call this before postData, because the callbacks send their messages to the handler stored
     * here.
     */
    public static HttpUtils getHttp(Handler hand) {
       handler = hand;
       return utils;
    }
    public void postData(String url,AjaxParams params){
  		postData(url,params,0);
  	}
    public void postData(String url,AjaxParams params,final int returnid){
    	 fh.post(url, params, new AjaxCallBack() {
         @Override
         public void onFailure(Throwable t, int errorNo,
                 String strMsg) {
             //在这里请记得将错误信息返回到UI中
        	 msg= new Message();
			 msg.obj = strMsg;
			 msg.what = POST_FAILED;
			 msg.arg1 = 0;//这个参数作为预留参数，备用
			 msg.arg2=errorNo;
			 handler.sendMessage(msg);
			 msg = null;
         }

         @Override
         public void onSuccess(Object o) {
             String str = o.toString();
             msg= new Message();
			 msg.obj = str;
			 msg.what = POST_SUCCESS;
			 msg.arg1 = 0;//这个参数作为预留参数，备用
			 handler.sendMessage(msg);
			 msg = null;
         }
     });
  	}
}
