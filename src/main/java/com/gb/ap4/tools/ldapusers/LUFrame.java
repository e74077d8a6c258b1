/*
 * Shows application users and LDAP entries side by side and copies checked LDAP users into a
 * chosen client's rows of the AP4_Users table. Refresh clears both trees and x_apUsersHt, then
 * refresh and readData fill the right tree from AP4_Users joined with AP4_Clients and the left
 * tree from an LDAP person search or group search. LDAP users whose name is already a key in
 * x_apUsersHt are never shown, so the database read must run before the LDAP read. Import goes
 * through buttonMovePressed, getSelectedAPClient and export. export inserts each new user, adds
 * its name to x_apUsersHt and moves its node into the destination client's branch.
 */
package com.gb.ap4.tools.ldapusers;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.plugins.PluginLoader;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.jidesoft.swing.CheckBoxTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class LUFrame
    extends JFrame
{
    /**
     * Holds one SqlServer for each class name in SqlServer.EXISTINGSERVERS that initAvailDatabases
     * could build; classes that fail are logged and left out.
     */
    Vector x_availDatabases;
    /**
     * Keys are x_name, which holds the database UserName or the value of the LDAP attribute named
     * by getFilterFieldName. addLdapUser and export both consult it to skip names already present,
     * and refresh replaces it.
     */
    Hashtable x_apUsersHt = new Hashtable(); // email -> User
    /**
     * When null, readData returns without reading anything, so both trees stay empty.
     */
    LUConfig x_cfg = null;
    /**
     * refresh swaps this node for a new one and passes it to setRoot, so this field always matches
     * the model's current root.
     */
    DefaultMutableTreeNode x_ldapRoot = new DefaultMutableTreeNode("LDAP users");
    DefaultTreeModel x_ldamModel = new DefaultTreeModel(x_ldapRoot);
    DefaultMutableTreeNode x_apRoot = new DefaultMutableTreeNode("AP users");
    DefaultTreeModel x_apModel = new DefaultTreeModel(x_apRoot);
    /**
     * Import reads this tree's checkbox selection model, not its ordinary selection.
     */
    CheckBoxTree x_ldapUsers = new CheckBoxTree(x_ldamModel) ;
    /**
     * Whatever node is selected here decides the destination client for an import.
     */
    JTree x_apUsers = new JTree(x_apModel);

    JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JSplitPane jSplitPane1 = new JSplitPane();
    JPanel jPanel2 = new JPanel();
    JButton buttonMove = new JButton("Import");
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JPanel jPanel3 = new JPanel();
    JButton buttonRefresh = new JButton();
    JButton buttonConfig = new JButton();
    JLabel jLabel1 = new JLabel();
    /**
     * The box is made editable later, so any typed filter is accepted. readLdapUsers runs the
     * person search when the text contains objectClass=person in any case, and the group search
     * otherwise.
     */
    JComboBox searchFilter = new JComboBox(new String[]{"(&(objectClass=person)(mail=*))","(&(objectClass=group)(cn=*_GB_*))"});
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    /**
     * Exceptions from building the window are printed only, so the frame is still returned and may
     * be incomplete.
     */
    public LUFrame(LUConfig cfg)
    {
        x_cfg = cfg;
        try
        {
            // Closing this window ends the whole JVM.
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            jbInit();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

    }
    /**
     * Lays out the config button, refresh button, label and filter box along the top, the two
     * trees in a split pane and Import at the bottom. It finishes by loading plugins and then
     * building the database list.
     */
    private void jbInit() throws Exception
    {
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        this.setSize(new Dimension(635, 470));
        this.setTitle("LDAP Users Export");
        // A proportional divider position has no effect until the split pane is realized, so it is
        // set once the window has opened.
        this.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                this_windowOpened(e);
            }
        });
        buttonRefresh.setText("Refresh");
        buttonRefresh.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                buttonRefresh_actionPerformed(e);
            }
        });
        buttonConfig.setText("Config");
        buttonConfig.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                buttonConfig_actionPerformed(e);
            }
        });
        jPanel3.setLayout(gridBagLayout1);
        jLabel1.setText("Search filter");
        contentPane.add(jSplitPane1, BorderLayout.CENTER);
        contentPane.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(buttonMove);
        contentPane.add(jPanel3, BorderLayout.NORTH);
        jSplitPane1.add(jScrollPane1, JSplitPane.LEFT);
        jSplitPane1.add(jScrollPane2, JSplitPane.RIGHT);
        jScrollPane1.getViewport().add(x_ldapUsers);
        jScrollPane2.getViewport().add(x_apUsers);
        contentPane.add(jPanel1, BorderLayout.WEST);
        jPanel3.add(buttonConfig,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 0), 0, 0));
        jPanel3.add(buttonRefresh,
                    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 0), 0, 0));
        jPanel3.add(jLabel1,
                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 0), 0, 0));
        // This is the only cell with weightx 1.0, so the filter box takes all the extra width and
        // the three cells to its left keep their preferred size.
        jPanel3.add(searchFilter,
                    new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 10, 10, 10), 0, 0));
        buttonMove.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                buttonMovePressed();
            }
        });
        // With single selection, getSelectedAPClient's use of the first path is unambiguous.
        x_apUsers.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        searchFilter.setEditable(true);
        // With dig-in off, a checked parent node is returned as its own path. That is why
        // buttonMovePressed expands a checked Client into its x_users.
        x_ldapUsers.getCheckBoxTreeSelectionModel().setDigIn(false);
        PluginLoader.getInstance().loadAvailablePlugins();
        initAvailDatabases();
    }

    /**
     * Each class is loaded by name and built through its DatabaseConfig constructor with a null
     * config. Throwable is caught, so a missing class or linkage error only logs and the loop
     * carries on.
     */
    void initAvailDatabases()
    {
        x_availDatabases = new Vector();
        for (int i = 0; i < SqlServer.EXISTINGSERVERS.length; i++)
        {
            try
            {
                Class c = Class.forName(SqlServer.EXISTINGSERVERS[i]);
                Constructor cons = c.getConstructor(new Class[]{DatabaseConfig.class});
                SqlServer ss = (SqlServer) cons.newInstance(new Object[]
                                                            {null});
                x_availDatabases.add(ss);
            }
            catch (Throwable ex)
            {
                log(1,"Unable to init database "+SqlServer.EXISTINGSERVERS[i]+" : "+ex.getMessage());
            }
        }

    }

    /**
     * On an editable combo, getSelectedItem returns the typed text. An empty filter shows an error
     * and leaves both trees as they were.
     */
    void refresh()
    {
        String filter = ((String) searchFilter.getSelectedItem()).trim();
        if (filter.length() == 0)
        {
            error("Empty search filter");
            return;
        }
        x_apUsersHt = new Hashtable();
        x_ldapRoot = new DefaultMutableTreeNode("LDAP users");
        x_ldamModel.setRoot(x_ldapRoot);
        x_apRoot = new DefaultMutableTreeNode("AP users");
        x_apModel.setRoot(x_apRoot);

        readData(filter);
    }

    /**
     * AP users are read first so that x_apUsersHt is complete before addLdapUser filters on it.
     * Reversing the order would show LDAP users that already exist in the database.
     */
    void readData(String filter)
    {
        if (x_cfg == null)
            return;
        readApUsers();
        readLdapUsers(filter);
    }


    /**
     * Each joined row is one user. The first row for a client id creates that client's node, and
     * later rows with the same id reuse it. For example, rows (5,10,"a@x","C1") and
     * (5,11,"b@x","C1") give one node C1 with children a@x and b@x. If two rows share a UserName,
     * the later row replaces the earlier one in x_apUsersHt. An exception shows an error dialog
     * and keeps whatever nodes were already inserted.
     */
    void readApUsers()
    {
        String sql = "SELECT AP4_Users.ClientId, UserId, UserName,ClientName FROM "+
                     "AP4_Users,AP4_Clients where AP4_Users.ClientId=AP4_Clients.ClientId";
        Hashtable clients = new Hashtable();
        try
        {
            // A new connection is opened for this read and closed after the loop.
            SqlServer serv = SqlServer.createSqlServer(x_cfg);
            serv.connect("LdapUserImport",null);
            Statement st = serv.getStatement();

            ResultSet rs = st.executeQuery(sql);
            while (rs.next())
            {
                Client cl = new Client(rs.getInt(1), rs.getString(4));
                Client cl2 = (Client) clients.get(new Integer(cl.x_id));
                if (cl2 == null)
                {
                    cl2 = cl;
                    clients.put(new Integer(cl2.x_id), cl2);
                    cl2.x_node = new DefaultMutableTreeNode(cl2);
                    x_apModel.insertNodeInto(cl2.x_node, x_apRoot, x_apRoot.getChildCount());
                }
                User u = new User(rs.getInt(2), rs.getString(3), cl2);
                cl2.x_users.add(u);
                u.x_node = new DefaultMutableTreeNode(u);
                x_apModel.insertNodeInto(u.x_node, cl2.x_node, cl2.x_node.getChildCount());
                x_apUsersHt.put(u.x_name, u);
            }
            st.close();
            serv.close();
        }
        catch (Exception ex)
        {
            error(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * A non-blank keystore name switches to SSL by setting JVM-wide trust-store system properties,
     * which stay set for later connections. Binding is simple authentication with the configured
     * principal and password. The context is closed in the finally block even when the search
     * throws, and any failure ends in one error dialog.
     */
    void readLdapUsers(String filterString)
    {
        String storeName = x_cfg.getSslKeystore().trim();

        try
        {
            Hashtable env = new Hashtable();
            if (storeName.length() > 0)
            {
                log(1,"SSL mode");
                System.setProperty("javax.net.ssl.trustStore", storeName);
                System.setProperty("javax.net.ssl.trustStorePassword", x_cfg.getStorePwd());
                env.put(Context.SECURITY_PROTOCOL, "ssl");
            }

            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, x_cfg.getLdapUrl());
            env.put(Context.SECURITY_PRINCIPAL, x_cfg.getLdapPrincipals());
            env.put(Context.SECURITY_CREDENTIALS, x_cfg.getLdapPwd());
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            log(1,"Connecting to "+x_cfg.getLdapUrl());
            DirContext ctx = new InitialDirContext(env);
            try
            {
                if (filterString.toUpperCase().indexOf("OBJECTCLASS=PERSON")!=-1)
                   searchPerson(filterString,ctx);
                else
                   searchGroup(filterString,ctx);
            }
            finally
            {
                ctx.close();
            }
        }
        catch (Exception ex)
        {
            error("Error in read LDAP users: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Each hit becomes a User with id -1 and no client. A missing givenName or sn becomes "empty",
     * and a missing name attribute leads to the entry being skipped. Users are grouped under one
     * Client node per dc name. Client id 0 marks a client that exists only on the LDAP side.
     */
    void searchPerson(String filterString,DirContext ctx)
            throws Exception
    {
        String nameFieldName = x_cfg.getFilterFieldName();
        String filter = filterString;
        String base = x_cfg.getLdapBase();
        Hashtable clients = new Hashtable();
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        ctls.setReturningObjFlag(true);
        ctls.setReturningAttributes(new String[]
                                    {
                                    nameFieldName,
                                    "givenName",
                                    "sn",
                                    "nycAgencyBadgeNumber",
                                    "workforceID",
                                    "userPassword"
                                    }
                );

        NamingEnumeration resultEnum = ctx.search(base, filter, ctls);
        while (resultEnum.hasMore())
        {
            User u = new User(-1, "", null);
            SearchResult result = (SearchResult) resultEnum.next();
            Attributes attrs2 = result.getAttributes();
            Attribute attr = attrs2.get(nameFieldName);
            if (attr!=null)
               u.x_name = (String) attr.get();
            else
               u.x_name =  null;

            attr = attrs2.get("givenName");
            if (attr!=null)
               u.x_firstName = (String) attr.get();
            else
               u.x_firstName =  "empty";

            attr = attrs2.get("sn");
            if (attr!=null)
               u.x_lastName = (String) attr.get();
            else
               u.x_lastName =  "empty";

             attr = attrs2.get("nycAgencyBadgeNumber");
             if (attr!=null)
               u.x_nycAgencyBadgeNumber = (String) attr.get();
             else
               u.x_nycAgencyBadgeNumber =  null;

             attr = attrs2.get("workforceID");
             if (attr!=null)
               u.x_workforceID = (String) attr.get();
             else
               u.x_workforceID =  null;

          // An entry without a name cannot be matched against x_apUsersHt or inserted, so it is
          // only reported on stdout.
          if(u.x_name==null || u.x_name.length()==0){
              System.out.println("Empty e-mal fro user: "+u.x_firstName+" "+u.x_lastName+". Skipping this user");
              continue; 
          }
            u.x_node = new DefaultMutableTreeNode(u);
            // The grouping key is the first dc component of the entry's DN. For example,
            // "cn=J,ou=U,dc=east,dc=org" gives "east".
            String clientName = getDcName(result.getNameInNamespace());
            Client c = (Client)clients.get(clientName);
            if (c==null){
               c = new Client(0,clientName);
               clients.put(c.x_name,c);
               c.x_node = new DefaultMutableTreeNode(c);
               // The client node is inserted before any filtering, so a client whose users all
               // exist already still shows up with no children.
               x_ldamModel.insertNodeInto(c.x_node, x_ldapRoot, x_ldapRoot.getChildCount());
            }
            addLdapUser(c, u,c.x_node);
        }
    }

    /**
     * Every value of every returned attribute is treated as a member DN, looked up and read
     * through searchUser. Members go under one String node per dc name of the group DN, so all
     * groups under "dc=east,..." share the node "east". The Client objects keyed "group::userdc"
     * collect users but get no tree node. A checked group node therefore carries a String, which
     * buttonMovePressed ignores, so members must be checked one by one.
     */
    void searchGroup(String filterString,DirContext ctx)
            throws Exception
    {
        String filter = filterString;
        String base = x_cfg.getLdapBase();
        Hashtable groups = new Hashtable();
        Hashtable clients = new Hashtable();
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        ctls.setReturningObjFlag(true);
        ctls.setReturningAttributes(new String[]{"dn","member"});

        NamingEnumeration resultEnum = ctx.search(base, filter, ctls);
        while (resultEnum.hasMore())
        {
            SearchResult result = (SearchResult) resultEnum.next();
            Attributes attribs = result.getAttributes();
            NamingEnumeration ne = attribs.getAll();
            while (ne.hasMore())
            {
                Object obj = ne.next();
                Attribute attr = (Attribute) obj;
                if (attr!=null)
                {
                  for (int i=0; i < attr.size(); i++)
                  {
                     String userDn = (String)attr.get(i);
                     LdapName name = new LdapName(userDn);
                     // The lookup result is cast to LdapContext so that searchUser can read the
                     // entry's own attributes.
                     Object usr = ctx.lookup(name);
                     User u = searchUser((LdapContext)usr);
                     u.x_node = new DefaultMutableTreeNode(u);
                     String groupname = getDcName(result.getNameInNamespace());
                     String clientName = getDcName(userDn);
                     DefaultMutableTreeNode grpnode = (DefaultMutableTreeNode)groups.get(groupname);
                     if (grpnode==null){
                        grpnode = new DefaultMutableTreeNode(groupname);
                        x_ldamModel.insertNodeInto(grpnode, x_ldapRoot, x_ldapRoot.getChildCount());
                        groups.put(groupname,grpnode);
                     }
                     Client c = (Client)clients.get(groupname+"::"+clientName);
                     if (c==null){
                        c = new Client(0,clientName);
                        clients.put(groupname+"::"+clientName,c);
                     }
                     addLdapUser(c, u,grpnode);

                  }
                }
            }

        }
    }


    /**
     * Reads all attributes of the entry that ctx points at, matching IDs case-insensitively, so a
     * multi-valued attribute leaves its last value. Unlike searchPerson, there are no "empty"
     * defaults: absent fields keep the values set by the User constructor, and the name stays "".
     */
    User searchUser(LdapContext ctx)
            throws Exception
    {

    User u = new User(-1, "", null);
    Attributes attrs= ctx.getAttributes("");
    NamingEnumeration ne = attrs.getAll();
    while (ne.hasMore())
    {
        Object obj = ne.next();
        Attribute attr = (Attribute)obj;
        if (attr!=null)
        {
          for (int i=0; i < attr.size(); i++)
          {
             String aid = attr.getID();
             if(x_cfg.getFilterFieldName().equalsIgnoreCase(aid))
                 u.x_name = (String)attr.get(i);
              else
             if("givenName".equalsIgnoreCase(aid))
                 u.x_firstName = (String)attr.get(i);
             else
             if("sn".equalsIgnoreCase(aid))
                 u.x_lastName = (String)attr.get(i);
             else
             if("nycAgencyBadgeNumber".equalsIgnoreCase(aid))
                 u.x_nycAgencyBadgeNumber = (String)attr.get(i);
             else if("workforceID".equalsIgnoreCase(aid))
                 u.x_workforceID = (String)attr.get(i);

          }
        }
    }

    return u;
   }



    /**
     * Only prints the configured name attribute of each match, or a not-found line. It builds no
     * User and changes no tree.
     */
    void searchUser(String userDn, DirContext ctx)
            throws Exception
    {
        String filter = "(&(objectClass=person)(dn="+userDn+"))";
        String base = x_cfg.getLdapBase();
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        ctls.setReturningObjFlag(true);
        ctls.setReturningAttributes(new String[]{x_cfg.getFilterFieldName(),
                                                 "givenName",
                                                 "sn",
                                                 "nycAgencyBadgeNumber",
                                                 "workforceID"});

        NamingEnumeration resultEnum = ctx.search(base, filter, ctls);
        if (!resultEnum.hasMore())
        {
            System.out.println("User not found: "+userDn);
            return;
        }
        while (resultEnum.hasMore())
        {
            SearchResult result = (SearchResult) resultEnum.next();
            Attributes attrs2 = result.getAttributes();
            Attribute attr = attrs2.get(x_cfg.getFilterFieldName());
            if ( attr!=null )
                 System.out.println("\t\t"+x_cfg.getFilterFieldName()+"="+attr.get());
            else
                 System.out.println("\t\t"+x_cfg.getFilterFieldName()+"=null");
        }
    }

    /**
     * Splits on commas and returns the trimmed value of the first token whose key is dc in any
     * case. For "cn=A,dc=west,dc=net" it returns "west". A DN with no dc token gives "_Unknown_".
     */
    String getDcName(String dnname)
    {
        StringTokenizer st = new StringTokenizer(dnname,",");
        while (st.hasMoreTokens())
        {
           String token = st.nextToken();
           int idx = token.indexOf('=');
           if (idx==-1)
               continue;
           try
           {
              String lp = token.substring(0,idx);
              String rp = token.substring(idx+1);
              if ( lp.equalsIgnoreCase("dc") )
                 return  rp.trim();
           }
           catch(Exception ex)
           {
           }
        }
        return "_Unknown_";
    }

    /**
     * Names already in the database are dropped here. The node must already be set on u, because
     * it is inserted as is. Names are not added to x_apUsersHt here, so two LDAP entries with the
     * same name both appear, and export later skips the second one.
     */
    void addLdapUser(Client cl, User u, DefaultMutableTreeNode parentNode)
    {
        User u2 = (User) x_apUsersHt.get(u.x_name);
        if (u2!=null)
            return;
        cl.x_users.add(u);
        x_ldamModel.insertNodeInto(u.x_node, parentNode, parentNode.getChildCount());
    }

    /**
     * The level is not used; every message goes to stdout.
     */
    void log(int lvl, String str)
    {
        System.out.println(str);
    }

    /**
     * Writes to stdout and then blocks on a modal dialog, so callers continue only after the user
     * dismisses it.
     */
    void error(String msg)
    {
        log(0, "Error: " + msg);
        JOptionPane.showMessageDialog(this, "Error: " + msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Missing checks or a missing destination throw an Exception whose message becomes the error
     * dialog. A checked User node is added as is, a checked Client node adds all its x_users, and
     * root or group nodes add nothing. The checks are cleared on every path, including after an
     * error.
     */
    void buttonMovePressed()
    {
        String msg1 = "Please select user(s)";
        Vector selectedUsers = new Vector();
        TreePath[] tp = x_ldapUsers.getCheckBoxTreeSelectionModel().getSelectionPaths();

        try
        {
            if (tp==null || tp.length==0)
                throw new Exception(msg1);
            Client destClient = getSelectedAPClient();
            if (destClient==null)
                throw new Exception("Please select an AP client to export to");
            for (int i=0; i < tp.length; i++)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp[i].getLastPathComponent();
                Object obj = node.getUserObject();
                if (obj instanceof User)
                {
                    selectedUsers.add(obj);
                }
                if (obj instanceof Client)
                {
                    Client c = (Client)obj;
                    for (int j=0; j < c.x_users.size(); j++)
                    {
                        // If both a client and one of its users are checked, that user is queued
                        // twice. export inserts it once because the first insert adds the name to
                        // x_apUsersHt.
                        selectedUsers.add(c.x_users.elementAt(j));
                    }
                }
            }
            if ( selectedUsers.size()!=0 )
                export(selectedUsers,destClient);
        }
        catch (Exception ex)
        {
            error(ex.getMessage());
        }
        x_ldapUsers.getCheckBoxTreeSelectionModel().clearSelection();
    }

    /**
     * All rows share one timestamp. Each row is committed as soon as it is inserted, so users
     * imported before a failure stay in the database and in the AP tree. The first error stops the
     * loop and shows a dialog.
     */
    void export(Vector selectedUsers, Client destClient)
    {
        long ts = System.currentTimeMillis();
        String sql =
                "insert into AP4_Users(ClientId,UserName,UserPassword,UserRights,Status,UserFirstName,UserLastName,"+
                "CreatedOn,CreatedBy,ModifiedOn,ModifiedBy,FailedAttempts) values (?,?,?,?,?,?,?,?,?,?,?,?)";

        try
        {
            SqlServer serv = SqlServer.createSqlServer(x_cfg);
            serv.connect("LdapUserImport",null);
            DBPreparedStatement ps = serv.getPreparedStatement(sql);
            Iterator it = selectedUsers.iterator();
            while (it.hasNext())
            {
               User u = (User)it.next();
               // This check also catches names inserted earlier in this same loop, because each
               // successful insert adds its name below.
               if (x_apUsersHt.get(u.x_name)!=null)
                   continue;
               ps.setInt(1,destClient.x_id);
               ps.setString(2,u.x_name);
               // The stored password is built by PWDUtil.getMd5ForPwd from the user name and a
               // random UUID string, so no LDAP password is carried over.
               ps.setString(3,PWDUtil.getMd5ForPwd(u.x_name,UUID.randomUUID().toString()));
               ps.setInt(4,1);
               ps.setInt(5,1);
               ps.setString(6,u.x_firstName);
               ps.setString(7,u.x_lastName);
               ps.setTimestamp(8,ts);
               ps.setInt(9,1);
               ps.setTimestamp(10,ts);
               ps.setInt(11,1);
               ps.setInt(12,0);
               ps.executeUpdate();
               serv.commit();
               x_apUsersHt.put(u.x_name, u);

               // The node moves from the LDAP tree to the destination client's branch, so the
               // display matches the database without a refresh.
               x_ldamModel.removeNodeFromParent(u.x_node);
               x_apModel.insertNodeInto(u.x_node, destClient.x_node, destClient.x_node.getChildCount());
            }
            ps.close();
            serv.close();
         }
        catch(Exception ex)
        {
            error(ex.getMessage());
        }
    }

    /**
     * A selected client is returned as is, and a selected user gives its owning x_client. Nothing
     * selected, or the root selected, gives null, which buttonMovePressed turns into an error.
     */
    Client getSelectedAPClient()
    {
        TreePath[] tp = x_apUsers.getSelectionPaths();
        if (tp==null || tp.length==0)
            return null;
        Object o =  ((DefaultMutableTreeNode) tp[0].getLastPathComponent()).getUserObject();
        if (o instanceof Client)
        {
            return (Client)o;
        }
        else
            if ( o instanceof User )
            return ((User)o).x_client;
        return null;
    }


    /**
     * "Done" appears even when refresh stopped on an empty filter or a read error dialog was
     * shown.
     */
    public void buttonRefresh_actionPerformed(ActionEvent e)
    {
        refresh();
        JOptionPane.showMessageDialog(this,"Done","Refresh done",JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The dialog is modal, so this call returns only after it is closed.
     */
    public void buttonConfig_actionPerformed(ActionEvent e)
    {
        ConfigDailog cd = new ConfigDailog(this,"Config",true);
        cd.pack();
        cd.setSize(580,540);
        GuiUtil.centerComponent(this,cd);
        cd.setVisible(true);
    }

    public void this_windowOpened(WindowEvent e)
    {
        jSplitPane1.setDividerLocation(0.5);
    }

}
