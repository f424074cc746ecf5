/*
 * Declares which product ids an app offers, split into one-time purchases and subscriptions.
 */
package com.minovex.purchase.model;

import java.util.List;

/**
 * The skus an app sells: inapp ones and subscriptions.
 */
public interface InitCallback {
    List<String> getInAppSkuList();

    List<String> getSubscribeSkuList();
}
