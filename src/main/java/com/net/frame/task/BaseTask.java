/*
 * AsyncTask base whose default background work does nothing. It notifies an optional
 * TaskStateListener at start and end and hides registered back views while running. Views added
 * through addBackView are hidden in onPreExecute, shown again in onPostExecute and then dropped
 * from the list, so they must be added again for the next run.
 */
package com.net.frame.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaseTask extends AsyncTask<String, Integer, String>
{
    public interface TaskStateListener
    {

        public void taskBegin();

        public void taskEnd(boolean IsDone);
    }

    private List<View> mBackViewList = new ArrayList<View>(3);
    private TaskStateListener mTaskStateListener;
    private boolean mIsWellDone = false;

    public Activity mAct;

    protected Context mContext;

    public BaseTask()
    {
    }

    public BaseTask(final Activity act)
    {
        mAct = act;
        // The Activity constructor also sets mContext, so subclasses can use mContext with either
        // constructor.
        mContext = mAct;
    }

    public BaseTask(Context context)
    {
        mContext = context;
    }

    public void execute()
    {
        try
        {
            // Any exception from starting is dropped, such as the IllegalStateException AsyncTask
            // throws when a task is executed twice.
            super.execute("");
        }
        catch (Exception e)
        {
        }
    }

    protected void Finish()
    {
        // Only tasks built with an Activity close it; tasks built with only a Context do nothing
        // here.
        if (mAct != null)
            mAct.finish();
    }

    @Override
    protected String doInBackground(String... params)
    {
        return null;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {

    }

    @Override
    protected void onPreExecute()
    {
        if (mTaskStateListener != null)
        {
            mTaskStateListener.taskBegin();
        }
        inVisibleBackView();
    }

    @Override
    protected void onPostExecute(String result)
    {
        // The listener is cleared after taskEnd so it fires once per registration. It reports
        // mIsWellDone, which stays false unless setIsWellDone was called.
        if (mTaskStateListener != null)
        {
            mTaskStateListener.taskEnd(isWellDone());
            mTaskStateListener = null;
        }
        visibleBackView();

    }

    public BaseTask setOnTaskStateListener(TaskStateListener listener)
    {
        mTaskStateListener = listener;
        return this;
    }

    public TaskStateListener getTaskStateListener()
    {
        return mTaskStateListener;
    }

    private void inVisibleBackView()
    {
        for (View view : mBackViewList)
        {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void visibleBackView()
    {
        for (View view : mBackViewList)
        {
            view.setVisibility(View.VISIBLE);
            view.invalidate();
        }
        clearBackViewList();
    }

    private void clearBackViewList()
    {
        mBackViewList.clear();
    }

    public BaseTask addBackView(View view)
    {
        mBackViewList.add(view);
        return this;

    }

    /**
     * Replaces any pending views with this one; it returns void, so it does not chain like
     * addBackView.
     */
    public void addBackViewAfterClear(View view)
    {
        mBackViewList.clear();
        mBackViewList.add(view);
    }

    public void setIsWellDone(boolean done)
    {
        mIsWellDone = done;
    }

    public boolean isWellDone()
    {
        return mIsWellDone;
    }
}
