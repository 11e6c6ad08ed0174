package com.dalterio.sdk.pay;

/**
 * Game info handed to setGameInfo; it carries the same fields as an order.
 */
public class PayInfoDefaults extends PayInfo {
}
