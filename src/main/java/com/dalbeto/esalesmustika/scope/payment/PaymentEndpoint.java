/*
 * Addresses of the payment gateway calls. The gateway is reached through the app's backend, whose
 * address is the setting "backend.address" (host:port).
 */
package com.dalbeto.esalesmustika.scope.payment;

import com.dalbeto.esalesmustika.app.SocketRequest;

public class PaymentEndpoint {
    private static final String BASE_URL = "http://" + System.getProperty("backend.address", SocketRequest.DEFAULT_ADDRESS) + "/payment";

    /** Creates a bank virtual account for a payment. */
    public static final String vaEndpoint = BASE_URL + "/va";

    /** Creates an Alfamart payment code for a payment. */
    public static final String alfaEndpoint = BASE_URL + "/alfa";
}
