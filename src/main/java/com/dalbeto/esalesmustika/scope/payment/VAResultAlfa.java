/*
 * Result of an Alfamart payment request (opened by VirtualAccountAlfa with the same extras as
 * VAResult): shows the payment code to give at the Alfamart cashier, the amount and the invoice.
 */
package com.dalbeto.esalesmustika.scope.payment;

public class VAResultAlfa extends VAResult {

    @Override
    protected String getTitleText() {
        return "Pembayaran Alfamart";
    }

    @Override
    protected String getPayCodeLabel() {
        return "Kode Pembayaran Alfamart";
    }
}
