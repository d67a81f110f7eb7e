/*
 * Keeps one user in memory as public fields that the handlers read and change in place. Strings
 * start empty rather than null. The block set, addresses, transactions and bonuses start as empty
 * collections that the account owns. The LinkedHashSet keeps blocked ids unique and in insertion
 * order.
 */
package com.lorsato.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in backend: one account as the server keeps it in memory. Passwords are kept as the
 * user typed them (they arrive through PDUCipher and are decrypted on arrival). Money is in
 * hundredths (fen), as S2C_MeInfo carries it.
 */
public class Account {

	public long id;
	public String phone = "";
	public String password = "";
	public String payPassword = "";
	public String name = "";
	public int sex;
	public String signature = "";
	public int avatarVersion;
	public int certified;
	public int points;
	public String email = "";
	public int cash;
	public int cashFrozen;
	public int deposit;
	public String fmName = "";
	public String fmPhone = "";
	public String fmEmail = "";
	public String fmCompany = "";
	public String fmTitle = "";
	public String city = "";
	public String doNotDisturb = "";
	public int chatSound = 1;
	public String bankName = "";
	public String bankAccNum = "";
	public String bankAccName = "";
	public String featuresJson = "{\"checkIn\":true}";
	public String lang = "";
	public String appVersion = "";
	public int deviceType;
	public int postVip;
	/** third-party sign-in ids: wechat unionid, QQ open id, Weibo uid */
	public String wechatId = "";
	public String qqId = "";
	public String weiboId = "";
	/** accounts this one has blocked */
	public Set<Long> blocked = new LinkedHashSet<Long>();
	public List<Address> addresses = new ArrayList<Address>();
	/** newest last */
	public List<Txn> transactions = new ArrayList<Txn>();
	/** newest last; the deal and meeting parts add to it when a referral earns (the total is their sum) */
	public List<Bonus> referralBonuses = new ArrayList<Bonus>();

	public boolean hasPayPassword() {
		return payPassword != null && payPassword.length() > 0;
	}

	/** A delivery address. */
	public static class Address {
		public long id;
		public int bDefault;
		public String name = "";
		public String phone = "";
		public String state = "";
		public String city = "";
		public String district = "";
		public String address = "";
		public String zip = "";
	}

	/**
	 * A money movement (model.TransactionLogModel): amounts in fen, negative when they leave; the
	 * type codes are adapter.me.BalanceAdapter's (0 in, 1 out, 2 balance pay, 3 balance to
	 * deposit, 4 deposit to balance, 15/16/17 lucky money, 52/62/72 recharge by WeChat, web pay,
	 * Alipay ...).
	 */
	public static class Txn {
		public long id;
		public int type;
		public int changeCash;
		public int newCash;
		public int changeDeposit;
		public int newDeposit;
		public String content = "";
		public long time;
	}

	/**
	 * A referral bonus (model.ReferralBonusModel): earned through a meeting (type 1) or product
	 * (type 2) that someone bought on this account's referral; amount in fen.
	 */
	public static class Bonus {
		public long id;
		public int type;
		public long targetId;
		public String title = "";
		public String level = "";
		public int quantity;
		public int amount;
		public long timeAdd;
		public long timeGetExpect;
	}
}
