/*
 * Base for business objects that fetch data over HTTP or from a file and parse it through the
 * inherited Read pull parser. The network entry points shown all funnel into request. It checks
 * paging state, may load a serialized cache file instead, advances the page number, then gives
 * mHttp a callback that parses the response stream into this object. Parse failures and the Http
 * object's status both land in the inherited Result, which request may then report through
 * NetWorkResult.IsSuccess.
 */
package com.net.frame.bll;

import android.content.Context;

import com.net.frame.object.CPage;
import com.net.frame.object.NetWorkResult;
import com.ar.beldelix.CMessage;
import com.net.frame.utils.Http;
import com.net.frame.utils.ObjectIO;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public abstract class BllObject extends BllXmlPull implements Serializable
{

    private static final long serialVersionUID = 937893669850369878L;

    /**
     * Each instance owns its Http; stopPostFiles and the file-upload post both act on this same
     * object.
     */
    private Http mHttp = new Http();

    /**
     * Set only by request when it loads a cached object from path; the data then lives in that
     * object rather than in this instance's own fields.
     */
    public BllObject mSaveObj;

    private boolean mIsReadFromFile = false;

    public Http getHttp()
    {
        return mHttp;
    }

    /**
     * Reads a local file straight into the parser and does not use context. A missing file is only
     * printed and leaves Result unchanged, while parse errors are recorded through SetError.
     */
    public void get(final Context context, final String path)
    {
        try
        {
            final InputStream inputStream = new FileInputStream(path);
            Read(inputStream);
        }
        catch (FileNotFoundException e)
        {

            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            SetError(e);
        }

    }

    /**
     * Here isshowerr fills request's iserr slot, so together with a non-null path it turns on the
     * cache read for the first page; the final error report stays on because true goes to
     * request's isshowerr.
     */
    public void get(final Context context, final String baseUrl, final String params,
            final CPage page,  //
            final String isshowdlg, final boolean isshowerr,
            final boolean isshowsucceeddlg, final String path)
    {
        request(context, baseUrl, params, page, isshowdlg,
                      isshowerr, isshowsucceeddlg, true, null, null, false,
                      path);
    }

    // The last flag is ignored; this always posts.
    public void post(final Context context, final String baseUrl, final String params,
            final CPage page,  //
            final String isshowdlg, final boolean isshowerr,
            final boolean isshowsucceeddlg, final boolean unusedFlag)
    {
        request(context, baseUrl, params, page, isshowdlg,
                      isshowerr, isshowsucceeddlg, true, null, null, true, null);
    }

    public void get(final Context context, final String baseUrl, final String params,
            final CPage page)
    {
        request(context, baseUrl, params, page,//
                    null, false, false, true, null, null, false, null);
    }

    public void get(final Context context, final String baseUrl, final String params,
            final CPage page, final boolean isshowerr)
    {
        // isshowerr goes to request's final reporting flag, so false suppresses the IsSuccess
        // messages.
        request(context, baseUrl, params, page,//
                    null, false, false, isshowerr, null, null, false, null);
    }

    public void post(final Context context, final String baseUrl, final String params,
            final CPage page)
    {
        request(context, baseUrl, params, page,//
                    null, false, false, true, null, null, true, null);
    }

    public void post(final Context context, final String baseUrl, final String params,
            final CPage page, final boolean ispost)
    {
        request(context, baseUrl, params, page,
                    null, false, false, true, null, null, ispost, null);
    }

    public void post(final Context context, final String baseUrl, final String params,
            final String[] filepaths, final Http.OnPostedListener onpostListener)
    {
        // Set before request so the upload uses the post timeout; page is null, so each upload
        // starts from a fresh CPage.
        mHttp.setDefaultPostTimeout();
        request(context, baseUrl, params, null,//
                    null, false, false, true, filepaths, onpostListener, true, null);
    }

    public BllObject readCacheFile(String filepath, boolean useCache, CPage page)
    {
        // The cache is used only for the first page: a page with p 0 or 1 qualifies, while p 2
        // returns null. The read-from-file flag is set on this instance, not on the returned
        // object.
        if ((useCache) &&
            (page == null || (page != null && page.getP() <= 1)) &&
                isPathRight(filepath))
        {
            Object obj = ObjectIO.readObject(filepath);
            if (obj != null)
            {
                setReadFromFile(true);
                return (BllObject) obj;
            }
        }
        return null;
    }

    /**
     * Flag order matters. iserr turns on the cache-file shortcut and isshowerr turns on the final
     * IsSuccess report; isshowdlg and isshowsucceeddlg are not read here.
     */
    public void request(final Context context,
                        final String baseUrl,
                        final String params,
                        final CPage page, //
                        final String isshowdlg,
                        final boolean iserr,
                        final boolean isshowsucceeddlg,
                        final boolean isshowerr,
                        final String[] uploadfilepaths,
                        final Http.OnPostedListener onpostListener,
                        final boolean ispost,
                        final String path)
    {
        CPage cpage;
        if (page == null)
        {
            cpage = new CPage();
        }
        else
        {
            // A caller's page goes ahead only if more pages are flagged or its index is 0;
            // otherwise a last-page message is shown and nothing is requested.
            if (page.hasNextPage() || page.getIndex() == 0)
                cpage = page;
            else
            {
                CMessage.ShowTask(context, "当前已是最后一页");
                return;
            }
        }

        // The cache shortcut applies only before any page has been fetched (p 0); on a hit the
        // method returns before p is advanced.
        if (iserr && path != null && cpage.getP() == 0)
        {
            //read from file
            Object obj = ObjectIO.readObject(path);
            if (obj != null)
            {
                mSaveObj = (BllObject) obj;
                return;
            }
        }

        // Moves to the page being requested: a new CPage goes from 0 to 1, so a later
        // getInParamsStyle call yields offset 0.
        cpage.setP(cpage.getP() + 1);

        Http.OnDealConnection ondeal = new Http.OnDealConnection()
        {

            @Override
            public void dealConnection(InputStream inputStream)
            {
                try
                {
                    // Parsing runs inside the callback, so any exception becomes an error in
                    // Result instead of reaching mHttp.
                    Read(inputStream);
                }
                catch (Exception e)
                {
                    SetError(e);
                }
            }

        };

        if (ispost)
        {
            mHttp.post(context,
                  baseUrl,
                  params, uploadfilepaths, onpostListener,
                  ondeal);
        }
        else
        {
            mHttp.get(context,
                 baseUrl, params, uploadfilepaths, onpostListener,
                 ondeal);
        }

        // Copies mHttp's error and network status into Result after the call returns; this assigns
        // IsError and ErrorMsg again, replacing any values SetError set in the callback.
        SetResult(mHttp);

        // When the login flag is 1, the user-facing error report is skipped.
        if (Result.IsGotoLogin == 1)
            return;

        if (isshowerr == true)
            NetWorkResult.IsSuccess(context, Result);
    }

    /**
     * Returns null for null or blank input; otherwise returns the UTF-8 bytes of the original,
     * untrimmed string.
     */
    public static InputStream getStringStream(String sInputString) throws UnsupportedEncodingException
    {
        if (sInputString != null && !sInputString.trim().equals(""))
        {
            return new ByteArrayInputStream(sInputString.getBytes("utf-8"));
        }
        return null;
    }

    public void stopPostFiles()
    {
        // Acts on the same Http that an upload started by post with file paths uses.
        if (mHttp != null)
            mHttp.setLetGo(false);
    }

    public void setReadFromFile(boolean isRead)
    {
        mIsReadFromFile = isRead;
    }

    public boolean isReadFromFile()
    {
        return mIsReadFromFile;
    }

    public boolean isPathRight(String filepath)
    {
        // A null and empty check; whitespace-only paths pass.
        return filepath != null && !filepath.equals("");
    }

    public static String getParams(String count_id)
    {
        // String concatenation turns a null id into the text "null" rather than throwing.
        return "" + count_id;
    }

}
