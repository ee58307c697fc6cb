/*
 * Carries one membership privilege entry: seven fields read from a JSON object, plus a
 * PrivilegeDetail action that is attached afterwards through setAction rather than parsed. The
 * seven JSON fields cross a Parcel in one fixed order, shared by writeToParcel and the protected
 * Parcel constructor. Because action is not written, an unparcelled copy has a null action.
 */
package com.cw.gamebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mibetia.common.utility.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 特权数据
 */
public class VipPrivilegeBean implements Parcelable, Serializable {

    public static final Parcelable.Creator<VipPrivilegeBean> CREATOR = new Parcelable.Creator<VipPrivilegeBean>() {

        @Override
        public VipPrivilegeBean createFromParcel(Parcel in) {
            return new VipPrivilegeBean(in);
        }

        @Override
        public VipPrivilegeBean[] newArray(int size) {
            return new VipPrivilegeBean[size];
        }
    };
    private int privilegeId;
    private String icon;
    private String iconDark;
    private String title;
    private String subTitle;
    private int type;
    private String data;
    /**
     * Stays null until setAction is called, since neither constructor fills it.
     */
    private PrivilegeDetail action;

    /**
     * Fills only the seven keyed fields. The key "privilegeID" keeps its uppercase ID, unlike the
     * camel-case keys beside it.
     */
    public VipPrivilegeBean(JSONObject jsonObject) {
        privilegeId = JsonUtil.getInt(jsonObject, "privilegeID");
        icon = JsonUtil.getString(jsonObject, "icon");
        iconDark = JsonUtil.getString(jsonObject, "iconDark");
        title = JsonUtil.getString(jsonObject, "title");
        subTitle = JsonUtil.getString(jsonObject, "subTitle");
        type = JsonUtil.getInt(jsonObject, "type");
        data = JsonUtil.getString(jsonObject, "data");
    }

    /**
     * Reads an int, four strings, an int and a string, which is exactly the order writeToParcel
     * uses; reordering one side alone assigns values to the wrong fields.
     */
    protected VipPrivilegeBean(Parcel in) {
        privilegeId = in.readInt();
        icon = in.readString();
        iconDark = in.readString();
        title = in.readString();
        subTitle = in.readString();
        type = in.readInt();
        data = in.readString();
    }

    /**
     * Writes only the JSON-derived fields. Keep this sequence aligned with the Parcel constructor
     * when adding a field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(privilegeId);
        dest.writeString(icon);
        dest.writeString(iconDark);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeInt(type);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPrivilegeId() {
        return privilegeId;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconDark() {
        return iconDark;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public PrivilegeDetail getAction() {
        return action;
    }

    public void setAction(PrivilegeDetail privilegeDetail) {
        this.action = privilegeDetail;
    }
}
