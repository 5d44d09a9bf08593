/*
 * Base for the app's screens, giving each one a short toast and at most one tracked loading
 * dialog. Subclasses must implement onClick, since the class takes View.OnClickListener.
 */
package com.galvevo.tthd.tthd.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * @Description: 页面基类：提示信息与加载对话框
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    private ProgressDialog progressDialog;

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void createLoadingDialog(Context context, String message, boolean cancelable) {
        // Closing any earlier dialog first keeps only one open, so the field never loses track of
        // a dialog that is showing.
        dismisProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dismisProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing the field makes a repeat call, for example one after a failed request, do
        // nothing.
        progressDialog = null;
    }
}
