/*
 * Drives MyAccountActivity and the screens it opens under Robolectric. A MockWebServer answers
 * each action from replies and records each request's inputParameter in sent. Background requests
 * reach the main thread only when the main looper is idled, so await polls and idles until its
 * condition holds. store writes user_info directly, so each test starts from a chosen stored user.
 */
package com.galvevo.tthd.tthd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.galvevo.tthd.R;
import com.galvevo.tthd.common.util.CommonUtils;
import com.galvevo.tthd.common.util.ConstantValue;
import com.galvevo.tthd.common.util.FileUtil;
import com.galvevo.tthd.common.util.WeixinUtil.Weixin;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import wxpay.WxPayStandIn;

/**
 * The account screen and the screens it opens, against a MockWebServer standing for the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {
    private static final Gson GSON = new Gson();
    private final MockWebServer server = new MockWebServer();
    /** Reply body per action name; an action without one gets code "0". */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /** The last inputParameter sent per action name, as a map. */
    private final Map<String, Map<?, ?>> sent = new ConcurrentHashMap<>();
    /** The server holds its replies until this opens. */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                hold.await(5, TimeUnit.SECONDS);
                // Drops the leading slash, so "/qLogin.action" becomes "qLogin.action", because
                // requests are built as SERVER_ADDRESS_SYS plus the action name.
                String name = request.getPath().substring(1);
                try {
                    String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
                    // Expects the body to be a single form field, and reads its value after the
                    // "inputParameter=" prefix as a map.
                    sent.put(name, GSON.fromJson(body.substring("inputParameter=".length()), Map.class));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                String reply = replies.get(name);
                return new MockResponse().setBody(reply == null ? "{\"code\":\"0\"}" : reply);
            }
        });
        // Keeps MockWebServer's per-request info logs out of the test output.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.start();
        // server.url("/") ends in "/", so the action names append directly to it.
        ConstantValue.SERVER_ADDRESS_SYS = server.url("/").toString();
        // clList is static, so pages from earlier tests would otherwise still receive payment
        // results.
        Weixin.clList.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The payment result is static too, and resetting it means later tests see an unfinished
        // payment.
        WxPayStandIn.setPaid(false);
        server.shutdown();
    }

    @Test
    public void openShowsStoredUserAtOnceThenServerRecordAndRefundStates() throws Exception {
        // Holding the server lets the first assertions see only the stored user: 500 in the first
        // deposit row, ddc_ll shown for sfddc "1", and no second battery row.
        hold = new CountDownLatch(1);
        store(map("user_id", "u1", "yj", "1", "fyje", "500", "sfddc", "1"));
        replies.put("qLogin.action", ok(map("user_id", "u1", "yj", "2", "zj", "1", "fyje", "600",
                "user_status", "1", "list", list(map("fylb", "1", "fylxdm", "2", "thzt", "0", "jssj", "2027-01-31")))));
        replies.put("queryYjzt.action", ok(map("list", list(map("thzt", "1"), map()))));
        MyAccountActivity a = open();
        assertEquals("500 元", text(a, R.id.yajin_tip_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ddc_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dc2_ll).getVisibility());

        // Once released, qLogin's yj "2" is expected to add the second row with 600. queryYjzt's
        // first row, with thzt "1", is expected to turn the first tip into 已退款, and the returned
        // record replaces the stored one.
        hold.countDown();
        await(() -> "600 元".equals(text(a, R.id.yajin2_tip_tv)) && "已退款".equals(text(a, R.id.yajin_tip_tv)));
        assertEquals("到期时间：2027-01-31", text(a, R.id.zujin_tip_tv));
        assertEquals("未缴纳租金", text(a, R.id.zujin2_tip_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.yajin_tkxq_tv).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.dc2_ll).getVisibility());
        assertEquals("2", CommonUtils.getUserInfo(a).getYj());
    }

    @Test
    public void payRentNeedsDepositThenAsksFeeAndPays() throws Exception {
        store(map("user_id", "u1"));
        MyAccountActivity a = open();
        a.findViewById(R.id.xufei_btn).performClick();
        assertEquals("请先缴纳押金", ShadowToast.getTextOfLatestToast());

        // The stored user changes without reopening the screen, so the second click is expected to
        // check user_info as it is at the time of the click.
        store(map("user_id", "u1", "yj", "1"));
        replies.put("queryFyxx.action", ok(map("fyje", "100", "fyxqdm", "FY1")));
        a.findViewById(R.id.xufei_btn).performClick();
        await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // The fee query is expected to carry fylb "1" (battery), fylxdm "2" (rent) and thzt "0"
        // (first battery).
        Map<?, ?> query = sent.get("queryFyxx.action");
        assertEquals(Arrays.asList("u1", "1", "2", "0"), Arrays.asList(query.get("user_id"),
                query.get("fylb"), query.get("fylxdm"), query.get("thzt")));
    }

    @Test
    public void failedFeeQuerySaysPayFailed() throws Exception {
        store(map("user_id", "u1", "ddcyj", "1", "sfddc", "1"));
        // A fee query answered with code "0" is expected to end in 支付失败，请重试 rather than a payment,
        // and the car button sends fylb "0".
        replies.put("queryFyxx.action", "{\"code\":\"0\"}");
        MyAccountActivity a = open();
        a.findViewById(R.id.xufei_car_btn).performClick();
        await(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", sent.get("queryFyxx.action").get("fylb"));
    }

    @Test
    public void depositWhileUncertifiedOpensCertification() throws Exception {
        // A user without idcard is expected to be sent to WsxxActivity instead of paying.
        store(map("user_id", "u1"));
        MyAccountActivity a = open();
        a.findViewById(R.id.jiaona_yajin_btn).performClick();
        assertEquals("请先认证", ShadowToast.getTextOfLatestToast());
        assertEquals(WsxxActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishedPaymentRaisesDepositSavesAndRedraws() throws Exception {
        // With payment set to succeed, paying the second battery's deposit is expected to send
        // thzt "1", raise the stored yj to "2" and turn the button into 退押金.
        WxPayStandIn.setPaid(true);
        store(map("user_id", "u1", "idcard", "110", "yj", "1", "zj", "1", "fyje", "500"));
        replies.put("queryFyxx.action", ok(map("fyje", "500", "fyxqdm", "FY2")));
        MyAccountActivity a = open();
        a.findViewById(R.id.jiaona_yajin2_btn).performClick();
        await(() -> "退押金".equals(text(a, R.id.jiaona_yajin2_btn)));
        assertEquals("500 元", text(a, R.id.yajin2_tip_tv));
        assertEquals("2", CommonUtils.getUserInfo(a).getYj());
        assertEquals("1", sent.get("queryFyxx.action").get("thzt"));

        // Renewing the first battery's rent leaves the second battery unpaid.
        a.findViewById(R.id.xufei_btn).performClick();
        // The loading dialog closing marks the end of the renewal.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", CommonUtils.getUserInfo(a).getZj());
        assertEquals("未缴纳租金", text(a, R.id.zujin2_tip_tv));
    }

    @Test
    public void refundAppliesForTheChosenBatteryAndGreysItsButton() throws Exception {
        // Two battery deposit rows. The second button is expected to use the second row's fyxqdm
        // and lsh, with lsh sent as bljl_lsh.
        store(map("user_id", "u1", "yj", "2", "list", list(
                map("fylb", "1", "fylxdm", "1", "thzt", "0", "lsh", "L1", "fyxqdm", "F1"),
                map("fylb", "1", "fylxdm", "1", "thzt", "1", "lsh", "L2", "fyxqdm", "F2"))));
        replies.put("tksq.action", ok(map()));
        MyAccountActivity a = open();
        a.findViewById(R.id.jiaona_yajin2_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "申请退款成功，我们将在7个工作日处理您的请求".equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> apply = sent.get("tksq.action");
        assertEquals(Arrays.asList("F2", "L2", "1"), Arrays.asList(apply.get("fyxqdm"),
                apply.get("bljl_lsh"), apply.get("thzt")));
        // After success, the button is expected to be disabled and the refund details link for
        // that battery to show.
        assertFalse(a.findViewById(R.id.jiaona_yajin2_btn).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.yajin_tkxq2_tv).getVisibility());

        // tuikuan_btn refunds the first battery, whatever the last refund was.
        a.findViewById(R.id.tuikuan_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The first deposit button becoming disabled marks the end of the second refund.
        await(() -> !a.findViewById(R.id.jiaona_yajin_btn).isEnabled());
        assertEquals("L1", sent.get("tksq.action").get("bljl_lsh"));
    }

    @Test
    public void failedRefundShowsServerMessageOrRetry() throws Exception {
        store(map("user_id", "u1", "ddcyj", "1", "sfddc", "1"));
        // A failing reply that has a message shows that message. Once the reply is removed, the
        // default has no message, so the generic text appears and the button stays enabled for
        // another try.
        replies.put("tksq.action", "{\"code\":\"0\",\"message\":\"该押金已申请退款\"}");
        MyAccountActivity a = open();
        a.findViewById(R.id.jiaona_yajin_car_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "该押金已申请退款".equals(ShadowToast.getTextOfLatestToast()));

        replies.remove("tksq.action");
        a.findViewById(R.id.jiaona_yajin_car_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "申请退款失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.jiaona_yajin_car_btn).isEnabled());
    }

    @Test
    public void feeDetailsOpenFeeDetailActivity() throws Exception {
        store(map("user_id", "u1"));
        MyAccountActivity a = open();
        a.findViewById(R.id.fee_detail_tv).performClick();
        assertEquals(FeeDetailActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refundDetailsOpenTkjdActivityForTheBattery() throws Exception {
        store(map("user_id", "u1"));
        MyAccountActivity a = open();
        a.findViewById(R.id.yajin_tkxq2_tv).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TkjdActivity.class.getName(), intent.getComponent().getClassName());
        // The second battery's details link passes extra "f" as "1", the value TkjdActivity reads
        // to pick the second row.
        assertEquals("1", intent.getStringExtra("f"));
    }

    @Test
    public void backLinkAndBackKeyCloseTheScreen() throws Exception {
        store(map("user_id", "u1"));
        MyAccountActivity a = open();
        a.findViewById(R.id.back_ll).performClick();
        assertTrue(a.isFinishing());
        MyAccountActivity b = open();
        // The back key goes straight to onKeyDown on a second screen, because the first is already
        // finishing.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
    }

    @Test
    public void feeDetailListsStoredFees() {
        store(map("user_id", "u1", "list", list(map("fylb", "1", "fylxdm", "1"),
                map("fylb", "0", "fylxdm", "2", "jssj", "2027-01-31"))));
        Activity a = Robolectric.buildActivity(FeeDetailActivity.class).setup().get();
        // Expects the battery deposit row with no end time, then the car rent row with its time,
        // each line ending in a newline.
        assertEquals("电池 押金\n电动车 租金  到期时间：2027-01-31\n", text(a, R.id.fee_list_tv));
    }

    @Test
    public void certificationRefusesEmptyThenStoresIdCard() {
        store(map("user_id", "u1"));
        Activity a = Robolectric.buildActivity(WsxxActivity.class).setup().get();
        // The empty submit must leave the screen open; the filled one stores the number and closes
        // the screen.
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.idcard_et)).setText("110101199001011234");
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals("110101199001011234", CommonUtils.getUserInfo(a).getIdcard());
        assertTrue(a.isFinishing());
    }

    @Test
    public void refundProgressShowsStateOfTheGivenBattery() throws Exception {
        store(map("user_id", "u1"));
        // With f "1" the screen reads thzt1 from the second row, so "4" must show 退款审核失败.
        replies.put("queryYjzt.action", ok(map("list", list(map("thzt", "0"), map("thzt1", "4")))));
        Activity a = Robolectric.buildActivity(TkjdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TkjdActivity.class).putExtra("f", "1")).setup().get();
        await(() -> "退款审核失败".equals(text(a, R.id.tkzt_tv)));
        assertEquals("u1", sent.get("queryYjzt.action").get("user_id"));
    }

    /**
     * setup() runs create, start and resume, so onCreate's work has been done when this returns.
     */
    private static MyAccountActivity open() {
        return Robolectric.buildActivity(MyAccountActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms, about five seconds, each idling the main looper so that
        // posted Handler messages run. The final assertion fails if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void store(Map<String, Object> user) {
        // The map goes through JSON into the bean, so keys with no matching field are dropped. A
        // list value must already be a JSON string, because the list field is a String.
        FileUtil.saveFile(RuntimeEnvironment.getApplication(), "user_info",
                GSON.fromJson(GSON.toJson(user), QuickloginFormBean.class));
    }

    private static Map<String, Object> map(String... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        // Takes pairs of key then value. A later duplicate key replaces the earlier one, and an
        // odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    @SafeVarargs
    private static String list(Map<String, Object>... rows) {
        // Returns the JSON array as a string, the form that QuickloginFormBean.list and data.list
        // take.
        return GSON.toJson(Arrays.asList(rows));
    }

    /**
     * Builds a success reply with code "1" and the map as data; for example, ok(map()) gives an
     * empty data object.
     */
    private static String ok(Map<String, Object> data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", "1");
        reply.put("data", data);
        return GSON.toJson(reply);
    }
}
