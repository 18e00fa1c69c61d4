/**
 * Receives the answer of an SMS payment started with PurchaseMessages.startPayment.
 */
public interface PaymentListener
{
    void onPayResult(boolean isSuccess, int orderId);
}
