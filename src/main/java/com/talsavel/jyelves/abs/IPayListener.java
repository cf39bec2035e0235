/*
 * Payment result listener: success passes the order id and failure passes an integer code.
 */
package com.talsavel.jyelves.abs;

public interface IPayListener {
    void onPaySuccess(String orderId);

    void onPayFail(int code);
}
