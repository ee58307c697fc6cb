/*
 * Models a week or month card on sale, parsed from one JSON object: its prices, the ticket it
 * grants (type, value and discount), a VIP limit and a list of CardOption quantities. The
 * constructor reads the scalar fields first, then builds one CardOption from each object in the
 * "options" array. A CardOption holds one choice's product id, quantity and price. All state is
 * set once by the constructors, and getOptions returns the list itself rather than a copy.
 */
package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * A week or month card on sale: its price, the tickets it gives per unit, and the quantities it
 * can be bought in.
 */
public class MonthCard {
    private int id;
    private String title;
    /**
     * 1 week card, 2 month card.
     */
    private int cardType;
    private int price;
    private int originalPrice;
    private String remark;
    private String description;
    private int ticketCountPerUnit;
    /**
     * 1 full-reduction ticket, 2 discount ticket, otherwise a direct-reduction ticket.
     */
    private int ticketType;
    /**
     * ticketValue and discount are kept as the strings received, so no number parsing or rounding
     * happens in this class.
     */
    private String ticketValue;
    private String discount;
    private int vipLimit;
    private List<CardOption> options;

    /**
     * options is never null after this; entries that are not JSON objects are skipped.
     */
    public MonthCard(JSONObject object) {
        this.id = JsonUtil.getInt(object, "id");
        this.title = JsonUtil.getString(object, "title");
        this.cardType = JsonUtil.getInt(object, "cardtype");
        this.price = JsonUtil.getInt(object, "price");
        this.originalPrice = JsonUtil.getInt(object, "originalprice");
        this.remark = JsonUtil.getString(object, "remark");
        this.description = JsonUtil.getString(object, "description");
        this.ticketCountPerUnit = JsonUtil.getInt(object, "ticketcount");
        this.ticketType = JsonUtil.getInt(object, "tickettype");
        this.ticketValue = JsonUtil.getString(object, "ticketvalue");
        this.discount = JsonUtil.getString(object, "discount");
        this.vipLimit = JsonUtil.getInt(object, "viplimit");
        // The list is created before the array is read, so a card whose "options" key is missing
        // or holds a non-array ends with an empty list.
        this.options = new ArrayList<CardOption>();
        JSONArray arr = object.optJSONArray("options");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // getJSONObject throws JSONException for an entry that is not an object, and the
                // catch sits inside the loop, so only that entry is dropped; for [{...}, 5, {...}]
                // two options load.
                try {
                    options.add(new CardOption(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCardType() {
        return cardType;
    }

    public int getPrice() {
        return price;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public String getRemark() {
        return remark;
    }

    public String getDescription() {
        return description;
    }

    public int getTicketCountPerUnit() {
        return ticketCountPerUnit;
    }

    public int getTicketType() {
        return ticketType;
    }

    public String getTicketValue() {
        return ticketValue;
    }

    public String getDiscount() {
        return discount;
    }

    public int getVipLimit() {
        return vipLimit;
    }

    public List<CardOption> getOptions() {
        return options;
    }

    /**
     * One purchasable quantity of a card: the product to pay for and its price.
     */
    public static class CardOption {
        /**
         * The product id names what is paid for when this option is chosen; price here is the
         * option's own price and is separate from the card's price field.
         */
        private String productId;
        private int quantity;
        private int price;

        public CardOption(JSONObject object) {
            this.productId = JsonUtil.getString(object, "productid");
            this.quantity = JsonUtil.getInt(object, "quantity");
            this.price = JsonUtil.getInt(object, "price");
        }

        public String getProductId() {
            return productId;
        }

        public int getQuantity() {
            return quantity;
        }

        public int getPrice() {
            return price;
        }
    }
}
