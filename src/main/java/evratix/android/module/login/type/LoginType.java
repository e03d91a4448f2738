/*
 * Login providers the app can sign a user in with, plus an Unknown member.
 */
package evratix.android.module.login.type;

public enum LoginType {
Unknown,
	
	/**
	 * QQ登录
	 */
	QQ,
	/**
	 * 新浪微博登录
	 */
	Weibo,
	/**
	 * 微信登录
	 */
	Wechat,
	
	/**
	 * 手机短信登陆
	 */
	SMS,
	/**
	 * Microsoft Account
	 */
	MSAcount;
}
