/*
 * Reads every phone row from the device contacts provider and builds one model per non-empty
 * number, with the number normalized, the contact photo decoded and a pinyin initial as section.
 * It then mirrors that list into the local contact table through PhoneContactDao, and writes each
 * photo as a JPEG into the avatar cache directory. copyContactsToLocalDB is the only public entry.
 * It calls getContactsInfos, sorts the result with the pinyin comparator, and upserts each entry.
 * It then deletes stored numbers that were not seen in this run.
 */
package com.lorsato.w.services;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;

import com.lorsato.w.contacts.HanziToPinyin;
import com.lorsato.w.contacts.PinyinComparatorForPhoneContacts;
import com.lorsato.w.dao.PhoneContactDao;
import com.lorsato.w.model.PhoneContactModel;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.MD5Util;
import com.lorsato.w.utils.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneContactsUtilService {

	/** Display name column index */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** Phone number column index */
	private static final int PHONES_NUMBER_INDEX = 1;

	/** Photo id column index */
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	/** Contact id column index */
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * Gets the phone contacts information
	 * 
	 * @param _context
	 *            上下文
	 * @return List<PhoneContactModel> 手机通讯录列表
	 */
	private static List<PhoneContactModel> getContactsInfos(Context _context) {
		// The column order here must match the four *_INDEX constants above; reordering either
		// side makes the cursor reads return the wrong columns.
		final String[] PHONES_PROJECTION = new String[] {
				CommonDataKinds.Phone.DISPLAY_NAME,
				CommonDataKinds.Phone.NUMBER, Photo.PHOTO_ID,
				CommonDataKinds.Phone.CONTACT_ID };
		List<PhoneContactModel> contactLists = new ArrayList<PhoneContactModel>(0);

		ContentResolver resolver = _context.getContentResolver();
		Cursor phoneCursor = resolver.query(
				CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null,
				null, null);
		if (phoneCursor != null) {
			// The query is over phone rows, not contacts, so a contact with two numbers yields two
			// models sharing one contact id; rows whose number is empty are skipped entirely.
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				if (!Validator.isEmpty(phoneNumber)) {// 得到手机号码
					// Spaces and dashes are stripped first, then only a leading +86 is dropped;
					// e.g. "+86 138-0000-0000" becomes "+8613800000000" and then "13800000000",
					// while other country prefixes are kept.
					phoneNumber = phoneNumber.replaceAll("[\\s-]+", "");
					if (phoneNumber.startsWith("+86")) {
						phoneNumber = phoneNumber.substring(3);
					}

					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);// 得到联系人名称

					Long contactid = phoneCursor
							.getLong(PHONES_CONTACT_ID_INDEX);
					Long photoId = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
					Bitmap contactPhoto = null;
					if (photoId > 0) {
						// The photo stream is opened through the contact URI built from the
						// contact id, the photo id only decides whether to try.
						Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
						InputStream input = ContactsContract.Contacts
								.openContactPhotoInputStream(resolver, uri);
						contactPhoto = BitmapFactory.decodeStream(input);
					}
					PhoneContactModel contactModel = new PhoneContactModel();
					contactModel.setmName(contactName);
					contactModel.setmPhoneNumber(phoneNumber);
					contactModel.setmAvatar(contactPhoto);
					contactModel
							.setSection(HanziToPinyin.getFirstSpell(contactName));
					contactModel.setPhoneContactId(contactid);
					contactLists.add(contactModel);
				}
			}
			phoneCursor.close();
		}
		return contactLists;
	}

	private static PinyinComparatorForPhoneContacts pinyinComparator;

	public static List<String> copyContactsToLocalDB(Context _context) {
		List<String> phoneNumberList = new ArrayList<String>(0);
		List<PhoneContactModel> contactList = getContactsInfos(_context);
		
		// The comparator is kept in a static field and rebuilt on every call; sorting happens
		// before the upserts, so rows are written in pinyin order.
		pinyinComparator = new PinyinComparatorForPhoneContacts();
		Collections.sort(contactList, pinyinComparator);
		for(PhoneContactModel phoneContactModel: contactList){
			PhoneContactDao.insertOrUpdateContact(phoneContactModel);
			phoneNumberList.add(phoneContactModel.getmPhoneNumber());
			saveBitmapToFile(phoneContactModel);
		}
		
		// Stored numbers absent from this run's list are deleted, e.g. stored [A, B, C] with
		// device [A, C] removes B; contains() on the list makes this a linear scan per stored
		// number.
		List<String> allPhones = PhoneContactDao.getAllPhoneNumber();
		if(!Validator.isEmpty(allPhones) && allPhones.size() >0){
			for(String phone:allPhones){
				if(!phoneNumberList.contains(phone)){
					PhoneContactDao.deletePhoneContactByPhone(phone);
				}
			}
		}
		
		return phoneNumberList;
	}
	
	private static void saveBitmapToFile(PhoneContactModel model){
		if(model != null && model.getmAvatar() != null)
		{    
			File fileFolder = new File(AppCacheDirUtil.getPhoneContactAvatarDirPath());
			if (!fileFolder.exists())
				fileFolder.mkdirs();
			
			// The file name is the MD5 of name concatenated with number, so a null name
			// contributes the text "null" and a change to either value gives a new file name.
			File f = new File(AppCacheDirUtil.getPhoneContactAvatarDirPath(), MD5Util.getMD5(model.getmName() + model.getmPhoneNumber()));    
			try {    
				FileOutputStream out = new FileOutputStream(f);    
				// Any IOException is printed and swallowed, so one failed avatar does not stop the
				// copy loop in copyContactsToLocalDB.
				model.getmAvatar().compress(Bitmap.CompressFormat.JPEG, 100, out);    
				out.flush();    
				out.close();    
			} catch (FileNotFoundException e) {    
				e.printStackTrace();    
			}catch (IOException e) {    
				e.printStackTrace();    
			}    
		}    
	} 

}
