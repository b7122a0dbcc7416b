package com.jalneto;

/**
 * 支付参数
 * 
 *
 */
public class PaymentInfo {
	
	/**
	 * 支付参数，游戏钱包地区。
	 */
	private String area;
	
	/**
	 * 支付参数，服务器的通知接口回传。
	 */
	private String callBackInfo;
	
	/**
	 * 透传参数。
	 */
	private String ext;
	
	/**
	 * 支付参数，充值制定码
	 */
	private String feePointId;
	
	/**
	 * 支付参数，游戏商品描述。
	 */
	private String goodsDes;
	
	/**
	 * 支付参数，购买的游戏商品名称。
	 */
	private String goodsName;
	
	/**
	 * 支付参数，购买游戏商品的总价
	 */
	private int money;
	
	/**
	 * 支付参数，游戏角色信息。
	 */
	private String role;
	
	/**
	 * 支付参数，游戏角色ID。
	 */
	private String roleId;
	
	/**
	 * 支付参数，游戏服务器ID。
	 */
	private String serverId;
	
	/**
	 * 支付参数，游戏服务器名字
	 */
	private String server;
	
	/**
	 * 支付参数，商品title。
	 */
	private String titleStr;

	/**
	 * 支付参数，用户Id。
	 */
	private String userId;

	/**
	 * 支付参数，用户名。
	 */
	private String userName;
	
	/**
	 * Each getter returns the stored value as is, or null if the matching setter was never called.
	 */
	public String getArea() {
		return area;
	}
	
	public String getCallBackInfo() {
		return callBackInfo;
	}
	
	public String getExt() {
		return ext;
	}
	
	public String getFeePointId() {
		return feePointId;
	}
	
	public String getGoodsDes() {
		return goodsDes;
	}
	
	public String getGoodsName() {
		return goodsName;
	}
	
	/**
	 * Returns 0 until setMoney is called, since money is an int field.
	 */
	public int getMoney() {
		return money;
	}
	
	public String getRole() {
		return role;
	}
	
	public String getRoleId() {
		return roleId;
	}
	
	public String getServer() {
		return server;
	}
	
	public String getServerId() {
		return serverId;
	}
	
	public String getTitleStr() {
		return titleStr;
	}
	
	/**
	 * Setters store the reference as given, with no null check or trimming. A later call replaces
	 * the earlier value.
	 */
	public void setArea(String area) {
		this.area = area;
	}
	
	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}
	
	public void setExt(String ext) {
		this.ext = ext;
	}
	
	public void setFeePointId(String feePointId) {
		this.feePointId = feePointId;
	}
	
	public void setGoodsDes(String goodsDes) {
		this.goodsDes = goodsDes;
	}
	
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	/**
	 * Accepts any int, including zero and negative totals.
	 */
	public void setMoney(int money) {
		this.money = money;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	
	public void setServer(String server) {
		this.server = server;
	}
	
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * userId and userName match the userID and userName entries pay copies from the stored login
	 * result.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
