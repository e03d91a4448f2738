/*
 * Sends one HTTP POST of a UTF-8 text body, signed by the caller through an Auth header, and wraps
 * the outcome in a PostResult instead of throwing. PostManager calls Post with a signature from
 * SecurityHelper and deletes its stored request only when IsSuccess is true. A 200 status yields
 * the whole response body as a string; any other status or any exception yields a failure with a
 * message.
 */
package evratix.android.wordchallenge.utility;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtility
{
    public PostResult Post(String Url,String Data,String Signature)//Send to post the post string
    {
        HttpURLConnection httpConn=null;
        PostResult result=null;
        try
        {
            URL urlEntity=new URL(Url);
            httpConn=(HttpURLConnection)urlEntity.openConnection();
            httpConn.setRequestMethod("POST");
            // The body is encoded once so the Content-length header below holds the byte count,
            // not the character count; for example a three-character Chinese string is nine UTF-8
            // bytes.
            byte[] databytes=Data.getBytes("UTF-8");
            httpConn.setRequestProperty("Content-length",""+databytes.length);
            httpConn.setRequestProperty("Connection","Keep-Alive");
            httpConn.setRequestProperty("Accept", "text/xml");
            httpConn.setRequestProperty("Host", "quiz-backend.example");
            httpConn.setRequestProperty("User-Agent", "android wc component v1.0");
            httpConn.setRequestProperty("Accept-Encoding", "utf-8");
            httpConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            httpConn.setRequestProperty("Accept-Charset", "UTF-8");
            // The caller's signature travels in this custom header on every request.
            httpConn.setRequestProperty("Auth",Signature);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            BufferedOutputStream outputStream=new BufferedOutputStream(httpConn.getOutputStream());
            outputStream.write(databytes);
            outputStream.flush();
            outputStream.close();

            // Reading the response code waits for the server's status line; the body is read only
            // for 200.
            int responseCode=httpConn.getResponseCode();
            httpConn.getResponseMessage();

            result = new PostResult();
            // Any other status, including other 2xx codes, is reported as a failure whose ErrorMsg
            // is the numeric code, e.g. "404".
            if(HttpURLConnection.HTTP_OK==responseCode){
                InputStream inputStream=httpConn.getInputStream();
                result.IsSuccess=true;
                result.ErrorMsg="";
                Writer writer=new StringWriter();
                char[] buffer=new char[1024];
                Reader reader= new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                int n;
                // Copies the reply in chunks of up to 1024 chars until read returns -1 at the end
                // of the stream.
                while((n=reader.read(buffer))!=-1){
                    writer.write(buffer,0,n);
                }
                String text=writer.toString();
                result.ResponseString=text;
                return result;
            }else{
                result.IsSuccess=false;
                result.ResponseString=null;
                result.ErrorMsg=""+responseCode;
                return result;
            }

        }catch(Exception ex){
            // Any exception, such as a malformed URL or an I/O failure, becomes a failed result;
            // ErrorMsg is null when the exception carries no message.
            ex.printStackTrace();
            if(ex.getMessage()!=null)
                Log.e("_submit", ex.getMessage());

            result = new PostResult();
            result.IsSuccess=false;
            result.ResponseString=null;
            result.ErrorMsg=ex.getMessage();

            return result;
        }
        finally{
            // Runs on every path, including after the returns above, so the connection is always
            // disconnected.
            if(httpConn!=null)
                httpConn.disconnect();
        }

    }

    /**
     * Result of one Post; every path of Post sets IsSuccess and ResponseString explicitly, so
     * callers never see these defaults.
     */
    public class PostResult
    {
        public String ResponseString = "";
        public boolean IsSuccess = true;
        String ErrorMsg = "";
    }
}
