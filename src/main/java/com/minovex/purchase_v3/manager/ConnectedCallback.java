/*
 * Told by Client about billing connection results: a success, or an Error for failures and drops.
 */
package com.minovex.purchase_v3.manager;

public interface ConnectedCallback {
  void onSuccess();

  void onFail(Error error);
}
