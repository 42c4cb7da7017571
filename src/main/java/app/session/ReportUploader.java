/*
 * Posts a byte payload to each report URL in turn until one answers, then parses the answer and,
 * when its status is 1, updates the shared PayloadStore and saves it. The constructor builds one
 * request header from device and app details, and postData attaches it to every request along with
 * a second fixed header. send drives the loop, postData does one HTTP POST on its own client, and
 * parseResponse turns the reply into one of three status codes. When isProxyRequired says so,
 * postData routes the POST through a fixed host on port 80. An optional SessionTracker set through
 * setListener hears about timing and about each failed and successful URL.
 */
package app.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.AnalyticsConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ReportUploader { 
	/**
	 * Return codes of send: STATUS_ERROR when no URL gave a body, STATUS_SUCCESS when the parsed
	 * reply has status 1, and STATUS_FAILURE otherwise.
	 */
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_FAILURE = 3;

    private final int sendMode = 1;

    private Context context;
    private String headerInfo;
    private PayloadStore store;
    /**
     * Null until setListener is called; every use is guarded by a null check, so uploads also run
     * without a listener.
     */
    private SessionTracker listener; 

    /**
     * Used only when isProxyRequired returns true; as an instance field it is rebuilt for each
     * ReportUploader.
     */
    private String proxyHost = decodeString(0, 10, 580) ;

    private int proxyPort = 80;
    
    public ReportUploader(Context context) { 
        this.context = context;
        this.store = PayloadStoreProvider.get(context);
        // Built once here and reused for every request from this instance, so a later change to
        // the app key or version is not sent until a new ReportUploader is made.
        this.headerInfo = buildHeaderInfo(context);
    }

    public void setListener(SessionTracker listener) {
        this.listener = listener;
    }

    /**
     * Tries each URL of REPORT_URLS in order and stops at the first that returns a body. Every URL
     * that fails fires recordActivity, so with three URLs and two failures the listener gets two
     * failures and one success. An empty REPORT_URLS returns STATUS_ERROR with no listener calls.
     */
    public int send(byte[] data) {
        byte[] rsp = null;
        // rsp keeps the latest result: null after a failed URL, or the body after a success, which
        // the break leaves in place for the check below.
        for (int i = 0; i < AnalyticsConstants.REPORT_URLS.length; i++) {

            rsp = postData(data, AnalyticsConstants.REPORT_URLS[i]);
            if (rsp == null) {
                if (this.listener != null) {
                    this.listener.recordActivity();
                } 
            } else {
                if (this.listener != null) {
                    this.listener.recordSession();
                }
                break;
            }
        }

        // Any non-null body goes to parseResponse; only null, meaning every URL failed or the list
        // was empty, gives STATUS_ERROR.
        if (rsp == null) {
            return STATUS_ERROR;
        } else {
            return parseResponse(rsp);
        }
    }

    /**
     * Decides whether requests go through the fixed proxy. It returns false unless the app holds
     * the permission checked first, there is an active network, that network is not Wi-Fi, and its
     * extra info equals one of three fixed names. Any exception from the connectivity lookup is
     * printed and also yields false.
     */
    private boolean isProxyRequired() {
        PackageManager pm = this.context.getPackageManager();
        String packageName = this.context.getPackageName();
        if (pm.checkPermission(decodeString(29, 68, 9121) ,
                packageName) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            try {
                ConnectivityManager connMgr = (ConnectivityManager) this.context
                        .getSystemService(decodeString(68, 80, 7762) );
                NetworkInfo ni = connMgr.getActiveNetworkInfo();
                // A null network or a Wi-Fi network skips the name check and falls through to
                // false.
                if (ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI) {
                    String apn = ni.getExtraInfo();

                    // equals is case-sensitive, so a name that differs only in letter case does
                    // not match.
                    if (apn != null) {
                        return (apn.equals(decodeString(80, 85, 199) ) 
                                || apn.equals(decodeString(85, 90, 9885) ) || apn
                                    .equals(decodeString(90, 96, 532) ));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the response bytes only for status 200. Any other status, a protocol error or an I/O
     * error returns null, and send() treats null as failure. A fresh client is made for each call,
     * so the timeouts and the proxy setting apply to this request only, and it is shut down after.
     */
    private byte[] postData(byte[] dataBytes,
            String urlStr) {
        String tag = decodeString(96, 109, 7121) ;

        HttpPost httppost = new HttpPost(urlStr);

        BasicHttpParams params = new BasicHttpParams();

        // Ten seconds to connect and thirty seconds between reads; each URL that times out can
        // cost up to these limits before send moves on to the next.
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
        HttpClient httpclient = new DefaultHttpClient(params);
        httppost.addHeader(decodeString(109, 120, 2993) , this.headerInfo);

        httppost.addHeader(decodeString(120, 128, 7316) , 
                decodeString(128, 136, 7143) );
        try {
            // Checked again on every request, so a switch between Wi-Fi and mobile data takes
            // effect on the next post.
            if (isProxyRequired()) {
                HttpHost proxy = new HttpHost(this.proxyHost,
                        this.proxyPort);
                httpclient.getParams().setParameter(decodeString(136, 160, 894) , proxy);
            }

            // The entity is given the array's length, so the whole array is sent as a body of
            // known length.
            httppost.setEntity(new InputStreamEntity(new ByteArrayInputStream(dataBytes),
                    dataBytes.length));
            if (this.listener != null) {
                this.listener.markStart();
            }

            // markEnd fires only when execute returns. If it throws, the listener has
            // seen markStart with no matching finish.
            HttpResponse response = httpclient.execute(httppost);
            
            if (this.listener != null) {
                this.listener.markEnd();
            }
            // The status is read only after markEnd, so the listener's timing covers every reply,
            // including non-200 ones.
            int code = response.getStatusLine().getStatusCode();
            Logger.debug(tag, decodeString(160, 174, 6967) + code);
            if (code == 200) {
                Logger.debug(tag, decodeString(174, 190, 3132) 
                        + urlStr);

                HttpEntity entity = response.getEntity();
                byte[] rspData = null;
                // A 200 reply with no entity returns null, which send counts as a failed URL, and
                // it then tries the next one.
                if (entity != null) {
                    InputStream is = entity.getContent();
                    try {
                        rspData = CommonUtils.readBytes(is);
                    } finally {
                        // The stream is closed even if reading throws; an IOException from reading
                        // then reaches the catch below, and the method returns null.
                        CommonUtils.closeQuietly(is);
                    }
                }
                return rspData;
            }
            return null;
        } catch (ClientProtocolException e) {
            Logger.error(tag, decodeString(225, 272, 3304) , e);
        } catch (IOException e) {
            Logger.error(tag, decodeString(190, 225, 7090) , e);
        } finally {
            // Runs on every exit, including the returns inside the try, so each per-call client
            // has its connection manager shut down.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Builds the header value as a fixed part followed by a URL-encoded device string whose parts
     * alternate between the one-character separators kv and ts: client name, kv, version, ts,
     * model, kv, OS release, ts, app-key hash. The fixed part comes from ranges 10 to 24 and is
     * 7+1+5+1 = 14 characters. If any lookup or the encoding throws, the exception is printed and
     * only those fourteen characters are returned.
     */
    private String buildHeaderInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(decodeString(10, 17, 5419) );
        String kv = decodeString(17, 18, 6616) ;
        sb.append(kv);
        sb.append(decodeString(18, 23, 6043) );
        String ts = decodeString(23, 24, 7493) ;
        sb.append(ts);
        try {
            String sysinfo = DeviceInfo.getClientName(context) + kv 
                    + DeviceInfo.getClientVersion(context) + ts + Build.MODEL
                    + kv + Build.VERSION.RELEASE + ts
                    + CommonUtils.hash(AnalyticsConfig.getAppkey(context));

            // URLEncoder.encode with a charset name throws UnsupportedEncodingException if the
            // name is not supported; the catch below absorbs that.
            sb.append(URLEncoder.encode(sysinfo, decodeString(24, 29, 5140) ));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Deserializes the reply into a ReportResponse and updates and saves the shared PayloadStore
     * only when its status is 1. Exceptions from deserializing, updating or saving are printed,
     * not thrown. The status is checked again after the try, so a reply that parsed with status 1
     * but then failed in store.save still returns STATUS_SUCCESS.
     */
    private int parseResponse(byte[] rspData) {
        ReportResponse response = new ReportResponse();

        Deserializer deserial = new Deserializer(new Protocol.Factory());
        try {
            deserial.deserialize(response, rspData);
            if (response.status == 1) { 
                store.update(response.getPayload());
                store.save();
            }
            // Logged whether or not the store was updated, using the message the response holds
            // after deserializing.
            Logger.debug(decodeString(272, 285, 8375), 
                    decodeString(285, 294, 3683) + response.getMessage());

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response.status == 1) {
            return STATUS_SUCCESS;
        } else {
            return STATUS_FAILURE;
        }
    }    
    /**
     * @param start the start index of the ENCODED_STRINGS array
     * @param end the end index of the ENCODED_STRINGS array
     * @param key the int key to decrypt the ENCODED_STRINGS
     * @return the decrypted string
     */
    private static String decodeString(int start, int end, int key ){
        // Makes one character per table entry, from start up to but not including end, each entry
        // XORed with key and cut to 16 bits. Equal bounds give an empty string, an end below start
        // throws NegativeArraySizeException, and an end past the table throws
        // ArrayIndexOutOfBoundsException.
        char[] ic = new char[end - start];
        for(int index = 0; index < end - start; index++){
            ic[index] = (char)(ENCODED_STRINGS[start+index]^key);
        }
        return new String(ic);
    }
    
    /**
     * Read only through decodeString. Instance fields such as proxyHost use it during
     * construction, after class initialization has filled it, so its place at the end of the class
     * does not affect them.
     */
    private static short[] ENCODED_STRINGS = new short[]{
        629 ,
        628 ,
        618 ,
        628 ,
        618 ,
        628 ,
        618 ,
        629 ,
        627 ,
        630 ,
        5482 ,
        5445 ,
        5455 ,
        5465 ,
        5444 ,
        5442 ,
        5455 ,
        6647 ,
        6062 ,
        6069 ,
        6057 ,
        6069 ,
        6063 ,
        7525 ,
        5185 ,
        5184 ,
        5202 ,
        5177 ,
        5164 ,
        9152 ,
        9167 ,
        9157 ,
        9171 ,
        9166 ,
        9160 ,
        9157 ,
        9103 ,
        9169 ,
        9156 ,
        9171 ,
        9164 ,
        9160 ,
        9170 ,
        9170 ,
        9160 ,
        9166 ,
        9167 ,
        9103 ,
        9184 ,
        9186 ,
        9186 ,
        9188 ,
        9202 ,
        9202 ,
        9214 ,
        9199 ,
        9188 ,
        9205 ,
        9206 ,
        9198 ,
        9203 ,
        9194 ,
        9214 ,
        9202 ,
        9205 ,
        9184 ,
        9205 ,
        9188 ,
        7729 ,
        7741 ,
        7740 ,
        7740 ,
        7735 ,
        7729 ,
        7718 ,
        7739 ,
        7716 ,
        7739 ,
        7718 ,
        7723 ,
        164 ,
        170 ,
        176 ,
        166 ,
        183 ,
        9902 ,
        9978 ,
        9962 ,
        9980 ,
        9965 ,
        609 ,
        634 ,
        637 ,
        611 ,
        629 ,
        612 ,
        7068 ,
        7102 ,
        7091 ,
        7090 ,
        7101 ,
        7096 ,
        7090 ,
        7098 ,
        7056 ,
        7094 ,
        7092 ,
        7103 ,
        7077 ,
        3049 ,
        2972 ,
        3044 ,
        3036 ,
        3028 ,
        3039 ,
        3030 ,
        2972 ,
        3042 ,
        3029 ,
        3034 ,
        7385 ,
        7399 ,
        7411 ,
        7353 ,
        7360 ,
        7405 ,
        7396 ,
        7409 ,
        7042 ,
        7049 ,
        7057 ,
        7042 ,
        7051 ,
        7048 ,
        7063 ,
        7042 ,
        790 ,
        778 ,
        778 ,
        782 ,
        848 ,
        780 ,
        785 ,
        779 ,
        778 ,
        795 ,
        848 ,
        794 ,
        795 ,
        792 ,
        799 ,
        779 ,
        786 ,
        778 ,
        851 ,
        782 ,
        780 ,
        785 ,
        774 ,
        775 ,
        6980 ,
        6979 ,
        6998 ,
        6979 ,
        6978 ,
        6980 ,
        6935 ,
        6996 ,
        7000 ,
        6995 ,
        6994 ,
        6935 ,
        6925 ,
        6935 ,
        3183 ,
        3161 ,
        3154 ,
        3144 ,
        3100 ,
        3153 ,
        3161 ,
        3151 ,
        3151 ,
        3165 ,
        3163 ,
        3161 ,
        3100 ,
        3144 ,
        3155 ,
        3100 ,
        7163 ,
        7165 ,
        7159 ,
        7114 ,
        7121 ,
        7127 ,
        7106 ,
        7110 ,
        7131 ,
        7133 ,
        7132 ,
        7070 ,
        7156 ,
        7123 ,
        7131 ,
        7134 ,
        7127 ,
        7126 ,
        7058 ,
        7110 ,
        7133 ,
        7058 ,
        7105 ,
        7127 ,
        7132 ,
        7126 ,
        7058 ,
        7135 ,
        7127 ,
        7105 ,
        7105 ,
        7123 ,
        7125 ,
        7127 ,
        7068 ,
        3243 ,
        3204 ,
        3201 ,
        3213 ,
        3206 ,
        3228 ,
        3256 ,
        3226 ,
        3207 ,
        3228 ,
        3207 ,
        3211 ,
        3207 ,
        3204 ,
        3245 ,
        3216 ,
        3211 ,
        3213 ,
        3224 ,
        3228 ,
        3201 ,
        3207 ,
        3206 ,
        3268 ,
        3246 ,
        3209 ,
        3201 ,
        3204 ,
        3213 ,
        3212 ,
        3272 ,
        3228 ,
        3207 ,
        3272 ,
        3227 ,
        3213 ,
        3206 ,
        3212 ,
        3272 ,
        3205 ,
        3213 ,
        3227 ,
        3227 ,
        3209 ,
        3215 ,
        3213 ,
        3270 ,
        8442 ,
        8408 ,
        8405 ,
        8404 ,
        8411 ,
        8414 ,
        8404 ,
        8412 ,
        8438 ,
        8400 ,
        8402 ,
        8409 ,
        8387 ,
        3600 ,
        3590 ,
        3597 ,
        3591 ,
        3651 ,
        3599 ,
        3596 ,
        3588 ,
        3673 
    };

}
