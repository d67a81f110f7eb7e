/*
 * Copies the device address book into the app's own contact table. getContactsInfos reads one
 * model per phone-number row from the contacts provider, with a cleaned number, the contact's
 * photo and a pinyin section of the name. copyContactsToLocalDB sorts those models with
 * PinyinComparatorForPhoneContacts, upserts each through PhoneContactDao, writes each photo to the
 * avatar cache and returns the numbers. All work runs on the calling thread, and without
 * READ_CONTACTS the provider query throws SecurityException.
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
import android.util.Log;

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
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PhoneContactsService {
    private static final String TAG = "PhoneContactsService";
    private static PinyinComparatorForPhoneContacts pinyinComparator;

    /**
     * Builds one model per Phone data row, so a contact with two numbers yields two models sharing
     * a contact id. Rows with no number are skipped, and a null cursor gives an empty list.
     */
    private static List<PhoneContactModel> getContactsInfos(Context _context) {
        String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        // These indexes follow the order of PHONES_PROJECTION and must change with it.
        final int PHONES_DISPLAY_NAME_INDEX = 0;
        final int PHONES_NUMBER_INDEX = 1;
        final int PHONES_PHOTO_ID_INDEX = 2;
        final int PHONES_CONTACT_ID_INDEX = 3;

        List<PhoneContactModel> contactLists = new ArrayList<PhoneContactModel>();
        ContentResolver resolver = _context.getContentResolver();
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (Validator.isEmpty(phoneNumber)) {
                    continue;
                }
                // Strips whitespace and hyphens, e.g. "138 0000-1111" becomes "13800001111".
                phoneNumber = phoneNumber.replaceAll("[\\s-]+", "");
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

                Bitmap contactPhoto = null;
                // A photo is loaded only when the row's photo id is above 0. The decoded bitmap
                // stays in the model, so every photo is held in memory until the copy finishes.
                if (photoid > 0) {

                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                    contactPhoto = BitmapFactory.decodeStream(input);
                }
                PhoneContactModel contactModel = new PhoneContactModel();
                contactModel.setmName(contactName);
                contactModel.setmPhoneNumber(phoneNumber);
                contactModel.setmAvatar(contactPhoto);
                // The pinyin of the display name is stored as the model's section.
                contactModel.setSection(HanziToPinyin.getPinYin(contactName));
                contactModel.setPhoneContactId(contactid);
                contactLists.add(contactModel);
            }
            phoneCursor.close();
        }
        return contactLists;
    }

    /**
     * Reads, then sorts, then copies, logging the time before and after each phase. The returned
     * numbers follow the sorted order and repeat when the same number appears on several rows.
     * pinyinComparator is replaced on each call.
     */
    public static List<String> copyContactsToLocalDB(Context _context) {
        List<String> phoneNumberList = new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        Log.i(TAG, "获取联系人列表 当前时间：" + c.getTime());
        List<PhoneContactModel> contactList = getContactsInfos(_context);
        c.setTimeInMillis(System.currentTimeMillis());
        Log.i(TAG, "成功获取联系人列表 当前时间（开始排序）：" + c.getTime());
        pinyinComparator = new PinyinComparatorForPhoneContacts();
        Collections.sort(contactList, pinyinComparator);
        c.setTimeInMillis(System.currentTimeMillis());
        Log.i(TAG, "排序完成（开始复制联系人到自己数据库） 当前时间：" + c.getTime());
        for (PhoneContactModel phoneContactModel : contactList) {
            PhoneContactDao.insertOrUpdateContact(phoneContactModel);
            phoneNumberList.add(phoneContactModel.getmPhoneNumber());
            saveBitmapToFile(phoneContactModel);
        }
        c.setTimeInMillis(System.currentTimeMillis());
        Log.i(TAG, "复制联系人列表完成 当前时间：" + c.getTime());
        return phoneNumberList;
    }

    /**
     * Contacts without a photo are skipped. The file name is the MD5 of name plus number, so the
     * same pair overwrites its earlier file. The folder is created if absent, and write errors are
     * only printed, which can leave a partial file.
     */
    private static void saveBitmapToFile(PhoneContactModel model) {
        if (model == null || model.getmAvatar() == null) {
            return;
        }
        File fileFolder = new File(AppCacheDirUtil.getPhoneContactAvatarDirPath());
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        File f = new File(AppCacheDirUtil.getPhoneContactAvatarDirPath(), MD5Util.getMD5(model.getmName() + model.getmPhoneNumber()));
        try {
            FileOutputStream out = new FileOutputStream(f);
            model.getmAvatar().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
