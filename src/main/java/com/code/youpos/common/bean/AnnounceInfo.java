package com.code.youpos.common.bean;

/**
 * An announcement for the main screen. Announcements sort newest first: by id, descending,
 * compared as numbers when both ids are numeric.
 */
public class AnnounceInfo implements Comparable<AnnounceInfo> {

    private String id;
    /** 1 when the announcement is to be shown. */
    private int announceStatus;
    private String announceTitle;
    private String announceContent;

    public String getId() {
        return id;
    }

    public int getAnnounceStatus() {
        return announceStatus;
    }

    public String getAnnounceTitle() {
        return announceTitle;
    }

    public String getAnnounceContent() {
        return announceContent;
    }

    @Override
    public int compareTo(AnnounceInfo other) {
        String a = id == null ? "" : id;
        String b = other.id == null ? "" : other.id;
        try {
            return Long.compare(Long.parseLong(b), Long.parseLong(a));
        } catch (NumberFormatException e) {
            return b.compareTo(a);
        }
    }
}
