/*
 * Keeps a local copy of product comments in the product_comment_all table of the user database,
 * which every method reaches through the LorsatoApp singleton. Most methods wrap their database
 * call in a try block that prints and swallows exceptions, so callers get a default result
 * instead: -1, 0, false or null. Comment queries turn each returned row Map into a
 * ProductCommentModel through createComment. Some queries join product_member and product to
 * filter comments or count unread ones per product. queryMyProductComment merges two sources into
 * a per-product list with titles and unread counts, calling ProductMemberDao and ProductDao.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;
import android.util.Log;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.CommentListModel;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.utils.CommentTimeComparator;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ProductCommentAllDao {
    /**
     * Removes every row of the table, because a null where clause matches all rows and the empty
     * argument array has nothing to bind.
     */
    public static void clearProductCommentAll() {
        try{
            String whereClause = null;
            String[] whereArgs = {};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_comment_all", whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts one product's rows whose isRead is 0, and returns 0 if the count call throws. The
     * long count is converted to an int through its string form, so a count too large for an int
     * makes parseInt throw, and the method also returns 0.
     */
    public static int queryUnReadMsgCount(long _productId){
        int size = 0;
        try {
            String whereClause = "isRead=? AND productId=?";
            String[] whereArgs = {Integer.toString(0), Long.toString(_productId)};
            size = Integer.parseInt(Long.toString(LorsatoApp.getInstance().getRoot().getUserDB()
                                                 .queryCount(
                                                    "product_comment_all", whereClause, whereArgs
                                                 )));
        }catch (Exception e){
            e.printStackTrace();
        }
        return size;
    }
    /**
     * 执行插入评论操作
     * @param _commentModel contentModel
     * @return -1：插入失败，否则插入的行Id
     */
    public static long insertComment(ProductCommentModel _commentModel){
        // Stays -1 if building the values or the insert throws; otherwise it holds what the insert
        // returns. Every column is written straight from the model, and the boolean isSystemMsg is
        // stored as 1 or 0.
        long insertedRowId = -1;
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("commentId", _commentModel.getCommentId());
            contentValues.put("productId", _commentModel.getProductId());
            contentValues.put("accountId", _commentModel.getAccountId());
            contentValues.put("time", _commentModel.getTime());
            contentValues.put("topic", _commentModel.getTopic());
            contentValues.put("textContent", _commentModel.getTextContent());
            contentValues.put("imageId", _commentModel.getImage());
            contentValues.put("reply", _commentModel.getReply());
            contentValues.put("statusCaptain", _commentModel.getStatusCaptain());
            contentValues.put("rejectReason", _commentModel.getRejectReason());
            contentValues.put("statusOperator", _commentModel.getStatusOperator());
            contentValues.put("isRead", _commentModel.getIsRead());
            contentValues.put("isSystemMsg", _commentModel.isSystemMsg()?1:0);
            insertedRowId = LorsatoApp.getInstance().getRoot().getUserDB().insert("product_comment_all", null, contentValues);
        }catch(Exception e){
            e.printStackTrace();
        }
        return insertedRowId;
    }

    public static void deleteCommentByCommentId(long _commentId) {
        try{
            // Matches the commentId column, while deleteCommentById matches the table's id column
            // instead.
            String whereClause = "commentId=?";
            String[] whereArgs = {Long.toString(_commentId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_comment_all", whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void deleteCommentById(long _commentId) {
        try{
            String whereClause = "id=?";
            String[] whereArgs = {Long.toString(_commentId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_comment_all", whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 删除指定productId下的消息（isSystemMsg ==false）
     * @param _productId 产品Id
     */
    public static void deleteCommentByProductId(long _productId) {
        try{
            String whereClause = "productId=? AND isSystemMsg=0";
            String[] whereArgs = {Long.toString(_productId)};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("product_comment_all", whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新评论信息
     * @param _commentModel 按commentId定位，只更新有效的字段
     */
    public static void updateCommentByCommentId(ProductCommentModel _commentModel){
        try{
            // Builds a partial update. Numeric fields are written only when positive and strings
            // only when non-null, so 0 or a negative value can't be stored through this method.
            // isRead is tested with > -1, so 0 (unread) can still be written. reply is not among
            // the columns set here.
            ContentValues contentValues = new ContentValues();
            if(_commentModel.getProductId() > 0) contentValues.put("productId", _commentModel.getProductId());
            if(_commentModel.getAccountId() > 0) contentValues.put("accountId", _commentModel.getAccountId());
            if(_commentModel.getTime() > 0) contentValues.put("time", _commentModel.getTime());
            if(_commentModel.getTopic() > 0) contentValues.put("topic", _commentModel.getTopic());
            if(_commentModel.getTextContent() != null) contentValues.put("textContent", _commentModel.getTextContent());
            if(_commentModel.getImage() != null) contentValues.put("imageId", _commentModel.getImage());
            if(_commentModel.getStatusCaptain() > 0) contentValues.put("statusCaptain", _commentModel.getStatusCaptain());
            if(_commentModel.getRejectReason() != null) contentValues.put("rejectReason", _commentModel.getRejectReason());
            if(_commentModel.getStatusOperator() > 0) contentValues.put("statusOperator", _commentModel.getStatusOperator());
            if(_commentModel.getIsRead() > -1) contentValues.put("isRead", _commentModel.getIsRead());
            // isSystemMsg is written on every call, so a model whose flag is false resets the
            // stored flag to 0.
            contentValues.put("isSystemMsg", _commentModel.isSystemMsg()?1:0);

            String whereClause = "commentId=?";
            String[] whereArgs = {Long.toString(_commentModel.getCommentId())};
            if(!contentValues.keySet().isEmpty())  LorsatoApp.getInstance().getRoot().getUserDB().update("product_comment_all", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 查询产品评论下所有的imageId
     * @param _productId 产品ID
     * @return images Id
     */
    public static ArrayList<Long> queryImageIdsByProductId(long _productId) {
        Object[] objs = null;
        try{

            // Reads only rows whose imageId is greater than 0, in ascending time order. commentId
            // is selected, but only imageId goes into the list.
            String sql = "SELECT imageId,commentId " +
                    "FROM product_comment_all WHERE productId=? AND imageId > 0 ORDER BY time;";
            String[] whereArgs = {Long.toString(_productId)};
            objs = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Null, not an empty list, when the query throws or finds no rows.
        ArrayList<Long> data = null;
        if(objs != null && objs.length != 0){
            data = new ArrayList<Long>(0);
            for (Object obj : objs) {
                long imageId = MapDataUtil.getLong(((Map)obj).get("imageId"));
                data.add( imageId );
            }
        }
        return data;
    }

    /**
     * 根据评论Id获取评论ProductCommentModel
     * @param _commentId 评论Id
     * @return 评论model
     */
    public static ProductCommentModel queryCommentByCommentId(long _commentId) {
        Object[] results = null;
        try{
            String sql = "SELECT * FROM product_comment_all WHERE commentId=?;";
            String[] whereArgs = {Long.toString(_commentId)};
            results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, whereArgs);
        }catch(Exception e){
            e.printStackTrace();
        }

        ProductCommentModel result = null;
        // Only the first returned row is used when several share the commentId; the result is null
        // when none match.
        if(results != null && results.length != 0){
            Map data = (Map)(results[0]);
            result = createComment(data);
        }
        return result;
    }

    /**
     * 根据产品id 查询所有的的产品评论
     * @param _productId 产品id
     * @param _accountId 账号id
     * @param _opinion 0:全部信息，>0： 指定的意见
     * @param _offset 偏移量
     * @param _limit 限制
     * @return 获取产品的评论列表
     */
    public static ArrayList<ProductCommentModel> queryCommentListByProductId(long _productId, long _accountId, byte _opinion, byte _type, int _offset, int _limit) {
        Object[] results = null;
        // Bind values are added in the same order as the placeholders appended below, ending with
        // offset and then limit.
        ArrayList<String> tempParams = new ArrayList<>(0);
        StringBuffer sql = new StringBuffer();
        try{
            // The join on productId pairs each comment with every member row of that product. The
            // GROUP BY time added below then leaves one row per distinct time value.
            sql.append("SELECT commentId,product_comment_all.productId,product_comment_all.accountId,time,topic,textContent,imageId,reply,isRead,isSystemMsg FROM product_comment_all JOIN product_member ON product_comment_all.productId = product_member.productId WHERE product_comment_all.productId = ? ");
            tempParams.add( Long.toString(_productId) );
            // With an opinion above 0, only comments whose author is a member holding that opinion
            // are kept; 0 leaves opinion out of the filter.
            if(_opinion > 0){
                sql.append("AND product_member.opinion = ? AND product_comment_all.accountId = product_member.accountId ");
                tempParams.add( Byte.toString(_opinion) );
            }
            if(_accountId > 0){
                sql.append("AND product_comment_all.accountId = ? ");
                tempParams.add(Long.toString(_accountId));
            }
            // A _type of -1 or lower skips the topic filter; 0 and above must equal the topic
            // exactly.
            if(_type > -1){
                sql.append("AND product_comment_all.topic=? ");
                tempParams.add(Byte.toString(_type));
            }
            sql.append("GROUP BY product_comment_all.time ");
            // LIMIT ?, ? takes the offset first and the count second. For example, offset 20 and
            // limit 10 return the 21st to 30th rows, newest first.
            sql.append("ORDER BY product_comment_all.time DESC LIMIT ?, ?;");
            tempParams.add( Integer.toString(_offset) );
            tempParams.add( Integer.toString(_limit) );

            String[] whereArgs = tempParams.toArray(new String[tempParams.size()]);
            results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql.toString(), whereArgs);
        }catch(Exception e){
            e.printStackTrace();
        }
        ArrayList<ProductCommentModel> data = null;
        if(results != null && results.length != 0){
            data = new ArrayList<ProductCommentModel>(0);
            for(int i = 0; i < results.length; ++i){
                Map object = (Map)(results[i]);
                data.add(createComment(object));
            }
        }
        return data;
    }

    /**
     * 根据产品与用户ID查询评论信息
     * @param _productId 产品Id
     * @param _accountId 账号Id
     * @return 评论列表
     */
    public static ArrayList<ProductCommentModel> queryCommentListByProductAndAccountId(long _productId, long _accountId) {
        Object[] results = null;
        try{
            // There is no ORDER BY, so rows come back in whatever order the database returns them.
            String sql = "SELECT * FROM product_comment_all WHERE productId=? AND accountId=?;";
            String[] whereArgs = {Long.toString(_productId), Long.toString(_accountId)};
            results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }

        ArrayList<ProductCommentModel> data = null;
        if(results != null && results.length != 0){
            data = new ArrayList<ProductCommentModel>(0);
            for(int i = 0; i < results.length; ++i){
                Map object = (Map)(results[i]);
                data.add(createComment(object));
            }
        }
        return data;
    }

    /**
     * 创建评论信息对象 CommentModel
     * @param map map from database
     * @return commentModel
     */
    private static ProductCommentModel createComment(Map map){
        // Reads only the columns listed here. statusCaptain, rejectReason and statusOperator are
        // not taken from the map, and imageId is read as a string.
        long commentId = MapDataUtil.getLong(map.get("commentId"));
        long productId = MapDataUtil.getLong(map.get("productId"));
        long accountId = MapDataUtil.getLong(map.get("accountId"));
        long time = MapDataUtil.getLong(map.get("time"));
        byte topic = MapDataUtil.getByte(map.get("topic"));
        String textContent = MapDataUtil.getString(map.get("textContent"));
        String imageId = MapDataUtil.getString(map.get("imageId"));
        String reply =  MapDataUtil.getString(map.get("reply"));
        int isRead =  MapDataUtil.getInt(map.get("isRead"));
        boolean isSystemMsg = MapDataUtil.getBoolean(map.get("isSystemMsg"));
        ProductCommentModel commentModel = new ProductCommentModel(commentId, productId, accountId, time, topic, textContent, imageId, reply, isRead);
        commentModel.setSystemMsg(isSystemMsg);
        return commentModel;
    }

    public static void updateUnReadMsg2Read(long _productId) {
        // Sets isRead to 1 on every row of the product whose isRead is 0.
        ContentValues contentValues = new ContentValues();
        contentValues.put("isRead", 1);
        try{
            String whereClause = "productId = ? AND isRead = ?";
            String[] whereArgs = {Long.toString(_productId), Integer.toString(0)};
            if(!contentValues.keySet().isEmpty()) LorsatoApp.getInstance().getRoot().getUserDB().update("product_comment_all", contentValues, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取静默产品所有未读消息之和
     * @return  静默产品未读消息数量
     */
    public static int getTotalSilentNewMsgNum() {
        int total = 0;
        try{
            // The accountId test sits in the join condition, so only the current user's member
            // rows are joined. The WHERE test on bSilent = 1 then drops comments without such a
            // row, so only unread comments in products this user has marked silent are counted.
            String sql = "SELECT COUNT(product_comment_all.commentId) AS size FROM product_comment_all " +
                         "LEFT JOIN product_member ON product_member.productId = product_comment_all.productId " +
                         "AND product_member.accountId = ? WHERE product_comment_all.isRead = 0 AND product_member.bSilent = 1";
            Object[] results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, new String[]{Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId)});
            // total stays 0 when the query returns null or no rows, or throws.
            if(results != null) {
                if(results.length > 0){
                    total = MapDataUtil.getInt(((Map)(results[0])).get("size"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return total;
    }

    /**
     * 获取不静默产品所有未读消息之和
     * @return 不静默产品所有未读消息
     */
    public static int getTotalNonSilentNewMsgNum() {
        int total = 0;
        try{
            // Same query as getTotalSilentNewMsgNum but with bSilent = 0. Both require a joined
            // member row for the current user, so comments in products without one are counted by
            // neither method.
            String sql = "SELECT COUNT(product_comment_all.commentId) AS size FROM product_comment_all " +
                    "LEFT JOIN product_member ON product_member.productId = product_comment_all.productId " +
                    "AND product_member.accountId = ? WHERE product_comment_all.isRead = 0 AND product_member.bSilent = 0";
            Object[] results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, new String[]{Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId)});
            if(results != null) {
                if(results.length > 0){
                    total = MapDataUtil.getInt(((Map)(results[0])).get("size"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return total;
    }

    public static boolean updateCommentAccountId(long _newAccountId, long _oldAccountId) {
        // Becomes true only when the update changed at least one row, and false when no row had
        // the old accountId or the update threw. For example, moving account 5 to 9 when no rows
        // carry 5 returns false.
        boolean result = true;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _newAccountId);
            String whereClause = "accountId=?";
            String[] whereArgs = { String.valueOf(_oldAccountId) };

            int updateSize = LorsatoApp.getInstance().getRoot().getUserDB().update("product_comment_all", contentValues, whereClause, whereArgs);
            result = (updateSize > 0);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public static ArrayList<CommentListModel> queryMyProductComment(){
        ArrayList<ProductCommentModel> data = new ArrayList<ProductCommentModel>(0);
        Object[] sources = null;
        try{
            // First source: products with enabled = 0 that have comments, reduced to one row per
            // productId by the GROUP BY.
            String sql = "SELECT newComment.productId AS productId, newComment.time FROM (SELECT product_comment_all.productId,product_comment_all.time FROM product_comment_all JOIN product ON product_comment_all.productId = product.productId WHERE product.enabled = 0 ORDER BY product_comment_all.time) newComment GROUP BY newComment.productId ORDER BY newComment.time DESC";
            sources = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, null);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(sources != null && sources.length > 0){
            for(int i = 0; i < sources.length; ++i){
                Map source = (Map)(sources[i]);
                ProductCommentModel commentModel = new ProductCommentModel();
                commentModel.setProductId(MapDataUtil.getLong(source.get("productId")));
                commentModel.setTime(MapDataUtil.getLong(source.get("time")));
                data.add(commentModel);
            }
        }

        try{
            // Second source: products with enabled = 0 whose captainId is the current user,
            // carrying the product's own time.
            String sql = "SELECT productId, time FROM product WHERE product.captainId = ? AND enabled = 0 ORDER BY time DESC";
            sources = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, new String[]{Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountId)});
        }catch(Exception e){
            e.printStackTrace();
        }

        if(sources != null && sources.length > 0){
            for(int i = 0; i < sources.length; ++i){
                boolean isExist = false;
                Map source = (Map)(sources[i]);
                ProductCommentModel commentModel = new ProductCommentModel();
                commentModel.setProductId(MapDataUtil.getLong(source.get("productId")));
                commentModel.setTime(MapDataUtil.getLong(source.get("time")));
                // A linear scan merges the two sources. A product found in both keeps the larger
                // time and is not added twice; for example, a comment time of 500 and a product
                // time of 800 gives 800.
                for(ProductCommentModel _data : data){
                    if(_data.getProductId() == commentModel.getProductId()){
                        //相同ID的再对比时间指，时间大的拿来用
                        _data.setTime(Math.max(_data.getTime(), commentModel.getTime()));
                        isExist = true;
                        break;
                    }
                }
                if (!isExist){
                    data.add(commentModel);
                }
            }
        }

        // The order of the final list is set entirely by CommentTimeComparator.
        Collections.sort(data, new CommentTimeComparator());

        ArrayList<CommentListModel> result;
        // Returns null rather than an empty list when neither source yields a product.
        if(data.size() == 0){
            result = null;
        }else{
            result = new ArrayList<>(0);
            boolean bSilent;
            for(int i = 0; i < data.size(); ++i){
                long productId = data.get(i).getProductId();
                String title = "";
                int titleImageVersion = 0;
                long captainId = 0;
                // The member-table silent flag is only a fallback; it is replaced by bSilent from
                // getProductCommentRelatedInfo whenever that returns a map.
                bSilent = ProductMemberDao.getSilentByProductIdAndAccountId(productId);
                Map objData = ProductDao.getProductCommentRelatedInfo(productId);
                if(objData != null){
                    bSilent = MapDataUtil.getBoolean(objData.get("bSilent"));
                    title = MapDataUtil.getString(objData.get("title"));
                    titleImageVersion = MapDataUtil.getInt(objData.get("titleImageVersion"));
                    captainId = MapDataUtil.getLong(objData.get("captainId"));
                }
                // The count shown per product adds unread comments to
                // queryCommentWait2CheckMsgSizeByProductId; for example, 3 unread plus 2 gives 5.
                // Each product costs several more queries.
                int newMsgCount = queryUnReadMsgCount(productId);
                int wait2CheckSize = ProductDao.queryCommentWait2CheckMsgSizeByProductId(productId);
                Log.i("lorsato-log", "title=" + title + "  newMsgCount=" +newMsgCount+ "  wait2CheckSize="+wait2CheckSize);
                newMsgCount = newMsgCount + wait2CheckSize;
                result.add(new CommentListModel(productId, title, newMsgCount, titleImageVersion, bSilent, captainId));
            }
        }

        return result;
    }

    public static CommentListModel queryCommentByProductId(long productId){
        // Unlike queryMyProductComment, this takes the silent flag only from the member table and
        // counts only unread comments, without the wait-to-check size. There is no try block here,
        // so an exception thrown by these calls reaches the caller.
        boolean bSilent = ProductMemberDao.getSilentByProductIdAndAccountId(productId);
        String title = "";
        int titleImageVersion = 0;
        long captainId = 0L;
        Map objData = ProductDao.getProductCommentRelatedInfo(productId);
        if(objData != null){
            title = MapDataUtil.getString(objData.get("title"));
            titleImageVersion = MapDataUtil.getInt(objData.get("titleImageVersion"));
            captainId = MapDataUtil.getLong(objData.get("captainId"));
        }
        int newMsgCount = queryUnReadMsgCount(productId);
        return new CommentListModel(productId, title, newMsgCount, titleImageVersion,bSilent, captainId);
    }
}
