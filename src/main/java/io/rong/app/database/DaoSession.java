/*
 * Creates a FriendDao and a GroupsDao from the master's configs and registers each one under its
 * entity class. Callers fetch either DAO through the getters.
 */
package io.rong.app.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One session over the database, holding a DAO per entity.
 */
public class DaoSession extends AbstractDaoSession {

    private final FriendDao friendDao;
    private final GroupsDao groupsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The shared config is cloned before initIdentityScope so that each session gets its own
        // identity scope and the master's map entry is left unchanged.
        DaoConfig friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);
        DaoConfig groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);

        friendDao = new FriendDao(friendDaoConfig, this);
        groupsDao = new GroupsDao(groupsDaoConfig, this);

        registerDao(Friend.class, friendDao);
        registerDao(Groups.class, groupsDao);
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }
}
