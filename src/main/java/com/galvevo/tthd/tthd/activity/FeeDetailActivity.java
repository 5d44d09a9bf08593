/*
 * Lists the stored user's fee records. Gson parses the list string from user_info into
 * BljlFormBean rows, each row becomes one line of text, and the joined text fills fee_list_tv.
 */
package com.galvevo.tthd.tthd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevo.chdhd_App_interface.bljl.BljlFormBean;
import com.galvevo.tthd.R;
import com.galvevo.tthd.common.util.CommonUtils;

import java.util.List;

/**
 * @Description: 费用明细
 */
public class FeeDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fee_detail);
        findViewById(R.id.back_ll).setOnClickListener(this);
        // With no stored list Gson is given null and returns null, so the page shows the empty
        // message instead of failing.
        List<BljlFormBean> list = new Gson().fromJson(CommonUtils.getUserInfo(this).getList(),
                new TypeToken<List<BljlFormBean>>() {
                }.getType());
        StringBuilder text = new StringBuilder();
        if (list != null) {
            for (BljlFormBean b : list) {
                //fylb费用类别：0-电动车费用，1-电池费用，fylxdm费用类型：1-押金，2-租金
                text.append("1".equals(b.getFylb()) ? "电池 " : "电动车 ");
                // Only "1" selects battery or deposit, and any other value, null included, prints
                // as a car fee or as rent. For example, fylb "0", fylxdm "2" and a set jssj give
                // "电动车 租金  到期时间：" followed by the time.
                text.append("1".equals(b.getFylxdm()) ? "押金" : "租金");
                if (!CommonUtils.isEmpty(b.getJssj())) {
                    text.append("  到期时间：").append(b.getJssj());
                }
                // Every line, the last one included, ends in a newline.
                text.append("\n");
            }
        }
        ((TextView) findViewById(R.id.fee_list_tv)).setText(text.length() == 0 ? "暂无费用记录" : text);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_ll) {
            finish();
        }
    }
}
