package wxpay;

/**
 * Stand-in for WeChat Pay (a billing service), not the real SDK: it takes no money and answers
 * unpaid. Only a test's own call to setPaid(true) makes it answer paid.
 */
public class WxPayStandIn {
    private static boolean paid;

    public static void setPaid(boolean paid) {
        WxPayStandIn.paid = paid;
    }

    /**
     * Pays the fee with detail code fyxqdm and amount fyje; true when paid.
     */
    public static boolean pay(String fyxqdm, String fyje) {
        return paid;
    }
}
