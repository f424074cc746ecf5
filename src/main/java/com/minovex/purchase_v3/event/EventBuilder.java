/*
 * Collects the fields of one purchase event through chained setters and turns them into the JSON
 * body that is cached and later uploaded. buildJson maps each field to a snake_case key, and
 * buildEvent wraps that JSON in an EventEntity ready to save. Each builder draws one UUID at
 * construction and uses it both as the JSON message_id and as the row key, so an event keeps a
 * single identity from the cache to the server.
 */
package com.minovex.purchase_v3.event;

import android.text.TextUtils;

import com.minovex.purchase_v3.db.EventEntity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder {

    /**
     * 业务的事件id
     */
    private String clueId;
    private String currencyCode;
    private String failureReason;
    private boolean isRestore;
    private boolean isSuccess;
    private String msgId;
    private String oldSku;
    private String orderId;
    private String oldOrderId;
    private String oldToken;
    private String paymentAmount;
    private String productionId;
    private String token;
    private String sku;
    private long purchaseTime;
    private boolean isSwitchSubs;
    private String userId;
    private long resourceCount;

    public EventBuilder(String clueId) {
        this.clueId = clueId;
        // Drawn once per builder, so calling buildEvent twice gives two entities with the same
        // eventId, and saving both leaves only the later row because inserts replace on that key.
        msgId = UUID.randomUUID().toString();
    }

    public EventEntity buildEvent() {
        JSONObject json = buildJson();
        EventEntity entity = new EventEntity();
        entity.setContentJson(json.toString());
        entity.setEventId(msgId);
        entity.setUploadState(EventEntity.UPLOAD_STATE_INIT);
        // eventTime records when the entity was built, not when the purchase happened;
        // purchase_time in the JSON carries purchaseTime instead.
        entity.setEventTime(System.currentTimeMillis());
        return entity;
    }

    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("message_id", msgId);
            // Most string fields pass through TextUtils.isEmpty, so null and empty both become ""
            // and the key is still present.
            json.put("clue_id", TextUtils.isEmpty(clueId) ? "" : clueId);
            json.put("is_success", isSuccess);
            json.put("failure_reason", TextUtils.isEmpty(failureReason) ? "" : failureReason);
            json.put("is_restore", isRestore);
            json.put("is_switch_subs", isSwitchSubs);
            json.put("production_id", TextUtils.isEmpty(productionId) ? "" : productionId);
            // user_id, sku_id and the old_* fields are put unchanged; JSONObject.put with a null
            // value removes the key, so an unset sku leaves no sku_id key at all, while an unset
            // orderId gives "order_id":"".
            json.put("user_id", userId);
            json.put("sku_id", sku);
            json.put("token", TextUtils.isEmpty(token) ? "" : token);
            json.put("order_id", TextUtils.isEmpty(orderId) ? "" : orderId);
            // Primitive fields default to false or 0 when their setter was never called.
            json.put("purchase_time", purchaseTime);
            json.put("currency_code", TextUtils.isEmpty(currencyCode) ? "" : currencyCode);
            json.put("payment_amount", TextUtils.isEmpty(paymentAmount) ? "" : paymentAmount);
            json.put("old_sku_id", oldSku);
            json.put("old_order_id", oldOrderId);
            json.put("old_token", oldToken);
			json.put("resource_count", resourceCount);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned, so the call does not
            // fail.
            e.printStackTrace();
        }
        return json;
    }

    public EventBuilder setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public EventBuilder setFailureReason(String failureReason) {
        this.failureReason = failureReason;
        return this;
    }

    public EventBuilder setIsRestore(boolean restore) {
        isRestore = restore;
        return this;
    }

    public EventBuilder setOldOrderId(String oldOrderId) {
        this.oldOrderId = oldOrderId;
        return this;
    }

    public EventBuilder setOldSku(String oldSku) {
        this.oldSku = oldSku;
        return this;
    }

    public EventBuilder setOldToken(String oldToken) {
        this.oldToken = oldToken;
        return this;
    }

    public EventBuilder setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public EventBuilder setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
        return this;
    }

    public EventBuilder setProductionId(String productionId) {
        this.productionId = productionId;
        return this;
    }

    public EventBuilder setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
        return this;
    }

    public EventBuilder setResourceCount(long resourceCount) {
        this.resourceCount = resourceCount;
        return this;
    }

    public EventBuilder setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public EventBuilder setSuccess(boolean success) {
        this.isSuccess = success;
        return this;
    }

    public EventBuilder setSwitchSubs(boolean switchSubs) {
        isSwitchSubs = switchSubs;
        return this;
    }

    public EventBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public EventBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
