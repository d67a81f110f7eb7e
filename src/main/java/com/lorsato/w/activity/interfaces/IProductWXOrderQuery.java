/*
 * Two callbacks for the result of a WeChat Pay order query: success and failure.
 */
package com.lorsato.w.activity.interfaces;

/**
 * 商品微信支付订单查询结果
 */
public interface IProductWXOrderQuery {
    void onWXPaySuccess () ;
    void onWXPayFailed () ;
}
