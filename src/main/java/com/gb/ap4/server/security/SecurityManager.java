package com.gb.ap4.server.security;

import com.gb.ap4.common.log.Log;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the access rights of users and groups to objects, cached in memory
 * and stored in the AP4_Security table.
 * Holder types: 0 - group, 1 - user.
 */
public class SecurityManager {
    public SecurityManager(ServerConfig cfg) {
        try {
            m_serverConfig = cfg;
            m_sqlServer = SqlServer.createSqlServer(cfg);
            // If the connection or the loading fails, the error is only logged. The manager is
            // still built, but its fields may be null, so later calls can throw
            // NullPointerException.
            m_sqlServer.connect("SecurityManager",null);

            x_userInfoHash = new Hashtable();
            buildHoldersHash();
            buildRightsHash();
        } catch (Exception e) {
            Log.error(ERROR_INITIALIZATION+":" + e.getMessage());
        }
    }

    /**
     * Fast and dirty public "updateHash" method
     */
    public void updateHash() {
        try {
            // The user cache is replaced before the rebuild. If the rebuild throws partway,
            // m_user2group or m_rights can be left new but partly filled.
            x_userInfoHash = new Hashtable();
            buildHoldersHash();
            buildRightsHash();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get all object ids the Holder has rights to.
     */
    public int[] getObjectsIds(int holderType, int holderId, int objectType, int rights) {
        return toIntArray(getObjectsIdsList(holderType, holderId, objectType, rights));
    }

    public List getObjectsIdsList(int holderType, int holderId, int objectType, int rights) {
        // This list is freshly built on each call, so removing entries while iterating does not
        // touch any cache.
        ArrayList objectsIds = getObjectsIdsList(objectType);
        Iterator it = objectsIds.iterator();
        while(it.hasNext()) {
            int objectId = ((Integer)it.next()).intValue();
            // Keeps an object only when every requested bit is granted. A mask of 6 needs both bit
            // 2 and bit 4, and getRights already strips bits outside the mask, so rights 7 passes
            // and rights 2 fails.
            if( getRights(holderType, holderId, objectType, objectId, rights) != rights )
                it.remove();
        }
        return objectsIds;
    }

    private ArrayList getObjectsIdsList(int objectType) {
        ArrayList objectIdsList = new ArrayList();
        StringBuffer sql = new StringBuffer("select ");
        // The object type picks the table. An unlisted type leaves the text as "select " alone, so
        // the query fails, the exception is printed, and an empty list comes back.
        switch(objectType) {
            case 1:
                sql.append("ClientId, ClientName from AP4_Clients where ClientId<>'-1'");
                break;
            case 2:
                sql.append("UserId, UserName from AP4_Users where UserId<>'-1'");
                break;
            case 3:
                sql.append("GroupId, GroupName from AP4_AccessGroups where GroupId<>'-1'");
                break;
            case 4:
                sql.append("SurveyId, SurveyName from AP4_Survey where SurveyId<>'-1'");
                break;
            case 5:
                sql.append("ReportId, ReportName from AP4_SavedReports where ReportId<>'-1'");
                break;
            case 8:
                sql.append("FolderId, FolderName from AP4_ReportFolders where FolderId<>'-1'");
                break;
            case 6:
                sql.append("AssociationId, AssociationName from AP4_DataAssociation where AssociationId<>'-1'");
                break;
            case 7:
                sql.append("DataViewId, DataViewName from AP4_DataViews where DataViewId<>'-1'");
                break;
            case 10:
                sql.append("LanguageId, LanguageName from AP4_Languages where LanguageId<>'-1'");
                break;
            default:
                break; // error: unknown object type .... what should we return?
        }

        try {
            DBPreparedStatement ps = m_sqlServer.getPreparedStatement(sql.toString());
            ResultSet rs = ps.executeGet();
            while(rs.next()) {
                // Reads the id by column position, so each query above must select the id column
                // first.
                int objectId = rs.getInt(1);
                objectIdsList.add(new Integer(objectId));
            }
            ps.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return objectIdsList;
    }

    /**
     * Gets the ids of all the users or groups that have the given access to an object
     */
    public List getHolderIdsList(int holderType, int objectType, int objectId, int rights) {
        ArrayList holderIdsList = getHolderIdsList(holderType);  //list of userids or groupids
        Iterator it = holderIdsList.iterator();        
        while(it.hasNext()) {
            int holderId = ((Integer)it.next()).intValue();
            // Same all-bits test as for objects. A holder type other than 0 or 1 yields an empty
            // list from the helper, so nothing is returned.
            if( getRights(holderType, holderId, objectType, objectId, rights) != rights )
                it.remove();
        }
        return holderIdsList;
    }

    private ArrayList getHolderIdsList(int holderType) {
        String sql;
        switch(holderType) {
            case 0:
                sql = "select GroupId as Id from AP4_AccessGroups";
                break;
            case 1:
                sql = "select UserId as Id from AP4_Users";
                break;
            default:
                return new ArrayList(); //error
        }

        ArrayList holderIdsList = new ArrayList();
        try {
            DBPreparedStatement ps = m_sqlServer.getPreparedStatement(sql);
            ResultSet rs = ps.executeGet();
            while(rs.next()) {
                int id= rs.getInt("Id");
                holderIdsList.add(new Integer(id));
            }
            ps.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return holderIdsList;
    }

    public int getRights(int holderType, int holderId, int objectType, int objectId, int mask) {
        int rights = 0;
        // Only 0 (group) and 1 (user) are recognised. Any other holder type gets rights 0, which
        // means no access.
        if( holderType == 0 )
            rights = getGroupRights(holderId, objectType, objectId, mask);
        if( holderType == 1 )
            rights = getUserRights(holderId, objectType, objectId, mask);
        return rights;
    }

    /**
     * The main method is called to set a complete rights
     */
    public void updateRights(int holderType, int holderId, int objectType, int objectId, int removeRights, int addRights) throws Exception {
        if( holderType == 0 )
            updateGroupRights(holderId, objectType, objectId, removeRights, addRights);
        if( holderType == 1 )
            updateUserRights(holderId, objectType, objectId, removeRights, addRights);
    }

    /**
      * The main method is called to remove all the rights
      */
     public void deleteRights(int holderType, int holderId, int objectType, int objectId) throws Exception {
         if( holderType == 0 )
             deleteGroupRights(holderId, objectType, objectId);
         if( holderType == 1 )
             deleteUserRights(holderId, objectType, objectId);
     }

    public int getUserRights(int userId, int objectType, int objectId, int mask) {
        int rights = 0;
        UserInfo userInfo = getUserInfo(userId);
        if(userInfo!=null) {
            // An admin gets every bit. Integer.MAX_VALUE covers bits 0 to 30, so after masking the
            // admin holds every requested bit except the sign bit.
            if(userInfo.isAdmin())
                rights = Integer.MAX_VALUE;
            else {
                // A user's own rights are OR-ed with the rights of their single group. A group
                // grant can add bits here but never take them away.
                rights = getRightsHash(userId, 1, objectType, objectId);
                // A user with no group maps to -1, and group -1 normally has no rights entry, so
                // it adds 0.
                int groupId = getGroupId(userId);
                rights |= getGroupRights(groupId, objectType, objectId, mask);
            }
        }
        // An unknown user (no row in AP4_Users) falls through with 0, which means no access.
        return (rights & mask );
    }

    /**
     * Gets information about the user from hashtable
     * @param userId User Id.
     * @return User info object.     
     */
    private UserInfo getUserInfo(int userId) {
        // The user's row is loaded on first use and then cached. Later changes to UserRights are
        // not seen until updateHash replaces the cache.
        UserInfo userInfo = (UserInfo) x_userInfoHash.get(new Integer(userId));
        if(userInfo==null) {
            try {
                StringBuffer sqlBuffer = new StringBuffer();
                sqlBuffer.append("select UserId, UserRights, ClientId from AP4_Users");
                sqlBuffer.append(" where UserId=?");


                DBPreparedStatement ps = m_sqlServer.getPreparedStatement(sqlBuffer.toString());
                ps.setInt(1, userId);
                ResultSet rs = ps.executeGet();

                if(rs.next()) {
                    userInfo = new UserInfo();
                    userInfo.setUserId(rs.getInt("UserId"));
                    userInfo.setUserRights(rs.getInt("UserRights"));
                    userInfo.setClientId(rs.getInt("ClientId"));

                    // Only found users are cached, so a missing user is queried again on every
                    // call.
                    x_userInfoHash.put(new Integer(userId), userInfo);
                }
                ps.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return userInfo;
    }

    public int getGroupRights(int groupId, int objectType, int objectId, int mask) {
        int rights = getRightsHash(groupId, 0, objectType, objectId);
        return (rights & mask);
    }


    public void updateUserRights(int userId, int objectType, int objectId, int removeRights, int addRights) throws Exception {
        int rights = getRightsHash(userId, 1, objectType, objectId);
        // Removal runs before addition, so a bit named in both sets ends up granted. For example,
        // rights 0b1010, remove 0b0011, add 0b0001 gives 0b1001.
        rights &= ~removeRights;    // clear up out the appropriate bits
        rights |= addRights;        // mix in the appropriate new ones
        // The cache is written before the database. If the database write throws, the cache keeps
        // the new value until the next rebuild.
        setRightsHash(userId, 1,objectType, objectId, rights);
        setRightsDB(userId, 1,objectType,objectId, rights);
    }

    public void updateGroupRights(int groupId, int objectType, int objectId, int removeRights, int addRights) throws Exception {
        int rights = getRightsHash(groupId, 0, objectType, objectId);
        rights &= ~removeRights;    // clear up out the appropriate bits
        rights |= addRights;        // mix in the appropriate new ones
        setRightsHash(groupId, 0, objectType, objectId, rights);
        setRightsDB(groupId, 0, objectType, objectId, rights);
    }

    public void deleteUserRights(int userId, int objectType, int objectId) throws Exception {
        // The cache entry is dropped before the database row is deleted. A failure in the database
        // delete leaves the cache already cleared.
        deleteRightsHash(userId, 1, objectType, objectId);
        deleteRightsDB(userId, 1, objectType, objectId);
    }

    public void deleteGroupRights(int groupId, int objectType, int objectId) throws Exception {
        deleteRightsHash(groupId, 0, objectType, objectId);
        deleteRightsDB(groupId, 0, objectType, objectId);
    }
    
    /**
     * When a new user is added to the system, the user to group hash needs to be updated
     */
    public void addRightsHolder(int holderId, int holderType) throws Exception {
        if(holderType==1) {
            int groupId = getGroupId(holderId);
            // A user with no group row is stored with group -1, matching buildHoldersHash.
            m_user2group.put(new Integer(holderId), new Integer(groupId));
        } else {
            //for a new user group, get the users from this group and add them to m_user2group hash
            DBPreparedStatement ps = m_sqlServer.getPreparedStatement("select UserId from AP4_Users2AccessGroups where GroupId=?");
            ps.setInt(1, holderId);
            ResultSet rs = ps.executeGet();
            while (rs.next())
                m_user2group.put(new Integer(rs.getInt("UserId")), new Integer(holderId));
            ps.close();
        }
    }

    /**
      * When a user is deleted the user to group hash needs to be updated
      */
     public void deleteRightsHolder(int holderId, int holderType) {
         Integer id = new Integer(holderId);
         if(holderType==1) {
             // Drops the user's mapping. This is a key lookup done by iteration, and the
             // iterator's remove keeps the loop valid.
             for(Iterator i=m_user2group.keySet().iterator();i.hasNext();)
                 if(id.equals(i.next())) i.remove();    
         } else {
             // For a group, every user mapped to it is unmapped rather than set to -1, so
             // getGroupId then also returns -1 for them.
             for(Iterator i=m_user2group.values().iterator();i.hasNext();)
                 if(id.equals(i.next())) i.remove();
         }
     }

    /**
     * Not implemented yet, always throws an exception
     */
    public void updateRightsHolder(int holderId, int holderType) throws Exception {
        throw new Exception("Not implemented!");
    }
    
    //======================================================
    //             private functions (dangerous!)
    //======================================================

    /**
     * Get group id for a user (user must be connected to one and only one group)     
     */
    private int getGroupId(int userId) {
        // A user with several groups keeps only whichever row buildHoldersHash stored last.
        Integer gid = (Integer) m_user2group.get(new Integer(userId));
        if(gid!=null)
            return gid.intValue();
        else
            return -1;
    }
    /**
     * Get the user ids of all the users connected to a given group
     */
    private ArrayList getUsersInGroup(int groupId) {
        Integer gid = new Integer(groupId);
        ArrayList users = new ArrayList();
        Set entries = m_user2group.entrySet();
        for(Iterator i=entries.iterator();i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if(gid.equals(e.getValue()))
                users.add(e.getKey());
        }
        return users;
    }

    /**
     * Insert/ update security string.
     *
     * @param holderId   userId of user/groupId of group.
     * @param actorType  actor type.
     * @param objectId   id of object.
     * @param objectType type of object.
     * @param rights     rights permission.
     */
    private void setRightsDB(int holderId, int actorType, int objectType, int objectId, int rights) throws Exception {
        // The holder and object values are joined into the text; only the update and insert below
        // use bound parameters.
        String sql = "select Id from AP4_Security where RightholderId="+holderId+" and RightholderType="+actorType+
                " and ObjectType="+objectType+" and ObjectId="+objectId;
        DBPreparedStatement ps = m_sqlServer.getPreparedStatement(sql);

        ResultSet rs = ps.executeGet();

        // Looks up an existing row first, so a holder and object pair gets at most one row through
        // this path: update if found, otherwise insert.
        if (rs.next()) {            // if we're updating an existing record
            int id = rs.getInt(1);
            // Closed before the nested statement runs, so only one statement of this class is open
            // at a time.
            ps.close();
            updateRightsDB(id, rights);
        } else {                    // if we're inserting a new record
            ps.close();
            insertRightsDB(holderId, actorType, objectType, objectId, rights);
        }
    }

    /**
     * Update security string.
     *
     * @param id         Id of database record.
     * @param rights     rights permission.
     */
    private void updateRightsDB(int id, int rights) throws Exception {
        String sql = "update AP4_Security set Rights=? where Id=?";
        
        DBPreparedStatement ps = m_sqlServer.getPreparedStatement(sql);
        ps.setInt(1, rights);
        ps.setInt(2, id);
        ps.executeUpdate();
        ps.close();
        // Each write commits at once. A rights update is therefore not atomic with the cache
        // change made before it.
        m_sqlServer.commit();
    }

    /**
     * Insert security string.
     *
     * @param holderId   userId of user/groupId of group.
     * @param holderType holder type.
     * @param objectId   id of object.
     * @param objectType type of object.
     * @param rights     rights permission.
     */
    private void insertRightsDB(int holderId, int holderType, int objectType, int objectId, int rights) throws Exception {
        String sql = "insert into AP4_Security (RightholderId, RightholderType, ObjectType, ObjectId, Rights) values (?,?,?,?,?)";
        DBPreparedStatement ps = m_sqlServer.getPreparedStatement(sql);
        ps.setInt(1, holderId);
        ps.setInt(2, holderType);
        ps.setInt(3, objectType);
        ps.setInt(4, objectId);
        ps.setInt(5,  rights);
        ps.executeUpdate();
        ps.close();
        m_sqlServer.commit();
    }

    /**
     * Delete security string.
     *
     * @param holderId   userId of user/groupId of group.
     * @param holderType holder type.
     * @param objectId   id of object.
     * @param objectType type of object.
     */
    private void deleteRightsDB(int holderId, int holderType, int objectType, int objectId ) throws Exception {
        String sql =    "delete from AP4_Security " +
                        m_sqlServer.getRowlockString() +
                        " where " +
                        " RightholderId="+ holderId +
                        " and RightholderType="+holderType+
                        " and ObjectType="+objectType+
                        " and ObjectId="+objectId;
        DBPreparedStatement ps = m_sqlServer.getPreparedStatement(sql);
        ps.executeUpdate();
        ps.close();
        m_sqlServer.commit();
    }

    /**
     * Gets the rights
     */
    private int getRightsHash(int holderId, int holderType, int objectType, int objectId) {
        // The list index is the holder type, so only 0 and 1 are valid here. Any other value makes
        // ArrayList.get throw IndexOutOfBoundsException.
        Hashtable opHash = (Hashtable) m_rights.get(holderType);
        if(opHash != null) {            
            Integer aId = new Integer(holderId);
            ObjectPermissions op = (ObjectPermissions) opHash.get(aId);
            if(op!=null)
                return op.getRights(objectType, objectId);
        }
        return 0;
    }

    /**
     * Sets the rights
     */
    private void setRightsHash(int holderId, int holderType, int objectType, int objectId, int rights) {
        Hashtable opHash = (Hashtable) m_rights.get(holderType);
        // A holder type that is in range but has no map is skipped silently, and the right is then
        // not cached.
        if(opHash != null) {
            Integer aId = new Integer(holderId);
            ObjectPermissions op = (ObjectPermissions) opHash.get(aId);
            if(op == null) {
                op = new ObjectPermissions();
                opHash.put(aId, op);
            }
            op.setRights(objectType, objectId, rights);
        }
    }

    /**
     * Removes the holder's rights to one object
     */
    private void deleteRightsHash(int holderId, int holderType, int objectType, int objectId) {
        Hashtable opHash = (Hashtable) m_rights.get(holderType);
        if(opHash != null) {
            Integer aId = new Integer(holderId);
            ObjectPermissions op = (ObjectPermissions) opHash.get(aId);
            if(op != null) 
                op.removeRights(objectType, objectId); 
        }
    }

    /**
     * Builds the hash structure for all the users with the information about what group the user belongs to(if any)
     */
    private void buildHoldersHash() throws Exception  {
        m_user2group = new Hashtable();
        // The left outer join keeps users without a group, whose groupId is NULL. A user in
        // several groups produces several rows, and the last one wins.
        String sql = "select distinct T1.UserId as userId, T2.GroupId as groupId from AP4_Users T1 left outer join AP4_Users2AccessGroups T2 on T2.UserId=T1.UserId";
        DBPreparedStatement ps = m_sqlServer.getPreparedStatement(sql);

        ResultSet rs = ps.executeGet();
        while (rs.next()) {
            int uid = rs.getInt("userId");
            Object groupId = rs.getObject("groupId");
            // rs.getObject can return a type other than Integer depending on the JDBC driver and
            // column type, in which case this cast fails.
            int gid = (groupId == null) ? -1: ((Integer)groupId).intValue();
            m_user2group.put(new Integer(uid), new Integer(gid));
        }
        ps.close();
    }

    /**
     * Builds the hash structure for all the rights
      */
    private void buildRightsHash() throws Exception {
        // Slot 0 holds group rights and slot 1 holds user rights. They are added by index, so the
        // order of these two lines must be kept.
        m_rights = new ArrayList(2);
        m_rights.add(0, new Hashtable());  // stuff for groups: groupId -> security
        m_rights.add(1, new Hashtable());   // stuff for users: userId -> security

        String sql = "select RightholderId, RightholderType, ObjectType, ObjectId, Rights from AP4_Security";
        DBPreparedStatement ps = m_sqlServer.getPreparedStatement(sql);

        ResultSet rs = ps.executeGet();
        while (rs.next()) {
            int holderId = rs.getInt("RightholderId");
            int holderType = rs.getInt("RightholderType");
            int objectType = rs.getInt("ObjectType");
            int objectId = rs.getInt("ObjectId");
            int rights = rs.getInt("Rights");

            // A row whose RightholderType is outside 0 to 1 makes setRightsHash throw, which
            // aborts the whole rebuild.
            setRightsHash(holderId, holderType, objectType, objectId, rights);
        }
        ps.close();
    }

    private static int[] toIntArray(List list) {
        int[] array = new int[list.size()];
        Iterator itr = list.iterator();
        int i = 0;
        while(itr.hasNext()) {
            array[i] = ((Integer)itr.next()).intValue();
            i++;
        }
        return array;
    }

    //======================================================
    //              ObjectPermissions Class
    //======================================================
    /**
     * Constructed for each actor with rights and include all the rights this actor has for
     * each of the objects
     */
    class ObjectPermissions {
        private Hashtable m_objectTypePermissions = null;

        public ObjectPermissions() {
            m_objectTypePermissions = new Hashtable();
        }

        public int getRights(int objectType, int objectId) {
            Hashtable tid;    // substructure for the objects
            Integer id;

            id = new Integer(objectType);
            tid = (Hashtable) m_objectTypePermissions.get(id);
            if (tid == null) {
                tid = new Hashtable();
                m_objectTypePermissions.put(id, tid);
            }
            id = new Integer(objectId);
            Integer rights = (Integer) tid.get(id);
            if(rights == null) {
                rights = new Integer(0);
                tid.put(id, rights);
            }

            return rights.intValue();
        }

        public void setRights(int objectType, int objectId, int rights) {
            Hashtable tid;    // substructure for the objects
            Integer id;

            id = new Integer(objectType);
            tid = (Hashtable) m_objectTypePermissions.get(id);
            if (tid == null) {
                tid = new Hashtable();
                m_objectTypePermissions.put(id, tid);
            }

            id = new Integer(objectId);
            tid.put(id, new Integer(rights));
        }

        public void removeRights(int objectType, int objectId) {
            Hashtable tid;    // substructure for the objects
            Integer id;

            id = new Integer(objectType);
            tid = (Hashtable) m_objectTypePermissions.get(id);
            if (tid != null) 
                tid.remove(new Integer(objectId));
        }
    }

    //======================================================
    //              UserNotFoundException Class
    //======================================================
    class UserNotFoundException extends Exception {
        int id;
        UserNotFoundException(int id) {
            this.id = id;
        }
    }


    public static class ServerNotSetException extends Exception{}

    //======================================================
    //                       Test
    //======================================================

    public void testModule() {
        try {
            int userId = 158;
            int objectType = 4;
            int rights = 64;
            int[] objectIds = getObjectsIds(1,userId,objectType,rights);
            for(int i=0;i<objectIds.length;i++) {
                System.out.println(Integer.toString(objectIds[i])+", ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //======================================================
    //                    private members
    //======================================================

    private ServerConfig m_serverConfig = null;
    private SqlServer m_sqlServer = null;

    /**
     * An index into this list is a holder type: 0 means group and 1 means user.
     */
    private ArrayList m_rights = null;          // indexed by holder type: Hash(holderId->ObjectPermissions)
    private Hashtable m_user2group = null;      // Hash (userId->groupId) 

    private Hashtable x_userInfoHash = null;    // userId-> userInfo hash

    //======================================================
    //                     Constants
    //======================================================

    private static final int USER_DEFAULT_RIGHTS = 0;
    private static final String ERROR_INITIALIZATION = "Error Security Manager initialization!";

}
