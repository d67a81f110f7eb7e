/*
 * Migrates an SQLite database's schema one version at a time, from the version in oldVersion up to
 * 73. doUpgrade picks the single step whose number matches oldVersion. Each step runs its CREATE,
 * ALTER or copy-drop-rename statements, adds one to oldVersion and calls doUpgrade again, so the
 * steps form one recursive chain in which each step runs only after all earlier ones. The db
 * handle and the oldVersion counter are the only state the steps share. Nothing runs unless type
 * equals LorsaToDB.TYPE_PRIVATE. A step that throws ends the chain, and the nearest catch among
 * the step calls still on the stack logs the exception.
 */
package com.lorsato.w.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UpgradeHandler {
    /**
     * Log tag for the Log.w warnings written by the steps' catch blocks. It is an instance field
     * rather than a static one, so each handler holds its own copy.
     */
    private final String TAG = "UpgradeHandler";

    /**
     * Every step reads sqlite_master through this database and then alters it. The handler never
     * opens or closes it, so it must stay open for the whole doUpgrade call.
     */
    private SQLiteDatabase db;

    // Upgrades only run when type == 1
    private int type;
    /**
     * Position in the chain. doUpgrade dispatches on it, and each step adds one before recursing,
     * so a run from any start in 1 to 72 that finishes without errors leaves it at 73. It is never
     * reset, so a second doUpgrade on the same handler finds no step to run.
     */
    private int oldVersion;
    private int newVersion;

    /**
     * Only stores its arguments and checks none of them. No SQL runs until doUpgrade, so a null
     * database first shows up as an exception inside the first step.
     */
    public UpgradeHandler(SQLiteDatabase _db, int _type, int _oldVersion, int _newVersion) {
        db          = _db;
        type        = _type;
        oldVersion  = _oldVersion;
        newVersion  = _newVersion;
    }

    /**
     * Runs exactly one step, the one for the current oldVersion, and relies on that step to
     * advance oldVersion and call back in; the recursion is what walks the chain. Example:
     * oldVersion 70 runs upgradeFromV70ToV71, which sets it to 71 and re-enters here. That runs
     * the 71 step, then the 72 step, and at 73 no branch matches, so the calls unwind. A start at
     * 1 nests 72 step calls before any of them returns.
     */
    public void doUpgrade() {
        // When type does not match, the method returns at once and oldVersion keeps the value the
        // caller gave, so the schema is left as it is.
        if(type == LorsaToDB.TYPE_PRIVATE) {
            // Each branch matches one exact version n and calls the step that moves the schema
            // from n to n+1. A version of 0 or below matches no branch and returns without doing
            // anything.
            if(oldVersion == 1) {
                upgradeFromV1ToV2();
            } else if(oldVersion == 2) {
                upgradeFromV2ToV3();
            } else if(oldVersion == 3) {
                upgradeFromV3ToV4();
            } else if(oldVersion == 4) {
                upgradeFromV4ToV5();
            } else if(oldVersion == 5) {
                upgradeFromV5ToV6();
            } else if(oldVersion == 6) {
                upgradeFromV6ToV7();
            } else if(oldVersion == 7) {
                upgradeFromV7ToV8();
            } else if(oldVersion == 8) {
                upgradeFromV8ToV9();
            } else if(oldVersion == 9) {
                upgradeFromV9ToV10();
            } else if(oldVersion == 10) {
                upgradeFromV10ToV11();
            } else if(oldVersion == 11) {
                upgradeFromV11ToV12();
            } else if(oldVersion == 12) {
                upgradeFromV12ToV13();
            } else if(oldVersion == 13) {
                upgradeFromV13ToV14();
            } else if(oldVersion == 14) {
                upgradeFromV14ToV15();
            } else if(oldVersion == 15) {
                upgradeFromV15ToV16();
            } else if(oldVersion == 16) {
                upgradeFromV16ToV17();
            } else if(oldVersion == 17) {
                upgradeFromV17ToV18();
            } else if(oldVersion == 18) {
                upgradeFromV18ToV19();
            } else if(oldVersion == 19) {
                upgradeFromV19ToV20();
            } else if(oldVersion == 20) {
                upgradeFromV20ToV21();
            } else if(oldVersion == 21) {
                upgradeFromV21ToV22();
            } else if(oldVersion == 22) {
                upgradeFromV22ToV23();
            } else if(oldVersion == 23) {
                // The step for 23 is the first to create meeting, meeting_content and
                // meeting_member. Every later step that alters those tables runs after it in the
                // chain.
                upgradeFromV23ToV24();
            } else if(oldVersion == 24) {
                upgradeFromV24ToV25();
            } else if(oldVersion == 25) {
                upgradeFromV25ToV26();
            } else if(oldVersion == 26) {
                upgradeFromV26ToV27();
            } else if(oldVersion == 27) {
                upgradeFromV27ToV28();
            } else if(oldVersion == 28) {
                upgradeFromV28ToV29();
            } else if(oldVersion == 29) {
                upgradeFromV29ToV30();
            } else if(oldVersion == 30) {
                upgradeFromV30ToV31();
            } else if(oldVersion == 31) {
                upgradeFromV31ToV32();
            } else if(oldVersion == 32) {
                upgradeFromV32ToV33();
            } else if(oldVersion == 33) {
                upgradeFromV33ToV34();
            } else if(oldVersion == 34) {
                upgradeFromV34ToV35();
            } else if(oldVersion == 35) {
                upgradeFromV35ToV36();
            } else if(oldVersion == 36) {
                upgradeFromV36ToV37();
            } else if(oldVersion == 37) {
                upgradeFromV37ToV38();
            } else if(oldVersion == 38) {
                upgradeFromV38ToV39();
            } else if(oldVersion == 39) {
                upgradeFromV39ToV40();
            } else if(oldVersion == 40) {
                upgradeFromV40ToV41();
            } else if(oldVersion == 41) {
                upgradeFromV41ToV42();
            } else if(oldVersion == 42) {
                upgradeFromV42ToV43();
            } else if(oldVersion == 43) {
                upgradeFromV43ToV44();
            } else if(oldVersion == 44) {
                upgradeFromV44ToV45();
            } else if(oldVersion == 45) {
                upgradeFromV45ToV46();
            } else if(oldVersion == 46) {
                upgradeFromV46ToV47();
            } else if(oldVersion == 47) {
                upgradeFromV47ToV48();
            } else if(oldVersion == 48) {
                upgradeFromV48ToV49();
            } else if(oldVersion == 49) {
                upgradeFromV49ToV50();
            } else if(oldVersion == 50) {
                upgradeFromV50ToV51();
            } else if(oldVersion == 51) {
                upgradeFromV51ToV52();
            } else if(oldVersion == 52) {
                upgradeFromV52ToV53();
            } else if(oldVersion == 53) {
                upgradeFromV53ToV54();
            } else if(oldVersion == 54) {
                upgradeFromV54ToV55();
            } else if(oldVersion == 55) {
                upgradeFromV55ToV56();
            } else if(oldVersion == 56) {
                upgradeFromV56ToV57();
            } else if(oldVersion == 57) {
                upgradeFromV57ToV58();
            } else if(oldVersion == 58) {
                upgradeFromV58ToV59();
            } else if(oldVersion == 59) {
                upgradeFromV59ToV60();
            } else if(oldVersion == 60) {
                upgradeFromV60ToV61();
            } else if(oldVersion == 61) {
                upgradeFromV61ToV62();
            } else if(oldVersion == 62) {
                upgradeFromV62ToV63();
            } else if(oldVersion == 63) {
                upgradeFromV63ToV64();
            }else if(oldVersion == 64) {
                upgradeFromV64ToV65();
            }else if(oldVersion == 65) {
                upgradeFromV65ToV66();
            }else if(oldVersion == 66) {
                upgradeFromV66ToV67();
            }else if(oldVersion == 67) {
                upgradeFromV67ToV68();
            }else if(oldVersion == 68) {
                upgradeFromV68ToV69();
            }else if(oldVersion == 69) {
                upgradeFromV69ToV70();
            }else if(oldVersion == 70) {
                upgradeFromV70ToV71();
            }else if(oldVersion == 71) {
                upgradeFromV71ToV72();
            }else if(oldVersion == 72) {
                // The last step. Any oldVersion outside 1 to 72, including 73 after it, ends the
                // chain whether or not it equals newVersion.
                upgradeFromV72ToV73();
            }else if(oldVersion == newVersion) {

            }
        }
    }

    /**
     * Adds a titleImageSize TEXT column to product and then to meeting; existing rows read NULL in
     * it because no default is given. Each check cursor is closed and nulled before the next query
     * and before recursing. No cursor is open while the recursive call runs, and the finally only
     * has to close one left behind by an exception.
     */
    private void upgradeFromV72ToV73() {
        Cursor c = null;
        try {
            String productSQL = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(productSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN titleImageSize TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            String meetingSQL = "select count(*) from sqlite_master where type='table' and name = 'meeting'";
            c = db.rawQuery(meetingSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE meeting ADD COLUMN titleImageSize TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            // Incremented only after both ALTERs have returned. If either one throws, the catch
            // logs it, oldVersion stays at 72 and the chain ends here.
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds jsonContent TEXT to post_notification_related, the table the version 18 to 19 step
     * rebuilt with postRelatedId. Notifications stored earlier read NULL for it. The cursor is
     * closed before recursing, so nothing stays open during the rest of the chain.
     */
    private void upgradeFromV71ToV72() {
        Cursor c = null;
        try {
            String postNotificationSQL = "select count(*) from sqlite_master where type='table' and name = 'post_notification_related'";
            c = db.rawQuery(postNotificationSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE post_notification_related ADD COLUMN jsonContent TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds bonus to ticked_message as TEXT. The name bonus has two declared types across this
     * class. It is TEXT on ticked_message, deal, meeting, product and the three home_ tables, but
     * INTEGER DEFAULT 0 on chat_private, chat, post and post_related, so readers should expect
     * either kind of value depending on the table.
     */
    private void upgradeFromV70ToV71() {
        Cursor c = null;
        try {
            String tickedMessageSQL = "select count(*) from sqlite_master where type='table' and name = 'ticked_message'";
            c = db.rawQuery(tickedMessageSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE ticked_message ADD COLUMN bonus TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds level INTEGER DEFAULT 1 to product_member, so members stored before the upgrade read
     * level 1, the same default meeting_member got one step earlier. It then adds bonus TEXT to
     * deal. Both check cursors are closed and nulled before the recursive call.
     */
    private void upgradeFromV69ToV70() {
        Cursor c = null;
        try {
            String productMemberSQL = "select count(*) from sqlite_master where type='table' and name = 'product_member'";
            c = db.rawQuery(productMemberSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product_member ADD COLUMN level INTEGER DEFAULT 1");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            String dealSQL = "select count(*) from sqlite_master where type='table' and name = 'deal'";
            c = db.rawQuery(dealSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE deal ADD COLUMN bonus TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds bonus INTEGER DEFAULT 0 to chat_private, chat, post and post_related, in that order, so
     * existing messages and posts read 0. All four ALTERs share one try. If the third one throws,
     * the first two columns stay added, oldVersion stays at 68 and the chain stops with a warning.
     */
    private void upgradeFromV68ToV69() {
        Cursor c = null;
        try {
            String chatPrivateSQL = "select count(*) from sqlite_master where type='table' and name = 'chat_private'";
            c = db.rawQuery(chatPrivateSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat_private ADD COLUMN bonus INTEGER DEFAULT 0");
            }

            String chatSQL = "select count(*) from sqlite_master where type='table' and name = 'chat'";
            c = db.rawQuery(chatSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat ADD COLUMN bonus INTEGER DEFAULT 0");
            }

            String postSQL = "select count(*) from sqlite_master where type='table' and name = 'post'";
            c = db.rawQuery(postSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE post ADD COLUMN bonus INTEGER DEFAULT 0");
            }

            String postRelatedSQL = "select count(*) from sqlite_master where type='table' and name = 'post_related'";
            c = db.rawQuery(postRelatedSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE post_related ADD COLUMN bonus INTEGER DEFAULT 0");
            }

            if(null != c) {
                c.close();
                c = null;
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds level INTEGER DEFAULT 1 to meeting_member, so a membership stored before this step
     * reads level 1 rather than NULL. The cursor is released before the recursive call.
     */
    private void upgradeFromV67ToV68() {
        Cursor c = null;
        try {
            String meetingMemberSQL = "select count(*) from sqlite_master where type='table' and name = 'meeting_member'";
            c = db.rawQuery(meetingMemberSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE meeting_member ADD COLUMN level INTEGER DEFAULT 1");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds bPublic INTEGER DEFAULT 1 to product, so every existing product reads 1. Meeting has
     * declared its own bPublic since its CREATE in the version 23 to 24 step, but with a default
     * of 0 there.
     */
    private void upgradeFromV66ToV67() {
        Cursor c = null;
        try {
            String productSQL = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(productSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN bPublic INTEGER DEFAULT 1");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds four columns to ticked_message in one guarded block: webTitle, webImgUrl and webContent
     * as TEXT, and operateId as INTEGER. None has a default, so existing rows hold NULL in all
     * four. Each ALTER is a separate statement, so a throw partway through keeps the columns
     * already added and leaves oldVersion at 65.
     */
    private void upgradeFromV65ToV66() {
        Cursor c = null;
        try {
            String tickedMessageSQL = "select count(*) from sqlite_master where type='table' and name = 'ticked_message'";
            c = db.rawQuery(tickedMessageSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE ticked_message ADD COLUMN webTitle TEXT");
                db.execSQL("ALTER TABLE ticked_message ADD COLUMN webImgUrl TEXT");
                db.execSQL("ALTER TABLE ticked_message ADD COLUMN webContent TEXT");
                db.execSQL("ALTER TABLE ticked_message ADD COLUMN operateId INTEGER");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds bonus TEXT to five tables in order: meeting, product, home_meeting, home_product and
     * home_post. Each check cursor is closed and nulled before the next query, so at most one is
     * open at a time and none is open when the chain recurses.
     */
    private void upgradeFromV64ToV65() {
        Cursor c = null;
        try {
            String meetingSQL = "select count(*) from sqlite_master where type='table' and name = 'meeting'";
            c = db.rawQuery(meetingSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE meeting ADD COLUMN bonus TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            String productSQL = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(productSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN bonus TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }


            String homeMeetingSQL = "select count(*) from sqlite_master where type='table' and name = 'home_meeting'";
            c = db.rawQuery(homeMeetingSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE home_meeting ADD COLUMN bonus TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            String homeProductSQL = "select count(*) from sqlite_master where type='table' and name = 'home_product'";
            c = db.rawQuery(homeProductSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE home_product ADD COLUMN bonus TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            String homePostSQL = "select count(*) from sqlite_master where type='table' and name = 'home_post'";
            c = db.rawQuery(homePostSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE home_post ADD COLUMN bonus TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Creates meeting_checkin_member. IF NOT EXISTS lets the step pass when the table is already
     * there, and the existing layout is then kept as it is. A failure in this step is printed with
     * printStackTrace rather than Log.w, and it still ends the chain because the increment comes
     * after the CREATE.
     */
    private void upgradeFromV63ToV64() {
        // id is the AUTOINCREMENT key, so an insert that omits it gets a value higher than any id
        // used before. The numeric fields default to 0, while name and timeAttend are TEXT with no
        // default.
        String sql = "CREATE TABLE IF NOT EXISTS meeting_checkin_member(" +
                "id                 INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "meetingId          INTEGER DEFAULT 0," +
                "accountId          INTEGER DEFAULT 0," +
                "avatarVersion      INTEGER DEFAULT 0," +
                "name               TEXT," +
                "nBought            INTEGER DEFAULT 0," +
                "timeAttend         TEXT," +
                "bNeedCheckIn       INTEGER DEFAULT 0)";
        try {
            db.execSQL(sql);
            oldVersion++;
            doUpgrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds bOperator INTEGER DEFAULT 0 to meeting_member, so existing members read 0. By this
     * point the table has also gained bSilent handling at version 27 to 28, the rebuild at 28 to
     * 29 and enabled at 46 to 47.
     */
    private void upgradeFromV62ToV63() {
        Cursor c = null;
        try {
            String meetingMemberSQL = "select count(*) from sqlite_master where type='table' and name = 'meeting_member'";
            c = db.rawQuery(meetingMemberSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE meeting_member ADD COLUMN bOperator INTEGER DEFAULT 0");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds memberSize INTEGER DEFAULT 0 to home_public_group. This is a new column, because the
     * version 33 to 34 rebuild moved the old memberCount values into points. The check cursor is
     * not nulled before recursing, so the finally closes it after the remaining steps have
     * returned.
     */
    private void upgradeFromV61ToV62() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'home_public_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE home_public_group ADD COLUMN memberSize INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds viewCount INTEGER DEFAULT 0 to meeting and then to product, so every row stored before
     * the upgrade starts with a view count of 0.
     */
    private void upgradeFromV60ToV61() {
        Cursor c = null;
        try {
            String meetingSQL = "select count(*) from sqlite_master where type='table' and name = 'meeting'";
            c = db.rawQuery(meetingSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE meeting ADD COLUMN viewCount INTEGER DEFAULT 0");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            String productSQL = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(productSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN viewCount INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds maxParticipant and paidQuantity as INTEGER DEFAULT 0, and address as TEXT, to
     * home_meeting. The previous step rebuilt that table with id as its last column, so these
     * three land after id in column order, which matters to any positional SELECT.
     */
    private void upgradeFromV59ToV60() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'home_meeting'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE home_meeting ADD COLUMN maxParticipant INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE home_meeting ADD COLUMN paidQuantity INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE home_meeting ADD COLUMN address TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Rebuilds home_meeting to add an id INTEGER PRIMARY KEY AUTOINCREMENT column. It creates
     * home_meeting_new, copies the five data columns by name, drops the old table and renames the
     * new one. The INSERT's explicit column list leaves id out, so SQLite numbers the copied rows
     * 1, 2, 3 and so on, in insert order.
     */
    private void upgradeFromV58ToV59() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'home_meeting'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("CREATE TABLE IF NOT EXISTS home_meeting_new(meetingId INTEGER NOT NULL,title TEXT,titleImageVersion INTEGER DEFAULT 1,time TEXT,memberCount INTEGER,id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // The copy must come before the DROP, or the rows would be lost. If a
                // home_meeting_new table is already present, IF NOT EXISTS keeps it, and this
                // INSERT adds the copied rows to whatever it already holds.
                db.execSQL("INSERT INTO home_meeting_new(meetingId, title, titleImageVersion, time, memberCount) SELECT meetingId, title, titleImageVersion, time, memberCount FROM home_meeting");
                db.execSQL("DROP TABLE home_meeting");
                // The rename can only succeed once the old home_meeting is gone, because SQLite
                // rejects renaming to a name that is already in use.
                db.execSQL("ALTER TABLE home_meeting_new RENAME TO home_meeting");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Gives post_related a jsonContent TEXT column, which existing rows read as NULL. Gives post a
     * bSharedFixed INTEGER DEFAULT 0 column, so existing posts read 0. The single sql variable is
     * reassigned for the second check.
     */
    private void upgradeFromV57ToV58() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'post_related'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE post_related ADD COLUMN jsonContent TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            sql = "select count(*) from sqlite_master where type='table' and name = 'post'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE post ADD COLUMN bSharedFixed INTEGER DEFAULT 0");
            }

            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds feeRatio to product_category, the table created at version 51 to 52. It is declared
     * TEXT, so under SQLite's TEXT affinity a number written to it is stored as text.
     */
    private void upgradeFromV56ToV57() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product_category'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product_category ADD COLUMN feeRatio TEXT");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds relationType and oppositeRelationType, both INTEGER DEFAULT 0, to chat_group_member.
     * These are the same two names account carries after version 54 to 55, and existing members
     * read 0 for both.
     */
    private void upgradeFromV55ToV56() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'chat_group_member'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat_group_member ADD COLUMN relationType INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE chat_group_member ADD COLUMN oppositeRelationType INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds oppositeRelationType INTEGER DEFAULT 0 to account after the 25-column rebuild at
     * version 50 to 51. Worked number: the table then has 26 columns, with the new one placed
     * after deviceType.
     */
    private void upgradeFromV54ToV55() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'account'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE account ADD COLUMN oppositeRelationType INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds deliveredCount INTEGER DEFAULT 0 to deal, so deals stored before the upgrade read a
     * delivered count of 0 rather than NULL.
     */
    private void upgradeFromV53ToV54() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'deal'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE deal ADD COLUMN deliveredCount INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Adds webContent TEXT to chat and then to chat_private. Both tables already got webTitle and
     * webImgUrl at version 44 to 45. The first check cursor is closed and nulled before the second
     * query.
     */
    private void upgradeFromV52ToV53() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'chat'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat ADD COLUMN webContent TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            sql = "select count(*) from sqlite_master where type='table' and name = 'chat_private'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat_private ADD COLUMN webContent TEXT");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Creates product_category with id as an INTEGER PRIMARY KEY without AUTOINCREMENT, so an
     * insert that omits id gets the next rowid. level1, level2 and level3 are NOT NULL and have no
     * defaults, so every insert must supply all three. There is no try: a throw leaves here before
     * oldVersion changes and goes to the nearest catch up the stack.
     */
    private void upgradeFromV51ToV52() {
        String productCate = "CREATE TABLE IF NOT EXISTS product_category(id INTEGER PRIMARY KEY NOT NULL,level1 INTEGER NOT NULL,level2 INTEGER NOT NULL,level3 INTEGER NOT NULL,name TEXT,en TEXT)";
        db.execSQL(productCate);
        oldVersion++;
        doUpgrade();
    }

    /**
     * Rebuilds account into the 25-column layout from createNewAccount: it creates new_account,
     * copies every row, drops account and renames new_account. The SELECT names columns added by
     * earlier steps by name: draft at 8 to 9, appVersion and deviceType at 21 to 22,
     * bSendFriendRequest at 24 to 25, the fm fields and city at 29 to 30, friendRequestSendTime at
     * 36 to 37 and bPostVip at 38 to 39. So this step relies on all of those having run.
     */
    private void upgradeFromV50ToV51() {
        Cursor c = null;
        try {
            String accountSQL = "select count(*) from sqlite_master where type='table' and name = 'account'";
            c = db.rawQuery(accountSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                createNewAccount();
                // The INSERT has no target column list, so values land by position; the 25 names
                // selected here match the 25 columns of new_account one for one. Changing this
                // list or createNewAccount without the other shifts values into the wrong columns.
                String sql = "INSERT INTO new_account " +
                        "SELECT " +
                        "id, accountId, name, phone " +
                        ", avatarVersion, sex, relationType, remark" +
                        ", requestAddFriendMsg, bAddFriend, bSendFriendRequest" +
                        ", friendRequestSendTime, signature, source, bCertified" +
                        ", draft, fmName, fmPhone, fmEmail" +
                        ", fmCompany, fmTitle, city, appVersion" +
                        ", bPostVip, deviceType " +
                        "FROM account";
                db.execSQL(sql);
                // Reached only after the copy has succeeded, because a failing INSERT throws
                // first. On that path the original account table is left in place.
                sql = "DROP TABLE account";
                db.execSQL(sql);
                sql = "ALTER TABLE new_account RENAME TO account";
                db.execSQL(sql);
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Creates home_public_college_group with the same six columns, in the same order, as the
     * home_public_group rebuilt at version 33 to 34, and with no id key. No try wraps it, so a
     * failure propagates before oldVersion changes.
     */
    private void upgradeFromV49ToV50() {
        String college = "CREATE TABLE IF NOT EXISTS home_public_college_group("+
                "groupId            INTEGER NOT NULL," +
                "groupAvatarVersion INTEGER DEFAULT 1," +
                "title              TEXT," +
                "points             INTEGER," +
                "isMember           INTEGER," +
                "description        TEXT" +
                ")";
        db.execSQL(college);
        oldVersion++;
        doUpgrade();
    }

    /**
     * Adds enabled INTEGER DEFAULT 0 and time TEXT to product, then enabled INTEGER DEFAULT 0 to
     * meeting. Existing products and meetings therefore read enabled as 0 and time as NULL.
     */
    private void upgradeFromV48ToV49() {
        Cursor c = null;
        try {
            String productSQL = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(productSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN enabled INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE product ADD COLUMN time TEXT");
            }
            String meetingSQL = "select count(*) from sqlite_master where type='table' and name = 'meeting'";
            c = db.rawQuery(meetingSQL, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE meeting ADD COLUMN enabled INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds three TEXT columns to product, gradeProduct, gradeShipping and gradeCaptain, each NULL
     * for existing rows. They are added one statement at a time, so a throw on the second keeps
     * gradeProduct and leaves oldVersion at 47.
     */
    private void upgradeFromV47ToV48() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN gradeProduct TEXT");
                db.execSQL("ALTER TABLE product ADD COLUMN gradeShipping TEXT");
                db.execSQL("ALTER TABLE product ADD COLUMN gradeCaptain TEXT");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds enabled INTEGER DEFAULT 0 to meeting_member. product_member is handled differently: its
     * rebuild at version 28 to 29 copies an existing enabled column from the old table by name.
     */
    private void upgradeFromV46ToV47() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'meeting_member'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE meeting_member ADD COLUMN enabled INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }


    /**
     * Adds eight TEXT columns to deal_member in a fixed order: country, state, city, district,
     * address, zip, name and phone. With no defaults, existing members hold NULL in all of them.
     * Each ALTER is its own statement, so a throw at any point keeps the columns added so far and
     * stops the chain at 45.
     */
    private void upgradeFromV45ToV46() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'deal_member'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE deal_member ADD COLUMN country TEXT");
                db.execSQL("ALTER TABLE deal_member ADD COLUMN state TEXT");
                db.execSQL("ALTER TABLE deal_member ADD COLUMN city TEXT");
                db.execSQL("ALTER TABLE deal_member ADD COLUMN district TEXT");
                db.execSQL("ALTER TABLE deal_member ADD COLUMN address TEXT");
                db.execSQL("ALTER TABLE deal_member ADD COLUMN zip TEXT");
                db.execSQL("ALTER TABLE deal_member ADD COLUMN name TEXT");
                db.execSQL("ALTER TABLE deal_member ADD COLUMN phone TEXT");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds webTitle and webImgUrl TEXT columns to chat, closes that check cursor, then adds the
     * same two to chat_private. webContent follows for both tables at version 52 to 53.
     */
    private void upgradeFromV44ToV45() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'chat'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat ADD COLUMN webTitle TEXT");
                db.execSQL("ALTER TABLE chat ADD COLUMN webImgUrl TEXT");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            sql = "select count(*) from sqlite_master where type='table' and name = 'chat_private'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat_private ADD COLUMN webTitle TEXT");
                db.execSQL("ALTER TABLE chat_private ADD COLUMN webImgUrl TEXT");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
    /**
     * Creates friend_request, keyed by an INTEGER PRIMARY KEY id without AUTOINCREMENT.
     * avatarVersion defaults to 1, and sex, relationType, bCertified and bPostVip default to 0.
     * There is no try, so a failed CREATE leaves oldVersion at 43 and propagates to the nearest
     * catch up the stack.
     */
    private void upgradeFromV43ToV44() {
        String friendRequestTable = "CREATE TABLE IF NOT EXISTS friend_request(" +
                "id                     INTEGER PRIMARY KEY  NOT NULL," +
                "accountId              INTEGER," +
                "name                   TEXT," +
                "avatarVersion          INTEGER DEFAULT 1," +
                "sex                    INTEGER DEFAULT 0," +
                "relationType           INTEGER DEFAULT 0," +
                "remark                 TEXT," +
                "source                 TEXT, " +
                "bCertified             INTEGER DEFAULT 0, " +
                "requestAddFriendMsg    TEXT," +
                "friendRequestSendTime  TEXT," +
                "bPostVip               INTEGER DEFAULT 0" +
                ")";
        db.execSQL(friendRequestTable);

        oldVersion++;
        doUpgrade();
    }

    /**
     * Adds childMeetingId INTEGER DEFAULT 0 to meeting, then four INTEGER DEFAULT 0 columns to
     * chat_group: bClosed, country, state and city. On chat_group the location columns are
     * INTEGER, while meeting declares its own country, state and city as TEXT NOT NULL.
     */
    private void upgradeFromV40ToV41() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'meeting'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE meeting ADD COLUMN childMeetingId INTEGER DEFAULT 0");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            String chat_group = "select count(*) from sqlite_master where type='table' and name = 'chat_group'";
            c = db.rawQuery(chat_group, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat_group ADD COLUMN bClosed INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE chat_group ADD COLUMN country INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE chat_group ADD COLUMN state INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE chat_group ADD COLUMN city INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds isOfficial INTEGER DEFAULT 0 to product_group and to meeting_group, each behind two
     * queries. The first is the sqlite_master count query. The second returns the table's row only
     * when its stored CREATE text contains isOfficial, and the ALTER runs only when that second
     * query finds no row, so a table that already has the column is not altered again.
     */
    private void upgradeFromV39ToV40() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                // The count cursor is closed and dropped before c is reused for the column query,
                // so only one cursor is open at a time.
                c.close();
                c = null;

                // LIKE is a substring match over the whole stored CREATE statement, and for ASCII
                // it ignores case. Any text containing isofficial in any letter case, for example
                // a column named isOfficialX, counts as the column being present.
                sql = "select * from sqlite_master where name = 'product_group' and sql like '%isOfficial%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE product_group ADD COLUMN isOfficial INTEGER DEFAULT 0");
                }
            }
            if(null != c) {
                c.close();
                c = null;
            }

            sql = "select count(*) from sqlite_master where type='table' and name = 'meeting_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'meeting_group' and sql like '%isOfficial%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE meeting_group ADD COLUMN isOfficial INTEGER DEFAULT 0");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds bPostVip INTEGER DEFAULT 0 to account unless the CREATE text stored in sqlite_master
     * already mentions bPostVip. The version 50 to 51 rebuild selects this column by name, so it
     * has to exist by then.
     */
    private void upgradeFromV38ToV39() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'account'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'account' and sql like '%bPostVip%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE account ADD COLUMN bPostVip INTEGER DEFAULT 0");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds childProductId INTEGER DEFAULT 0 to product, so existing products read 0. Meeting gets
     * a childMeetingId column the same way at version 40 to 41.
     */
    private void upgradeFromV37ToV38() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN childProductId INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds friendRequestSendTime TEXT to account, using the same count-then-LIKE pair as the other
     * account steps. The version 50 to 51 copy selects this column by name, and friend_request
     * declares a column of the same name.
     */
    private void upgradeFromV36ToV37() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'account'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'account' and sql like '%friendRequestSendTime%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE account ADD COLUMN friendRequestSendTime TEXT");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds valid INTEGER DEFAULT 1 to product and then to meeting, so every row stored before the
     * upgrade reads valid as 1 rather than 0 or NULL.
     */
    private void upgradeFromV35ToV36() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN valid INTEGER DEFAULT 1");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            sql = "select count(*) from sqlite_master where type='table' and name = 'meeting'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE meeting ADD COLUMN valid INTEGER DEFAULT 1");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds numThumbUp and numThumbDown INTEGER DEFAULT 0 to product, so existing products start
     * with both counts at 0. The two ALTERs share one guard and one try.
     */
    private void upgradeFromV32ToV33() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN numThumbUp INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE product ADD COLUMN numThumbDown INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds wait2CheckCommentSize INTEGER DEFAULT 0 to product, so each existing product starts
     * with that count at 0. The bNewCommentMsg2Check column from version 19 to 20 is different: it
     * is TEXT with no default, so it starts as NULL.
     */
    private void upgradeFromV31ToV32() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product ADD COLUMN wait2CheckCommentSize INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds two columns to phone_contact, the table created at version 22 to 23. phoneContactId is
     * INTEGER with no default, so existing rows hold NULL, and bInvited is INTEGER DEFAULT 0.
     */
    private void upgradeFromV30ToV31() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'phone_contact'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE phone_contact ADD COLUMN phoneContactId INTEGER");
                db.execSQL("ALTER TABLE phone_contact ADD COLUMN bInvited INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds six TEXT columns to account: fmName, fmPhone, fmEmail, fmCompany, fmTitle and city, all
     * NULL for existing rows. There is no per-column LIKE check here, so if one of these names
     * already exists SQLite rejects that ALTER, the warning is logged and the chain stops at 29.
     */
    private void upgradeFromV29ToV30() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'account'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE account ADD COLUMN fmName TEXT");
                db.execSQL("ALTER TABLE account ADD COLUMN fmPhone TEXT");
                db.execSQL("ALTER TABLE account ADD COLUMN fmEmail TEXT");
                db.execSQL("ALTER TABLE account ADD COLUMN fmCompany TEXT");
                db.execSQL("ALTER TABLE account ADD COLUMN fmTitle TEXT");
                db.execSQL("ALTER TABLE account ADD COLUMN city TEXT");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Rebuilds product_member and then meeting_member with the create, copy, drop, rename
     * sequence, using the staging tables from creatProductMemberNew and creatMeetingMemberNew.
     * Both INSERTs have no column list, so values go by position: 11 selected columns into 11 for
     * product_member, and 19 into 19 for meeting_member.
     */
    private void upgradeFromV28ToV29() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product_member'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                creatProductMemberNew();
                // The new product_member's NOT NULL constraints apply to the copied rows. These
                // cover productMemberId, productId, accountId, joinTime, lastViewTime, opinion and
                // bActive, so an old row with NULL in any of them makes this INSERT throw before
                // the old table is dropped. The SELECT also reads bSilent, from the previous step,
                // and enabled.
                db.execSQL("INSERT INTO product_member_new SELECT id, productMemberId, productId, accountId, referrer , joinTime, lastViewTime, opinion, bSilent, bActive, enabled FROM product_member");
                db.execSQL("DROP TABLE product_member");
                db.execSQL("ALTER TABLE product_member_new RENAME TO product_member");
            }
            if(null != c) {
                c.close();
                c = null;
            }

            sql = "select count(*) from sqlite_master where type='table' and name = 'meeting_member'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                creatMeetingMemberNew();
                db.execSQL("INSERT INTO meeting_member_new SELECT id, meetingMemberId, meetingId, accountId, referrerId , joinTime, timeLastView, timePurchase, bSilent, bActive, nBought, receipt, fmName, fmPhone, fmEmail, fmCompany, fmTitle, fmCV1, fmCV2 FROM meeting_member");
                db.execSQL("DROP TABLE meeting_member");
                db.execSQL("ALTER TABLE meeting_member_new RENAME TO meeting_member");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds bSilent INTEGER DEFAULT 0 to product_member and to meeting_member, each only when that
     * table's stored CREATE text lacks bSilent. Trace: meeting_member as created at version 23 to
     * 24 already declares bSilent, so for it the LIKE query finds a row and the ALTER is skipped.
     */
    private void upgradeFromV27ToV28() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product_member'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'product_member' and sql like '%bSilent%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE product_member ADD COLUMN bSilent INTEGER DEFAULT 0");
                }
            }
            if(null != c) {
                c.close();
                c = null;
            }

            sql = "select count(*) from sqlite_master where type='table' and name = 'meeting_member'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'meeting_member' and sql like '%bSilent%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE meeting_member ADD COLUMN bSilent INTEGER DEFAULT 0");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Creates meeting_comment with an AUTOINCREMENT id, and with isRead and isSystemMsg defaulting
     * to 0. There is no try, so a failure propagates to the nearest catch up the stack with
     * oldVersion still at 26.
     */
    private void upgradeFromV26ToV27() {
        String meetingComment = "CREATE TABLE IF NOT EXISTS meeting_comment(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,meetingCommentId INTEGER DEFAULT 0,meetingId INTEGER DEFAULT 0,accountId INTEGER DEFAULT 0,time TEXT,textContent TEXT,imageId INTEGER,isRead INTEGER DEFAULT 0,isSystemMsg INTEGER DEFAULT 0)";
        db.execSQL(meetingComment);
        oldVersion++;
        doUpgrade();
    }

    /**
     * Adds bBreakPoint INTEGER DEFAULT 0 to post_related unless the stored CREATE text already
     * mentions bBreakPoint. The layout from the version 17 to 18 rebuild does not include
     * bBreakPoint, so on that path the LIKE query finds nothing and the ALTER runs.
     */
    private void upgradeFromV25ToV26() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'post_related'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'post_related' and sql like '%bBreakPoint%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE post_related ADD COLUMN bBreakPoint INTEGER DEFAULT 0");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds bSendFriendRequest INTEGER DEFAULT 0 to account when its CREATE text lacks that name.
     * The account rebuilt at version 20 to 21 has no such column, so after that rebuild the ALTER
     * runs and appends it after the columns added at 21 to 22.
     */
    private void upgradeFromV24ToV25() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'account'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'account' and sql like '%bSendFriendRequest%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE account ADD COLUMN bSendFriendRequest INTEGER DEFAULT 0");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Creates meeting, meeting_content and meeting_member, in that order, with no try. If the
     * second CREATE throws, meeting stays created, oldVersion stays at 23 and the exception goes
     * to the nearest catch up the stack. IF NOT EXISTS makes a rerun skip any table already
     * present.
     */
    private void upgradeFromV23ToV24() {
        String table = "CREATE TABLE IF NOT EXISTS meeting(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,meetingId INTEGER DEFAULT 0,hostId INTEGER DEFAULT 0,parentMeetingId INTEGER DEFAULT 0,timeStart TEXT NOT NULL,timeEnd TEXT NOT NULL,timeClose TEXT NOT NULL,country TEXT NOT NULL,state TEXT NOT NULL,city TEXT NOT NULL,address TEXT NOT NULL,title TEXT NOT NULL,localTitleImgPath TEXT,titleImageVersion INTEGER DEFAULT 1,longitude TEXT,latitude TEXT,price TEXT,maxParticipants INTEGER DEFAULT 0,maxCompanions INTEGER DEFAULT 0,participantedCount INTEGER DEFAULT 0,status INTEGER,bPublic INTEGER DEFAULT 0,fmFields INTEGER DEFAULT 0,fmCN1 TEXT,fmCN2 TEXT,refundPolicy TEXT)";
        db.execSQL(table);
        table = "CREATE TABLE IF NOT EXISTS meeting_content(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,meetingContentId INTEGER NOT NULL,meetingId INTEGER NOT NULL,type INTEGER NOT NULL,content TEXT,imageSize TEXT)";
        db.execSQL(table);
        // This meeting_member layout has the same 19 columns, in the same order, as
        // creatMeetingMemberNew. So the positional copy at version 28 to 29 moves each column of a
        // table created here into the column of the same name.
        table = "CREATE TABLE IF NOT EXISTS meeting_member(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,meetingMemberId INTEGER DEFAULT 0,meetingId INTEGER DEFAULT 0,accountId INTEGER DEFAULT 0,referrerId INTEGER DEFAULT 0,joinTime TEXT NOT NULL,timeLastView TEXT NOT NULL,timePurchase TEXT NOT NULL,bSilent INTEGER DEFAULT 0,bActive INTEGER DEFAULT 0,nBought INTEGER DEFAULT 0,receipt TEXT,fmName TEXT,fmPhone TEXT,fmEmail TEXT,fmCompany TEXT,fmTitle TEXT,fmCV1 TEXT,fmCV2 TEXT)";
        db.execSQL(table);
        oldVersion++;
        doUpgrade();
    }

    /**
     * Creates phone_contact. relationType defaults to -1 here rather than the 0 used by account
     * and friend_request, and avatarVersion defaults to 1.
     */
    private void upgradeFromV22ToV23() {
        String phoneContact = "CREATE TABLE IF NOT EXISTS phone_contact(id INTEGER PRIMARY KEY  NOT NULL,lorsatoAccountId INTEGER,accountName TEXT,phoneName TEXT,phone TEXT,avatarVersion INTEGER DEFAULT 1,relationType INTEGER DEFAULT -1,section TEXT)";
        db.execSQL(phoneContact);
        oldVersion++;
        doUpgrade();
    }

    /**
     * Adds appVersion and deviceType, both INTEGER DEFAULT 0, to account. Each has its own LIKE
     * check on the stored CREATE text, so either one can be added without the other. The nested
     * block closes and nulls the first column cursor before reusing c for the second.
     */
    private void upgradeFromV21ToV22() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'account'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'account' and sql like '%appVersion%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE account ADD COLUMN appVersion INTEGER DEFAULT 0");
                }
                if(null != c) {
                    c.close();
                    c = null;
                }

                sql = "select * from sqlite_master where name = 'account' and sql like '%deviceType%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE account ADD COLUMN deviceType INTEGER DEFAULT 0");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Rebuilds account into the 14-column layout of creatAccountNew. The INSERT has no target
     * column list, so values are placed by position and the aliases are only labels. Trace: the
     * tenth value, requestAddFriend, lands in bAddFriend, and the thirteenth, idVerifyStatus,
     * lands in bCertified. After the rename the old names requestAddFriend and idVerifyStatus no
     * longer exist on account.
     */
    private void upgradeFromV20ToV21() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'account'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                creatAccountNew();
                db.execSQL("INSERT INTO account_new  SELECT id, accountId, name, phone, avatarVersion, sex, relationType, remark, requestAddFriendMsg, requestAddFriend bAddFriend, signature, source, idVerifyStatus bCertified, draft FROM account");
                // Runs only after the copy has succeeded. SQLite applies an INSERT ... SELECT as a
                // single statement, so a failing copy throws here with account untouched and
                // account_new still present.
                db.execSQL("DROP TABLE account");
                db.execSQL("ALTER TABLE account_new RENAME TO account");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Staging table for the version 20 to 21 rebuild. Its column order is what the positional
     * INSERT there relies on, so the two must change together. IF NOT EXISTS means an account_new
     * that is already present is reused along with any rows it holds.
     */
    private void creatAccountNew() {
        String accountTable = "CREATE TABLE IF NOT EXISTS account_new(id INTEGER PRIMARY KEY  NOT NULL,accountId INTEGER,name TEXT,phone TEXT,avatarVersion INTEGER DEFAULT 1,sex INTEGER DEFAULT 0,relationType INTEGER DEFAULT 0,remark TEXT,requestAddFriendMsg TEXT,bAddFriend INTEGER DEFAULT 0,signature TEXT,source TEXT, bCertified INTEGER DEFAULT 0, draft TEXT)";
        db.execSQL(accountTable);
    }

    /**
     * Adds bNewCommentMsg2Check to product as TEXT when the CREATE text lacks that name. It has no
     * default, so existing products hold NULL.
     */
    private void upgradeFromV19ToV20() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'product' and sql like '%bNewCommentMsg2Check%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE product ADD COLUMN bNewCommentMsg2Check TEXT");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Rebuilds post_notification_related to rename relatedId to postRelatedId, into a table whose
     * id is AUTOINCREMENT. The positional INSERT maps 16 selected columns onto the 16 of the new
     * table. It reads postText and both avatar version columns, added at version 1 to 2, and
     * actionPostId, added at 3 to 4, so those steps must have run.
     */
    private void upgradeFromV18ToV19() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'post_notification_related'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                creatPostNotificationRelatedNew();
                db.execSQL("INSERT INTO post_notification_related_new  SELECT id, relatedId postRelatedId, hostAccountId, postId, postAccountId, actionPostId, actionAccountId, actionTime, actionType, actionString, postAccountName, actionAccountName ,postText, postAccountAvatarVersion, actionAccountAvatarVersion, bRead FROM post_notification_related");
                db.execSQL("DROP TABLE post_notification_related");
                db.execSQL("ALTER TABLE post_notification_related_new RENAME TO post_notification_related");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Staging table for the version 18 to 19 rebuild. Its 16 columns, in this order, are the
     * targets of that positional INSERT, ending with bRead DEFAULT 0.
     */
    private void creatPostNotificationRelatedNew() {
        String notificationTable = "CREATE TABLE IF NOT EXISTS post_notification_related_new(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,postRelatedId INTEGER, hostAccountId INTEGER, postId INTEGER, postAccountId INTEGER, actionPostId INTEGER DEFAULT 0, actionAccountId INTEGER, actionTime TEXT, actionType INTEGER ,actionString TEXT, postAccountName TEXT, actionAccountName TEXT ,postText TEXT, postAccountAvatarVersion INTEGER,actionAccountAvatarVersion INTEGER,bRead INTEGER DEFAULT 0)";
        db.execSQL(notificationTable);
    }

    /**
     * Rebuilds post_related with relatedId renamed to postRelatedId. The 21 selected columns go by
     * position into the 21 columns of post_related_new, then the old table is dropped and the new
     * one renamed. The SELECT needs actionPostId from version 3 to 4 to be present.
     */
    private void upgradeFromV17ToV18() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'post_related'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                creatPostRelatedNew();
                db.execSQL("INSERT INTO post_related_new  SELECT  id ,relatedId postRelatedId, hostAccountId, postId, postAccountId, actionPostId, actionAccountId, actionTime, actionType, actionString, postAccountName, actionAccountName, postText, postImageIds, thumpUpCount, thumpDownCount, commentCount, viewCount, bRead, postAccountAvatarVersion, actionAccountAvatarVersion FROM post_related");
                db.execSQL("DROP TABLE post_related");
                db.execSQL("ALTER TABLE post_related_new RENAME TO post_related");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Staging table for the version 17 to 18 rebuild. Its column order must stay in step with the
     * SELECT in upgradeFromV17ToV18, which copies 21 columns by position.
     */
    private void creatPostRelatedNew() {
        String relatedTable = "CREATE TABLE IF NOT EXISTS post_related_new(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,postRelatedId INTEGER, hostAccountId INTEGER, postId INTEGER, postAccountId INTEGER, actionPostId INTEGER DEFAULT 0, actionAccountId INTEGER, actionTime TEXT, actionType INTEGER, actionString TEXT, postAccountName TEXT, actionAccountName TEXT, postText TEXT, postImageIds TEXT, thumpUpCount INTEGER, thumpDownCount INTEGER, commentCount INTEGER, viewCount INTEGER, bRead INTEGER DEFAULT 0,postAccountAvatarVersion INTEGER,actionAccountAvatarVersion INTEGER);";
        db.execSQL(relatedTable);
    }

    /**
     * Rebuilds post so that parentId becomes parentPostId and id is AUTOINCREMENT; 14 selected
     * columns map by position onto post_new. Later steps add bSharedFixed at version 57 to 58 and
     * bonus at 68 to 69 to the renamed table.
     */
    private void upgradeFromV16ToV17() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'post'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                creatPostNew();
                db.execSQL("INSERT INTO post_new  SELECT id, postId , accountId , accountName , accountAvatarVersion , parentId parentPostId, time , postText , postImagesIds, opinion , commentCount , thumpUpCount , thumpDownCount , viewCount FROM post");
                db.execSQL("DROP TABLE post");
                db.execSQL("ALTER TABLE post_new RENAME TO post");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Staging table for the version 16 to 17 rebuild. The positional copy there depends on this
     * column order, with parentPostId in sixth place receiving the old parentId values.
     */
    private void creatPostNew() {
        String postTable = "CREATE TABLE IF NOT EXISTS post_new(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,postId INTEGER, accountId INTEGER, accountName TEXT, accountAvatarVersion INTEGER, parentPostId INTEGER, time TEXT, postText TEXT, postImagesIds TEXT, opinion INTEGER, commentCount INTEGER, thumpUpCount INTEGER, thumpDownCount INTEGER, viewCount INTEGER)";
        db.execSQL(postTable);
    }

    /**
     * Adds description TEXT to home_public_group unless its CREATE text already contains
     * description. The version 33 to 34 rebuild selects this column by name, so it has to exist by
     * then.
     */
    private void upgradeFromV15ToV16() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'home_public_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'home_public_group' and sql like '%description%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE home_public_group ADD COLUMN description TEXT");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Creates product_comment_all, then drops discussion. Only the drop is inside the try, and the
     * increment and recursive call come after that block, so a failed drop is logged and the chain
     * still continues. A failed CREATE, being outside the try, propagates before oldVersion
     * changes.
     */
    private void upgradeFromV14ToV15() {
        String commentTable = "CREATE TABLE IF NOT EXISTS product_comment_all(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,commentId INTEGER NOT NULL,productId INTEGER NOT NULL,accountId INTEGER NOT NULL,time TEXT NOT NULL,topic INTEGER NOT NULL,textContent TEXT,imageId INTEGER,reply TEXT,statusCaptain INTEGER,rejectReason TEXT,statusOperator INTEGER,isSystemMsg INTEGER,isRead INTEGER)";
        db.execSQL(commentTable);

        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'discussion'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("DROP TABLE discussion;");
            }
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }

        oldVersion++;
        doUpgrade();
    }

    /**
     * Adds isMember INTEGER, with no default, to home_public_group when its CREATE text lacks
     * isMember, so existing rows hold NULL until rewritten. LIKE '%isMember%' is a substring test,
     * so any longer name that contains isMember also counts as present.
     */
    private void upgradeFromV13ToV14() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'home_public_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'home_public_group' and sql like '%isMember%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE home_public_group ADD COLUMN isMember INTEGER");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Creates five home_ tables: home_publisher, home_product, home_public_group, home_post and
     * home_meeting. None of them has an id key at this version. Later steps reshape two of them:
     * home_public_group at 33 to 34 and home_meeting at 58 to 59. With no try, a failure on any
     * CREATE keeps the tables already made and propagates with oldVersion at 12.
     */
    private void upgradeFromV12ToV13() {
        String table = "CREATE TABLE IF NOT EXISTS home_publisher(accountId INTEGER,name TEXT,avatarVersion INTEGER DEFAULT 1,relationType INTEGER DEFAULT 0,signature TEXT,funsNum INTEGER)";
        db.execSQL(table);
        table = "CREATE TABLE IF NOT EXISTS home_product(productId INTEGER NOT NULL,title TEXT,titleImageVersion INTEGER DEFAULT 1,price TEXT,memberCount INTEGER)";
        db.execSQL(table);
        table = "CREATE TABLE IF NOT EXISTS home_public_group(groupId INTEGER NOT NULL,groupAvatarVersion INTEGER DEFAULT 1,title TEXT,memberCount INTEGER)";
        db.execSQL(table);
        table = "CREATE TABLE IF NOT EXISTS home_post(postId INTEGER NOT NULL,imageId INTEGER,title TEXT,time TEXT,views INTEGER)";
        db.execSQL(table);
        table = "CREATE TABLE IF NOT EXISTS home_meeting(meetingId INTEGER NOT NULL,title TEXT,titleImageVersion INTEGER DEFAULT 1,time TEXT,memberCount INTEGER)";
        db.execSQL(table);
        oldVersion++;
        doUpgrade();
    }

    /**
     * Creates home, keyed by type with both UNIQUE and PRIMARY KEY. Inserting a second row with
     * the same type fails with a constraint error, and count must always be given because it is
     * NOT NULL with no default.
     */
    private void upgradeFromV11ToV12() {
        String homeTable = "CREATE TABLE IF NOT EXISTS home(type INTEGER UNIQUE PRIMARY KEY NOT NULL, count INTEGER NOT NULL)";
        db.execSQL(homeTable);
        oldVersion++;
        doUpgrade();
    }

    /**
     * Adds avatarVersion INTEGER DEFAULT 0 to chat_group_member when its CREATE text lacks that
     * name. The default here is 0, while tables such as account, friend_request and phone_contact
     * declare avatarVersion DEFAULT 1.
     */
    private void upgradeFromV10ToV11() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'chat_group_member'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'chat_group_member' and sql like '%avatarVersion%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE chat_group_member ADD COLUMN avatarVersion INTEGER DEFAULT 0");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds isHandle INTEGER, with no default, to product_group when its CREATE text lacks
     * isHandle. product_group as created at version 7 to 8 does not declare it, so on that path
     * the column is added.
     */
    private void upgradeFromV9ToV10() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'product_group' and sql like '%isHandle%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE product_group ADD COLUMN isHandle INTEGER");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds draft TEXT to account when the CREATE text has no draft. Both later account rebuilds,
     * at version 20 to 21 and at 50 to 51, select draft by name, so this column must exist before
     * they run.
     */
    private void upgradeFromV8ToV9() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'account'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'account' and sql like '%draft%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE account ADD COLUMN draft TEXT");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Creates product_group with productGroupId, productId, chatGroupId and status all NOT NULL;
     * isHandle and isOfficial are added later, at 9 to 10 and 39 to 40. No try wraps this CREATE,
     * so a failure propagates with oldVersion at 7.
     */
    private void upgradeFromV7ToV8() {
        String groupTable = "CREATE TABLE IF NOT EXISTS product_group(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,productGroupId INTEGER NOT NULL,productId INTEGER NOT NULL,chatGroupId INTEGER NOT NULL,status INTEGER NOT NULL,productTitle TEXT,chatGroupName TEXT,productTitleImageVersion INTEGER,chatGroupTitleImageVersion INTEGER,isMember INTEGER)";
        db.execSQL(groupTable);
        oldVersion++;
        doUpgrade();
    }

    /**
     * Adds needDataFlag INTEGER DEFAULT 0 to chat_private when its CREATE text lacks that name.
     * chat_private as created at version 4 to 5 does not declare it, so on that path the column is
     * added and existing messages read 0.
     */
    private void upgradeFromV6ToV7() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'chat_private'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                c.close();
                c = null;

                sql = "select * from sqlite_master where name = 'chat_private' and sql like '%needDataFlag%'";
                c = db.rawQuery(sql, new String[0]);
                if (null == c || c.getCount() == 0) {
                    db.execSQL("ALTER TABLE chat_private ADD COLUMN needDataFlag INTEGER DEFAULT 0");
                }
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Adds imageSize TEXT to product_content, NULL for existing rows. meeting_content, created at
     * version 23 to 24, declares its own imageSize column in its CREATE instead.
     */
    private void upgradeFromV5ToV6() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'product_content'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE product_content ADD COLUMN imageSize TEXT");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Creates chat_private with serverChatMsgId UNIQUE, so two messages with the same server id
     * cannot both be stored. Any number of rows may hold NULL there, because SQLite treats NULLs
     * as distinct in UNIQUE columns. There is no try, so a failure propagates with oldVersion at
     * 4.
     */
    private void upgradeFromV4ToV5() {
        String chatPrivateTable = "CREATE TABLE IF NOT EXISTS chat_private(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fromAccountId INTEGER NOT NULL, toAccountId INTEGER NOT NULL, time TEXT, type INTEGER, content TEXT, uri TEXT, duration INTEGER DEFAULT 0, isPlayed INTEGER DEFAULT 0, loaded INTEGER DEFAULT 0, imgWidth INTEGER, imgHeight INTEGER, sharedId INTEGER, isRead INTEGER DEFAULT 0, layoutType INTEGER, isTimeLine INTEGER DEFAULT 0,serverChatMsgId INTEGER UNIQUE,status INTEGER)";
        db.execSQL(chatPrivateTable);
        oldVersion++;
        doUpgrade();
    }

    /**
     * Adds actionPostId INTEGER DEFAULT 0 to post_related and post_notification_related together.
     * Both cursors are opened up front, and both must report rows before either ALTER runs. They
     * stay open during the rest of the chain and are closed in the finally as it unwinds, the
     * notification cursor first.
     */
    private void upgradeFromV3ToV4() {
        Cursor postRelatedCursor = null;
        Cursor postNotificationCursor = null;
        try {
            String postRelatedSQL = "select count(*) from sqlite_master where type='table' and name = 'post_related'";
            postRelatedCursor = db.rawQuery(postRelatedSQL, new String[0]);
            String postNotificationSQL = "select count(*) from sqlite_master where type='table' and name = 'post_notification_related'";
            postNotificationCursor = db.rawQuery(postNotificationSQL, new String[0]);
            if (null != postRelatedCursor && postRelatedCursor.getCount() > 0
                    && null != postNotificationCursor && postNotificationCursor.getCount() > 0) {
                db.execSQL("ALTER TABLE post_related ADD COLUMN actionPostId INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE post_notification_related ADD COLUMN actionPostId INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != postNotificationCursor) {
                postNotificationCursor.close();
            }
            if(null != postRelatedCursor) {
                postRelatedCursor.close();
            }
        }
    }

    /**
     * Adds draft TEXT to chat_group, the same column name account gets at version 8 to 9. Existing
     * groups hold NULL in it.
     */
    private void upgradeFromV2ToV3() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'chat_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat_group ADD COLUMN draft TEXT");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * First step of the chain. Adds postText TEXT and the two INTEGER columns
     * postAccountAvatarVersion and actionAccountAvatarVersion to post_notification_related, all
     * NULL for existing rows. The version 18 to 19 rebuild reads these three columns by name.
     */
    private void upgradeFromV1ToV2() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'post_notification_related'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE post_notification_related ADD COLUMN postText TEXT");
                db.execSQL("ALTER TABLE post_notification_related ADD COLUMN postAccountAvatarVersion INTEGER");
                db.execSQL("ALTER TABLE post_notification_related ADD COLUMN actionAccountAvatarVersion INTEGER");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Staging table for the version 28 to 29 rebuild of meeting_member. It has the same 19
     * columns, in the same order, as the meeting_member CREATE at version 23 to 24, and the
     * positional copy depends on that order.
     */
    private void creatMeetingMemberNew() {
        String memberTable = "CREATE TABLE IF NOT EXISTS meeting_member_new(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,meetingMemberId INTEGER DEFAULT 0,meetingId INTEGER DEFAULT 0,accountId INTEGER DEFAULT 0,referrerId INTEGER DEFAULT 0,joinTime TEXT NOT NULL,timeLastView TEXT NOT NULL,timePurchase TEXT NOT NULL,bSilent INTEGER DEFAULT 0,bActive INTEGER DEFAULT 0,nBought INTEGER DEFAULT 0,receipt TEXT,fmName TEXT,fmPhone TEXT,fmEmail TEXT,fmCompany TEXT,fmTitle TEXT,fmCV1 TEXT,fmCV2 TEXT)";
        db.execSQL(memberTable);
    }

    /**
     * Staging table for the version 28 to 29 rebuild of product_member, with 11 columns in the
     * order the positional copy uses. bSilent and enabled default to 0, referrer is nullable, and
     * every other data column is NOT NULL.
     */
    private void creatProductMemberNew() {
        String memberTable = "CREATE TABLE IF NOT EXISTS product_member_new(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,productMemberId INTEGER NOT NULL,productId INTEGER NOT NULL,accountId INTEGER NOT NULL,referrer INTEGER,joinTime TEXT NOT NULL,lastViewTime TEXT NOT NULL,opinion INTEGER NOT NULL,bSilent INTEGER DEFAULT 0,bActive INTEGER NOT NULL,enabled INTEGER DEFAULT 0)";
        db.execSQL(memberTable);
    }

    /**
     * Rebuilds home_public_group to replace memberCount with points. isMember and description must
     * already exist, from versions 13 to 14 and 15 to 16, because the SELECT names them.
     */
    private void upgradeFromV33ToV34() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'home_public_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                createHomePublicGroupNew();
                // memberCount is fourth in this SELECT, so the positional INSERT puts its values
                // into points, the fourth column of the new table. The alias is only a label.
                // Trace: a group stored with memberCount 12 reads points 12 after the rename.
                String sql1 = "INSERT INTO home_public_group_new " +
                        "SELECT " +
                        "groupId, groupAvatarVersion, title, memberCount points" +
                        ", isMember, description " +
                        "FROM home_public_group";
                db.execSQL(sql1);
                sql = "DROP TABLE home_public_group";
                db.execSQL(sql);
                sql = "ALTER TABLE home_public_group_new RENAME TO home_public_group";
                db.execSQL(sql);
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Staging table for the version 33 to 34 rebuild: six columns with no id key. The same layout
     * is used for home_public_college_group at version 49 to 50.
     */
    private void createHomePublicGroupNew() {
        String homeTable = "CREATE TABLE IF NOT EXISTS home_public_group_new("+
                "groupId            INTEGER NOT NULL," +
                "groupAvatarVersion INTEGER DEFAULT 1," +
                "title              TEXT," +
                "points             INTEGER," +
                "isMember           INTEGER," +
                "description        TEXT" +
                ")";
        db.execSQL(homeTable);
    }

    /**
     * Adds points INTEGER DEFAULT 0 to chat_group, so groups stored before the upgrade read 0
     * points. home_public_group got its own points column one step earlier, through the rebuild.
     */
    private void upgradeFromV34ToV35() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'chat_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat_group ADD COLUMN points INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Creates group_category only when sqlite_master reports no table by that name, and it reads
     * the count value itself to decide. IF NOT EXISTS on the CREATE is a second guard, so even a
     * wrong count cannot duplicate the table. serverCategoryId, level1 and level2 are NOT NULL.
     */
    private void upgradeFromV41ToV42() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'group_category'";
            c = db.rawQuery(sql, new String[0]);
            // moveToFirst positions on the single result row, and getInt(0) reads the count.
            // Trace: with no group_category the row holds 0, so the CREATE runs; with the table
            // present it holds 1, so the block is skipped. A null cursor or an empty result also
            // takes the CREATE path.
            if (null == c || !c.moveToFirst() || c.getInt(0) == 0) {
                String categoryTable = "CREATE TABLE IF NOT EXISTS group_category(" +
                        "id             INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "serverCategoryId        INTEGER NOT NULL," +
                        "level1         INTEGER NOT NULL," +
                        "level2         INTEGER NOT NULL," +
                        "name           TEXT," +
                        "en             TEXT" +
                        ")";

                db.execSQL(categoryTable);
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }

    /**
     * Staging table for the version 50 to 51 rebuild, with 25 columns in the order that step's
     * positional SELECT copies. appVersion is declared TEXT here, although version 21 to 22 added
     * it as INTEGER. After the rebuild the column has TEXT affinity, so a number written to it is
     * stored as text.
     */
    private void createNewAccount() {
        String accountTable = "CREATE TABLE IF NOT EXISTS new_account(" +
                "id                     INTEGER PRIMARY KEY  NOT NULL," +
                "accountId              INTEGER," +
                "name                   TEXT," +
                "phone                  TEXT," +
                "avatarVersion          INTEGER DEFAULT 1," +
                "sex                    INTEGER DEFAULT 0," +
                "relationType           INTEGER DEFAULT 0," +
                "remark                 TEXT," +
                "requestAddFriendMsg    TEXT," +
                "bAddFriend             INTEGER DEFAULT 0," +
                "bSendFriendRequest     INTEGER DEFAULT 0," +
                "friendRequestSendTime  TEXT," +
                "signature              TEXT," +
                "source                 TEXT, " +
                "bCertified             INTEGER DEFAULT 0, " +
                "draft                  TEXT," +
                "fmName                 TEXT," +
                "fmPhone                TEXT," +
                "fmEmail                TEXT," +
                "fmCompany              TEXT," +
                "fmTitle                TEXT," +
                "city                   TEXT," +
                "appVersion             TEXT," +
                "bPostVip               INTEGER DEFAULT 0," +
                "deviceType             INTEGER DEFAULT 0" +
                ")";
        db.execSQL(accountTable);
    }

    /**
     * Adds categoryId INTEGER DEFAULT 0 to chat_group, so existing groups read 0. This is the step
     * the chain runs right after group_category is created.
     */
    private void upgradeFromV42ToV43() {
        Cursor c = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name = 'chat_group'";
            c = db.rawQuery(sql, new String[0]);
            if (null != c && c.getCount() > 0) {
                db.execSQL("ALTER TABLE chat_group ADD COLUMN categoryId INTEGER DEFAULT 0");
            }
            oldVersion++;
            doUpgrade();
        }
        catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        finally {
            if(null != c) {
                c.close();
            }
        }
    }
}
