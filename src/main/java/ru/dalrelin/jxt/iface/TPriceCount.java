package ru.dalrelin.jxt.iface;

import java.util.HashMap;
import java.util.Vector;

//Используется для подсчета суммы заказа в зависимости от текущего выбора мест
class TPriceCount {
    /**
     * No methods. Totals and counts start at 0, and the references start as null.
     */
    float selected_price,app_price,all_price;
    int count_reg,count_res,count_order;
    String Currency;
    HashMap CurrentDiscount;
    Vector Discount;
}
