package io.rong.app.database;

/**
 * A friend cached in the local database, keyed by the friend's user id. FriendDao reads and
 * writes the fields.
 */
public class Friend {

    String userId;
    String name;
    String portraitUri;
    String displayName;
    String status;
    Long timestamp;

    public Friend(String userId, String name, String portraitUri, String displayName, String status, Long timestamp) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.displayName = displayName;
        this.status = status;
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
