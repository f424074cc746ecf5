/*
 * Data access for cached events: store one, remove one, and list pending rows.
 */
package com.minovex.purchase_v3.db;

import java.util.List;

public interface PurchaseDao {

    void save(EventEntity eventEntity);

    void delete(EventEntity eventEntity);

    List<EventEntity> queryUnUploadData();

}
