/*
 * Builds a JSON key-value fragment, without surrounding braces, from a package name, a version and
 * an optional packet id.
 */
package com.cw.gamebox.model;

public class PackageQuery {
	
	public String packageName;
	
	public String gameVer;
	
	public String packetId;
	
	public PackageQuery(String packageName, String gameVer, String packetId){
		this.packageName = packageName;
		this.gameVer = gameVer;
		this.packetId = packetId;
	}
	
	/**
	 * Returns "" unless both packageName and gameVer are non-null and non-empty. packetId is added
	 * whenever it is non-null, even when it is empty. For example, ("a", "1", null) gives
	 * "packagename":"a","gamever":"1".
	 */
	public String toQueryString(){
		String queryStr = "";
		if(this.packageName != null && this.gameVer != null 
				&& !this.packageName.equals("") && !this.gameVer.equals("")){
			queryStr += "\"packagename\":\"" + this.packageName + "\"";
			queryStr += "," + "\"gamever\":\"" + this.gameVer + "\"";
			if(this.packetId != null){
				queryStr += "," + "\"packetid\":\"" + this.packetId + "\"";
			}
		}
		return queryStr;
	}
}
