/*
 * Shows the user's battery and electric-vehicle deposit and rent status, and lets the user pay,
 * renew or ask for a deposit refund. The cached profile from CommonUtils.getUserInfo feeds
 * updateUserInfo. That method fills the labels and also stores the serial numbers and fee detail
 * codes a refund request needs. A button click sets the shared fields mBljlFormBean, flag_thzt and
 * flag_tuiyj, then queues a Runnable on ThreadPoolManager. Each Runnable posts JSON in an
 * inputParameter form field and reports back through handler in a finally block, so UI changes
 * happen on the main thread. Fee lookups end in a Weixin payment, whose onChangeLayout callback
 * edits and saves the cached profile before redrawing.
 */
package com.galvevo.tthd.tthd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevo.chdhd_App_interface.bljl.BljlFormBean;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.galvevo.tthd.R;
import com.galvevo.tthd.common.util.CommonUtils;
import com.galvevo.tthd.common.util.ConstantValue;
import com.galvevo.tthd.common.util.FileUtil;
import com.galvevo.tthd.common.util.OkHttpUtil;
import com.galvevo.tthd.common.util.ThreadPoolManager;
import com.galvevo.tthd.common.util.WeixinUtil.Weixin;
import com.galvevo.tthd.tthd.bean.BaseAppDto;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 我的账户
 */
public class MyAccountActivity extends BaseActivity implements Weixin.changeLayoutWeixin {
    private static final String TAG = "com.galvevo.tthd.MyAccountActivity";
    private LinearLayout back_ll;
    private LinearLayout dc2_ll, ddc_ll;
    /**
     * The xufei buttons start a rent payment. The jiaona_yajin buttons start either a deposit
     * payment or a refund, depending on the cached deposit flag. The plain pair belongs to the
     * first battery, the "2" pair to the second battery and the "car" pair to the electric
     * vehicle.
     */
    private Button xufei_btn, xufei2_btn, xufei_car_btn;
    private Button jiaona_yajin_btn, jiaona_yajin2_btn, jiaona_yajin_car_btn;
    private Button tuikuan_btn, tuikuan2_btn;
    private TextView fee_detail_tv;
    private TextView zujin_tip_tv, yajin_tip_tv, yajin_money_tv;
    private TextView zujin2_tip_tv, yajin2_tip_tv;
    private TextView zujin_tip_car_tv, yajin_tip_car_tv;
    /**
     * Request template shared by onClick and Runnable_query_fee. onClick sets fylb and fylxdm, the
     * Runnable adds user_id and thzt, and handler case 1 reads fylxdm and fylb back before
     * replacing the bean with a fresh one.
     */
    private BljlFormBean mBljlFormBean = new BljlFormBean();
    /**
     * 押金退款对象：dc-电池退款，ddc-电动车退款
     */
    private String flag_tuiyj;

    /**
     * 电车退款状态
     * 0退款中，1已退款
     */
    private String ddcthzt;
    /**
     * 当前操作的电池：0-第一块电池，1-第二块电池
     */
    private String flag_thzt;
    /**
     * thzt 第一块电池退款状态
     */
    private String thzt;
    /**
     * thzt1 第二块电池退款状态
     */
    private String thzt1;
    // 押金费用详情代码，进行退款时作为参数  第一块电池
    private String fyxqdm_tuikuan;
    // 押金费用详情代码，进行退款时作为参数 第二块电池
    private String fyxqdm_tuikuan2;
    // 押金费用详情代码，进行退款时作为参数  电动车
    private String fyxqdm_tuikuan_ddc;
    /**
     * Links to the refund progress screen, one per battery. They turn visible once a refund status
     * is known or a refund request succeeds.
     */
    private TextView yajin_tkxq_tv, yajin_tkxq2_tv;
    /**
     * Asks queryFyxx.action for the amount and fee detail code of the fee described by
     * mBljlFormBean. what starts at 0, so a code other than "1" or any exception makes the handler
     * show the payment-failed text. On success the returned bean goes out as what 1 and becomes a
     * Weixin payment.
     */
    private Runnable Runnable_query_fee = new Runnable() {
        @Override
        public void run() {
            Gson mGson = new Gson();
            Message msg = new Message();
            msg.what = 0;
            FormBody.Builder formBody = new FormBody.Builder();
            String url = ConstantValue.SERVER_ADDRESS_SYS + "queryFyxx.action";
            // user_id and the battery index are written into the shared bean when the task runs,
            // not when it is queued. In that bean flag_thzt means "0" for the first battery and
            // "1" for the second.
            mBljlFormBean.setUser_id(CommonUtils.getUserInfo(MyAccountActivity.this).getUser_id());
            mBljlFormBean.setThzt(flag_thzt);
            try {
                formBody.add("inputParameter", mGson.toJson(mBljlFormBean));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
                String returns = response.body().string();
                BaseAppDto baseAppDto = mGson.fromJson(returns, BaseAppDto.class);
                if ("1".equals(baseAppDto.getCode())) {
                    // getData() is serialised and parsed again to turn the generic data object
                    // into a typed BljlFormBean.
                    BljlFormBean b = mGson.fromJson(mGson.toJson(baseAppDto.getData()),
                            BljlFormBean.class);
                    msg.what = 1;
                    msg.obj = b;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Sending in finally means the handler runs, and dismisses the loading dialog,
                // even when the request throws.
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Submits a refund request to tksq.action for the target chosen by flag_tuiyj and flag_thzt.
     * what starts at 10, so an exception reports failure with a null obj. The handler turns that
     * into the generic retry text.
     */
    private Runnable Runnable_tuikuan = new Runnable() {
        @Override
        public void run() {
            Gson mGson = new Gson();
            Message msg = new Message();
            msg.what = 10;
            FormBody.Builder formBody = new FormBody.Builder();
            String url = ConstantValue.SERVER_ADDRESS_SYS + "tksq.action";
            BljlFormBean nBljlFormBean = new BljlFormBean();
            nBljlFormBean.setUser_id(CommonUtils.getUserInfo(MyAccountActivity.this).getUser_id());
            nBljlFormBean.setThzt(flag_thzt);
            // The serial number and fee detail code come from updateUserInfo's scan of the cached
            // fee list. For batteries, flag_thzt "1" picks the second battery's pair and any other
            // value picks the first battery's. For example, tapping jiaona_yajin2_btn sets "dc"
            // and "1", so fyxqdm_tuikuan2 and lsh_bljl2 are sent. If flag_tuiyj is neither value,
            // only user_id and thzt go out.
            if ("dc".equals(flag_tuiyj)) {
                if ("1".equals(flag_thzt)) {
                    nBljlFormBean.setFyxqdm(fyxqdm_tuikuan2);
                    nBljlFormBean.setBljl_lsh(lsh_bljl2);
                } else {
                    nBljlFormBean.setFyxqdm(fyxqdm_tuikuan);
                    nBljlFormBean.setBljl_lsh(lsh_bljl);
                }
            } else if ("ddc".equals(flag_tuiyj)) {
                nBljlFormBean.setFyxqdm(fyxqdm_tuikuan_ddc);
                nBljlFormBean.setBljl_lsh(lsh_bljl_ddc);
            }
            try {
                formBody.add("inputParameter", mGson.toJson(nBljlFormBean));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
                String returns = response.body().string();
                BaseAppDto baseAppDto = mGson.fromJson(returns, BaseAppDto.class);
                // Both outcomes carry the parsed response, so case 10 can show the server's own
                // message when it has one.
                if ("1".equals(baseAppDto.getCode())) {
                    msg.what = 11;
                    msg.obj = baseAppDto;
                } else {
                    msg.what = 10;
                    msg.obj = baseAppDto;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Queries queryDqsj.action for expiry times and sends the parsed list as what 21. msg.what is
     * never set before the request, so failure leaves it at 0.
     */
    private Runnable Runnable_query_timeOut = new Runnable() {
        @Override
        public void run() {
            Gson mGson = new Gson();
            Message msg = new Message();
            FormBody.Builder formBody = new FormBody.Builder();
            String url = ConstantValue.SERVER_ADDRESS_SYS + "queryDqsj.action";
            BljlFormBean nBljlFormBean = new BljlFormBean();
            nBljlFormBean.setUser_id(CommonUtils.getUserInfo(MyAccountActivity.this).getUser_id());
            try {
                formBody.add("inputParameter", mGson.toJson(nBljlFormBean));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
                String returns = response.body().string();
                BaseAppDto baseAppDto = mGson.fromJson(returns, BaseAppDto.class);
                if ("1".equals(baseAppDto.getCode())) {
                    // The cast needs the "list" entry of the data to arrive as JSON text, which is
                    // then parsed into beans. Any other shape throws and falls through to the
                    // catch.
                    List<BljlFormBean> list = mGson.fromJson((String) baseAppDto.getData().get
                                    ("list"),
                            new TypeToken<List<BljlFormBean>>() {
                            }.getType());
                    msg.obj = list;
                    msg.what = 21;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Refetches the user's profile from qLogin.action by posting the whole cached
     * QuickloginFormBean. Success arrives as what 31. Failure uses -1, and the handler treats that
     * only as a reason to dismiss the dialog.
     */
    private Runnable Runnable_query_user_info = new Runnable() {
        @Override
        public void run() {
            Gson mGson = new Gson();
            Message msg = new Message();
            msg.what = -1;
            FormBody.Builder formBody = new FormBody.Builder();
            String url = ConstantValue.SERVER_ADDRESS_SYS + "qLogin.action";
            QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(MyAccountActivity
                    .this);
            try {
                formBody.add("inputParameter", mGson.toJson(mQuickloginFormBean));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
                String returns = response.body().string();
                BaseAppDto baseAppDto = mGson.fromJson(returns, BaseAppDto.class);
                if ("1".equals(baseAppDto.getCode())) {
                    QuickloginFormBean q = mGson.fromJson(mGson.toJson(baseAppDto.getData()),
                            QuickloginFormBean.class);
                    msg.what = 31;
                    msg.obj = q;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                handler.sendMessage(msg);
            }
        }
    };


    /**
     * Fetches refund statuses from queryYjzt.action for the current user_id. In the returned bean,
     * list holds the battery statuses and ddcthzt the vehicle status; handler case 41 decodes
     * both. Failure sends -1.
     */
    private Runnable Runnable_query_tuiYj = new Runnable() {
        @Override
        public void run() {
            Gson mGson = new Gson();
            Message msg = new Message();
            msg.what = -1;
            FormBody.Builder formBody = new FormBody.Builder();
            String url = ConstantValue.SERVER_ADDRESS_SYS + "queryYjzt.action";
            QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(MyAccountActivity
                    .this);
            BljlFormBean mBljlFormBean = new BljlFormBean();
            mBljlFormBean.setUser_id(mQuickloginFormBean.getUser_id());
            try {
                formBody.add("inputParameter", mGson.toJson(mBljlFormBean));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
                String returns = response.body().string();
                BaseAppDto baseAppDto = mGson.fromJson(returns, BaseAppDto.class);
                if ("1".equals(baseAppDto.getCode())) {
                    BljlFormBean q = mGson.fromJson(mGson.toJson(baseAppDto.getData()),
                            BljlFormBean.class);
                    msg.what = 41;
                    msg.obj = q;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Runs on the main thread and turns each task's result code into UI changes. Codes 0 and 1
     * come from the fee lookup, 10 and 11 from the refund request, 21 from the expiry query, 31
     * from the profile and 41 from the refund status. -1 and any unknown code reach default.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result hides the loading dialog first, including results from tasks started
            // without one, such as the two queued in onCreate.
            dismisProgressDialog();
            switch (msg.what) {
                case 0:
                    showMessage("支付失败，请重试");
                    break;
                case 1:
                    // The amount and fee detail code come from the server reply, while fylxdm and
                    // fylb come from mBljlFormBean as onClick set them. flag_thzt tells Weixin
                    // which battery is being paid.
                    Weixin wx = new Weixin(MyAccountActivity.this, ((BljlFormBean) msg.obj)
                            .getFyje(), mBljlFormBean.getFylxdm(), mBljlFormBean.getFylb(), (
                            (BljlFormBean) msg.obj).getFyxqdm(),
                            flag_thzt);
                    wx.doPay();
                    // Reset after reading, so a later click starts from an empty bean and no old
                    // fylb or fylxdm carries into the next query.
                    mBljlFormBean = new BljlFormBean();
                    break;
                case 10:
                    // 申请退款失败
                    String message = "";
                    // A failed request with an exception carries no obj. An empty server message
                    // also falls back to the generic text.
                    if (msg.obj != null) {
                        message = ((BaseAppDto) msg.obj).getMessage();
                    }
                    if (!CommonUtils.isEmpty(message)) {
                        showMessage(message);
                    } else {
                        showMessage("申请退款失败，请重试");
                    }
                    break;
                case 11:
                    // 申请退款成功
                    showMessage("申请退款成功，我们将在7个工作日处理您的请求");
                    // Only the button for the refunded item is disabled and greyed. For batteries
                    // the matching progress link is also shown; the vehicle has no such link.
                    if ("dc".equals(flag_tuiyj)) {
                        if ("0".equals(flag_thzt)) {
                            jiaona_yajin_btn.setEnabled(false);
                            jiaona_yajin_btn.setBackgroundResource(R.drawable.shape_square_select_sys3);
                            yajin_tkxq_tv.setVisibility(View.VISIBLE);

                        } else if ("1".equals(flag_thzt)) {
                            jiaona_yajin2_btn.setEnabled(false);
                            jiaona_yajin2_btn.setBackgroundResource(R.drawable.shape_square_select_sys3);
                            yajin_tkxq2_tv.setVisibility(View.VISIBLE);
                        }
                    } else if ("ddc".equals(flag_tuiyj)) {
                        jiaona_yajin_car_btn.setEnabled(false);
                        jiaona_yajin_car_btn.setBackgroundResource(R.drawable.shape_square_select_sys3);
                    }
                    break;
                case 21://查询租金到期时间返回
                    List<BljlFormBean> list = (List<BljlFormBean>) msg.obj;
                    // Stops at the first entry in list order whose fylb is "1", so only that
                    // entry's end time is shown.
                    for (int i = 0; i < list.size(); i++) {
                        // 取电池租金
                        if ("1".equals(list.get(i).getFylb())) {
                            zujin_tip_tv.setText("到期时间: " + list.get(i).getJssj());
                            break;
                        }
                    }
                    break;
                case 31:
                    // Stores the fresh profile under the user_info key and redraws every label
                    // from the cached profile.
                    FileUtil.saveFile(MyAccountActivity.this, "user_info", msg.obj);
                    updateUserInfo();
                    break;
                case 41://押金退款结果查询
                    try {
                        Gson mGson = new Gson();
                        // The bean's list field is a JSON string of maps. Entry 0 carries the key
                        // thzt for the first battery and entry 1 the key thzt1 for the second.
                        // With fewer than two entries, get(1) throws and the catch skips the
                        // remaining updates, including the vehicle status.
                        List<Map<String, String>> dcztlist =
                                mGson.fromJson(((BljlFormBean) msg.obj).getList(), new
                                        TypeToken<List<Map<String, String>>>() {
                                        }.getType());

                        // Kept in fields as well as shown, because updateUserInfo reapplies these
                        // statuses on every redraw so that they win over the deposit amount text.
                        thzt = dcztlist.get(0).get("thzt");
                        thzt1 = dcztlist.get(1).get("thzt1");

                        // Codes 0, 2 and 3 read as refund in progress, 1 as refunded and 4 as
                        // audit failed. Any other value, including null, leaves the label as
                        // updateUserInfo set it.
                        if ("0".equals(thzt) || "2".equals(thzt) || "3".equals(thzt)) {
                            yajin_tip_tv.setText("退款中");
                            yajin_tkxq_tv.setVisibility(View.VISIBLE);
                        } else if ("1".equals(thzt)) {
                            yajin_tip_tv.setText("已退款");
                            yajin_tkxq_tv.setVisibility(View.VISIBLE);
                        } else if ("4".equals(thzt)) {
                            yajin_tip_tv.setText("退款审核失败");
                            yajin_tkxq_tv.setVisibility(View.VISIBLE);
                        }

                        if ("0".equals(thzt1) || "2".equals(thzt1) || "3".equals(thzt1)) {
                            yajin2_tip_tv.setText("退款中");
                            yajin_tkxq2_tv.setVisibility(View.VISIBLE);
                        } else if ("1".equals(thzt1)) {
                            yajin2_tip_tv.setText("已退款");
                            yajin_tkxq2_tv.setVisibility(View.VISIBLE);
                        } else if ("4".equals(thzt1)) {
                            yajin2_tip_tv.setText("退款审核失败");
                            yajin_tkxq2_tv.setVisibility(View.VISIBLE);
                        }

                        // The vehicle status only tells apart "0" and "1" and has no progress link
                        // to show.
                        ddcthzt = ((BljlFormBean) msg.obj).getDdcthzt();
                        if ("0".equals(ddcthzt)) {
                            yajin_tip_car_tv.setText("退款中");
                        } else if ("1".equals(ddcthzt)) {
                            yajin_tip_car_tv.setText("已退款");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * lsh_bljl 第一块电池押金流水号，退款时作为参数
     */
    private String lsh_bljl = "";
    /**
     * lsh_bljl2 第二块电池押金流水号，退款时作为参数
     */
    private String lsh_bljl2 = "";
    /**
     * lsh_bljl_ddc 电动车押金流水号，退款时作为参数
     */
    private String lsh_bljl_ddc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_account);
        initParameter();
        initView();
        // Both tasks run side by side without a loading dialog, and their results may arrive in
        // either order. Case 31's redraw reapplies any refund status that case 41 has already
        // stored.
        ThreadPoolManager.getInstance().addTask(Runnable_query_tuiYj);
        ThreadPoolManager.getInstance().addTask(Runnable_query_user_info);
    }

    private void initParameter() {
        // The matching removal happens in onDestroy.
        Weixin.clList.add(this);
    }

    private void initView() {
        back_ll = findViewById(R.id.back_ll);
        back_ll.setOnClickListener(this);
        dc2_ll = findViewById(R.id.dc2_ll);
        xufei_btn = findViewById(R.id.xufei_btn);
        xufei_btn.setOnClickListener(this);
        jiaona_yajin_btn = findViewById(R.id.jiaona_yajin_btn);
        jiaona_yajin_btn.setOnClickListener(this);
        tuikuan_btn = findViewById(R.id.tuikuan_btn);
        tuikuan_btn.setOnClickListener(this);
        xufei2_btn = findViewById(R.id.xufei2_btn);
        xufei2_btn.setOnClickListener(this);
        jiaona_yajin2_btn = findViewById(R.id.jiaona_yajin2_btn);
        jiaona_yajin2_btn.setOnClickListener(this);
        tuikuan2_btn = findViewById(R.id.tuikuan2_btn);
        tuikuan2_btn.setOnClickListener(this);
        zujin_tip_tv = findViewById(R.id.zujin_tip_tv);
        yajin_tip_tv = findViewById(R.id.yajin_tip_tv);
        yajin_money_tv = findViewById(R.id.yajin_money_tv);
        zujin2_tip_tv = findViewById(R.id.zujin2_tip_tv);
        yajin2_tip_tv = findViewById(R.id.yajin2_tip_tv);
        fee_detail_tv = findViewById(R.id.fee_detail_tv);
        fee_detail_tv.setOnClickListener(this);

        zujin_tip_car_tv = findViewById(R.id.zujin_tip_car_tv);
        yajin_tip_car_tv = findViewById(R.id.yajin_tip_car_tv);
        xufei_car_btn = findViewById(R.id.xufei_car_btn);
        jiaona_yajin_car_btn = findViewById(R.id.jiaona_yajin_car_btn);
        xufei_car_btn.setOnClickListener(this);
        jiaona_yajin_car_btn.setOnClickListener(this);
        ddc_ll = findViewById(R.id.ddc_ll);
        // The vehicle section is shown only when the cached profile's sfddc is "1". Any other
        // value, including null, hides it.
        String sfddc = CommonUtils.getUserInfo(this).getSfddc();
        if ("1".equals(sfddc)) {
            ddc_ll.setVisibility(View.VISIBLE);
        } else {
            ddc_ll.setVisibility(View.GONE);
        }
        yajin_tkxq_tv = findViewById(R.id.yajin_tkxq_tv);
        yajin_tkxq_tv.setOnClickListener(this);
        yajin_tkxq2_tv = findViewById(R.id.yajin_tkxq2_tv);
        yajin_tkxq2_tv.setOnClickListener(this);
    }

    /**
     * The deposit buttons double as refund buttons. When the cached deposit flag says paid they go
     * to tuikuan_action; otherwise they require an ID card number and start a deposit lookup. The
     * whole switch is wrapped in try, so an exception from a missing profile is only printed.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.back_ll:
                    this.finish();
                    break;
                case R.id.fee_detail_tv:
                    startActivity(new Intent(this, FeeDetailActivity.class));
                    break;
                case R.id.xufei_btn:
                    String dcyjFlag = CommonUtils.getUserInfo(this).getYj();
                    // yj counts paid battery deposits, as onChangeLayout shows. "1" or "2" means
                    // the first battery has one, so renewing is allowed. fylb "1" with fylxdm "2"
                    // asks for battery rent.
                    if ("1".equals(dcyjFlag) || "2".equals(dcyjFlag)) {
                        mBljlFormBean.setFylb("1");
                        mBljlFormBean.setFylxdm("2");
                        flag_thzt = "0";
                        createLoadingDialog(this, "正在处理", true);
                        ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
                    } else {
                        showMessage("请先缴纳押金");
                    }
                    break;
                case R.id.jiaona_yajin_btn:
                    String dcyjFlag2 = CommonUtils.getUserInfo(this).getYj();
                    if ("1".equals(dcyjFlag2) || "2".equals(dcyjFlag2)) {
                        // 退押金
                        flag_tuiyj = "dc";
                        flag_thzt = "0";
                        tuikuan_action();
                    } else {
                        // Without an ID card number the user is sent to WsxxActivity, no payment
                        // starts, and break leaves the switch at once.
                        String cardno = CommonUtils.getUserInfo(this).getIdcard();
                        if (CommonUtils.isEmpty(cardno)) {
                            startActivity(new Intent(this, WsxxActivity.class));
                            showMessage("请先认证");
                            break;
                        }
                        mBljlFormBean.setFylb("1");
                        mBljlFormBean.setFylxdm("1");
                        flag_thzt = "0";
                        createLoadingDialog(this, "正在处理", true);
                        ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
                    }
                    break;
                case R.id.yajin_tkxq_tv:
                    // 第一块电池退款详情 0
                    startActivity(new Intent(this, TkjdActivity.class).putExtra("f", "0"));
                    break;
                // Always requests a refund for the first battery, without checking the deposit
                // flag.
                case R.id.tuikuan_btn:
                    flag_tuiyj = "dc";
                    flag_thzt = "0";
                    tuikuan_action();
                    break;
                case R.id.xufei2_btn:
                    String dc2yjFlag = CommonUtils.getUserInfo(this).getYj();
                    // The second battery needs yj "2", meaning both battery deposits are paid.
                    if ("2".equals(dc2yjFlag)) {
                        mBljlFormBean.setFylb("1");
                        mBljlFormBean.setFylxdm("2");
                        flag_thzt = "1";
                        createLoadingDialog(this, "正在处理", true);
                        ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
                    } else {
                        showMessage("请先缴纳押金");
                    }
                    break;
                case R.id.jiaona_yajin2_btn:
                    String dc2yjFlag2 = CommonUtils.getUserInfo(this).getYj();
                    if ("2".equals(dc2yjFlag2)) {
                        // 退押金
                        flag_tuiyj = "dc";
                        flag_thzt = "1";
                        tuikuan_action();
                    } else {
                        String cardno = CommonUtils.getUserInfo(this).getIdcard();
                        if (CommonUtils.isEmpty(cardno)) {
                            startActivity(new Intent(this, WsxxActivity.class));
                            showMessage("请先认证");
                            break;
                        }
                        mBljlFormBean.setFylb("1");
                        mBljlFormBean.setFylxdm("1");
                        flag_thzt = "1";
                        createLoadingDialog(this, "正在处理", true);
                        ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
                    }
                    break;
                case R.id.yajin_tkxq2_tv:
                    // 第二块电池退款详情 1
                    startActivity(new Intent(this, TkjdActivity.class).putExtra("f", "1"));
                    break;
                case R.id.xufei_car_btn:
                    // Vehicle fees use fylb "0", and only ddcyj "1" counts as paid.
                    String ddcyjFlag = CommonUtils.getUserInfo(this).getDdcyj();//1-已缴
                    if ("1".equals(ddcyjFlag)) {
                        mBljlFormBean.setFylb("0");
                        mBljlFormBean.setFylxdm("2");
                        createLoadingDialog(this, "正在处理", true);
                        ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
                    } else {
                        showMessage("请先缴纳押金");
                    }
                    break;
                case R.id.jiaona_yajin_car_btn:
                    String ddcyjFlag2 = CommonUtils.getUserInfo(this).getDdcyj();//1-已缴
                    if ("1".equals(ddcyjFlag2)) {
                        // 退押金
                        flag_tuiyj = "ddc";
                        tuikuan_action();
                    } else {
                        String cardno = CommonUtils.getUserInfo(this).getIdcard();
                        if (CommonUtils.isEmpty(cardno)) {
                            startActivity(new Intent(this, WsxxActivity.class));
                            showMessage("请先认证");
                            break;
                        }
                        mBljlFormBean.setFylb("0");
                        mBljlFormBean.setFylxdm("1");
                        createLoadingDialog(this, "正在处理", true);
                        ThreadPoolManager.getInstance().addTask(Runnable_query_fee);
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before any refund. Only the positive button shows the loading dialog
     * and queues Runnable_tuikuan, which reads flag_tuiyj and flag_thzt when it runs. Every caller
     * sets flag_tuiyj first, so the title matches the item being refunded.
     */
    private void tuikuan_action() {
        try {
            String title = "";
            if ("dc".equals(flag_tuiyj)) {
                title = "退押金后您将不能租赁电池？";
            } else if ("ddc".equals(flag_tuiyj)) {
                title = "退押金后您将不能租赁电电动车？";
            }
            new AlertDialog.Builder(this).setTitle("提示").setMessage(title)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createLoadingDialog(MyAccountActivity.this, "正在处理", true);
                            ThreadPoolManager.getInstance().addTask(Runnable_tuikuan);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the cached profile each time the screen comes back, for example after
        // returning from WsxxActivity.
        checkuserInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registration made in initParameter.
            Weixin.clList.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards to updateUserInfo.
     */
    private void checkuserInfo() {
        updateUserInfo();
    }

    /**
     * Rebuilds every label from the cached profile in a fixed order: deposit and rent text first,
     * then the stored refund statuses, which overwrite the deposit text. It also captures the
     * serial numbers and fee detail codes that Runnable_tuikuan sends, and onResume runs it before
     * any click can happen. Any exception, such as a null profile, stops the remaining updates.
     */
    private void updateUserInfo() {
        try {
            QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(this);
            String battery_yj = mQuickloginFormBean.getYj();
            String battery_zj = mQuickloginFormBean.getZj();
            String time_out_dc = "";
            String time_out_dc2 = "";

            Gson mGson = new Gson();
            String dcyj = mQuickloginFormBean.getFyje();
            // The profile's list is a JSON string of fee records. Inside a record, thzt marks the
            // battery: "0" for the first, "1" for the second. A null list leaves the times empty
            // and the previous serial numbers in place. When several records match, the last one
            // wins: with two first-battery rent records, time_out_dc holds the later record's
            // jssj.
            List<Map<String, String>> list = mGson.fromJson(mQuickloginFormBean.getList(),
                    new TypeToken<List<Map<String, String>>>() {
                    }.getType());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    //fylb费用类别：0-电动车费用，1-电池费用，fylxdm费用类型：1-押金，2-租金
                    //取电池租金
                    if ("1".equals(list.get(i).get("fylb")) && "2".equals(list.get(i).get("fylxdm"))
                            && "0".equals(list.get(i).get("thzt"))) {
                        time_out_dc = list.get(i).get("jssj");
                    }

                    //取电池押金
                    if ("1".equals(list.get(i).get("fylb")) && "1".equals(list.get(i).get("fylxdm"))
                            && "0".equals(list.get(i).get("thzt"))) {
                        lsh_bljl = list.get(i).get("lsh");
                        fyxqdm_tuikuan = list.get(i).get("fyxqdm");
                    }

                    //取电池租金 (对应第二块电池)
                    if ("1".equals(list.get(i).get("fylb")) && "2".equals(list.get(i).get("fylxdm"))
                            && "1".equals(list.get(i).get("thzt"))) {
                        time_out_dc2 = list.get(i).get("jssj");
                    }

                    //取电池押金(对应第二块电池)
                    if ("1".equals(list.get(i).get("fylb")) && "1".equals(list.get(i).get("fylxdm"))
                            && "1".equals(list.get(i).get("thzt"))) {
                        lsh_bljl2 = list.get(i).get("lsh");
                        fyxqdm_tuikuan2 = list.get(i).get("fyxqdm");
                    }
                }
            }

            // battery_yj "2" means both deposits are paid and shows the same amount dcyj on both
            // rows. "1" means only the first is paid. Any other value treats both as unpaid and
            // labels both buttons for paying.
            if ("2".equals(battery_yj)) {
                if (CommonUtils.isEmpty(dcyj)) {
                    yajin_tip_tv.setText("已缴纳押金");
                } else {
                    yajin_tip_tv.setText(dcyj + " 元");
                }
                jiaona_yajin_btn.setText("退押金");

                if (CommonUtils.isEmpty(dcyj)) {
                    yajin2_tip_tv.setText("已缴纳押金");
                } else {
                    yajin2_tip_tv.setText(dcyj + " 元");
                }
                jiaona_yajin2_btn.setText("退押金");
            } else if ("1".equals(battery_yj)) {
                if (CommonUtils.isEmpty(dcyj)) {
                    yajin_tip_tv.setText("已缴纳押金");
                } else {
                    yajin_tip_tv.setText(dcyj + " 元");
                }
                jiaona_yajin_btn.setText("退押金");

                yajin2_tip_tv.setText("未缴纳押金");
                jiaona_yajin2_btn.setText("缴纳押金");
            } else {
                yajin_tip_tv.setText("未缴纳押金");
                jiaona_yajin_btn.setText("缴纳押金");

                yajin2_tip_tv.setText("未缴纳押金");
                jiaona_yajin2_btn.setText("缴纳押金");
            }

            // battery_zj follows the same scheme for rent. Without a matched jssj, a paid row just
            // says rent is paid instead of showing an end time.
            if ("2".equals(battery_zj)) {
                if (CommonUtils.isEmpty(time_out_dc)) {
                    zujin_tip_tv.setText("已缴纳租金");
                } else {
                    zujin_tip_tv.setText("到期时间：" + time_out_dc);
                }

                if (CommonUtils.isEmpty(time_out_dc2)) {
                    zujin2_tip_tv.setText("已缴纳租金");
                } else {
                    zujin2_tip_tv.setText("到期时间：" + time_out_dc2);
                }
            } else if ("1".equals(battery_zj)) {
                if (CommonUtils.isEmpty(time_out_dc)) {
                    zujin_tip_tv.setText("已缴纳租金");
                } else {
                    zujin_tip_tv.setText("到期时间：" + time_out_dc);
                }
                zujin2_tip_tv.setText("未缴纳租金");
            } else {
                zujin_tip_tv.setText("未缴纳租金");
                zujin2_tip_tv.setText("未缴纳租金");
            }

            // The refund status from case 41 overrides the deposit text set above. Before case 41
            // arrives thzt is null, and nothing changes.
            if ("0".equals(thzt) || "2".equals(thzt) || "3".equals(thzt)) {
                yajin_tip_tv.setText("退款中");
                yajin_tkxq_tv.setVisibility(View.VISIBLE);
            } else if ("1".equals(thzt)) {
                yajin_tip_tv.setText("已退款");
                yajin_tkxq_tv.setVisibility(View.VISIBLE);
            } else if ("4".equals(thzt)) {
                yajin_tip_tv.setText("退款审核失败");
                yajin_tkxq_tv.setVisibility(View.VISIBLE);
            }

            String user_status = mQuickloginFormBean.getUser_status();
            // user_status "0" hides the second-battery row. Status "1" shows it only when rent and
            // deposit are both at "1" or "2". Other combinations leave the current visibility
            // untouched.
            if ("0".equals(user_status)) {
                dc2_ll.setVisibility(View.GONE);
            } else {
                if ("1".equals(user_status) && ("1".equals(battery_zj) || "2".equals
                        (battery_zj)) && ("1".equals(battery_yj) || "2".equals(battery_yj))) {
                    dc2_ll.setVisibility(View.VISIBLE);
                }
            }

            if ("0".equals(thzt1) || "2".equals(thzt1) || "3".equals(thzt1)) {
                yajin2_tip_tv.setText("退款中");
                yajin_tkxq2_tv.setVisibility(View.VISIBLE);
            } else if ("1".equals(thzt1)) {
                yajin2_tip_tv.setText("已退款");
                yajin_tkxq2_tv.setVisibility(View.VISIBLE);
            } else if ("4".equals(thzt1)) {
                yajin2_tip_tv.setText("退款审核失败");
                yajin_tkxq2_tv.setVisibility(View.VISIBLE);
            }

            String ddc_yj = mQuickloginFormBean.getDdcyj();
            String ddc_zj = mQuickloginFormBean.getDdczj();
            String time_out_ddc = "";

            String ddcyj = mQuickloginFormBean.getDdcFyje();
            // The same list is parsed again for vehicle records (fylb "0") with no battery filter;
            // as above, the last match wins.
            List<Map<String, String>> list_ddc = mGson.fromJson(mQuickloginFormBean.getList(),
                    new TypeToken<List<Map<String, String>>>() {
                    }.getType());
            if (list_ddc != null) {
                for (int i = 0; i < list_ddc.size(); i++) {
                    if ("0".equals(list_ddc.get(i).get("fylb")) && "2".equals(list_ddc.get(i)
                            .get("fylxdm"))) {
                        time_out_ddc = list_ddc.get(i).get("jssj");
                    }
                    if ("0".equals(list_ddc.get(i).get("fylb")) && "1".equals(list_ddc.get(i)
                            .get("fylxdm"))) {
                        lsh_bljl_ddc = list_ddc.get(i).get("lsh");
                        fyxqdm_tuikuan_ddc = list_ddc.get(i).get("fyxqdm");
                    }
                }
            }

            // Only ddcyj "1" counts as a paid vehicle deposit and switches the button to refund.
            if ("1".equals(ddc_yj)) {
                if (CommonUtils.isEmpty(ddcyj)) {
                    yajin_tip_car_tv.setText("已缴纳押金");
                } else {
                    yajin_tip_car_tv.setText(ddcyj + " 元");
                }
                jiaona_yajin_car_btn.setText("退押金");
            } else {
                yajin_tip_car_tv.setText("未缴纳押金");
                jiaona_yajin_car_btn.setText("缴纳押金");
            }

            if ("1".equals(ddc_zj)) {
                if (CommonUtils.isEmpty(time_out_ddc)) {
                    zujin_tip_car_tv.setText("已缴纳租金");
                } else {
                    zujin_tip_car_tv.setText("到期时间：" + time_out_ddc);
                }
            } else {
                zujin_tip_car_tv.setText("未缴纳租金");
            }

            // The vehicle refund status from case 41 is applied last, so it overrides the amount
            // text.
            if ("0".equals(ddcthzt)) {
                yajin_tip_car_tv.setText("退款中");
            } else if ("1".equals(ddcthzt)) {
                yajin_tip_car_tv.setText("已退款");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implements Weixin.changeLayoutWeixin. Instead of refetching, it changes the cached profile's
     * flags from the paid fee's fylxdm and fylb, saves it and redraws. fylb "0" marks the vehicle
     * deposit as paid (fylxdm "1") or else the vehicle rent. A null fylb makes the string switch
     * throw, the catch prints it, and nothing is saved. fyxqdm is not read.
     */
    @Override
    public void onChangeLayout(String fylxdm, String fylb, String fyxqdm) {
        try {
            QuickloginFormBean q = CommonUtils.getUserInfo(this);
            switch (fylb) {
                case "0"://电动车
                    if ("1".equals(fylxdm)) {
                        q.setDdcyj("1");
                    } else {
                        q.setDdczj("1");
                    }
                    break;
                case "1"://电池
                    // Paying a battery deposit raises the count: "1" becomes "2", and anything
                    // else becomes "1". For example, yj "1" plus a second deposit payment gives
                    // "2", which unlocks xufei2_btn and jiaona_yajin2_btn. Rent becomes "2" once
                    // the second battery (flag_thzt "1") is paid, and renewing the first keeps it.
                    if ("1".equals(fylxdm)) {
                        if ("1".equals(q.getYj())) {
                            q.setYj("2");
                        } else {
                            q.setYj("1");
                        }
                    } else {
                        if ("1".equals(flag_thzt) || "2".equals(q.getZj())) {
                            q.setZj("2");
                        } else {
                            q.setZj("1");
                        }
                    }
                    break;
                default:
                    break;
            }
            // Writes the changed profile under the user_info key, the same key case 31 uses, and
            // then redraws.
            FileUtil.saveFile(MyAccountActivity.this, "user_info", q);
            updateUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
