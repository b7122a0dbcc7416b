package com.jalneto;

/**
 * 登录结果
 * 
 * 
 */
public class LoginResult {

	
    /**
     * 游戏钱包地区
     */
	public static final String EXTRA_AREA = "area";
	
    /**
     * 服务器的通知接口回传
     */
	public static final String EXTRA_CALLBACKINFO = "callBackInfo";
	
    /**
     * 充值制定码
     */
	public static final String EXTRA_FEEPOINTID = "feePointID";
	
    /**
     * 游戏商品描述。
     */
	public static final String EXTRA_GOODSDES = "goodsDes";
	
    /**
     * 购买的游戏商品名称
     */
	public static final String EXTRA_GOODSNAME = "goodsName";
	
    /**
     * 游戏角色信息。
     */
	public static final String EXTRA_ROLE = "role";
	
    /**
     * 游戏角色ID
     */
	public static final String EXTRA_ROLEID = "roleID";
	
    /**
     * 游戏服务器ID。
     */
	public static final String EXTRA_SERVERID = "serverId";
	
    /**
     * 游戏服务器名字
     */
	public static final String EXTRA_SERVER = "server";
	
    /**
     * 商品title。
     */
	public static final String EXTRA_TITLE = "title";

	/**
	 * Default of loginType and of CmgePlaygroundSdkUtil.lastLoginType, meaning no completed
	 * sign-in.
	 */
	public static final int LOGINTYPE_UNKNOW = -1;
	public static final int LOGINTYPE_TOURIST = 0x1;
	public static final int LOGINTYPE_FACEBOOK = 0x4;
	public static final int LOGINTYPE_VK = 0x5;
	/**
	 * Equal to TGOOGLE's value, so results tagged with it get the channel "google".
	 */
	public static final int LOGINTYPE_GOOGLE = 0x6;
	public static final int LOGINTYPE_TWITTER = 0x9;
	public static final int LOGINTYPE_FACEBOOK_GROUP = 0xa;
	public static final int LOGINTYPE_LINE = 13;
			
	private static final String LOGIN_STATE = "ThirdLoginUtils";
	
	private static final String FACEBOOK_LOGIN_STATE = "facebook_login_state";
	
	/**
	 * getValue gives the int compared with loginType. TGOOGLEWEB (21) and UNKNOWN have no
	 * LOGINTYPE_ counterpart and appear as "unknown_" plus the number. The literal 0x80000000 is
	 * Integer.MIN_VALUE.
	 */
	public enum EnumThirdType {
        TGOOGLE (6),
        TFACE_BOOK (4),
        TGOOGLEWEB (21),
        TLINE (13),
        TGUEST (1),
        UNKNOWN (0x80000000);
        
        private EnumThirdType(int value){
            this.value= value;
        }
        
        private int value;
        
        public int getValue() {
            return value;
        }
    }
	
	/**
	 * 账号ID
	 */
	public String userId = null;
    /**
     * 账号名称
     */
	public String userName = null;
    /**
     * 是否是VIP账号
     */
	public int isVIP = Integer.MIN_VALUE;
    /**
     * 是否是新账号
     */
	public int isNewAccount = 0;
    /**
     * 支持的计费点列表。
     */
	public String supportSmsPrices = null;
    /**
     * 时间戳
     */
	public long timestamp = Long.MIN_VALUE;

	public boolean isBindGoogle = false;
	public boolean isBindFacebook = false;
	/**
	 * Not set by the constructor, so callers assign it afterwards; otherwise it stays -1.
	 */
	public int loginType = LOGINTYPE_UNKNOW;
	/**
	 * Holds the Google ID token after sign-in and is sent to Unity as "token".
	 */
	public String sign = null;
	private String thirdPartyUserId = null;
	public boolean firstThirdLogin;

	/**
	 * The constructor arguments overwrite the field defaults, so isVIP and timestamp end up at
	 * whatever is passed (0 in every shown caller). loginType and firstThirdLogin keep -1 and
	 * false.
	 */
	public LoginResult(String userID, String userName, int isVIP,
					   int isNewAccount, String supportSmsPrices,
					   long timestamp, String sign, boolean isBindFacebook, boolean isBindGoogle) {
		this.userId = userID;
		this.userName = userName;
		this.isVIP = isVIP;
		this.isNewAccount = isNewAccount;
		this.supportSmsPrices = supportSmsPrices;
		this.timestamp = timestamp;
		this.sign = sign;
		this.isBindFacebook = isBindFacebook;
		this.isBindGoogle = isBindGoogle;
	}


	public boolean isFirstThirdLogin() {
		return firstThirdLogin;
	}

	public void setFirstThirdLogin(boolean firstThirdLogin) {
		this.firstThirdLogin = firstThirdLogin;
	}

	/**
	 * Leaves out thirdPartyUserId and firstThirdLogin.
	 */
	@Override
	public String toString() {
		return "LoginResult{" +
				"userId='" + userId + '\'' +
				", userName='" + userName + '\'' +
				", isVIP=" + isVIP +
				", isNewAccount=" + isNewAccount +
				", supportSmsPrices='" + supportSmsPrices + '\'' +
				", timestamp=" + timestamp +
				", isBindGoogle=" + isBindGoogle +
				", isBindFacebook=" + isBindFacebook +
				", loginType='" + loginType + '\'' +
				", sign='" + sign + '\'' +
				'}';
	}
}
