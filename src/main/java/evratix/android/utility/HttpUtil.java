/*
 * Static helpers that send HTTP GET and POST requests through HttpURLConnection, plus HTTPS
 * variants that install the socket factory from SslSettings, and for GET also its hostname
 * verifier. The open methods connect and return the response body stream only for status 200; any
 * other status or any exception, which is printed, gives null. The fetch and post-for-text methods
 * then read that stream into a String. GET headers come from optional Accept and charset values,
 * while POST headers come from a map of which only three keys are used. lookupWord runs one
 * dictionary GET on a worker thread and blocks its caller until that thread ends.
 */
package evratix.android.utility;

import android.support.v4.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtil
{


    public static String results[] = null;
    public static HashMap<String, HashMap<String, ResultHolder>> languageCache = new HashMap<>();
    public static HashMap<String, ResultHolder> entryCache;

    /**
     * Builds the query URL with the word URL-encoded as UTF-8, runs the GET on a new thread and
     * polls every 100 ms until that thread ends, so the caller blocks for the whole request. The
     * one-element array lets the anonymous Runnable hand back its result. Because the loop exits
     * only after isAlive returns false, the worker's write is visible here. Returns null when the
     * request failed or the status was not 200.
     */
    public static String lookupWord(final String word)
    {
        final String[] response = new String[1];
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String url = "https://dict.bing.com.cn/api/http/v2/YOUR_APP_ID/en-us/zh-cn/lexicon/?q="
                            + URLEncoder.encode(word, "UTF-8") + "&format=json";
                    response[0] = fetchLexiconText(url);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        while (thread.isAlive())
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                // An interrupt is only printed and the loop keeps polling, so the caller still
                // waits for the worker to finish.
                e.printStackTrace();
            }
        }

        return response[0];
    }

    /**
     * Sends no extra headers. A failed request yields a null stream, which readStream turns into a
     * null result.
     */
    public static String fetchLexiconText(String url)
    {
        InputStream inputStream = openGetStream(url, null, null);
        return readStream(inputStream);
    }
    /**
     * 获取输入流
     *
     * @param urlString
     * @param accept
     * @param charset
     * @return
     */

    public static InputStream openGetStream(final String urlString, final String accept, final String charset)
    {
        // Headers are added only for non-null, non-empty values. For example, accept
        // "application/json" with a null charset yields a one-entry list.
        ArrayList<Pair<String, String>> headers = new ArrayList<>();

        if (accept != null && !accept.isEmpty())
        {
            headers.add(new Pair<>("Accept", accept));
        }
        if (charset != null && !charset.isEmpty())
        {
            headers.add(new Pair<>("charset", charset));
        }

        return openGetWithHeaders(urlString, headers);
    }

    /**
     * Headers are applied in list order, and setRequestProperty replaces an existing value, so a
     * repeated key keeps its last value. The returned stream belongs to the caller, who must close
     * it, and the connection is not disconnected here.
     */
    public static InputStream openGetWithHeaders(final String urlString, final ArrayList<Pair<String, String>> headers)
    {

        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        URL url = null;
        try
        {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            if (headers != null)
            {
                for (int i = 0; i < headers.size(); i++)
                {
                    urlConnection.setRequestProperty(headers.get(i).first, headers.get(i).second);
                }
            }
            // The timeout is set before getResponseCode, which is the call that actually connects;
            // a timeout set after connecting would not apply.
            urlConnection.setConnectTimeout(5000);

            // Any status other than 200, including other 2xx codes, leaves the result null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                inputStream = urlConnection.getInputStream();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Returns null when no 200 response came back; otherwise it returns the UTF-8 body with line
     * breaks removed by readStream.
     */
    public static String fetchGetText(String urlString, String accept, String charset)
    {

        InputStream inputStream = openGetStream(urlString, accept, charset);
        if (inputStream == null)
        {
            return null;
        }
        return readStream(inputStream);

    }
    /**
     * Sends content over the plain POST path with fixed XML Accept, Content-Type and Host headers.
     * On failure the result is the empty string that postForText returns.
     */
    public static String postXml(String url, String content)
    {
        HashMap<String, String> requestProperty = new HashMap<String, String>();
        requestProperty.put("Accept", "text/xml");
        requestProperty.put("Content-Type", "text/xml");
        requestProperty.put("Host", "lexicon-service.example");
        return postForText(url, content, requestProperty);
    }

    /**
     * Only the Accept, Content-Type and Host entries of requestProperties are copied, and any
     * other key is ignored. A null postData throws inside the try and is caught, so the method
     * returns null.
     */
    public static InputStream openPostStream(String urlString, String postData, HashMap<String, String> requestProperties)
    {
        URL postURL = null;
        InputStream is = null;
        int responseCode = -1;
        OutputStream dos = null;
        try
        {
            postURL = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) postURL.openConnection();
            conn.setDoOutput(true);  // 设定可传出资讯
            conn.setDoInput(true);   // 获取可传入资讯
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            byte[] data = postData.getBytes("UTF-8");
            if (requestProperties != null)
            {
                if (requestProperties.containsKey("Accept"))
                    conn.setRequestProperty("Accept", requestProperties.get("Accept"));
                if (requestProperties.containsKey("Content-Type"))
                    conn.setRequestProperty("Content-Type", requestProperties.get("Content-Type"));
                if (requestProperties.containsKey("Host"))
                    conn.setRequestProperty("Host", requestProperties.get("Host"));
            }
            // The length counts UTF-8 bytes, not characters: "héllo" has 5 characters but sends 6
            // bytes.
            conn.setRequestProperty("Content-length", "" + data.length);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The body is written and its stream closed before getResponseCode, which waits for
            // the server's reply to that body.
            dos = conn.getOutputStream();
            dos.write(data);
            dos.flush();
            dos.close();
            responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode)
            {
                is = conn.getInputStream();
            }
            else
            {
                // On a non-200 status the connection is released and null is returned. On 200 it
                // stays open behind the returned stream.
                conn.disconnect();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Same steps as openPostStream, but over HttpsURLConnection with the SslSettings socket
     * factory. An http URL makes the cast fail; that exception is caught, so the result is null.
     */
    public static InputStream openSecurePostStream(String urlString, String postData, HashMap<String, String> requestProperties)
    {
        URL postURL = null;
        InputStream is = null;
        int responseCode = -1;
        OutputStream dos = null;
        try
        {
            postURL = new URL(urlString);
            HttpsURLConnection conn = (HttpsURLConnection) postURL.openConnection();
            conn.setDoOutput(true);  // 设定可传出资讯
            conn.setDoInput(true);   // 获取可传入资讯
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setSSLSocketFactory(SslSettings.getSslSocketFactory());
            byte[] data = postData.getBytes("UTF-8");
            if (requestProperties != null)
            {
                if (requestProperties.containsKey("Accept"))
                    conn.setRequestProperty("Accept", requestProperties.get("Accept"));
                if (requestProperties.containsKey("Content-Type"))
                    conn.setRequestProperty("Content-Type", requestProperties.get("Content-Type"));
                if (requestProperties.containsKey("Host"))
                    conn.setRequestProperty("Host", requestProperties.get("Host"));
            }
            conn.setRequestProperty("Content-length", "" + data.length);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            dos = conn.getOutputStream();
            dos.write(data);
            dos.flush();
            dos.close();
            responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode)
            {
                is = conn.getInputStream();
            }
            else
            {
                conn.disconnect();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Reads the POST response line by line with the platform default charset and appends a newline
     * after every line, so even a one-line body ends with one. On failure it returns an empty
     * string, never null, unlike the GET fetch methods.
     */
    public static String postForText(String url, String postData, HashMap<String, String> requestProperty)
    {
        StringBuffer sb = new StringBuffer();
        InputStream is = openPostStream(url, postData, requestProperty);
        if (null != is)
        {
            try
            {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String res = null;
                while ((res = br.readLine()) != null)
                {
                    sb.append(res).append("\n");
                }
                br.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Reads the same way as postForText, but over openSecurePostStream. An empty string means no
     * 200 response.
     */
    public static String securePostForText(String url, String postData, HashMap<String, String> requestProperty)
    {
        StringBuffer sb = new StringBuffer();
        InputStream is = openSecurePostStream(url, postData, requestProperty);
        if (null != is)
        {
            try
            {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));
                String res = null;
                while ((res = br.readLine()) != null)
                {
                    sb.append(res).append("\n");
                }
                br.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 读输入流
     *
     * @param inputStream
     * @return utf-8文本字符串
     */
    public static String readStream(InputStream inputStream)
    {
        if (inputStream == null)
        {
            return null;
        }
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder buffer = new StringBuilder();
            String line = "";
            while ((line = in.readLine()) != null)
            {
                buffer.append(line);
            }
            return new String(buffer.toString());
        }
        catch (IOException e)
        {
            e.printStackTrace();

        } finally
        {
            try
            {
                inputStream.close();
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Builds the same optional Accept and charset headers as openGetStream, then takes the HTTPS
     * path.
     */
    public static InputStream openSecureGetStream(final String urlString, final String accept, final String charset)
    {
        ArrayList<Pair<String, String>> headers = new ArrayList<>();

        if (accept != null && !accept.isEmpty())
        {
            headers.add(new Pair<>("Accept", accept));
        }
        if (charset != null && !charset.isEmpty())
        {
            headers.add(new Pair<>("charset", charset));
        }

        return openSecureGetWithHeaders(urlString, headers);
    }

    /**
     * Null when no 200 response came back; otherwise the body as readStream returns it.
     */
    public static String fetchSecureGetText(String urlString, String accept, String charset)
    {

        InputStream inputStream = openSecureGetStream(urlString, accept, charset);
        if (inputStream == null)
        {
            return null;
        }
        return readStream(inputStream);

    }

    /**
     * Installs the SslSettings socket factory and hostname verifier before getResponseCode
     * connects, so they apply to this request. An http URL cannot be cast to HttpsURLConnection,
     * and that exception, like any other, yields null.
     */
    public static InputStream openSecureGetWithHeaders(final String urlString, final ArrayList<Pair<String, String>> headers)
    {

        InputStream inputStream = null;
        HttpsURLConnection urlConnection = null;

        try
        {
            URL url = new URL(urlString);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(SslSettings.getSslSocketFactory());
            urlConnection.setHostnameVerifier(SslSettings.getHostnameVerifier());
            urlConnection.setRequestMethod("GET");
            if (headers != null)
            {
                for (int i = 0; i < headers.size(); i++)
                {
                    urlConnection.setRequestProperty(headers.get(i).first, headers.get(i).second);
                }
            }
            urlConnection.setConnectTimeout(5000);

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                inputStream = urlConnection.getInputStream();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return inputStream;
    }

}
