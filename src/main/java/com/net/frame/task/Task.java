/*
 * Activity-bound task that narrows BaseTask's setters to return Task for chaining; its execute and
 * onPostExecute behave as in BaseTask.
 */
package com.net.frame.task;

import android.app.Activity;

public class Task extends BaseTask
{

    public Task(Activity act)
    {
        super(act);
    }

    public Task(final Activity act, boolean isShow)
    {
        super(act);
        setDialogShow(isShow);
    }

    @Override
    public void execute()
    {
        try
        {
            super.execute("");
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
    }


    @Override
    public Task setOnTaskStateListener(TaskStateListener listener)
    {
        super.setOnTaskStateListener(listener);
        // Registering a listener also calls setDialogShow(false), which here only returns this.
        setDialogShow(false);
        return this;
    }

    public Task setDialogShow(boolean isShow)
    {
        return this;
    }
}
