/*
 * Holds a comment on a product together with its review status fields. getAsPDUDataBlock turns the
 * outgoing part into an ordered list of PDUDataBlock values: id, productId, accountId, time and
 * topic as decimal strings, then the text, then the bytes of the file whose path is stored in
 * image. Reply, title, status and read fields are read and written only through the accessors and
 * are not part of that list.
 */
package com.lorsato.w.model;

import android.text.TextUtils;

import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.ByteArrayUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ProductCommentModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private long commentId;
    private long productId;
    private long accountId;
    private long time;
    private byte topic;
    private String textContent;
    private String image;
    private String reply;
    private int statusCaptain;
    private String rejectReason;
    private int statusOperator;
    /**
     * Starts at -1, as isSystemMsg starts false, on instances from the no-argument constructor;
     * the nine-argument constructor overwrites isRead with its argument.
     */
    private int isRead = -1;
    private boolean isSystemMsg = false;
    private String title;

    /**
     * Leaves every field at its declared default, so the fields that getAsPDUDataBlock sends must
     * be set before calling it.
     */
    public ProductCommentModel() {

    }

    /**
     * Does not set id, so getAsPDUDataBlock sends 0 in its first block unless setId is called.
     * commentId is stored but is not sent in that list.
     */
    public ProductCommentModel(long commentId, long productId, long accountId, long time, byte topic,
            String textContent, String image, String reply, int isRead) {
        this.commentId = commentId;
        this.productId = productId;
        this.accountId = accountId;
        this.time = time;
        this.topic = topic;
        this.textContent = textContent;
        this.image = image;
        this.reply = reply;
        this.isRead = isRead;
    }

    /**
     * The block order is fixed and positional: id, productId, accountId, time, topic, text, image.
     * Byte.toString renders a topic of 3 as "3" and a negative byte such as -2 as "-2".
     */
    public ArrayList<PDUDataBlock> getAsPDUDataBlock() {
        ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(0);

        data.add(new PDUDataBlock(Long.toString(id)));
        data.add(new PDUDataBlock(Long.toString(productId)));
        data.add(new PDUDataBlock(Long.toString(accountId)));
        data.add(new PDUDataBlock(Long.toString(time)));
        data.add(new PDUDataBlock(Byte.toString(topic)));
        // TextUtils.isEmpty is true for both null and "", so a null text is sent as an
        // empty-string block rather than causing an error.
        if (TextUtils.isEmpty(textContent)) {
            data.add(new PDUDataBlock(""));
        } else {
            data.add(new PDUDataBlock(textContent));
        }
        // image holds a file path. When a path is present, the file is read whole into one byte
        // block; when it is null or empty, an empty-string block is added. Either way the list
        // always has seven blocks.
        if (TextUtils.isEmpty(image)) {
            data.add(new PDUDataBlock(""));
        } else {
            data.add(new PDUDataBlock(ByteArrayUtil.file2Byte(new File(image))));
        }

        return data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte getTopic() {
        return topic;
    }

    public void setTopic(byte topic) {
        this.topic = topic;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public int getStatusCaptain() {
        return statusCaptain;
    }

    public void setStatusCaptain(int statusCaptain) {
        this.statusCaptain = statusCaptain;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public int getStatusOperator() {
        return statusOperator;
    }

    public void setStatusOperator(int statusOperator) {
        this.statusOperator = statusOperator;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isSystemMsg() {
        return isSystemMsg;
    }

    public void setSystemMsg(boolean isSystemMsg) {
        this.isSystemMsg = isSystemMsg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
