/*
 * Holds a user's account data as Gson reads it: ids, user name, nickname, email, phone and two
 * binding flags. The flags are kept as ints from the bandemailflag and bandphoneflag keys and read
 * as booleans through hasBindingEmail and hasBindingPhone.
 */
package com.cw.gamebox.model;

import com.google.gson.annotations.SerializedName;

public class UserInfoBean {
	
	/**
	 * A long, like userID, so ids beyond the int range still fit.
	 */
	@SerializedName("bbsid")
	private long bbsID;
	/**
	 * The JSON keys are spelled band..., while the fields are binding...; the annotation, not the
	 * field name, must match the payload.
	 */
	@SerializedName("bandemailflag")
    private int bindingEmailFlag;	//是否已绑定邮箱标志
	@SerializedName("bandphoneflag")
	private int bindingPhoneFlag;	//是否已绑定手机标志
	@SerializedName("email")
	private String email;	//邮箱
	@SerializedName("nickname")
	private String nickName;	//昵称
	@SerializedName("phone")
	private String phone;	//手机号码
	@SerializedName("userid")
	private long userID;
	@SerializedName("username")
	private String userName;	//用户名
	
	public long getBbsID() {
		return bbsID;
	}
	public int getBindingEmailFlag() {
		return bindingEmailFlag;
	}
	public int getBindingPhoneFlag() {
		return bindingPhoneFlag;
	}
	public String getEmail() {
		return email;
	}
	public String getNickName() {
		return nickName;
	}
	public String getPhone() {
		return phone;
	}
	public long getUserID() {
		return userID;
	}
	public String getUserName() {
		return userName;
	}

	/**
	 * 是否 绑定邮箱
	 * @return
	 */
	public boolean hasBindingEmail(){
		// Only 1 counts as bound; 0, 2 or an absent key (left at 0) all give false.
		return this.bindingEmailFlag == 1;
	}
	/**
	 * 是否 绑定手机
	 * @return
	 */
	public boolean hasBindingPhone(){
		// Follows the same rule as hasBindingEmail, applied to the phone flag.
		return this.bindingPhoneFlag == 1;
	}
	public void setBbsID(long bbsID) {
		this.bbsID = bbsID;
	}
	public void setBindingEmailFlag(int bindingEmailFlag) {
		this.bindingEmailFlag = bindingEmailFlag;
	}
	public void setBindingPhoneFlag(int bindingPhoneFlag) {
		this.bindingPhoneFlag = bindingPhoneFlag;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setUserID(long userID) {
		this.userID = userID;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
