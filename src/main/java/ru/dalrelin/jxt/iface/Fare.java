package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.text.ParseException;
import java.util.Vector;

import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.JXTvalue;

/**
 * Тариф: один элемент массива по свойству fareSource сектора.
 * Поля: fare (идентификатор), name, color; в режиме продажи также rate (цена места),
 * currency и массив discount разрешённых по тарифу скидок.
 */
class Fare {
    // Field names
    public static final String FARE_PROPERTY        = "fare";
    public static final String NAME_PROPERTY        = "name";
    public static final String COLOR_PROPERTY       = "color";
    public static final String RATE_PROPERTY        = "rate";
    public static final String CURRENCY_PROPERTY    = "currency";
    public static final String DISCOUNT_PROPERTY    = "discount";

    public Integer ida;
    public String Name;
    public Color FColor;
    public float rate;
    public String currency;
    /**
     * Скидки тарифа (Discount). Читаются только в режиме продажи, иначе null.
     */
    public Vector discount;

    public Fare(JXTstruct StructFare, int mode) {
        this.ida = Integer.valueOf(((Long)getValue(StructFare, FARE_PROPERTY, JXTvalue.INTEGER)).intValue());
        this.Name = (String)getValue(StructFare, NAME_PROPERTY, JXTvalue.STRING);
        this.FColor = InterfaceUtils.getColor((String)getValue(StructFare, COLOR_PROPERTY, JXTvalue.STRING));
        // Цена, валюта и скидки нужны только при продаже.
        if (mode == JXTsector.saleMode) {
            this.rate = ((Number)getValue(StructFare, RATE_PROPERTY, JXTvalue.DOUBLE)).floatValue();
            this.currency = (String)getValue(StructFare, CURRENCY_PROPERTY, JXTvalue.STRING);
            this.discount = new Vector();
            JXTobject discounts = StructFare.getObject(DISCOUNT_PROPERTY);
            if (discounts instanceof JXTarray)
                for(int i = 0; i < ((JXTarray)discounts).toArray().length; i++)
                    this.discount.add(new Discount((JXTstruct)((JXTarray)discounts).toArray()[i]));
        }
    }

    /**
     * Value of the field Name of the struct, converted to type (0 - string, 1 - Long, 2 - Number).
     */
    static Object getValue(JXTstruct struct, String Name, short type) {
        JXTfield field = (JXTfield)struct.getObject(Name);
        try {
            field.setType("", type, "");
        } catch (ParseException ex) {
            throw new IllegalArgumentException(Name + ": " + ex.getMessage(), ex);
        }
        return field.getValue().getValue();
    }
}
