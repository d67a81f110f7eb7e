/*
 * Callback contract through which an Upgrade object is passed to handleUpdateInfo.
 */
package com.lorsato.w.update;

public interface IUpgradeXMLHandler {
	public void handleUpdateInfo(Upgrade upgrade);
}
