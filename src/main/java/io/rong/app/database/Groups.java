package io.rong.app.database;

/**
 * A chat group cached in the local database, keyed by the group id; role is "0" when the user
 * created the group, else "1". GroupsDao reads and writes the fields.
 */
public class Groups {

    String groupsId;
    String name;
    String portraitUri;
    String role;

    public Groups(String groupsId, String name, String portraitUri, String role) {
        this.groupsId = groupsId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.role = role;
    }
}
