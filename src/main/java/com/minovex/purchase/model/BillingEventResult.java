/*
 * Wraps a Play Billing result with a message; getCode falls back to -9999 when no result is held,
 * and getMsg turns a null message into an empty string.
 */
package com.minovex.purchase.model;

import com.android.billingclient.api.BillingResult;

public class BillingEventResult {
    BillingResult billingResult;
    String msg;

    public BillingEventResult(BillingResult billingResult, String msg) {
        this.billingResult = billingResult;
        this.msg = msg;
    }

    public int getCode(){
        if (billingResult != null) {
            return billingResult.getResponseCode();
        }
        return -9999;
    }

    public String getMsg(){
        return msg == null ? "" : msg;
    }
}
