/*
 * Tests the current user's chatSound value against fixed bit patterns to decide sound and
 * vibration, and returns false when there is no user or an exception occurs.
 */
package com.lorsato.w.services.chat;

import com.lorsato.w.LorsatoApp;

/**
 * 及时判断聊天的选项状态
 */

public class CheckSoundStutasUtil {

	public static boolean isSelectSound()
	{
		try {
			if(LorsatoApp.getInstance().getRoot().getMe() != null)
			{
				// For example, a chatSound of 1 shifts to 2 and 11 shifts to 22, so both return
				// true.
				if(((LorsatoApp.getInstance().getRoot().getMe().chatSound)<<1) == (1<<1)
						||((LorsatoApp.getInstance().getRoot().getMe().chatSound)<<1) == ((1<<1)|(1<<2)|(1<<4)))
				{
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isSelectVibrate()
	{
		try {
			if(LorsatoApp.getInstance().getRoot().getMe() != null)
			{
				// For example, 10 and 11 both shift right to 5, so both return true.
				if(((LorsatoApp.getInstance().getRoot().getMe().chatSound)>>1) == ((1<<2)|(1<<0)))
				{
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
