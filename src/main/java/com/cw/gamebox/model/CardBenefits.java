package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * The week/month card shop: the cards on sale and the purchase notes shown under them.
 */
public class CardBenefits {
    private List<MonthCard> cardList;
    private String purchaseNotes;

    /**
     * cardList is never null after this; entries that are not JSON objects are skipped.
     */
    public CardBenefits(JSONObject object) {
        this.purchaseNotes = JsonUtil.getString(object, "purchasenotes");
        this.cardList = new ArrayList<MonthCard>();
        JSONArray arr = object.optJSONArray("cards");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    cardList.add(new MonthCard(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    public List<MonthCard> getCardList() {
        return cardList;
    }

    public String getPurchaseNotes() {
        return purchaseNotes;
    }
}
