/*
 * Paging state for list requests. mP is the page last requested, counted from 1, with 0 meaning
 * none yet, and getInParamsStyle turns it into offset and pagesize query text. BllObject.request
 * reads hasNextPage and getIndex to decide whether to fetch, then advances mP.
 */
package com.net.frame.object;

import java.io.Serializable;

public class CPage implements Serializable, Cloneable
{

    private static final long serialVersionUID = 4120305485113563568L;

    private int mP = 0;

    /**
     * Defaults to 20 rows per page; it must not be 0 because getTotalNow divides by it.
     */
    private int mPagesize = 20;

    private int mTotal = 0;

    private int mTotalPage = 0;

    private boolean mIsnextpage = false;

    private int mIndex = 0;

    public CPage()
    {

    }

    public CPage(int pagesize)
    {
        mPagesize = pagesize;
    }

    public CPage(int p, int pagesize)
    {
        mP = p;
        mPagesize = pagesize;
    }

    public CPage(int p, int pagesize, int total)
    {
        mP = p;
        mPagesize = pagesize;
        mTotal = total;
    }

    public void setIsnextpage(boolean nextpage)
    {
        mIsnextpage = nextpage;
    }

    /**
     * Differs from hasNextPage only for negative page numbers, which pass here and fail there.
     */
    public boolean getIsnextpage()
    {
        return mIsnextpage && mP != 0;
    }

    public boolean hasNextPage()
    {
        return mIsnextpage && mP > 0;
    }

    public void setP(int p)
    {
        mP = p;
    }

    public int getP()
    {
        return mP;
    }

    public void setPagesize(int pagesize)
    {
        mPagesize = pagesize;
    }

    public int getPagesize()
    {
        return mPagesize;
    }

    public void setTotal(int total)
    {
        mTotal = total;
    }

    public int getTotal()
    {
        return mTotal;
    }

    public void setIndex(int index)
    {
        mIndex = index;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public int getTotalPage()
    {
        return mTotalPage;
    }

    public void setTotalPage(int totalpage)
    {
        mTotalPage = totalpage;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // All fields are primitives, so the shallow copy from Object.clone copies the whole state.
        return super.clone();
    }

    public int getTotalNow()
    {
        // Integer ceiling of total over page size. Total 45 with size 20 gives 44/20+1 = 3; total
        // 0 gives -1/20+1 = 1, because Java integer division truncates toward zero.
        return (getTotal() - 1) / getPagesize() + 1;
    }

    public String getInParamsStyle()
    {
        String str_param = "";
        int p = getP();
        // Page 0 is treated as page 1 so the offset is never negative; page 3 with size 20 yields
        // offset=40&pagesize=20.
        if (p == 0)
        {
            p = 1;
        }

        --p;
        str_param += "offset=" + p * mPagesize + "&pagesize=" + mPagesize;
        return str_param;
    }

    /**
     * Page size is not reset, so a list keeps its page length.
     */
    public void reset()
    {
        mP = 0;
        mIsnextpage = false;
        mTotal = 0;
        mIndex = 0;
        mTotalPage = 0;
    }
}
