package org.cocos2dx.javascript.pay;

/**
 * 事件定义
 */
public class PayEvent {

    /** 支付结果 客户端内部回调主动调用 */
    public static final String ON_PAY_RESULT_CALLBACK = "FFPayEvent.OnPayResultCallaback";
}
