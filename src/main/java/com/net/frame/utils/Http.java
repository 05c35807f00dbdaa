/*
 * Runs synchronous GET and POST calls over HttpURLConnection and records their outcome in the
 * instance instead of throwing. Each call first resets the error fields and reads the device's
 * network state, then opens a connection with the current timeout. A POST writes either a form
 * body or a multipart body, and then the status is read and the reply stream is handed to the
 * caller's OnDealConnection. The caller reads isError, getErrorMsg and the network getters after
 * the call returns, because the next call overwrites them.
 */
package com.net.frame.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

/**
 * Synchronous HTTP calls over HttpURLConnection. The reply stream is handed to OnDealConnection
 * before get or post returns; the outcome and the network state stay readable afterwards.
 */
public class Http implements Serializable
{

    private static final long serialVersionUID = 4153426771432157436L;

    /**
     * Used for both the connect and the read timeout of each call until setDefaultPostTimeout
     * raises it.
     */
    private static final int DEFAULT_TIMEOUT = 20 * 1000;

    private static final int POST_FILE_TIMEOUT = 120 * 1000;

    /**
     * The upload listener is called once per chunk, so a 20,000-byte file reports 8192, 16384 and
     * then 20000.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * No method of this class lowers it again, so once raised it holds for every later call on the
     * instance.
     */
    private int mTimeout = DEFAULT_TIMEOUT;

    /**
     * Volatile so that setLetGo(false) from another thread is seen by the upload loop in
     * writeMultipart.
     */
    private volatile boolean mLetGo = true;

    /**
     * Cleared by begin at the start of each call, and set by answer on a status of 400 or more or
     * by fail on any exception.
     */
    private boolean mIsError = false;

    private String mErrorMsg = "";

    /**
     * This field and the three below are refreshed by readNetState at the start of every call, and
     * an unknown value is left as "".
     */
    private boolean mHaveNet = true;

    private String mNetType = "";

    private String mAPNType = "";

    private String mIP = "";

    /**
     * Told how far a file upload has got.
     */
    public interface OnPostedListener
    {
        /**
         * posted counts only file content bytes written so far across all files, and total is the
         * sum of their lengths; field parts and part headers count in neither.
         */
        void onPosted(long posted, long total);
    }

    /**
     * Reads the reply; called on the calling thread while the connection is open.
     */
    public interface OnDealConnection
    {
        /**
         * answer closes the stream as soon as this returns, so it must be read fully here.
         */
        void dealConnection(InputStream inputStream);
    }

    /**
     * Requests baseUrl + params as given; filepaths and the posted listener are not used by a GET.
     */
    public void get(Context context, String baseUrl, String params, String[] filepaths,
            OnPostedListener onpostListener, OnDealConnection ondeal)
    {
        begin(context);
        HttpURLConnection conn = null;
        try
        {
            conn = open(baseUrl + (params == null ? "" : params));
            conn.setRequestMethod("GET");
            answer(conn, ondeal);
        }
        catch (Exception e)
        {
            // The exception is not rethrown; the caller sees it only through isError and
            // getErrorMsg.
            fail(e);
        }
        finally
        {
            // Disconnects on every path, including after a failure.
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Posts params (a leading "&" dropped) as a form body to baseUrl, or as multipart/form-data
     * when a value names an existing local file or filepaths is given.
     */
    public void post(Context context, String baseUrl, String params, String[] filepaths,
            OnPostedListener onpostListener, OnDealConnection ondeal)
    {
        begin(context);
        HttpURLConnection conn = null;
        try
        {
            String body = params == null ? "" : params;
            // For example "&a=1&b=2" becomes "a=1&b=2".
            if (body.startsWith("&"))
                body = body.substring(1);

            List<String[]> fields = new ArrayList<String[]>();
            List<String[]> files = new ArrayList<String[]>();
            for (String pair : body.split("&"))
            {
                // Skips the empty pieces that "a=1&&b=2" or a trailing "&" produce.
                if (pair.length() == 0)
                    continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                // A pair with no "=" becomes a field with that name and an empty value.
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                // A value that is the path of an existing file becomes a file part under its own
                // name, as with "avatar=/sdcard/a.jpg" when that file exists.
                if (value.length() > 0 && new File(value).isFile())
                    files.add(new String[] { name, value });
                else
                    fields.add(new String[] { name, value });
            }
            if (filepaths != null)
            {
                for (String path : filepaths)
                {
                    // Every extra path is sent under the same part name "file".
                    files.add(new String[] { "file", path });
                }
            }

            conn = open(baseUrl);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (files.isEmpty())
            {
                // The form body is the original string run through encode, not rebuilt from
                // fields, so "q=a b" is sent as "q=a%20b".
                byte[] data = encode(body).getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            else
            {
                // Any file at all switches the whole request to multipart, including the plain
                // fields.
                writeMultipart(conn, fields, files, onpostListener);
            }
            answer(conn, ondeal);
        }
        catch (Exception e)
        {
            fail(e);
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Fields first, then the files; the body is not streamed, so an error reply (even a 401)
     * can still be read afterwards.
     */
    private void writeMultipart(HttpURLConnection conn, List<String[]> fields,
            List<String[]> files, OnPostedListener onpostListener) throws IOException
    {
        // A fresh random boundary for each request.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        long total = 0;
        for (String[] file : files)
        {
            // A path that does not exist has length 0, so it adds nothing to total.
            total += new File(file[1]).length();
        }

        OutputStream out = conn.getOutputStream();
        for (String[] field : fields)
        {
            // Each field is its own part, and its value is written raw rather than
            // percent-encoded.
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        long posted = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        for (String[] file : files)
        {
            File f = new File(file[1]);
            // The type is guessed from the file name's extension, with application/octet-stream
            // when there is no guess.
            String type = URLConnection.guessContentTypeFromName(f.getName());
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file[0]
                    + "\"; filename=\"" + f.getName() + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = new FileInputStream(f);
            try
            {
                int len;
                while ((len = in.read(buffer)) != -1)
                {
                    // Checked before each chunk; the IOException reaches post's catch, so the call
                    // ends as an error.
                    if (!mLetGo)
                        throw new IOException("post stopped");
                    out.write(buffer, 0, len);
                    posted += len;
                    if (onpostListener != null)
                        onpostListener.onPosted(posted, total);
                }
            }
            finally
            {
                in.close();
            }
            // The CRLF ends this file's part before the next boundary.
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary carries a trailing "--".
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private HttpURLConnection open(String url) throws IOException
    {
        // The whole URL is encoded, so the "?", "&" and "=" already in it are kept and only spaces
        // and non-ASCII characters change.
        HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
        conn.setConnectTimeout(mTimeout);
        conn.setReadTimeout(mTimeout);
        return conn;
    }

    /**
     * A status of 400 or more marks the call failed; its reply body, when there is one, is still
     * handed over so an error reply can be read.
     */
    private void answer(HttpURLConnection conn, OnDealConnection ondeal) throws IOException
    {
        // This sends the request if needed and waits for the status line.
        int code = conn.getResponseCode();
        InputStream in;
        // Statuses below 400, 3xx included, are read through getInputStream.
        if (code >= 400)
        {
            mIsError = true;
            mErrorMsg = "HTTP " + code + " " + conn.getResponseMessage();
            in = conn.getErrorStream();
        }
        else
        {
            in = conn.getInputStream();
        }
        // With no body, ondeal is not called at all.
        if (in == null)
            return;
        try
        {
            if (ondeal != null)
                ondeal.dealConnection(in);
        }
        finally
        {
            // Closed even when ondeal throws, and that exception then reaches the caller's catch
            // and fail.
            in.close();
        }
    }

    /**
     * Percent-encodes, as UTF-8, every character outside printable ASCII and the space; all
     * else, including "?", "&" and "=", is kept as given.
     */
    private static String encode(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); )
        {
            int cp = s.codePointAt(i);
            int n = Character.charCount(cp);
            // Only 0x21 to 0x7E pass unchanged; the space, control characters, DEL and everything
            // above are encoded.
            if (cp > 0x20 && cp < 0x7f)
            {
                sb.append((char) cp);
            }
            else
            {
                // Taking charCount chars keeps a surrogate pair together, so it becomes one
                // four-byte UTF-8 sequence; for example "é" becomes "%C3%A9".
                for (byte b : s.substring(i, i + n).getBytes(StandardCharsets.UTF_8))
                {
                    // The & 0xff stops a negative byte from printing as "FFFFFFC3".
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
            }
            i += n;
        }
        return sb.toString();
    }

    private void begin(Context context)
    {
        mIsError = false;
        mErrorMsg = "";
        readNetState(context);
    }

    private void fail(Exception e)
    {
        e.printStackTrace();
        mIsError = true;
        // The message is the exception's toString, its class name followed by its message.
        mErrorMsg = e.toString();
    }

    private void readNetState(Context context)
    {
        NetworkInfo info = null;
        // A null context leaves info null, so haveNet reports false and both type strings are "".
        if (context != null)
        {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
                info = cm.getActiveNetworkInfo();
        }
        mHaveNet = info != null && info.isConnected();
        mNetType = info == null || info.getTypeName() == null ? "" : info.getTypeName();
        mAPNType = info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo();
        mIP = "";
        try
        {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // The mIP check ends the outer loop at the first interface that gives a non-loopback
            // IPv4 address.
            while (nis != null && nis.hasMoreElements() && mIP.length() == 0)
            {
                Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
                while (addresses.hasMoreElements())
                {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                    {
                        mIP = address.getHostAddress();
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure while listing interfaces leaves mIP as "".
            e.printStackTrace();
        }
    }

    public boolean isError()
    {
        return mIsError;
    }

    public String getErrorMsg()
    {
        return mErrorMsg;
    }

    public boolean haveNet()
    {
        return mHaveNet;
    }

    public String getNetType()
    {
        return mNetType;
    }

    public String getAPNType()
    {
        return mAPNType;
    }

    public String getIP()
    {
        return mIP;
    }

    /**
     * File posts may take long: the connect and read timeouts are widened for them.
     */
    public void setDefaultPostTimeout()
    {
        // This applies to connect and read and to later GETs as well as POSTs.
        mTimeout = POST_FILE_TIMEOUT;
    }

    /**
     * false stops a file upload in progress; the call then ends as an error.
     */
    public void setLetGo(boolean letGo)
    {
        mLetGo = letGo;
    }

}
