/*
 * Holds VIP level, VIP points and balance, all as strings.
 */
package com.dalterio.module.account.bean;

public class BalanceInfo {
    public String vipLevel;
    public String vipPoints;
    public String balance;
}
