/*
 * Builds the SQLite schema for one database handle. The constructor stores the handle and a mode,
 * and doCreate then runs a fixed series of CREATE TABLE IF NOT EXISTS statements through execSQL.
 * In the public mode it creates only the settings table and replays the bundled city.sql asset. In
 * any other mode it creates the home, chat, account, contact, product, deal, post and meeting
 * tables plus settings, but loads no city data. No table declares foreign keys, so rows are tied
 * together only through the id columns that other code matches up.
 */
package com.lorsato.w.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds no state beyond the constructor arguments, so one instance can run doCreate any number of
 * times against the same handle.
 */
public class CreateHandler {

	/**
	 * The open database every create method writes to; it must be writable before doCreate runs,
	 * because each CREATE goes through execSQL on it.
	 */
	private SQLiteDatabase db;
	/**
	 * Only the comparison in doCreate reads this value: equal to LorsaToDB.TYPE_PUBLIC selects the
	 * short path, and any other number builds the full schema.
	 */
	private int type; //0: 只建 settings 和城市表，其他值: 建全部表
	
	/**
	 * Stores both arguments as given, with no checks, so a null handle shows up only when doCreate
	 * first calls execSQL.
	 */
	public CreateHandler(SQLiteDatabase db, int type){
		this.db = db;
		this.type = type;
	}

	
	/**
	 * The context is used only on the public path, to open the city.sql asset; the full path never
	 * touches it.
	 */
	public void doCreate(Context context){
		// The early return keeps the two paths apart: a public database gets settings plus city
		// rows, and none of the per-account tables below.
		if(type == LorsaToDB.TYPE_PUBLIC){
			createSettings();
			createCitys(context);
			return;
		}
		// Each call below stands alone and the order has no dependency, because no table
		// references another. execSQL throws on a bad statement, so a failure here stops the
		// sequence and leaves every later table uncreated.
		createHome();
		createHomePublisher();
		createHomeProduct();
		createHomePost();
		createHomePublicGroup();
		createHomePublicCollegeGroup();
		createHomeMeeting();
		// Settings is created on both paths, so code that reads settings works with either
		// database type.
		createSettings();
		createChat();
		createChatGroup();
		createGroupMember();
		createChatGroupCategory();
		createTicketMsg();
		createChatPrivate();
		creatAccount();
		creatContact();
		creatFriendRequest();
		creatAddress();
		creatAccountBlock();//拉黑的账号列表
		creatProductCategray();
		creatProduct();
		creatProductGroup();
		creatProductContent();
		creatProductMember();
		creatDeal();
		creatDealMember();
		creatProductCommentAll();
		creatPost();
		creatPostContent();
		creatPostOpinion();
		creatPostRelated();
		creatPostNotificationRelated();
		
		// These meeting tables are created last; like the others, each is skipped if a table of
		// that name already exists.
		createMeeting();
		createMeetingMember();
		createMeetingContent();
		createMeetingGroup();
		createMeetingComment();
		createMeetingCheckInMember();
	}
	
	
	/**
	 * The SQL is built by concatenation, so every fragment except the last must end with a comma
	 * or the column definitions run together.
	 */
	private void createHome(){
		// type is the primary key, so the table keeps at most one row per type, and inserting a
		// type that already exists fails unless the caller handles the conflict.
		String sql = "CREATE TABLE IF NOT EXISTS home(" +
    			"type INTEGER UNIQUE PRIMARY KEY NOT NULL, " +
    			"count INTEGER NOT NULL)";
    	this.db.execSQL(sql);
	}
	
	private void createHomePublisher(){
		// No column is a key or unique, so the same accountId can be stored more than once;
		// avatarVersion starts at 1 and relationType at 0 when the insert omits them.
		String sql = "CREATE TABLE IF NOT EXISTS home_publisher(" +
    			"accountId INTEGER," +
    			"name TEXT," +
				"avatarVersion INTEGER DEFAULT 1," +
				"relationType INTEGER DEFAULT 0," +
				"signature TEXT," +
				"funsNum INTEGER)";
    	db.execSQL(sql);
	}
	
	private void createHomeProduct(){
		// productId is required but not unique; titleImageVersion defaults to 1, matching the
		// default of the product table below.
		String sql = "CREATE TABLE IF NOT EXISTS home_product(" +
    			"productId INTEGER NOT NULL," +
    			"title TEXT," +
				"titleImageVersion INTEGER DEFAULT 1," +
				"price TEXT," +
    			"memberCount INTEGER," +
    			"bonus TEXT)";
    	db.execSQL(sql);
	}
	
	private void createHomePublicGroup(){
		// Same layout as home_public_group minus memberSize, so a row copied from one to the other
		// must drop or supply that column.
		String sql = "CREATE TABLE IF NOT EXISTS home_public_group(" +
    			"groupId INTEGER NOT NULL," +
    			"groupAvatarVersion INTEGER DEFAULT 1," +
				"title TEXT," +
				"points INTEGER," +
    			"isMember INTEGER," +
				"memberSize INTEGER DEFAULT 0," +
				"description TEXT)";
    	db.execSQL(sql);
	}
	
	//首页- 大学公共群组
	private void createHomePublicCollegeGroup(){
		// Holds college public groups apart from home_public_group; rows carry no memberSize
		// column.
		String sql = "CREATE TABLE IF NOT EXISTS home_public_college_group(" +
    			"groupId INTEGER NOT NULL," +
    			"groupAvatarVersion INTEGER DEFAULT 1," +
				"title TEXT," +
				"points INTEGER," +
    			"isMember INTEGER," +
				"description TEXT)";
    	db.execSQL(sql);
	}
	
	private void createHomePost(){
		// Only postId is required; the other columns may stay NULL when the insert omits them.
		String sql = "CREATE TABLE IF NOT EXISTS home_post(" +
    			"postId INTEGER NOT NULL," +
    			"imageId INTEGER," +
				"title TEXT," +
				"time TEXT," +
				"views INTEGER," +
    			"bonus TEXT)";
    	db.execSQL(sql);
	}
	
	private void createHomeMeeting(){
		// The AUTOINCREMENT id is the local key, so the same meetingId can appear on several rows.
		String sql = "CREATE TABLE IF NOT EXISTS home_meeting(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"meetingId INTEGER NOT NULL," +
				"title TEXT," +
				"titleImageVersion INTEGER DEFAULT 1," +
				"maxParticipant INTEGER DEFAULT 0," +
				"paidQuantity INTEGER DEFAULT 0," +
    			"address TEXT," +
    			"timeStart TEXT," +
    			"bonus TEXT)";
    	db.execSQL(sql);
	}
    
    private void createSettings(){
    	// name is the primary key, so each setting has at most one row. value may be NULL, which a
    	// reader cannot tell apart from a missing row without checking the row count.
    	String sql = "CREATE TABLE IF NOT EXISTS settings(" +
    			"name TEXT UNIQUE PRIMARY KEY NOT NULL, " +
    			"value TEXT)";
    	this.db.execSQL(sql);
    }

    
    private void createChat(){
    	// The leading space inside most fragments separates each definition from the comma before
    	// it; fragments without it rely on the trailing comma alone. Both forms parse.
    	String sql = "CREATE TABLE IF NOT EXISTS chat(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			" accountId INTEGER NOT NULL," +
    			" groupId INTEGER NOT NULL," +
    			" nickname TEXT," +
    			" time TEXT," +
    			" type INTEGER," +
    			" content TEXT," +
    			" uri TEXT," +
    			" duration INTEGER DEFAULT 0," +
    			" isPlayed INTEGER DEFAULT 0," +
    			" loaded INTEGER DEFAULT 0," +
    			" imgWidth INTEGER," +
    			" imgHeight INTEGER," +
    			" sharedId INTEGER," +
    			" isRead INTEGER DEFAULT 0," +
    			" layoutType INTEGER," +
    			" isTimeLine INTEGER DEFAULT 0," +
    			"serverChatMsgId INTEGER UNIQUE," + //服务端消息的id
    			"webTitle TEXT," + //网页分享的Title
    			" webImgUrl TEXT," + //网页分享的ImageUrl
    			" webContent TEXT," + //网页分享的Content
    			" bonus INTEGER DEFAULT 0," +
    			" status INTEGER," +
    			"needDataFlag INTEGER DEFAULT 0)";
    	this.db.execSQL(sql);
    }
    
    private void createChatGroup(){
    	// serverGroupId is both required and unique, so each server group maps to exactly one
    	// local row; newMsgNum and draft keep per-group unread and draft state on that row.
    	String sql = "CREATE TABLE IF NOT EXISTS chat_group(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			" serverGroupId INTEGER NOT NULL UNIQUE," +
    			" title TEXT," +
    			" description TEXT," +
    			" avatarVersion INTEGER DEFAULT 0," +
    			" bOffical INTEGER DEFAULT 0," +
    			" bPublic INTEGER DEFAULT 0," +
    			" points INTEGER DEFAULT 0," +
    			" bClosed INTEGER DEFAULT 0," +
    			" categoryId INTEGER DEFAULT 0," +
    			" country TEXT," +
    			" state TEXT," +
    			" city TEXT," +
    			" newMsgNum INTEGER DEFAULT 0," +
    			" draft TEXT)";
    	this.db.execSQL(sql);
    }
    
    //chat_group_member
    private void createGroupMember(){	
		// Membership rows carry no uniqueness rule, so the same serverGroupId and accountId pair
		// can be inserted twice unless callers check first.
		String sql = "CREATE TABLE IF NOT EXISTS chat_group_member("+
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
    			" serverGroupId INTEGER NOT NULL," +
    			" accountId INTEGER NOT NULL," +
    			" time INTEGER," +
    			" bOwner INTEGER DEFAULT 0," +
    			" bSilent INTEGE DEFAULT 0," +
    			" bBlocked INTEGER DEFAULT 0," +
    			" nickname TEXT," +
    			" avatarVersion INTEGER DEFAULT 0," +
    			" relationType INTEGER DEFAULT 0," +
    			" oppositeRelationType INTEGER DEFAULT 0)";
    	this.db.execSQL(sql);
    }
    
    private void createChatGroupCategory(){
    	// serverCategoryId is required but not unique; level1 and level2 are both required, so
    	// every category row needs two levels, unlike product_category below, which needs three.
    	String sql = "CREATE TABLE IF NOT EXISTS group_category("+
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			" serverCategoryId INTEGER NOT NULL," +
    			" level1 INTEGER NOT NULL," +
    			" level2 INTEGER NOT NULL," +
    			" name TEXT," +
    			" en TEXT)";
    	this.db.execSQL(sql);
    }
    
    private void createChatPrivate(){
    	// Same column set as chat, except that a sender and a receiver account replace accountId,
    	// groupId and nickname; serverChatMsgId follows the same NULL-tolerant uniqueness rule.
    	String sql = "CREATE TABLE IF NOT EXISTS chat_private(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			" fromAccountId INTEGER NOT NULL," +
    			" toAccountId INTEGER NOT NULL," +
    			" time TEXT," +
    			" type INTEGER," +
    			" content TEXT," +
    			" uri TEXT," +
    			" duration INTEGER DEFAULT 0," +
    			" isPlayed INTEGER DEFAULT 0," +
    			" loaded INTEGER DEFAULT 0," +
    			" imgWidth INTEGER," +
    			" imgHeight INTEGER," +
    			" sharedId INTEGER," +
    			" isRead INTEGER DEFAULT 0," +
    			" layoutType INTEGER," +
    			" isTimeLine INTEGER DEFAULT 0," +
    			"serverChatMsgId INTEGER UNIQUE," + //服务端消息的id
    			"webTitle TEXT," + //网页分享的Title
    			" webImgUrl TEXT," + //网页分享的ImageUrl
    			" webContent TEXT," + //网页分享的Content
    			" bonus INTEGER DEFAULT 0," +
    			" status INTEGER," +
    			"needDataFlag INTEGER DEFAULT 0)";
    	this.db.execSQL(sql);
    }

    private void createTicketMsg(){
    	// Unlike chat and chat_private, serverChatMsgId here is not unique and several flags have
    	// no default, so rows may repeat a server id and leave those flags NULL.
    	String sql = "CREATE TABLE IF NOT EXISTS ticked_message(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			" accountId INTEGER NOT NULL," +
    			" time TEXT," +
    			" type INTEGER," +
    			" content TEXT," +
    			" uri TEXT," +
    			" loaded INTEGER," +
    			" imgWidth INTEGER," +
    			" imgHeight INTEGER," +
    			" isRead INTEGER," +
    			" layoutType INTEGER," +
    			" isTimeLine INTEGER," +
    			"serverStatus INTEGER," +
    			"serverChatMsgId INTEGER," + //服务端消息的id
    			"webTitle TEXT," + //网页分享的Title
    			" webImgUrl TEXT," + //网页分享的ImageUrl
    			" webContent TEXT," + //网页分享的Content
    			" status INTEGER DEFAULT 0," +
    			" bonus TEXT," +
    			" operateId INTEGER)";
    	this.db.execSQL(sql);
    }

    private void creatAccount(){
    	// id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid: callers may
    	// set it directly, and an omitted id gets the next free rowid.
    	String sql = "CREATE TABLE IF NOT EXISTS account(" +
    			"id INTEGER PRIMARY KEY  NOT NULL," +
    			"accountId INTEGER," +
    			"name TEXT," +
    			"phone TEXT," +
    			"avatarVersion INTEGER DEFAULT 1," +
    			"sex INTEGER DEFAULT 0," +
    			"relationType INTEGER DEFAULT 0," +
    			"remark TEXT," +
    			"requestAddFriendMsg TEXT," +
    			"bAddFriend INTEGER DEFAULT 0," +
    			"bSendFriendRequest INTEGER DEFAULT 0," +
    			"friendRequestSendTime TEXT," +
    			"signature TEXT," +
				"source TEXT, " +
				"bCertified INTEGER DEFAULT 0, " +
				"draft TEXT, " +
				
				"fmName TEXT, " +
    			"fmPhone TEXT, " +
    			"fmEmail TEXT, " +
    			"fmCompany TEXT, " +
    			"fmTitle TEXT, " +
    			
    			"city TEXT, " +
    			"appVersion TEXT, " +
    			"bPostVip INTEGER DEFAULT 0, " +
    			"oppositeRelationType INTEGER DEFAULT 0, " +
    			"deviceType INTEGER DEFAULT 0" +
    			")";
    	this.db.execSQL(sql);
    }
    
    private void creatContact(){
    	// relationType defaults to -1 here, unlike 0 in account, so a contact row inserted without
    	// a relation differs from an account row inserted the same way.
    	String sql = "CREATE TABLE IF NOT EXISTS phone_contact(" +
    			"id INTEGER PRIMARY KEY  NOT NULL," +
    			"lorsatoAccountId INTEGER," +
    			"accountName TEXT," +
    			"phoneName TEXT," +
    			"phone TEXT," +
    			"avatarVersion INTEGER DEFAULT 1," +
    			"relationType INTEGER DEFAULT -1," +
    			"section TEXT," +
    			"phoneContactId INTEGER," +
    			"bInvited INTEGER DEFAULT 0" +
    			")";
    	this.db.execSQL(sql);
    }
    
    private void creatFriendRequest(){	
		// Mirrors the request-related columns of account in a separate table; id is again a rowid
		// alias that callers may supply.
		String sql = "CREATE TABLE IF NOT EXISTS friend_request("+
				"id INTEGER PRIMARY KEY  NOT NULL,"+
    			"accountId INTEGER," +
    			"name TEXT," +
    			"avatarVersion INTEGER DEFAULT 1," +
    			"sex INTEGER DEFAULT 0," +
    			"relationType INTEGER DEFAULT 0," +
    			"remark TEXT," +
    			"source TEXT, " +
				"bCertified INTEGER DEFAULT 0, " +
    			"requestAddFriendMsg TEXT," +
    			"friendRequestSendTime TEXT," +
				"bPostVip INTEGER DEFAULT 0" +
    			")";
    	this.db.execSQL(sql);
    }
    
    private void creatAddress(){
    	// addressId is the caller-supplied key. accountId has TEXT affinity, so a numeric id
    	// written here is stored as text.
    	String addressSql = "CREATE TABLE IF NOT EXISTS address(" +
    			"addressId INTEGER PRIMARY KEY NOT NULL," +
    			"accountId TEXT NOT NULL," +
    			"bDefault INTEGER," +
    			"country TEXT," +
    			"state TEXT," +
    			"city TEXT," +
    			"district TEXT," +
    			"address TEXT," +
    			"zip TEXT," +
    			"name TEXT," +
    			"phone TEXT)";
    	this.db.execSQL(addressSql);
    }
	
	private void creatPost(){
		// The AUTOINCREMENT id never reuses deleted values, so local ids keep growing while postId
		// carries the server identity and may repeat.
		String sql = "CREATE TABLE IF NOT EXISTS post(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"postId INTEGER, " +
    			"accountId INTEGER, " +
    			"accountName TEXT, " +
    			"accountAvatarVersion INTEGER, " +
    			"parentPostId INTEGER, " +
    			"time TEXT, " +
    			"postText TEXT, " +
    			"postImagesIds TEXT, " +
    			"opinion INTEGER, " +
    			"commentCount INTEGER, " +
    			"thumpUpCount INTEGER, " +
    			"thumpDownCount INTEGER, " +
    			"viewCount INTEGER," +
    			"bSharedFixed INTEGER DEFAULT 0," +
    			"bonus INTEGER DEFAULT 0" +
    			")";
    	this.db.execSQL(sql);
	}
	
	private void creatPostContent(){
		// Each row is one block of a post, linked by postId; nothing orders the blocks except the
		// values callers store in contentId or id.
		String sql = "CREATE TABLE IF NOT EXISTS post_content(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"postId INTEGER, " +
    			"contentId INTEGER, " +
    			"type INTEGER, " +
    			"content TEXT, " +
    			"imageBig TEXT" +
    			")";
    	this.db.execSQL(sql);
	}

	private void creatPostOpinion(){
		// Every column is NOT NULL with no default, so each insert must supply the opinion id,
		// post, account and opinion value.
		String sql = "CREATE TABLE IF NOT EXISTS post_opinion(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"opinionId INTEGER NOT NULL, " +
    			"postId INTEGER NOT NULL, " +
    			"accountId INTEGER NOT NULL, " +
    			"opinion INTEGER NOT NULL" +
    			")";
    	this.db.execSQL(sql);
	}
	
	private void creatPostRelated(){
		// Notification-style rows about posts; bBreakPoint and actionPostId default to 0 and bonus
		// to 0, while the count columns stay NULL unless set.
		String sql = "CREATE TABLE IF NOT EXISTS post_related(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"postRelatedId INTEGER, " +
    			"hostAccountId INTEGER, " +
    			"postId INTEGER, " +
    			"postAccountId INTEGER, " +
    			"actionPostId INTEGER DEFAULT 0, " +
    			"actionAccountId INTEGER, " +
    			"actionTime TEXT, " +
    			"actionType INTEGER, " +
    			"actionString TEXT, " +
    			"postAccountName TEXT, " +
    			"actionAccountName TEXT, " +
    			"postText TEXT, " +
    			"postImageIds TEXT, " +
    			"thumpUpCount INTEGER, " +
    			"thumpDownCount INTEGER, " +
    			"commentCount INTEGER, " +
    			"viewCount INTEGER, " +
    			"bRead INTEGER," +
    			"postAccountAvatarVersion INTEGER," +
    			"actionAccountAvatarVersion INTEGER," +
    			"bBreakPoint INTEGER DEFAULT 0," +
    			"jsonContent TEXT," +
    			"bonus INTEGER DEFAULT 0" +
    			")";
    	this.db.execSQL(sql);
	}
	
	private void creatPostNotificationRelated(){
		// Same leading columns as post_related but without the counts, image ids, bBreakPoint or
		// bonus, so shared insert code must leave those out for this table.
		String sql = "CREATE TABLE IF NOT EXISTS post_notification_related(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"postRelatedId INTEGER, " +
    			"hostAccountId INTEGER, " +
    			"postId INTEGER, " +
    			"postAccountId INTEGER, " +
    			"actionPostId INTEGER DEFAULT 0, " +
    			"actionAccountId INTEGER, " +
    			"actionTime TEXT, " +
    			"actionType INTEGER ," +
    			"actionString TEXT, " +
    			"postAccountName TEXT, " +
    			"actionAccountName TEXT ," +
    			"postText TEXT, " +
    			"postAccountAvatarVersion INTEGER," +
    			"actionAccountAvatarVersion INTEGER," +
    			"bRead INTEGER," +
    			"jsonContent TEXT" +
    			")";
    	this.db.execSQL(sql);
	}
	
	private void creatDeal(){
		// Every column except the two counters is NOT NULL with no default, so an insert must
		// supply all eleven of them or execSQL and insert calls fail the constraint.
		String sql = "CREATE TABLE IF NOT EXISTS deal(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"dealId INTEGER NOT NULL," +
    			"productId INTEGER NOT NULL," +
    			"series INTEGER NOT NULL," +
    			"price TEXT NOT NULL," +
    			"quantity INTEGER NOT NULL," +
    			"startTime TEXT NOT NULL," +
    			"endTime TEXT NOT NULL," +
    			"closeTime TEXT NOT NULL," +
    			"status INTEGER NOT NULL," +
    			"bonus TEXT NOT NULL," +
    			"paidQuantity INTEGER DEFAULT 0," +
    			"deliveredCount INTEGER DEFAULT 0)";
    	this.db.execSQL(sql);
	}
	
	private void creatProduct(){
		// Besides the id, productId, categoryId, captainId, title and memberCount are required.
		// valid and bPublic default to 1 and enabled to 0, so a new row counts as valid and public
		// but not enabled until updated.
		String sql = "CREATE TABLE IF NOT EXISTS product(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"productId INTEGER NOT NULL," +
    			"categoryId INTEGER NOT NULL," +
    			"captainId INTEGER NOT NULL," +
    			"parentProductId INTEGER,"+
    			"childProductId INTEGER DEFAULT 0," +
    			"title TEXT NOT NULL," +
    			"bonus TEXT," +
    			"titleImage TEXT," +
    			"titleImageVersion INTEGER DEFAULT 1," +
    			"shipRegion TEXT," +
    			"refundPolicy TEXT," +
    			"memberCount INTEGER NOT NULL," +
    			"wait2CheckCommentSize INTEGER DEFAULT 0," +
    			"numThumbUp INTEGER DEFAULT 0," +
    			"numThumbDown INTEGER DEFAULT 0," +
				"valid INTEGER DEFAULT 1," +
				
				"gradeProduct TEXT," +
				"gradeShipping TEXT," +
				"gradeCaptain TEXT," +
				"enabled INTEGER DEFAULT 0," +
				"time TEXT," +
				"viewCount INTEGER DEFAULT 0," +
				"bPublic INTEGER DEFAULT 1," +
				"titleImageSize TEXT)";
    	this.db.execSQL(sql);
	}
	
	private void creatProductGroup(){
		// Links a product to a chat group; all four ids and status are required, and isOfficial
		// defaults to 0.
		String sql = "CREATE TABLE IF NOT EXISTS product_group(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"productGroupId INTEGER NOT NULL," +
    			"productId INTEGER NOT NULL," +
    			"chatGroupId INTEGER NOT NULL," +
    			"status INTEGER NOT NULL," +
    			"productTitle TEXT," +
    			"chatGroupName TEXT," +
    			"productTitleImageVersion INTEGER," +
    			"chatGroupTitleImageVersion INTEGER," +
    			"isMember INTEGER," +
    			"isHandle INTEGER," +
    			"isOfficial INTEGER DEFAULT 0)";
    	this.db.execSQL(sql);
	}
	
	private void creatProductContent(){
		// One content block per row for a product, keyed locally by the AUTOINCREMENT id and tied
		// to the product by productId.
		String sql = "CREATE TABLE IF NOT EXISTS product_content(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"productContentId INTEGER NOT NULL," +
    			"productId INTEGER NOT NULL," +
    			"type INTEGER NOT NULL," +
    			"content TEXT," +
    			"imageSize TEXT)";
    	this.db.execSQL(sql);
	}
	
	private void creatProductCategray(){
		// id is a plain INTEGER PRIMARY KEY, so category ids come from the caller. All three
		// levels are required.
		String sql ="CREATE TABLE IF NOT EXISTS product_category(" +
				"id INTEGER PRIMARY KEY NOT NULL," +
				"level1 INTEGER NOT NULL," +
				"level2 INTEGER NOT NULL," +
				"level3 INTEGER NOT NULL," +
				"name TEXT," +
				"en TEXT," +
				"feeRatio TEXT)";
		this.db.execSQL(sql);
	}

	private void creatDealMember(){
		// The shipping address is copied into each row, so a member keeps the address used at
		// purchase even if the address table changes later.
		String sql = "CREATE TABLE IF NOT EXISTS deal_member(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"dealMemberId INTEGER NOT NULL," +
    			"dealId INTEGER NOT NULL," +
    			"accountId INTEGER NOT NULL," +
    			"addressId INTEGER," +
    			"quantity INTEGER NOT NULL," +
    			"msgToSeller TEXT," +
    			"shipStatus INTEGER NOT NULL," +
    			"shipCompany TEXT," +
    			"trackingNum TEXT," +
    			"grade INTEGER NOT NULL," +
    			"gradeComments TEXT," +
    			"bGradePointsEarned INTEGER NOT NULL," +
    			"timePurchase TEXT," +
    			"receipt TEXT," +
    			
    			"country TEXT," +
    			"state TEXT," +
    			"city TEXT," +
    			"district TEXT," +
    			"address TEXT," +
    			"zip TEXT," +
    			"name TEXT," +
    			"phone TEXT)";
    	this.db.execSQL(sql);
	}
	
	private void creatProductMember(){
		// joinTime and lastViewTime are NOT NULL with no default, so inserts must always supply
		// them; level defaults to 1.
		String sql = "CREATE TABLE IF NOT EXISTS product_member(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"productMemberId INTEGER NOT NULL," +
    			"productId INTEGER NOT NULL," +
    			"accountId INTEGER NOT NULL," +
    			"referrer INTEGER," +
    			"joinTime TEXT NOT NULL," +
    			"lastViewTime TEXT NOT NULL," +
    			"opinion INTEGER NOT NULL," +
    			"bSilent INTEGER DEFAULT 0," +
    			"bActive INTEGER NOT NULL," +
    			"level INTEGER DEFAULT 1)";
    	this.db.execSQL(sql);
	}
	
	private void creatAccountBlock(){
		// No key or unique rule, so blocking the same account twice for one host stores two rows;
		// both ids have TEXT affinity.
		String sql = "CREATE TABLE IF NOT EXISTS account_block(" +
    			"hostId TEXT NOT NULL," +
    			"accountId TEXT NOT NULL)";
    	this.db.execSQL(sql);
	}

	private void creatProductCommentAll(){
		// isRead and isSystemMsg have no default, so rows inserted without them hold NULL rather
		// than 0.
		String sql = "CREATE TABLE IF NOT EXISTS product_comment_all(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"commentId INTEGER NOT NULL," +
    			"productId INTEGER NOT NULL," +
    			"accountId INTEGER NOT NULL," +
    			"time TEXT NOT NULL," +
    			"topic INTEGER NOT NULL," +
    			"textContent TEXT," +
    			"imageId INTEGER," +
    			"reply TEXT," +
    			"statusCaptain INTEGER," +
    			"rejectReason TEXT," +
    			"statusOperator INTEGER," +
    			"isSystemMsg INTEGER," +
    			"isRead INTEGER)";
    	this.db.execSQL(sql);
	}
	
	private void createMeeting(){
		// Only title is required. Every id and count column defaults to 0, so an unset meetingId
		// reads as 0, not NULL.
		String sql = "CREATE TABLE IF NOT EXISTS meeting(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"meetingId INTEGER DEFAULT 0," +
    			"hostId INTEGER DEFAULT 0," +
    			"parentMeetingId INTEGER DEFAULT 0," +
    			"childMeetingId INTEGER DEFAULT 0," +
    			"timeStart TEXT," +
    			"timeEnd TEXT," +
    			"timeClose TEXT," +
    			"country TEXT," +
    			"state TEXT," +
    			"city TEXT," +
    			"address TEXT," +
    			"title TEXT NOT NULL," +
    			"localTitleImgPath TEXT," +
    			
    			"titleImageVersion INTEGER DEFAULT 1," +
    			"longitude TEXT," +
    			"latitude TEXT," +
    			"price TEXT," +
    			"bonus TEXT," +
    			"maxParticipants INTEGER DEFAULT 0," +
    			"maxCompanions INTEGER DEFAULT 0," +
    			"participantedCount INTEGER DEFAULT 0," +
    			
    			"status INTEGER," +
    			"bPublic INTEGER DEFAULT 0," +
    			"fmFields INTEGER DEFAULT 0," +
    			"fmCN1 TEXT," +
    			"fmCN2 TEXT," +
    			
    			"refundPolicy TEXT," +
    			"valid INTEGER DEFAULT 1," +
    			"enabled INTEGER DEFAULT 0," +
    			"viewCount INTEGER DEFAULT 0," +
    			"titleImageSize TEXT)";
    	this.db.execSQL(sql);
	}
	
	private void createMeetingContent(){
		// Same shape as product_content, keyed to a meeting by meetingId.
		String sql = "CREATE TABLE IF NOT EXISTS meeting_content(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"meetingContentId INTEGER NOT NULL," +
    			"meetingId INTEGER NOT NULL," +
    			"type INTEGER NOT NULL," +
    			"content TEXT," +
    			"imageSize TEXT)";
    	this.db.execSQL(sql);
	}
	
	private void createMeetingMember(){
		// joinTime, timeLastView and timePurchase are NOT NULL with no default and must be given
		// on every insert, while the id columns fall back to 0.
		String sql = "CREATE TABLE IF NOT EXISTS meeting_member(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"meetingMemberId INTEGER DEFAULT 0," +
    			"meetingId INTEGER DEFAULT 0," +
    			"accountId INTEGER DEFAULT 0," +
    			"referrerId INTEGER DEFAULT 0," +
    			"joinTime TEXT NOT NULL," +
    			
    			"timeLastView TEXT NOT NULL," +
    			"timePurchase TEXT NOT NULL," +
    			"bSilent INTEGER DEFAULT 0," +
    			"bActive INTEGER DEFAULT 0," +
    			"nBought INTEGER DEFAULT 0," +
    			
    			"receipt TEXT," +
    			"fmName TEXT," +
    			"fmPhone TEXT," +
    			"fmEmail TEXT," +
    			"fmCompany TEXT," +
    			
    			"fmTitle TEXT," +
    			"fmCV1 TEXT," +
    			"fmCV2 TEXT," +
    			"level INTEGER DEFAULT 1," +
    			"bOperator INTEGER DEFAULT 0)";
    	this.db.execSQL(sql);
	}
	
	private void createMeetingGroup(){
		// Same shape as product_group with meeting columns in place of product ones.
		String sql = "CREATE TABLE IF NOT EXISTS meeting_group(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"meetingGroupId INTEGER NOT NULL," +
    			"meetingId INTEGER NOT NULL," +
    			"chatGroupId INTEGER NOT NULL," +
    			"status INTEGER NOT NULL," +
    			"meetingTitle TEXT," +
    			
    			"chatGroupName TEXT," +
    			"meetingTitleImageVersion INTEGER," +
    			"chatGroupTitleImageVersion INTEGER," +
    			
    			"isMember INTEGER," +
    			"isHandle INTEGER," +
    			"isOfficial INTEGER DEFAULT 0)";
    	this.db.execSQL(sql);
	}
	
	private void createMeetingComment(){
		// Unlike product_comment_all, the read and system flags default to 0 and every id defaults
		// to 0.
		String sql = "CREATE TABLE IF NOT EXISTS meeting_comment(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"meetingCommentId INTEGER DEFAULT 0," +
    			"meetingId INTEGER DEFAULT 0," +
    			"accountId INTEGER DEFAULT 0," +
    			"time TEXT," +
    			
    			"textContent TEXT," +
    			"imageId INTEGER," +
    			"isRead INTEGER DEFAULT 0," +
    			"isSystemMsg INTEGER DEFAULT 0)";
    	this.db.execSQL(sql);
	}
	
	private void createMeetingCheckInMember(){
		// Each check-in row holds a copy of the member name and avatar version, so it can be shown
		// without joining account.
		String sql = "CREATE TABLE IF NOT EXISTS meeting_checkin_member(" +
    			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
    			"meetingId INTEGER DEFAULT 0," +
    			"accountId INTEGER DEFAULT 0," +
    			"avatarVersion INTEGER DEFAULT 0," +
    			"name TEXT," +
    			
    			"nBought INTEGER DEFAULT 0," +
    			"timeAttend TEXT," +
    			"bNeedCheckIn INTEGER DEFAULT 0)";
    	this.db.execSQL(sql);
	}
	
    /**
     * Passes the same handle this instance holds; the asset name is resolved against the app's
     * assets folder.
     */
    private void createCitys(Context context){
    	executeAssetsSQL(context, db, "city.sql");
    }

    //逐行读取 assets 中的 SQL 文件，遇到以 ';' 结尾的行就执行累积的语句
    private void executeAssetsSQL(Context context, SQLiteDatabase database, String sqlFileName){
    	// Every exception is caught and logged, so a missing asset or a bad statement never
    	// reaches doCreate's caller. Statements run before the failure stay applied and the rest
    	// of the file is skipped.
    	try{
    		InputStream in = context.getAssets().open(sqlFileName);
    		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));    
    		String buffer = ""; 
    		String sqlUpdate = "";
    		while((sqlUpdate = bufferedReader.readLine()) != null){   
    			// Lines are joined with no separator, so a statement split as "INSERT INTO city"
    			// and "VALUES(1,'x');" becomes "INSERT INTO cityVALUES(1,'x')". Split statements
    			// need a space at the end or start of a line.
    			buffer += sqlUpdate;
    			// A statement ends only where a line's trimmed text ends in ';'. Text after the
    			// last such line is never run, and two statements on one line run as one.
    			if(sqlUpdate.trim().endsWith(";")){
    				// replace removes every ';' in the buffer, not only the closing one, so any
    				// ';' inside a value is dropped as well. Each buffer is passed to execSQL as a
    				// single statement.
    				this.db.execSQL(buffer.replace(";", ""));
    				buffer = "";
    			}
    		}
    		// The reader and stream are closed here only when the loop finishes.
    		bufferedReader.close();
    		in.close();
    	}catch (Exception e) {
			Log.i("lorsato", "sql出错了" + e.getMessage());
			e.printStackTrace();
		}
    }

}
