/*
 * Holds one game role's record: server ID and name, role ID, name and level, a data-type code and
 * an extension string. The seven-argument constructor fills every field, while the no-argument one
 * leaves the strings null and dataType 0.
 */
package cn.mibetia.pushsdk.open;

/**
 * 角色数据系列类
 *
 */
public class CollectInfo {
	
	private String serverid; 	//服务器ID
	private String servername; 	//服务器名称
	private String roleid; 		//角色ID
	private String rolename; 	//角色名称
	private String roleLevel;	//角色等级
	private int dataType; 		//数据类型
	private String extend; 		//扩展信息
	
	public CollectInfo() {
		super();
	}
	
	/**
	 * servername, roleid and roleLevel have getters but no setters, so only the full constructor
	 * can give them values.
	 */
	public  String getServerName(){
		return  servername;
	}
	
	public String getRoleId(){
		return roleid;
	}
	
	public String getRoleLevel(){
		return roleLevel;
	}
	
	
	/**
	 * dataType comes first in the argument order, ahead of the server and role strings.
	 */
	public CollectInfo(int dataType, String serverid, String servername,String roleid, String rolename, String roleLevel,String extend) {
		super();
		this.dataType = dataType;
		this.serverid = serverid;
		this.rolename = rolename;
		this.servername = servername;
		this.roleid = roleid;
		this.roleLevel = roleLevel;
		this.extend = extend;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
	
	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}


}
