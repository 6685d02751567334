/*
 * Plain holder of the text, links and check-in details for one share; its fields are public and
 * set directly.
 */
package com.zendanix.doit.share;

public class ShareInfo {
	public String shareTitle;
	public String shareText;
	public String shareUrl;
	public String headIconUrl;
	public String nickname;
	/** 是否打卡成功 */
	public boolean signed;
	public String habitIconUrl;
	public String signTime;
	public String habitTitle;
	public String habitDesc;
	public String signDay;
	public String signDate;

	/**
	 * Leaves out shareTitle, shareText and shareUrl, and prints signed under the label
	 * isSignSuccess, so log output does not match the field names one to one.
	 */
	@Override
	public String toString() {
		return "ShareInfo{" + "headIconUrl='" + headIconUrl + '\'' + ", nickname='" + nickname + '\''
				+ ", isSignSuccess=" + signed + ", habitIconUrl='" + habitIconUrl + '\'' + ", signTime='" + signTime
				+ '\'' + ", habitTitle='" + habitTitle + '\'' + ", habitDesc='" + habitDesc + '\'' + ", signDay='"
				+ signDay + '\'' + ", signDate='" + signDate + '\'' + '}';
	}
}
