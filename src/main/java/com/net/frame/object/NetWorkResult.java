/*
 * Holds the outcome of one request and turns it into user messages. IsSuccess checks, in order,
 * for a missing result, no network and an error flag, showing a message through CMessage for each.
 * If none apply, it may show the server message and then reports success.
 */
package com.net.frame.object;

import android.content.Context;

import com.ar.beldelix.CMessage;

import java.io.Serializable;

public class NetWorkResult implements Serializable
{

    public static final int SUCCEED_CODE = 100000;

    private static final long serialVersionUID = 787202799008448597L;

    public int code; //请求成功 返回的值
    /**
     * 1 when the rsp tag reported ok, 0 otherwise; isSucceed reads it.
     */
    public int Result = 0;

    public String Resultmsg = "";

    public boolean IsError = false;

    public String ErrorMsg = "";

    public int IsShowMsg = 0;

    public int IsGotoLogin = 0;

    public boolean IsHaveNet = true;

    public String NetType = "";

    public String APNType = "";

    public String IP = "";

    public static boolean IsSuccess(Context context,final NetWorkResult result)
    {
        if (result == null)
        {
            CMessage.ShowTask(context, "未获取到内容!");
            return false;
        }

        if (result.IsHaveNet == false)
        {
            CMessage.ShowTask(context, "未连接网络!");
            return false;
        }

        if (result.IsError)
        {
            // Matching uses the lowercased message. The specific "the operation timed out" text is
            // tested before the general timeout checks, which would also match it. An error with
            // any other nonempty message returns false without a message.
            String errorMsg = result.ErrorMsg.toLowerCase();
            if (errorMsg.indexOf("the operation timed out") > -1)
            {
                CMessage.ShowTask(context, "抱歉, 操作超时!");
            }
            else if (errorMsg
                    .indexOf("transport endpoint is not connected") > -1)
            {
                CMessage.ShowTask(context, "cmwap网络链接失败!");
            }
            else if (errorMsg.indexOf("timeout") > -1
                    || errorMsg.indexOf("timed out") > -1)
            {
                CMessage.ShowTask(context, "您当前网络太慢,访问超时!");
            }
            else if (result.ErrorMsg.length() <= 0)
            {
                CMessage.ShowTask(context, "没有取到数据");
            }

            return false;
        }

        // A value of 1 shows the server's Resultmsg even when the request succeeded.
        if (result.IsShowMsg == 1)
        {
            CMessage.ShowTask(context, result.Resultmsg);
        }

        return true;
    }

    public boolean isSucceed() {
        return 1 == Result;
    }

}
