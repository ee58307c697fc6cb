/*
 * Carries one gift pack and, where present, the user's claim of it, with Gson filling counts,
 * dates and codes from lowercase JSON keys. The RECEIVE_STATUS_* constants give integer codes for
 * the status field. Whether the pack has been claimed is decided by recordID alone, through
 * hasReceive(). The class is Serializable, with its serialVersionUID fixed at 1.
 */
package com.cw.gamebox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class GiftPackBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	//领取成功
	public final static int RECEIVE_STATUS_SUCCESS = 1;
	//已领取
	public final static int RECEIVE_STATUS_HAS_RECEIVE = 2;
	//已失效
	public final static int RECEIVE_STATUS_EXPIRED = 3;
	//已领完
	public final static int RECEIVE_STATUS_GONE = 4;
	//未玩游戏
	public final static int RECEIVE_STATUS_NOT_PLAYED = 5;
	//不存在
	public final static int RECEIVE_STATUS_NOT_EXIST = 0;

	
	/**
	 * Gson turns the JSON value into a Date using whatever date format its Gson instance is set up
	 * with; a value in any other format fails to parse, and an absent key leaves null.
	 */
	@SerializedName("enddate")
	private Date endDate;	//礼包结束日期
	/**
	 * Remaining count, stored next to totalNums exactly as sent, with no check made between the
	 * two.
	 */
	@SerializedName("expnums")
	private int expNums;	//礼包剩余数量
	@SerializedName("giftpackid")
	private long giftPackID;
	@SerializedName("packcode")
	private String packCode;
	@SerializedName("packdetail")
    private String packDetail;	//礼包礼包适用信息
	@SerializedName("packiconurl")
    private String packIconUrl;	//礼包图标地址
	@SerializedName("packname")
    private String packName;	//礼包名称
	@SerializedName("recordid")
	private long recordID;	//领取记录的ID
	/**
	 * Any int is stored as given; an absent key leaves 0, the value of RECEIVE_STATUS_NOT_EXIST.
	 */
	@SerializedName("status")
	private int status;	//领取状态
	@SerializedName("totalnums")
	private int totalNums;	//礼包总数量
	
	public Date getEndDate() {
		return endDate;
	}
	public int getExpNums() {
		return expNums;
	}
	public long getGiftPackID() {
		return giftPackID;
	}
	public String getPackCode() {
		return packCode;
	}
	public String getPackDetail() {
		return packDetail;
	}
	public String getPackIconUrl() {
		return packIconUrl;
	}
	public String getPackName() {
		return packName;
	}
	public long getRecordID() {
		return recordID;
	}
	public int getStatus() {
		return status;
	}
	public int getTotalNums() {
		return totalNums;
	}
	/**
	 * 是否有已领取的
	 * @return
	 */
	public boolean hasReceive(){
		// A record ID of 0 (the default when the key is absent) or below means not claimed, and 1
		// or more means claimed, whatever status holds.
		return recordID > 0;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public void setExpNums(int expNums) {
		this.expNums = expNums;
	}
	public void setGiftPackID(long giftPackID) {
		this.giftPackID = giftPackID;
	}
	public void setPackCode(String packCode) {
		this.packCode = packCode;
	}
	public void setPackDetail(String packDetail) {
		this.packDetail = packDetail;
	}
	public void setPackIconUrl(String packIconUrl) {
		this.packIconUrl = packIconUrl;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTotalNums(int totalNums) {
		this.totalNums = totalNums;
	}
	
}
