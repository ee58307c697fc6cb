/*
 * Carries the data for one share action: target platforms, link, text, image URL, a shake flag and
 * reward text. It is filled either by setters or by parsing a string of key=value pairs separated
 * by "~". toString writes the fields back as "~"-separated name=value text and leaves out the
 * platform list.
 */
package com.example.ewansocialsdk.model;

import app.net.http.StatusHolder;
import com.example.ewansocialsdk.util.StringUtils;

import java.util.List;

/**
 * 分享内容
 * 
 */
public class ShareContent extends StatusHolder {

	private List platforms;// 要分享到的分享平台
	private String shareUrl;// 分享地址
	private String content;// 文字描述内容
	private String shareContent;// 分享内容
	
	private String shareImgUrl;// 分享图片地址
	private boolean shakeFlag;// 是否开启摇一摇功能
	private String rewardContent;// 奖励内容
	
	public ShareContent(){
		
	}
	
	// 解析以 ~ 分隔的 key=value 字符串
	public ShareContent(String shareString) {
		this();
		// When StringUtils.isEmpty accepts the input, every field keeps its default: null strings,
		// a null list and shakeFlag false.
		if(StringUtils.isEmpty(shareString)){
			return; 
		}
		String[] shareStrs = shareString.split("~");
		for(String shareStr: shareStrs){
			// A pair must split into exactly two parts. "content=a=b" gives three parts, and
			// "content=" gives one because split drops trailing empty strings, so both are
			// skipped. Keys match case-sensitively, unknown keys are ignored, and a repeated key
			// keeps its last value.
			String[] contents =shareStr.split("=");
			if(contents.length!=2) continue;
			
			if("content".equals(contents[0])){
				this.content = contents[1];
			}else if("shareurl".equals(contents[0])){
				this.shareUrl = contents[1];
			}else if("sharecontent".equals(contents[0])){
				this.shareContent = contents[1];
			}else if("shareimgurl".equals(contents[0])){
				this.shareImgUrl = contents[1];
			}else if("shakeflag".equals(contents[0])){ 
				// parseBoolean gives true only for "true" in any letter case, so a value such as
				// "1" gives false.
				this.shakeFlag = Boolean.parseBoolean(contents[1]);
			}else if("rewardcontent".equals(contents[0])){
				this.rewardContent = contents[1]; 
			}  
		}
	}

	public List getPlatforms() {
		return platforms;
	}
 
	public void setPlatforms(List platforms) {
		this.platforms = platforms;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareImgUrl() {
		return shareImgUrl;
	}

	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}

	public void setShakeFlag(boolean shakeFlag) {  
		this.shakeFlag = shakeFlag; 
	}

	public String getRewardContent() {
		return rewardContent;
	}

	public void setRewardContent(String rewardContent) {
		this.rewardContent = rewardContent;
	}

	@Override
	public String toString() {
		return "content="+content+"~shareUrl="+shareUrl+"~shareContent="+shareContent+"~shareImgUrl="+shareImgUrl+"~shakeflag="+shakeFlag+"~rewardContent="+rewardContent;
	}
  
}
