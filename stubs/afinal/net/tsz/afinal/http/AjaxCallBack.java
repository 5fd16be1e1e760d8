/*
 * Stand-in for the afinal HTTP library's callback, which no registry here serves: only the two
 * methods that helper.https.HttpUtils overrides.
 */
package net.tsz.afinal.http;

public interface AjaxCallBack {
    void onSuccess(Object t);

    void onFailure(Throwable t, int errorNo, String strMsg);
}
