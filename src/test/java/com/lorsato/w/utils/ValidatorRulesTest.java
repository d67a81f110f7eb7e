/*
 * Pins the Validator checks for phone, account id and password input, an AESCipher round trip
 * under one key, and the CityDao lookups over the bundled city data. The city test counts rows in
 * the asset: four provinces, three cities under 330000, three districts under 330100 and eight
 * cities in all. Changing city.sql therefore means changing these numbers.
 */
package com.lorsato.w.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsato.w.dao.CityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The input rules the account screens branch on: which login a typed account takes
 * (LoginActivity: phone, account id, else user name), the password rules of the register and
 * change-password screens, the stored-secret cipher (the saved password and the SMS-code check), and
 * the province/city/district lists that the address and my-city screens read from assets/city.sql.
 * Runs under Robolectric for the city database (the app's own LorsatoApp and public database).
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorRulesTest {

	@Test
	public void loginAccountKinds() {
		// phone login (action 2)
		assertTrue(Validator.isPhoneValid("13812345678"));
		// Both 13 and 19 prefixes pass while 12 fails, so a leading 1 alone is not enough.
		assertTrue(Validator.isPhoneValid("19900000000"));
		// not a phone: wrong prefix, length, or not digits
		assertFalse(Validator.isPhoneValid("12812345678"));
		assertFalse(Validator.isPhoneValid("1381234567"));
		assertFalse(Validator.isPhoneValid("138123456789"));
		assertFalse(Validator.isPhoneValid("1381234567a"));
		assertFalse(Validator.isPhoneValid(null));
		// account id login (action 1, version 2)
		assertTrue(Validator.isAccountIdValid("100023"));
		// Eleven digits starting with 2 fail the phone check yet pass as an account id.
		assertTrue(Validator.isAccountIdValid("23812345678"));
		// user name login (action 1, version 1)
		assertFalse(Validator.isAccountIdValid("lisi"));
		// Letters fail, and so does a leading zero.
		assertFalse(Validator.isAccountIdValid("0123"));
		assertFalse(Validator.isAccountIdValid(null));
	}

	@Test
	public void passwordRules() {
		// Length bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
		assertFalse(Validator.isPasswordLengthValid("12345"));
		assertTrue(Validator.isPasswordLengthValid("123456"));
		assertTrue(Validator.isPasswordLengthValid("1234567890123456"));
		assertFalse(Validator.isPasswordLengthValid("12345678901234567"));
		// Symbols pass, but a space or Chinese characters make a password invalid.
		assertTrue(Validator.isPasswordValid("Ab1!@#"));
		assertFalse(Validator.isPasswordValid("abc 123"));
		assertFalse(Validator.isPasswordValid("密码abc123"));
		assertTrue(Validator.isContainChinese("密码abc123"));
		assertFalse(Validator.isContainChinese("abc123"));
	}

	@Test
	public void storedSecretRoundTripsOnlyWithItsKey() {
		AESCipher cipher = new AESCipher();
		String stored = cipher.encryptString("secret-1", "device-42");
		// The stored form must not be the secret itself.
		assertNotEquals("secret-1", stored);
		// A new AESCipher decrypts it, so only the stored text and the key are needed.
		assertEquals("secret-1", new AESCipher().decryptString(stored, "device-42"));
		// a wrong SMS code (key) gives no key, so the screen says the code is wrong
		assertTrue(Validator.isEmpty(cipher.decryptString(stored, "device-43")));
		// nothing stored, or not a cipher text: no password, so the start goes to LoginActivity
		assertNull(cipher.decryptString(null, "device-42"));
		assertNull(cipher.decryptString("plain", "device-42"));
	}

	@Test
	public void cityListsComeFromCitySql() {
		Object[] provinces = CityDao.queryProvince();
		assertEquals(4, provinces.length);
		// Rows are maps keyed by column name; values are compared through toString, so their Java
		// type does not matter.
		assertEquals("110000", ((Map<?, ?>) provinces[0]).get("ProvinceID").toString());
		assertEquals("北京市", ((Map<?, ?>) provinces[0]).get("ProvinceName").toString());

		Object[] cities = CityDao.queryCity("330000");
		assertEquals(3, cities.length);
		assertEquals("330100", ((Map<?, ?>) cities[0]).get("CityID").toString());
		assertEquals("杭州市", ((Map<?, ?>) cities[0]).get("CityName").toString());

		Object[] districts = CityDao.queryDistrict("330100");
		assertEquals(3, districts.length);
		assertEquals("上城区", ((Map<?, ?>) districts[0]).get("DistrictName").toString());
		// a city without districts is chosen as it is (AddressSelectCityActivity)
		assertNull(CityDao.queryDistrict("330300"));
		// An unknown province gives null, not an empty array.
		assertNull(CityDao.queryCity("999999"));
		assertEquals(8, CityDao.queryAllCities().length);
	}
}
