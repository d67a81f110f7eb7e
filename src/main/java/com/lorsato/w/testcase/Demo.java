/*
 * Sets the config's server URL to a local address, then asserts that LorsatoApp derives a non-null
 * HTTP server URL from it.
 */
package com.lorsato.w.testcase;

import android.test.AndroidTestCase;

import com.lorsato.w.LorsatoApp;

import junit.framework.Assert;

public class Demo extends AndroidTestCase{
	public void testSomething() throws Throwable{
		LorsatoApp.getInstance().getConfig().serverUrl = "http://192.168.0.157:88/lorsato/";
		LorsatoApp.getServerWSUrl();
		Assert.assertTrue(LorsatoApp.getServerHttpUrl() != null);
	}
}
