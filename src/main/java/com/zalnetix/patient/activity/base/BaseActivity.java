/*
 * Sets up the window and shared helpers that the app's screens inherit. onCreate hides the title
 * bar, colours the status bar, pans the layout for the soft keyboard, and creates the data
 * interface and loading dialog. onResume and onPause report each visible period to MobclickAgent.
 */
package com.zalnetix.patient.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.zalnetix.patient.R;
import com.zalnetix.patient.interfacz.DataInterface;
import com.zalnetix.patient.utils.StatusBarUtil;
import com.zalnetix.patient.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
    /** 接口类实例 */
    protected DataInterface mDataInterface;

    /** 加载对话框 */
    protected LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call this before setContentView, so the no-title feature below is requested
        // before content is added, as the platform requires.
        super.onCreate(savedInstanceState);

        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置状态栏背景颜色
        StatusBarUtil.setStatusBarResource(this, R.color.titalbar_blue);

        // 软键盘弹起时平移界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 获取接口实例
        mDataInterface = DataInterface.getInstance();
        // 获取加载框实例
        mLoadingDialog = new LoadingDialog.Builder(this).create();
    }

    /**
     * 获取接口实例
     * 
     * @return DataInterface
     */
    public DataInterface getDataInterface() {
        // Covers a call made before onCreate has set the field; after onCreate, the instance
        // created there is returned.
        if (null == mDataInterface) {
            mDataInterface = DataInterface.getInstance();
        }
        return mDataInterface;
    }

    /**
     * 获取加载框实例
     * 
     * @return LoadingDialog
     */
    public LoadingDialog getLoadingDialog() {
        // Same lazy creation as above, built with this activity as the dialog's context.
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog.Builder(this).create();
        }
        return mLoadingDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below, so the analytics session for this screen follows its
        // visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
