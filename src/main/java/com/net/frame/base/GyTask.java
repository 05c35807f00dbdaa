/*
 * Loads one page of data in the background and binds it into the GyAdapter of a
 * ListViewWithLoadMore. The constructor records the current row count as the scroll target and
 * picks the page. onPreExecute marks the list busy, sets the footer and inserts a loading
 * EmptyView. The subclass's doInBackground fills mBll. publishFileReaded can show file-read data
 * early through onProgressUpdate. onPostExecute removes the EmptyView, replaces or appends rows,
 * updates the footer, restores the position and starts image downloads.
 */
package com.net.frame.base;

import android.app.Activity;

import com.net.frame.bll.BllObject;
import com.net.frame.object.CPage;
import com.net.frame.task.Task;
import com.net.frame.view.EmptyView;
import com.net.frame.view.ListViewWithLoadMore;

/**
 * @param <E>
 */
public abstract class GyTask<E extends GyAdapter<T>, T extends BllObject> extends Task {

    protected ListViewWithLoadMore mLvwlm;

    protected E mAdapter;
    protected CPage mPage;

    /**
     * Row to select after binding; it starts at the adapter's row count, so a load-more keeps the
     * user's place.
     */
    protected int mCurPosition = 0;

    protected T mBll;

    protected boolean mIsReadFile = false;

    protected boolean mIsRefresh = false;
    protected Activity mActivity;

    public GyTask(Activity p, ListViewWithLoadMore lvManager,
            boolean isReadFile, boolean isLoadIgnoreSize) {
        super(p, false);
        this.mActivity = p;
        mLvwlm = lvManager;
        // A missing adapter counts as zero rows.
        mCurPosition = this.mLvwlm.getGyAdapter() == null ? 0 : this.mLvwlm.getGyAdapter().getCount();

        mIsReadFile = isReadFile;
        mIsRefresh = isLoadIgnoreSize;
        mPage = getPage();

        // A page number of at least 1 on a non-refresh load means load-more, so the blocking
        // dialog is suppressed and the footer spinner shows instead.
        if (mPage != null && mPage.getP() >= 1 && !this.mIsRefresh) {
            setDialogShow(false);
            mLvwlm.mFooterView.showRotateIcon();
        } else {
            mLvwlm.mFooterView.hideRotateIcon();
        }
    }

    public CPage getPage() {
        // Refresh and file-read loads start from a fresh CPage and do not assign the field here;
        // the constructor does.
        if (mIsRefresh || mIsReadFile) {
            return new CPage();
        }
        GyAdapter adapter = mLvwlm.getGyAdapter();
        if (adapter == null) {
            mPage = new CPage();
        } else {
            // Otherwise the task shares the adapter's current page object; the cast is needed
            // because the adapter is used as a raw type.
            mPage = ((BllObject) adapter.mBll).Page;
        }
        return mPage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mLvwlm.setBindingTask(true);

        GyAdapter adapter = mLvwlm.getGyAdapter();
        if (adapter == null) {
            mLvwlm.hideFooterView();
        } else {
            if (!adapter.hasNextPage()) {
                mLvwlm.hideFooterView();
            } else {
                mLvwlm.showFooterView();
            }
        }
        // With only the list as a child, a spinning EmptyView goes in at index 1; onPostExecute
        // removes it.
        if (mLvwlm.getChildCount() == 1) {
            mLvwlm.addView(mLvwlm.mEmptyView, 1);
            mLvwlm.mEmptyView.rotatingIcon.startRotate();
        }
    }

    /**
     * 读取文件数据后先显示到列表
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only file-read, non-refresh loads show early data; onPostExecute clears those rows
        // before adding the final mBll.
        if (mIsRefresh || !mIsReadFile) {
            return;
        }
        if (mBll != null && mBll.getSize() != 0) {
            GyAdapter adapter = mLvwlm.getGyAdapter();
            if (adapter == null) {
                return;
            }
            adapter.addBll(mBll);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected abstract String doInBackground(String... params);

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mLvwlm.getChildCount() == 2 && (mLvwlm.getChildAt(1) instanceof EmptyView)) {
            mLvwlm.removeViewAt(1);
        } 

        mLvwlm.setBindingTask(false);
        mLvwlm.mFooterView.hideRotateIcon();
        mLvwlm.mListView.onRefreshComplete();

        GyAdapter adapter = mLvwlm.getGyAdapter();
        if (adapter == null) {
            return;
        }
        // Refresh and file-read results replace the existing rows, so the selection also returns
        // to the top.
        if (mIsRefresh || mIsReadFile) {
            // 清除数据
            adapter.clearBll();
            mCurPosition = 0;
        }
        adapter.addBll(mBll);
        if (!adapter.hasNextPage()) {
            mLvwlm.hideFooterView();
        } else {
            mLvwlm.showFooterView();
        }

        adapter.notifyDataSetChanged();
        // E.g. with 20 rows before a load-more, row 20, the first new one, is selected after the
        // page is appended.
        mLvwlm.setSelection(mCurPosition);

        if (adapter.isImgToFileCache()) {
            adapter.loadImage(0, adapter.getCount());
        }
        mCurPosition = mCurPosition + adapter.getCount();
    }

    protected void publishFileReaded() {
        // Triggers onProgressUpdate, then sleeps the calling thread for 100 ms, so call it from
        // doInBackground after mBll holds the file data; an interruption is only printed.
        this.publishProgress(1);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
