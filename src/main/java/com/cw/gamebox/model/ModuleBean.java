/*
 * Holds one module entry parsed from a JSON object, including an optional nested DynamicLinkInfo
 * under "data", and passes it between Android components as a Parcelable. getItemType turns the
 * numeric module type into a small view-type index for a multi-item list adapter. Only five fields
 * cross a Parcel, so an unparcelled copy has plan 0 and data null.
 */
package com.cw.gamebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import cn.mibetia.common.utility.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块
 */
public class ModuleBean implements Parcelable, MultiItemEntity {

    /**
     * Reads two ints and then three strings, in the same order writeToParcel writes them; change
     * the two together or the fields shift.
     */
    public static final Parcelable.Creator<ModuleBean> CREATOR = new Parcelable.Creator<ModuleBean>() {

        @Override
        public ModuleBean createFromParcel(Parcel in) {
            return new ModuleBean(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ModuleBean[] newArray(int size) {
            return new ModuleBean[size];
        }
    };
    private int modelTypeId;
    private int cardId;
    private String title;
    private String icon;
    private String extend;
    private int plan;
    private DynamicLinkInfo data;

    public ModuleBean(JSONObject obj) {
        this.modelTypeId = JsonUtil.getInt(obj, "modeltypeid");
        this.cardId = JsonUtil.getInt(obj, "cardid");
        this.title = JsonUtil.getString(obj, "title");
        this.icon = JsonUtil.getString(obj, "icon");
        this.extend = JsonUtil.getString(obj, "extend");
        this.plan = JsonUtil.getInt(obj, "plan");
        // A missing or non-object "data" throws JSONException, which is ignored here, so data
        // stays null and getData callers must allow for that.
        try {
            data = new DynamicLinkInfo(obj.getJSONObject("data"));
        } catch (JSONException e) {

        }
    }

    public ModuleBean(int modelTypeId, int cardId, String title, String icon, String extend) {
        this.modelTypeId = modelTypeId;
        this.cardId = cardId;
        this.title = title;
        this.icon = icon;
        this.extend = extend;
    }

    public int getModelTypeId() {
        return modelTypeId;
    }

    public int getCardId() {
        return cardId;
    }

    public String getTitle() {
        return title;
    }

    public String getExtend() {
        return extend;
    }

    public DynamicLinkInfo getData() {
        return data;
    }

    public void setData(DynamicLinkInfo data) {
        this.data = data;
    }

    /**
     * Turns modelTypeId into an adapter view type: 4001 gives 1, 4002 gives 2 and 4003 gives 3,
     * while any other value, such as 0 or 5000, gives 0.
     */
    @Override
    public int getItemType() {
        if (this.modelTypeId == 4001)
            return 1;
        else if (this.modelTypeId == 4002)
            return 2;
        else if (this.modelTypeId == 4003)
            return 3;
        else
            return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.modelTypeId);
        dest.writeInt(this.cardId);
        dest.writeString(this.title);
        dest.writeString(this.icon);
        dest.writeString(this.extend);
    }
}
