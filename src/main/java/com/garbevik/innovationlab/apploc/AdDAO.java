/*
 * Builds request URLs for the listings service and sends asynchronous GETs whose responses go to
 * the caller's handler. The paging offset is static, so all instances share it. Each getWithParams
 * call sends the current offset and then advances it, and resetOffset starts paging again from
 * zero.
 */
package com.garbevik.innovationlab.apploc;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

public class AdDAO {

    private final static String BASE_URL = "http://listings-api.example";
    public static int offset;
    private AsyncHttpClient client ;

    static {
        offset = 0;
    }

    public AdDAO() {
        client = new AsyncHttpClient();
    }

    public void getIds(float lat, float lng, List<String> ids, JsonHttpResponseHandler handler ){

        String URI = BASE_URL + "/ads/" + lat + "/" + lng + "/";
        StringBuffer pathTail = new StringBuffer("");
        for(String id: ids) {
            pathTail.append(id+",");
        }
        // Removes the trailing comma, so ["4","9"] becomes "4,9". An empty list makes this call
        // throw, because there is no character to delete.
        pathTail.deleteCharAt(pathTail.length()-1);
        client = new AsyncHttpClient();
        client.get(URI+pathTail.toString(), null, handler);
    }

    public void getWithParams(float lat, float lng, int num, int radius, long maxp, long minp, long maxs, long mins, String estate, String transaction, JsonHttpResponseHandler handler){
        client = new AsyncHttpClient();
        // Any estate containing "Tout" is sent as an empty "e=" parameter.
        if (estate.contains("Tout"))
            estate="";
        // The radius is multiplied by 1000, so 5 is sent as r=5000.
        String URI = BASE_URL+"/fetch/"+ lat + "/" + lng + "/"+transaction+"?r="+ radius*1000 + "&maxp=" + maxp +"&minp=" + minp +"&maxs=" + maxs+ "&mins=" + mins +"&offset=" + offset+"&e=" + estate;
        client.get(URI, null, handler);
        // Advanced after the URL is built, so this request still uses the old offset. With num 20,
        // three calls send offsets 0, 20 and 40.
        offset+=num;
    }

    public void resetOffset(){
        offset = 0;
    }
}
