/*
 * Reads assets/config.xml once in the constructor with a pull parser. level is read from anywhere
 * in the document; server, shareUrl, update, mtjAppKey and thirdApp are read only from the runtime
 * element whose first attribute equals runtime. The nested readers share one parser cursor: each
 * walks events until its own end tag and returns with the cursor on it, so the caller's next()
 * resumes after the block. Any parse or IO failure is printed and leaves the remaining fields at
 * their defaults.
 */
package com.lorsato.w;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Config {

	/**
	 * Selects which runtime element is read; it is compared during parsing, so changing it after
	 * construction does not reload anything.
	 */
	public String runtime = "release";
	public int level;
	public String serverUrl;
	public String shareUrl;

	public String updateUrl;
	public String mtjAppKey;
	/**
	 * Null until a thirdApp element is parsed; a later thirdApp element replaces the earlier list.
	 */
	public ArrayList<ThirdApp> thirdApps;

	public Config(Context _context){
		readXML(_context);
		Log.i("Config", "read config finished!");
	}

	public boolean isRelease(){
		return "release".equals(this.runtime);
	}

	public String getRuntime(){
		return this.runtime;
	}

	/**
	 * Returns the first non-null entry named "wechat", or null when the list is absent, empty or
	 * has no match; the three methods below do the same for "qq", "weibo" and "alipay".
	 */
	public ThirdApp getWeChat(){
		if(thirdApps != null && thirdApps.size() > 0){
			Iterator<ThirdApp> iter = thirdApps.iterator();
			ThirdApp app;
			while(iter.hasNext()){
				app = iter.next();
				if(null != app){
					if("wechat".equals(app.getAppName())){
						return app;
					}
				}
			}
		}
		return null;
	}

	public ThirdApp getQQ(){
		if(thirdApps != null && thirdApps.size() > 0){
			Iterator<ThirdApp> iter = thirdApps.iterator();
			ThirdApp app;
			while(iter.hasNext()){
				app = iter.next();
				if(null != app){
					if("qq".equals(app.getAppName())){
						return app;
					}
				}
			}
		}
		return null;
	}

	public ThirdApp getWeiBo(){
		if(thirdApps != null && thirdApps.size() > 0){
			Iterator<ThirdApp> iter = thirdApps.iterator();
			ThirdApp app;
			while(iter.hasNext()){
				app = iter.next();
				if(null != app){
					if("weibo".equals(app.getAppName())){
						return app;
					}
				}
			}
		}
		return null;
	}

	public ThirdApp getAliPay(){
		if(thirdApps != null && thirdApps.size() > 0){
			Iterator<ThirdApp> iter = thirdApps.iterator();
			ThirdApp app;
			while(iter.hasNext()){
				app = iter.next();
				if(null != app){
					if("alipay".equals(app.getAppName())){
						return app;
					}
				}
			}
		}
		return null;
	}


	/**
	 * Non-static inner class, so each instance is tied to the Config that created it.
	 */
	public class ThirdApp{
		private String appName;
		private String appID;
		private String appSecret;

		public ThirdApp(){}

		public ThirdApp(String _appName, String _appID, String _appSecret){
			this.appName = _appName;
			this.appID = _appID;
			this.appSecret = _appSecret;
		}

		public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public String getAppID() {
			return appID;
		}
		public void setAppID(String appID) {
			this.appID = appID;
		}
		public String getAppSecret() {
			return appSecret;
		}
		public void setAppSecret(String appSecret) {
			this.appSecret = appSecret;
		}
	}


	private void readXML(Context _context){

		try {
			// A missing config.xml throws IOException, which is printed, and every field keeps its
			// default.
			InputStream is_xml = _context.getAssets().open("config.xml");

			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is_xml, "UTF-8");
			while(xpp.getEventType() != XmlPullParser.END_DOCUMENT){
				if(xpp.getEventType() == XmlPullParser.START_TAG){
					if(xpp.getName().equals("level")){
						// Surrounding spaces are trimmed, e.g. " 3 " gives 3; non-numeric text
						// throws and, through the Throwable catch, stops parsing the rest of the
						// file.
						level = Integer.parseInt(xpp.nextText().trim());
					}
					else if(xpp.getName().equals("runtime")){
						// Only the first attribute is read, whatever its name; a runtime element
						// without attributes throws and ends the whole parse.
						String current = xpp.getAttributeValue(0);
						if(this.runtime.equals(current)){
							getRutimeItems(xpp);
						}
					}
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void getRutimeItems(XmlPullParser _xpp) throws Throwable{
		// nextText leaves the cursor on each child's end tag, so the next() below moves on
		// correctly.
		while(_xpp.getEventType() != XmlPullParser.END_DOCUMENT){
			if(_xpp.getEventType() == XmlPullParser.START_TAG){
				if("server".equals(_xpp.getName())){
					serverUrl = _xpp.nextText().trim();
				}
				else if("shareUrl".equals(_xpp.getName())){
					shareUrl = _xpp.nextText().trim();
				}
				else if("update".equals(_xpp.getName())){
					updateUrl = _xpp.nextText().trim();
				}
				else if("mtjAppKey".equals(_xpp.getName())){
					mtjAppKey = _xpp.nextText().trim();
				}
				else if("thirdApp".equals(_xpp.getName())){
					this.thirdApps = getThirdApps(_xpp);
				}
			}
			else if(_xpp.getEventType() == XmlPullParser.END_TAG){
				if("runtime".equals(_xpp.getName())){
					return;
				}
			}
			_xpp.next();
		}
	}

	/**
	 * Adds one ThirdApp per appName element and returns on </thirdApp> with the cursor still on
	 * that end tag.
	 */
	private ArrayList<ThirdApp> getThirdApps(XmlPullParser _xpp) throws XmlPullParserException, IOException{
		ArrayList<ThirdApp> thirdApps = new ArrayList<ThirdApp>(0);
		while(_xpp.getEventType() != XmlPullParser.END_DOCUMENT){
			if(_xpp.getEventType() == XmlPullParser.START_TAG){
				if("appName".equals(_xpp.getName())){
					thirdApps.add(getThirdApp(_xpp));
				}
			}
			else if(_xpp.getEventType() == XmlPullParser.END_TAG){
				if("thirdApp".equals(_xpp.getName())){
					return thirdApps;
				}
			}
			_xpp.next();
		}

		return thirdApps;
	}

	/**
	 * Expects appId and appSecret inside the appName element, whose first attribute gives the
	 * name; returns on </appName>, so values placed after it are not read.
	 */
	private ThirdApp getThirdApp(XmlPullParser _xpp) throws XmlPullParserException, IOException{
		ThirdApp thirdApp = new ThirdApp();
		String nodeName;
		while(_xpp.getEventType() != XmlPullParser.END_DOCUMENT){
			if(_xpp.getEventType() == XmlPullParser.START_TAG){
				nodeName = _xpp.getName();
				if("appName".equals(nodeName)){
					thirdApp.setAppName(_xpp.getAttributeValue(0));
				}
				else if("appId".equals(nodeName)){
					thirdApp.setAppID(_xpp.nextText().trim());
				}
				else if("appSecret".equals(nodeName)){
					thirdApp.setAppSecret(_xpp.nextText().trim());
				}
			}
			else if(_xpp.getEventType() == XmlPullParser.END_TAG){
				if("appName".equals(_xpp.getName())){
					return thirdApp;
				}
			}
			_xpp.next();
		}
		return thirdApp;
	}
}
