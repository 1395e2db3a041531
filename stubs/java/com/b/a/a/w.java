// Stand-in for the analytics kit's purchase event builder: price, currency, item name, type and
// id, and whether the purchase succeeded.
package com.b.a.a;

import java.math.BigDecimal;
import java.util.Currency;

public class w {

    private BigDecimal price;
    private Currency currency;
    private String itemName;
    private String itemType;
    private String itemId;
    private boolean success;

    public w a(BigDecimal price) {
        this.price = price;
        return this;
    }

    public w a(Currency currency) {
        this.currency = currency;
        return this;
    }

    public w b(String itemName) {
        this.itemName = itemName;
        return this;
    }

    public w c(String itemType) {
        this.itemType = itemType;
        return this;
    }

    public w a(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public w a(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "price=" + price + " currency=" + currency + " itemName=" + itemName
                + " itemType=" + itemType + " itemId=" + itemId + " success=" + success;
    }
}
