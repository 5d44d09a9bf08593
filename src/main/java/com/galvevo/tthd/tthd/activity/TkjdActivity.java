/*
 * Shows the refund state of one battery's deposit. onCreate opens a loading dialog and hands
 * Runnable_query_tuiYj to the shared pool; the runnable posts the user's id to queryYjzt.action
 * and sends the chosen state to handler. handler runs on the main thread, closes the dialog and
 * turns the state into text in tkzt_tv. A what of 41 marks success, and any other value means the
 * query failed.
 */
package com.galvevo.tthd.tthd.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevo.chdhd_App_interface.bljl.BljlFormBean;
import com.galvevo.tthd.R;
import com.galvevo.tthd.common.util.CommonUtils;
import com.galvevo.tthd.common.util.ConstantValue;
import com.galvevo.tthd.common.util.OkHttpUtil;
import com.galvevo.tthd.common.util.ThreadPoolManager;
import com.galvevo.tthd.tthd.bean.BaseAppDto;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 退款进度：extra "f" 0-第一块电池，1-第二块电池
 */
public class TkjdActivity extends BaseActivity {
    private TextView tkzt_tv;
    /**
     * Runs on a pool thread and reads handler only when it runs, after both fields are set, so the
     * order in which they are declared does not matter.
     */
    private Runnable Runnable_query_tuiYj = new Runnable() {
        @Override
        public void run() {
            Gson mGson = new Gson();
            Message msg = new Message();
            // Starting at -1 means any exit before the success step reports failure, whether a
            // network error, a code other than "1" or a missing row.
            msg.what = -1;
            FormBody.Builder formBody = new FormBody.Builder();
            String url = ConstantValue.SERVER_ADDRESS_SYS + "queryYjzt.action";
            BljlFormBean mBljlFormBean = new BljlFormBean();
            mBljlFormBean.setUser_id(CommonUtils.getUserInfo(TkjdActivity.this).getUser_id());
            try {
                formBody.add("inputParameter", mGson.toJson(mBljlFormBean));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
                BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
                if ("1".equals(baseAppDto.getCode())) {
                    // data.list must be a string holding a JSON array; any other type fails the
                    // cast and ends in the failure message.
                    List<Map<String, String>> list = mGson.fromJson((String) baseAppDto.getData()
                            .get("list"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                    // A missing extra, or any value other than "1", picks the first battery. For
                    // example, f "1" with a list of [{thzt:0},{thzt1:4}] sends "4".
                    boolean first = !"1".equals(getIntent().getStringExtra("f"));
                    msg.obj = first ? list.get(0).get("thzt") : list.get(1).get("thzt1");
                    msg.what = 41;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Sending in finally means the dialog is dismissed on success and on failure
                // alike.
                handler.sendMessage(msg);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismisProgressDialog();
            if (msg.what != 41) {
                showMessage("查询失败，请重试");
                return;
            }
            String thzt = (String) msg.obj;
            // For example, "4" shows 退款审核失败, while null or an unknown value falls through to 暂无退款.
            if ("0".equals(thzt) || "2".equals(thzt) || "3".equals(thzt)) {
                tkzt_tv.setText("退款中");
            } else if ("1".equals(thzt)) {
                tkzt_tv.setText("已退款");
            } else if ("4".equals(thzt)) {
                tkzt_tv.setText("退款审核失败");
            } else {
                tkzt_tv.setText("暂无退款");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tkjd);
        findViewById(R.id.back_ll).setOnClickListener(this);
        tkzt_tv = findViewById(R.id.tkzt_tv);
        // tkzt_tv is set and the dialog is shown before the task starts, because handler writes to
        // the one and dismisses the other.
        createLoadingDialog(this, "正在查询", true);
        ThreadPoolManager.getInstance().addTask(Runnable_query_tuiYj);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_ll) {
            finish();
        }
    }
}
