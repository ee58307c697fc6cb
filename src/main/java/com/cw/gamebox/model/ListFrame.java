package com.cw.gamebox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds one page of list results: data holds the items and maxCount the maximum record count. The
 * actionType field stores an int that getActionTypeEnum maps to REFRESH (-1) or LOADMORE (1).
 */
public class ListFrame<T> {
	
	@SerializedName("actiontype")
    private int actionType;	//操作功能
    /**
     * Has no annotation, so Gson fills it from the JSON key data; if that key is absent the field
     * stays null.
     */
    private List<T> data;	//数据内容
    @SerializedName("maxcount")
    private int maxCount;	//最大记录数

    public int getActionType() {
		return actionType;
	}
    public ActionType getActionTypeEnum(){
    	return ActionType.fromValue(actionType);
    }
    public List<T> getData() {
		return data;
	}
	public int getMaxCount() {
		return maxCount;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	public void setActionType(ActionType actionType) {
		// Stores the enum's int, so getActionTypeEnum reads the same constant back; passing null
		// throws NullPointerException.
		this.actionType = actionType.value;
	}
	public void setData(List<T> data) {
		this.data = data;
	}
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	public enum ActionType {
		REFRESH(-1),
		LOADMORE(1);
		
		public final int value;
		
		private ActionType(int value){
			this.value = value;
		}
		
		// Unknown values fall back to REFRESH
		public static ActionType fromValue(int value){
			// For example, an absent key leaves 0, which matches neither -1 nor 1.
			for(ActionType t : values()){
				if(t.value == value) return t;
			}
			return REFRESH;
		}
	}
    
}
