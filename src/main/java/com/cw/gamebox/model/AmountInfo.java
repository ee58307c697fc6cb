package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 充值金额: the preset amounts, the range a custom amount must fall in, and the discount tiers a
 * custom amount gets.
 */
public class AmountInfo {
    private int minAmount;
    private int maxAmount;
    private List<BillItem> billItems = new ArrayList<BillItem>();
    private List<DiscountTier> discountTiers = new ArrayList<DiscountTier>();

    /**
     * Both lists are never null after this; entries that are not JSON objects are skipped.
     */
    public AmountInfo(JSONObject object) {
        this.minAmount = JsonUtil.getInt(object, "minamount");
        this.maxAmount = JsonUtil.getInt(object, "maxamount");
        JSONArray arr = object.optJSONArray("bills");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    billItems.add(new BillItem(item));
                }
            }
        }
        arr = object.optJSONArray("discounts");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    discountTiers.add(new DiscountTier(item));
                }
            }
        }
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public List<BillItem> getBillItems() {
        return billItems;
    }

    public List<DiscountTier> getDiscountTiers() {
        return discountTiers;
    }

    /**
     * 一个金额选项. Type 3 is a preset recharge amount.
     */
    public static class BillItem {
        private int type;
        private int amount;
        private String tip;

        public BillItem(JSONObject object) {
            this.type = JsonUtil.getInt(object, "type");
            this.amount = JsonUtil.getInt(object, "amount");
            this.tip = JsonUtil.getString(object, "tip");
        }

        public int getType() {
            return type;
        }

        public int getAmount() {
            return amount;
        }

        public String getTip() {
            return tip;
        }
    }

    /**
     * 折扣档位: an amount of at least threshold is paid at rate (e.g. 0.9). A missing rate is 1,
     * no discount.
     */
    public static class DiscountTier {
        private int threshold;
        private double rate;

        public DiscountTier(JSONObject object) {
            this.threshold = JsonUtil.getInt(object, "threshold");
            this.rate = object.optDouble("rate", 1.0);
        }

        public int getThreshold() {
            return threshold;
        }

        public double getRate() {
            return rate;
        }
    }

    /**
     * Orders tiers by ascending threshold, so the last tier an amount reaches is the one that
     * applies.
     */
    public static class DiscountTierComparator implements Comparator<DiscountTier> {
        @Override
        public int compare(DiscountTier a, DiscountTier b) {
            return a.threshold < b.threshold ? -1 : (a.threshold == b.threshold ? 0 : 1);
        }
    }
}
