// Stand-in for the sign-in/billing SDK's order: what the game asks to buy and what billing answered.
package com.netease.ntunisdk.base;

public class OrderInfo {
    public static final int ORDER_PAID = 0;
    public static final int ORDER_UNPAID = 1;

    private final String productId;
    private int count;
    private String orderDesc = "";
    int orderStatus = ORDER_UNPAID;
    int jfCode = 0;
    int jfSubCode = 0;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getJfCode() {
        return jfCode;
    }

    public int getJfSubCode() {
        return jfSubCode;
    }

    @Override
    public String toString() {
        return "OrderInfo{pid=" + productId + ", count=" + count + ", desc=" + orderDesc + ", status=" + orderStatus + "}";
    }
}
