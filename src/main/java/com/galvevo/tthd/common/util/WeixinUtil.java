/*
 * Runs a payment and tells every registered page when it finishes. A Weixin is built with the fee
 * details, and doPay calls WxPayStandIn.pay with fyxqdm and fyje. On success, each
 * changeLayoutWeixin in the static clList receives fylxdm, fylb and fyxqdm. Pages stay in clList
 * until removed, which is why the tests empty it before each run.
 */
package com.galvevo.tthd.common.util;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import wxpay.WxPayStandIn;

/**
 * @Description: 微信支付
 */
public class WeixinUtil {
    public static class Weixin {
        /**
         * 支付完成后需要刷新的页面
         */
        public static List<changeLayoutWeixin> clList = new ArrayList<>();
        private Context context;
        private String fyje;
        private String fylxdm;
        private String fylb;
        private String fyxqdm;
        /**
         * 电池序号：0-第一块电池，1-第二块电池
         */
        private String thzt;

        public Weixin(Context context, String fyje, String fylxdm, String fylb, String fyxqdm,
                      String thzt) {
            this.context = context;
            this.fyje = fyje;
            this.fylxdm = fylxdm;
            this.fylb = fylb;
            this.fyxqdm = fyxqdm;
            this.thzt = thzt;
        }

        /**
         * 支付成功后通知 clList 中的每个页面，否则提示支付未完成
         */
        public void doPay() {
            if (WxPayStandIn.pay(fyxqdm, fyje)) {
                // Iterating over a copy lets a listener add or remove itself during the call
                // without a ConcurrentModificationException.
                for (changeLayoutWeixin c : new ArrayList<>(clList)) {
                    c.onChangeLayout(fylxdm, fylb, fyxqdm);
                }
            } else {
                // Toast needs a thread with a Looper, so doPay must be called on the main thread.
                Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
            }
        }

        public interface changeLayoutWeixin {
            void onChangeLayout(String fylxdm, String fylb, String fyxqdm);
        }
    }
}
