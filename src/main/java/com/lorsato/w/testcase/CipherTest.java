/*
 * Round-trips a fixed string through PDUCipher encryption and decryption and prints both results;
 * with no assertion, it fails only if a call throws.
 */
package com.lorsato.w.testcase;

import android.test.AndroidTestCase;

import com.lorsato.w.pdu.PDUCipher;

public class CipherTest extends AndroidTestCase{
	public void testSomething() throws Throwable{
		String plainTxt= "1fdsfsdfsfdsfdsfdsfdsfs";
		PDUCipher cipher=new PDUCipher();
		byte[] cipherBytes=cipher.encrypt(plainTxt.getBytes());
		String cipherTxt=new String(cipherBytes);
		System.out.println(cipherTxt);
		byte[] dec=cipher.decrypt(cipherBytes);
		System.out.println(new String(dec));
		
	}
	
}
