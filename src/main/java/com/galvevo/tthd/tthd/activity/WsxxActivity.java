/*
 * Saves an ID card number into the stored user. Submit checks the input, reads user_info, sets
 * idcard, writes the object back and closes the screen. The back link closes the screen without
 * saving.
 */
package com.galvevo.tthd.tthd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.galvevo.tthd.R;
import com.galvevo.tthd.common.util.CommonUtils;
import com.galvevo.tthd.common.util.FileUtil;

/**
 * @Description: 完善信息（实名认证）：保存身份证号
 */
public class WsxxActivity extends BaseActivity {
    private EditText idcard_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wsxx);
        findViewById(R.id.back_ll).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        idcard_et = findViewById(R.id.idcard_et);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit_btn) {
            String idcard = idcard_et.getText().toString().trim();
            // Input made only of spaces is refused, and the screen stays open.
            if (CommonUtils.isEmpty(idcard)) {
                showMessage("请输入身份证号");
                return;
            }
            // Reading the stored object first keeps its other fields. With no stored user, an
            // empty object holding only idcard is saved.
            QuickloginFormBean q = CommonUtils.getUserInfo(this);
            q.setIdcard(idcard);
            FileUtil.saveFile(this, "user_info", q);
        }
        finish();
    }
}
