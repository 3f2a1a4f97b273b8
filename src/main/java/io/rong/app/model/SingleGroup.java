/*
 * A plain bean with one getter and setter per field and no other logic. Every field stays null
 * until its setter runs.
 */
package io.rong.app.model;

/**
 * One chat group as GroupsActivity lists it; groupnamePinyin is what the search box matches.
 */
public class SingleGroup {

    private String groupId;
    private String groupname;
    private String groupportrait;
    /**
     * This is set separately from groupname, and neither setter derives one value from the other.
     */
    private String groupnamePinyin;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGroupportrait() {
        return groupportrait;
    }

    public void setGroupportrait(String groupportrait) {
        this.groupportrait = groupportrait;
    }

    public String getGroupnamePinyin() {
        return groupnamePinyin;
    }

    public void setGroupnamePinyin(String groupnamePinyin) {
        this.groupnamePinyin = groupnamePinyin;
    }
}
