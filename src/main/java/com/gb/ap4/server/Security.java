/*
 * Runs security commands on one static SecurityManager, which initSecurity must set before any
 * request. runSecurityRequest reads that reference under the class lock and then switches on the
 * command. Each integer argument is read with arg, and results are written into a reply element
 * through the client conversion environment.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.security.SecurityManager;

import java.util.Iterator;
import java.util.List;

/**
 * Runs the security requests of OCSecurityRequest on the server's one SecurityManager. The
 * command is the tag of the request (GetRights, UpdateRights, ...), its arguments are the children
 * of attr (HolderType, HolderId, ObjectType, ObjectId, Mask, AddRights, RemoveRights).
 */
public class Security {

    /**
     * Command tags; each one is also the tag of the reply element.
     */
    static final int UPDATEHASH = 545;
    static final int GETOBJECTIDS = 547;
    static final int GETHOLDERIDS = 548;
    static final int GETRIGHTS = 467;
    static final int UPDATERIGHTS = 468;
    static final int DELETERIGHTS = 469;

    /**
     * Argument and result tags; OBJECTID and HOLDERID also tag each id inside Ids.
     */
    static final int OBJECTID = 465;
    static final int HOLDERTYPE = 470;
    static final int HOLDERID = 471;
    static final int OBJECTTYPE = 472;
    static final int MASK = 473;
    static final int ADDRIGHTS = 474;
    static final int REMOVERIGHTS = 475;
    static final int RIGHTS = 476;
    static final int IDS = 445;

    /**
     * Guarded by Security.class; each initSecurity call replaces it with a new manager.
     */
    private static SecurityManager xs_manager = null;

    private static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;

    public static synchronized void initSecurity(ServerConfig cfg) {
        xs_manager = new SecurityManager(cfg);
    }

    /**
     * Answers an element tagged as the command: Rights for GetRights, Ids (of HolderId or ObjectId
     * children) for GetHolderIds and GetObjectIds, nothing more for the updates.
     */
    public static BxmlElement runSecurityRequest(int command, BxmlElement attr) throws Exception {
        SecurityManager sm;
        // Only the reference is read under the lock, so manager calls run without it and requests
        // are not serialized.
        synchronized (Security.class) {
            sm = xs_manager;
        }
        if (sm == null) {
            throw new Exception("Security manager is not initialized");
        }
        // The reply carries the command's tag, and the update commands return it empty.
        BxmlElement ret = new BxmlElement(command);
        switch (command) {
            case UPDATEHASH:
                sm.updateHash();
                break;
            case GETRIGHTS:
                // Arguments are read left to right, and the first missing one throws before the
                // manager is called.
                ret.addChild(RIGHTS, sm.getRights(arg(attr, HOLDERTYPE), arg(attr, HOLDERID),
                        arg(attr, OBJECTTYPE), arg(attr, OBJECTID), arg(attr, MASK)), ENV);
                break;
            case UPDATERIGHTS:
                sm.updateRights(arg(attr, HOLDERTYPE), arg(attr, HOLDERID), arg(attr, OBJECTTYPE),
                        arg(attr, OBJECTID), arg(attr, REMOVERIGHTS), arg(attr, ADDRIGHTS));
                break;
            case DELETERIGHTS:
                sm.deleteRights(arg(attr, HOLDERTYPE), arg(attr, HOLDERID), arg(attr, OBJECTTYPE),
                        arg(attr, OBJECTID));
                break;
            case GETOBJECTIDS:
                addIds(ret, OBJECTID, sm.getObjectsIdsList(arg(attr, HOLDERTYPE), arg(attr, HOLDERID),
                        arg(attr, OBJECTTYPE), arg(attr, MASK)));
                break;
            case GETHOLDERIDS:
                addIds(ret, HOLDERID, sm.getHolderIdsList(arg(attr, HOLDERTYPE), arg(attr, OBJECTTYPE),
                        arg(attr, OBJECTID), arg(attr, MASK)));
                break;
            default:
                throw new Exception("Unknown security command " + command);
        }
        return ret;
    }

    /**
     * An empty list still adds an empty Ids element; each element must be an Integer, or the cast
     * throws.
     */
    static void addIds(BxmlElement ret, int tag, List ids) {
        BxmlElement el = ret.addChild(IDS);
        for (Iterator it = ids.iterator(); it.hasNext();) {
            el.addChild(tag, ((Integer) it.next()).intValue(), ENV);
        }
    }

    static int arg(BxmlElement attr, int tag) throws Exception {
        // A missing argument is an error rather than a default value, so a reply always reflects
        // every argument.
        if (attr == null || attr.getElement(tag, 0) == null) {
            throw new Exception("Security request argument " + tag + " is missing");
        }
        return attr.getElementDataAsInteger(tag, 0, ENV);
    }
}
