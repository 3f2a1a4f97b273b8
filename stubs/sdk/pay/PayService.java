// Stand-in for the payment service (Alipay / WeChat Pay checkout): billing is not rebuilt, so it answers unpaid; only test code may set it to paid.
package pay;

public final class PayService {

    private static boolean paid;

    private PayService() {
    }

    /** Only test code calls this. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Asks the payment service to take amount (yuan) for subject; true when it was paid. */
    public static boolean pay(String subject, String amount) {
        return paid;
    }
}
