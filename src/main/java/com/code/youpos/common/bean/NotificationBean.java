/*
 * Serializable notification record with a no-argument constructor and an all-fields constructor.
 * getPushMsgType substitutes "-1" for an empty stored type, and every other getter returns its
 * field as is. The read flag starts false only through the no-argument constructor, since the
 * other constructor overwrites it with its argument, null included.
 */
package com.code.youpos.common.bean;

import com.code.youpos.util.StringUtils;

import java.io.Serializable;

public class NotificationBean implements Serializable {
    /**
     * Declared explicitly, so it does not change when members are added or removed, unlike a value
     * the JVM derives from the class.
     */
    static final long serialVersionUID = 42L;

    private Long id;
    private String title;
    private String msgContent;
    private String pushMsgType;
    private String pushTime;
    private String pushAlias;
    /**
     * A boxed Boolean, so getRead can return null after a null is set, and unboxing it in a
     * boolean test would then throw NullPointerException.
     */
    private Boolean read = false;
    private String msgNotice;

    public NotificationBean() {

    }

    public NotificationBean(Long id, String title, String msgContent,
            String pushMsgType, String pushTime, String pushAlias, Boolean read,
            String msgNotice) {
        this.id = id;
        this.title = title;
        this.msgContent = msgContent;
        this.pushMsgType = pushMsgType;
        this.pushTime = pushTime;
        this.pushAlias = pushAlias;
        this.read = read;
        this.msgNotice = msgNotice;
    }



    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgNotice() {
        return msgNotice;
    }

    public void setMsgNotice(String msgNotice) {
        this.msgNotice = msgNotice;
    }

    public String getPushAlias() {
        return pushAlias;
    }

    public void setPushAlias(String pushAlias) {
        this.pushAlias = pushAlias;
    }

    public String getPushMsgType() {
        // The setter stores the raw value, so only this getter applies the fallback; for example,
        // a stored "2" comes back as "2".
        return StringUtils.isEmpty(pushMsgType) ? "-1" : pushMsgType;
    }

    public void setPushMsgType(String pushMsgType) {
        this.pushMsgType = pushMsgType;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
