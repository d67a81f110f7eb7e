/*
 * Decodes a popular college-group list message into HomePublicCollegeGroupModel entries. The
 * constructor checks the PDU type and that data is present, reads a type and a record count from
 * the first two blocks, copies the rest into a separate array, and then reads records of ten
 * blocks each in order. Each record's member JSON string is turned into member objects through a
 * ChatGroupInfoModel instance before the model is built. Any exception in the record loop is
 * caught and printed, and the records decoded before it are kept.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ChatGroupInfoModel;
import com.lorsato.w.model.ChatGroupMemberInfoModel;
import com.lorsato.w.model.HomePublicCollegeGroupModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ChatGroupCollegePopularList {
    private static Logger logger = Logger.getLogger(S2C_ChatGroupCollegePopularList.class.getName());
    
    /**
     * Message: PDU_ChatGroupCollegePopularList
     *
     * Command type: 5215
     *
     * Operator: S -> C
     *
     * Note:
     * int type
     int size
     for(size)
     {
       long groupId
       string groupTitle
       int groupAvatarVersion
       int points
       string groupDesc
       boolean if it is a group member
       string groupMember JSON
       boolean officical
       int all member size
       long owner accountId
     }
     */
    public int type = 0;
    /**
     * Record count read from block 1; a value of zero or less leaves data empty.
     */
    public int size = 0;
    public ArrayList<HomePublicCollegeGroupModel> data = new  ArrayList<HomePublicCollegeGroupModel>(0);
    public S2C_ChatGroupCollegePopularList(PDU _pdu) {
        
        if(_pdu.getPduType() != PDU.S2C_CHAT_POPULAR_COLLEGE_GROUP_LIST){
            logger.severe("invalid PDU type: " + _pdu.getPduType());
            return;
        }
        else{
            if(_pdu.getPduData() == null || _pdu.getPduData().length < 1){
                logger.severe("no arguments or wrong number of arguments");
                return;
            }
            else{
                int index = 0;
                type = PDUUtil.getInt(_pdu.getPduData()[index++]);
                size = PDUUtil.getInt(_pdu.getPduData()[index++]);
                int length = _pdu.getPduData().length;
                // The copy needs at least two blocks: with a single block, the read of block 1
                // above already throws, and that read sits outside the try.
                PDUDataBlock [] datas = new PDUDataBlock [length - 2];
                System.arraycopy(_pdu.getPduData(), 2, datas, 0, length - 2);
                if(size > 0){
                    index = 0 ;
                    // Used only for its jsonStrToObj method; one instance serves every record.
                    ChatGroupInfoModel tempInfo =  new ChatGroupInfoModel();
                    // Locals are declared once and overwritten for each record; every one is
                    // re-read before use, so no value carries over between records.
                    long id = 0;
				    String title ="";
				    int groupAvatarVersion = 0;
				    int points = 0;
				    String groupDesc ="";
				    boolean isGroupMember = false;
				    String groupMember ="";
				    ArrayList<ChatGroupMemberInfoModel> jsonStrToObjs = null;
				    boolean isOfficalGroup = false;
				    int allSize = 0;
				    long ownerAccountId = 0L;
                    
                    try {
                        // Reads run sequentially at ten blocks per record, so size 3 needs 2 + 30
                        // = 32 blocks; if fewer remain, the read past the end throws and is caught
                        // below, and data keeps only the records that were completed.
                        for (int i = 0; i < size; i++) {
                            id =PDUUtil.getLong(datas[index++]);
                            title =PDUUtil.getString(datas[index++]);
                            groupAvatarVersion =PDUUtil.getInt(datas[index++]);
                            points =PDUUtil.getInt(datas[index++]);
                            groupDesc =PDUUtil.getString(datas[index++]);
                            isGroupMember  =PDUUtil.getBoolean(datas[index++]);
                            groupMember =PDUUtil.getString(datas[index++]);
                            jsonStrToObjs = tempInfo.jsonStrToObj(groupMember);
                            isOfficalGroup =PDUUtil.getBoolean(datas[index++]);
                            allSize =PDUUtil.getInt(datas[index++]);
                            ownerAccountId =PDUUtil.getLong(datas[index++]);
                            // The second constructor argument is always null here, and points come
                            // before title in the argument order even though title is read first.
                            HomePublicCollegeGroupModel data2 = new HomePublicCollegeGroupModel(id, null, points, title, groupAvatarVersion, groupDesc, isGroupMember, jsonStrToObjs, isOfficalGroup, allSize, ownerAccountId);
                            data.add(data2);
                        }
                        
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
                
            }
        }
        
    }
    
    

}
