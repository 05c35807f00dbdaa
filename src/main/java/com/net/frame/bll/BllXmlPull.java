/*
 * Parsing base that keeps the outcome of a request in Result and a paging object in Page. It fills
 * Result from the Http status and from the rsp and error tags of the response. Subclasses supply
 * getSize and parse their own tags.
 */
package com.net.frame.bll;

import com.net.frame.object.CPage;
import com.net.frame.object.NetWorkResult;
import com.net.frame.utils.Http;
import com.net.frame.utils.XmlPull;

import java.io.Serializable;

public abstract class BllXmlPull extends XmlPull implements Serializable
{

    private static final long serialVersionUID = 2027716254771379870L;

    /**
     * Public, and read directly by BllObject.request after parsing and after the status copy.
     */
    public NetWorkResult Result = new NetWorkResult();

    public CPage Page = new CPage();

    /**
     * Copies only the error and network fields; Result.Result and code come from StartTag.
     */
    public void SetResult(final Http his)
    {
        Result.IsError = his.isError();
        Result.ErrorMsg = his.getErrorMsg();

        Result.IsHaveNet = his.haveNet();
        Result.NetType = his.getNetType();
        Result.APNType = his.getAPNType();
        Result.IP = his.getIP();
    }

    public void SetError(Exception e)
    {
        Result.IsError = true;
        Result.ErrorMsg = e.toString();
    }

    public void SetStartTag() throws Exception
    {
    }

    @Override
    public void StartTag() throws Exception
    {
        // The first attribute of rsp decides success. "ok" sets Result to 1; any other value,
        // including null, sets 0, and isSucceed reads that value.
        if (isName("rsp") && getAttributeCount() > 0)
        {
            String status = getAttributeValue(0);
            if (status != null && status.equals("ok"))
            {
                Result.Result = 1;
            }
            else
            {
                Result.Result = 0;
            }
        }

        if (isName("error") && getAttributeCount() > 0)
        {
            // An error tag is read as a numeric code in the first attribute and a message in the
            // second.
            Result.code = getAttributeValueInt(0);
            Result.Resultmsg = getAttributeValue(1);
        }
    }

    /**
     * Always 0 here; subclasses may override it.
     */
    public int getP()
    {
        return 0;
    }

    public abstract int getSize();

}
