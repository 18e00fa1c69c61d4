import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK, which no registry serves. It sends no message and answers every payment
 * unpaid; only a test's own call to answerPaid can make the next answer paid.
 */
public final class PurchaseMessages
{
    private static boolean paid;

    /** For tests only: the next payment is answered as paid. */
    public static void answerPaid()
    {
        paid = true;
    }

    public static void startPayment(MIDlet midlet, String prompt, int messages, int orderId, int okKey, int backKey,
                                    PaymentListener listener, String code, boolean flag)
    {
        boolean isSuccess = paid;
        paid = false;
        listener.onPayResult(isSuccess, orderId);
    }
}
