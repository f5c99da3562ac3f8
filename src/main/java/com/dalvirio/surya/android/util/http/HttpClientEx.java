package com.dalvirio.surya.android.util.http;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 拡張HTTPクライアント.
 * ※現在、GET/POSTのみ対応
 */
public class HttpClientEx {
    /**
     * Scheme and ports are only stored and returned by the getters. Requests use whatever scheme
     * and port the URL passed in carries.
     */
    private String mScheme;
    private int mHttpPort;
    private int mHttpsPort;
    private int mTimeOutSec;
    private String mCookie;
    private int mLastStatusCode = -1;

    /**
     * コンストラクタ.
     * @param scheme スキーマ(http or https)
     * @param httpPort HTTPポート
     * @param httpsPort HTTPSポート
     * @param timeoutSec タイムアウト時間(秒)
     */
    public HttpClientEx(final String scheme, final int httpPort, final int httpsPort, final int timeoutSec) {
        mScheme = scheme;
        mHttpPort = httpPort;
        mHttpsPort = httpsPort;
        mTimeOutSec = timeoutSec;
    }

    /**
     * コンストラクタ
     */
    public HttpClientEx() {
        // Defaults are http, ports 80 and 443, and a 5 second timeout.
        this("http", 80, 443, 5);
    }

    /**
     * Get通信を行う.
     * @param url URL
     * @return レスポンス受信データ
     * @throws IOException 通信に何らかの問題が発生した場合に発生する
     */
    public String getRequest(final String url) throws IOException {
        return getRequest(url, null);
    }

    /**
     * Get通信を行う.
     * @param url URL
     * @param headers 設定するHTTPヘッダ(nullの場合、何もなし)
     * @return レスポンス受信データ
     * @throws IOException 通信に何らかの問題が発生した場合に発生する
     */
    public String getRequest(final String url,
                                final Map<String, String> headers) throws IOException {
        return getRequest(url, headers, null);
    }

    /**
     * Get通信を行う.
     * @param url URL
     * @param headers 設定するHTTPヘッダ(nullの場合、何もなし)
     * @param charset 設定する文字コード(nullの場合、なし)
     * @return レスポンス受信データ
     * @throws IOException 通信に何らかの問題が発生した場合に発生する
     */
    public String getRequest(final String url,
                                final Map<String, String> headers, final String charset) throws IOException {
        return requestBase(url, "GET", null, headers, charset);
    }

    /**
     * 共通するリクエストの処理を実行する.
     * @param requestUrl URL
     * @param method メソッド(GET/POST)
     * @param params POSTの場合の場合のPOSTデータ
     * @param headers 設定するHTTPヘッダ(nullの場合、何もなし)
     * @param charset 設定する文字コード(nullの場合、なし)
     * @return レスポンス受信データ
     * @throws ProtocolException IOException 通信に何らかの問題が発生した場合に発生する
     * @throws MalformedURLException IOException 通信に何らかの問題が発生した場合に発生する
     * @throws IOException 通信に何らかの問題が発生した場合に発生する
     */
    private String requestBase(final String requestUrl,
                                    final String method, final Map<String, String> params,
                                    final Map<String, String> headers,
                                    final String charset) throws ProtocolException, MalformedURLException, IOException {
        // A malformed URL throws here, before the status code is reset, so getLastStatusCode still
        // shows the previous request.
        URL url = new URL(requestUrl);

        HttpURLConnection con = null;
        String ret = null;

        // 最終ステータスコードを初期化
        mLastStatusCode = -1;

        try {
            // HTTP接続を開始する
            con = (HttpURLConnection) url.openConnection();

            // タイムアウト、各種設定実施
            con.setAllowUserInteraction(false);
            // Redirects are not followed, so a 3xx response comes back as it is and its code stays
            // in getLastStatusCode.
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod(method);
            con.setUseCaches(false);
            // Timeouts take milliseconds, so the default 5 seconds becomes 5000 for both connect
            // and read.
            con.setReadTimeout(mTimeOutSec * 1000);
            con.setConnectTimeout(mTimeOutSec * 1000);

            // KeepAliveを無効化
            System.setProperty("http.keepAlive", "false");

            // HTTPヘッダ情報をセット
            if (headers != null) {
                for (Map.Entry<String, String> header: headers.entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // リクエストCookieがあれば、HTTPヘッダとして設定
            if (mCookie != null) {
                // Set after the caller's headers, so the stored cookie replaces any Cookie entry
                // passed in headers.
                con.setRequestProperty("Cookie", mCookie);
            }

            // POSTの場合は対応が必要
            if (method.equals("POST")) {
                // Only POST enables output, and the check after connect relies on that to decide
                // whether a body is written.
                con.setDoInput(true);
                con.setDoOutput(true);
            }

            // HTTP接続
            con.connect();

             // POSTでデータを送信
            if (con.getDoOutput() && con.getDoInput()) {
                // POSTデータ作成
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                // Keys and values are URL-encoded, so writeBytes only sees ASCII.
                wr.writeBytes(createPostData(params, charset));
                wr.flush();
                wr.close();
            }
            // レスポンスコードを呼び出す
            mLastStatusCode = con.getResponseCode();

            // 結果受信
            ret = convertToString(con.getInputStream(), charset);

            // Cookie情報があれば保存
            String cookie = con.getHeaderField("Set-Cookie");
            if (cookie != null) {
                mCookie = cookie;
            }
        } finally {
            if (con != null) { // 接続を解放
                // Runs on every path, including when getInputStream throws for an error status.
                // The status code is recorded before the body is read, so callers can still read
                // it after catching the IOException. Set-Cookie is read only after the body, so a
                // failed read or a response without Set-Cookie leaves the stored cookie as it was;
                // otherwise the last Set-Cookie value replaces it.
                con.disconnect();
            }
        }
        return ret;
    }

    /**
     * Same flow as requestBase, but returns the raw body bytes and does not touch the
     * http.keepAlive property.
     */
    private byte[] byteRequestBase(final String requestUrl,
            final String method, final Map<String, String> params,
            final Map<String, String> headers,
            final String charset) throws IOException {

        URL url = new URL(requestUrl);

        HttpURLConnection con = null;
        byte[] ret = null;

        // 最終ステータスコードを初期化
        mLastStatusCode = -1;

        try {
            // HTTP接続を開始する
            con = (HttpURLConnection) url.openConnection();

            // タイムアウト、各種設定実施
            con.setAllowUserInteraction(false);
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod(method);
            con.setUseCaches(false);
            con.setReadTimeout(mTimeOutSec * 1000);
            con.setConnectTimeout(mTimeOutSec * 1000);

            // HTTPヘッダ情報をセット
            if (headers != null) {
                for (Map.Entry<String, String> header: headers.entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // リクエストCookieがあれば、HTTPヘッダとして設定
            if (mCookie != null) {
                con.setRequestProperty("Cookie", mCookie);
            }

            // POSTの場合は対応が必要
            if (method.equals("POST") ) {
                con.setDoInput(true);
                con.setDoOutput(true);
            }

            // HTTP接続
            con.connect();

             // POSTでデータを送信
            if (con.getDoOutput() && con.getDoInput()) {
                // POSTデータ作成
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(createPostData(params, charset));
                wr.flush();
                wr.close();
            }
            // レスポンスコードを呼び出す
            mLastStatusCode = con.getResponseCode();

            // 結果受信
            ret = toBytes(con.getInputStream());

            // Cookie情報があれば保存
            String cookie = con.getHeaderField("Set-Cookie");
            if (cookie != null) {
                mCookie = cookie;
            }
        } finally {
            if (con != null) { // 接続を解放
                con.disconnect();
            }
        }
        return ret;
    }

    private byte[] toBytes(final InputStream in) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] buff = new byte[2048];
            // Reads in 2048-byte chunks until read returns -1, and an empty body yields an empty
            // array. The input stream itself is not closed here.
            int len = in.read(buff);
            while (len != -1) {
                out.write(buff, 0, len);
                len = in.read(buff);
            }
            return out.toByteArray();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
    /**
     * InputStreamを文字列に変換.
     * @param is 変換対象のInputStream
     * @param charset 文字コード(nullの場合、プラットフォームの既定)
     * @return 文字列
     * @throws IOException InputStreamからの入力で例外が発生した場合発生する
     */
    private String convertToString(final InputStream is, final String charset) throws IOException {
        // readLine drops line terminators, so the result has no line breaks.
        BufferedReader rd = new BufferedReader(charset == null ? new InputStreamReader(is) : new InputStreamReader(is, charset));
        StringBuffer response = new StringBuffer();

        try {
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
        } finally {
            if (rd != null) {
                rd.close();
            }
        }
        return response.toString();
    }

    /**
     * POST用のパラメータを作成する.
     * @param params POSTするパラメータの集合
     * @param charset 文字コード(nullの場合、UTF-8)
     * @return POST用のデータ
     */
    private String createPostData(final Map<String, String> params, final String charset) throws IOException {
        final String enc = charset == null ? "UTF-8" : charset;
        StringBuffer bf = new StringBuffer();
        for (Map.Entry<String, String> param: params.entrySet()) {
            // Pairs are joined in map iteration order with a trailing ampersand: {a=1, b=2}
            // becomes a=1&b=2&.
            bf.append(URLEncoder.encode(param.getKey(), enc)).append("=").append(URLEncoder.encode(param.getValue(), enc));
            bf.append("&");
        }
        return bf.toString();
    }

    /**
     * Get通信を行う.
     * @param url URL
     * @param headers 設定するHTTPヘッダ(nullの場合、何もなし)
     * @return レスポンス受信データ
     * @throws IOException 通信に何らかの問題が発生した場合に発生する
     */
    public byte[] getByteRequest(final String url,
             final Map<String, String> headers) throws IOException {
        return byteRequestBase(url, "GET", null, headers, null);
    }

    /**
     * 最終通信時のステータスコードを取得する.
     * @return レスポンスコード
     */
    public int getLastStatusCode() {
        return mLastStatusCode;
    }

    public String postRequest(final String url,
            final Map<String, String> params,
            final Map<String, String> headers, final String charset) throws IOException {
        return requestBase(url, "POST", params, headers, charset);
    }

    public String postRequest(final String url,
                             final Map<String, String> params) throws IOException {
        return postRequest(url, params, null, null);
    }

    /**
     * スキーマを取得する.
     * @return スキーマ(http or https)
     */
    public String getScheme() {
        return mScheme;
    }

    /**
     * HTTPポートを取得する.
     * @return HTTPポート
     */
    public int getHttpPort() {
        return mHttpPort;
    }

    /**
     * HTTPSポートを取得する.
     * @return HTTPSポート
     */
    public int getHttpsPort() {
        return mHttpsPort;
    }

    /**
     * リクエストCookieを設定する場合に使用
     * @param cookie 設定するCookie
     */
    public void setCookie(final String cookie) {
        // Replaced by the Set-Cookie value after each successful body read.
        mCookie = cookie;
    }

    /**
     * レスポンスCookieを取得する場合に使用
     * @return 保存されているCookie
     */
     public String getCookie() {
        return mCookie;
     }
}
