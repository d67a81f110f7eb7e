/*
 * Holds the parsed update description (version string, APK url and upgrade level), filled by
 * setters; fields that are never set stay null or 0.
 */
package com.lorsato.w.update;

/**
 * 更新 XML 的内容：版本号、APK 地址、升级等级
 */
public class UpdateInfo {
	private String version;
	private String url;
	private int level;

	public String getVersion() {
		return version;
	}

	public void setVersion(String _version) {
		this.version = _version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String _url) {
		this.url = _url;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int _level) {
		this.level = _level;
	}
}
