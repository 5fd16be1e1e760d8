/*
 * Stand-in for the afinal HTTP library's form fields, which no registry here serves: the fields
 * that a caller puts, in order, handed to FinalHttp as name-value pairs.
 */
package net.tsz.afinal.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AjaxParams {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            list.add(new BasicNameValuePair(field.getKey(), field.getValue()));
        }
        return list;
    }
}
