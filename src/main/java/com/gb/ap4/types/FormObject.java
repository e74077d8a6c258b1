/*
 * Holds one control of a survey form as a tree node: type, ids, script, flags, properties, child
 * controls and ruler pointers. It is read from and written to a BxmlElement using the same tags.
 * The constructor and addChild register each control by name and id in the maps of its enclosing
 * screen object, the nearest ancestor, or itself, of type 65. Ids come from the screen's
 * IdProcessor; when the next id would reach 32768, all registered controls are renumbered. Each
 * control keeps two preview components, tree nodes and selection arrays: mode 0 uses the main
 * fields and any other mode uses the tmp ones.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.IdProcessor;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.SelectionObject;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropControlName;
import com.gb.ap4.types.properties.PropPosition;
import com.gb.ap4.types.properties.PropSize;
import com.gb.ap4.types.properties.PropText;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The name and id maps and the id counter exist on every object, but only the object used as the
 * screen is filled and read by the registry methods.
 */
public class FormObject extends APAtom implements ScriptHolder, PropertyHolder {
    /**
     * Key of this object in the screen's id map; -1 after init until set.
     */
    int x_id;
    int x_dataentryId;
    /**
     * Id of another control in the same screen, or -1 for none; renumControls rewrites it to the
     * linked control's new id.
     */
    int x_linkedObjectId;


    String x_script;
    PropertyStore x_propstore;
    ArrayList x_controls;
    /**
     * These three flag words are also pushed into the property store after bxml parsing.
     */
    int x_flags;
    int x_extFlags;
    int x_logicFlags;



    /**
     * Supplies property setup, preview creation, events and property change handling; null after
     * init, in which case getOriginalControlType reports 235.
     */
    APControl x_originalControl;
    FormObject x_parent;
    /**
     * Preview for mode 0; x_tmpPreviewObject holds the preview for any other mode.
     */
    private SComponent x_previewObject;
    private SComponent x_tmpPreviewObject;


    /**
     * A non-null array marks the object as selected in mode 0; the tmp array does the same for
     * other modes.
     */
    private SelectionObject x_selectionSquares[];
    private SelectionObject x_tmpSelectionSquares[];

    DefaultMutableTreeNode x_treeNode;
    DefaultMutableTreeNode x_tmpTreeNode;

    /**
     * Control name to FormObject, filled by addChild on the screen object; a second control with
     * the same name replaces the first entry.
     */
    HashMap x_controlsHm;
    HashMap x_controlsHmIds;
    /**
     * Slot 0 of this processor hands out control ids; renumControls replaces it with a fresh one.
     */
    IdProcessor x_idp;

    /**
     * Free-form map that getBxml never writes, so its entries do not survive serialization or
     * clone.
     */
    HashMap x_clientProps;

    /**
     * Written under tag 375 only when non-empty; the constructor accepts that element being
     * absent.
     */
    ArrayList x_rulerPointers;
    DeviceSet x_ds;

    /**
     * Builds an empty object with no original control; init runs before x_ds is set and does not
     * touch it.
     */
    public FormObject(DeviceSet ds) {
        super();
        init();
        x_ds = ds;
    }

    public FormObject(DeviceSet ds, BxmlElement el, FormObject screenfo, StrConversionEnv env) {
        this(ds, el, screenfo, true, env);
    }

    /**
     * Fields are read from fixed child tags of el, defaulting to 0 when absent. screenfo is the
     * screen the new object registers in. Its id counter is raised first so later generated ids do
     * not collide with loaded ones. Each child element tagged 226 is built recursively before
     * addChild registers it. By then the child's properties are parsed, so its control name is
     * available as the map key.
     */
    public FormObject(DeviceSet ds, BxmlElement el, FormObject screenfo, boolean processChilds, StrConversionEnv env) {
        super(el, env);
        init();
        x_ds = ds;

        int type = el.getElementDataAsInteger(83, 0, env);
        x_originalControl = APControl.getByType(type);

        x_id = el.getElementDataAsInteger(84, 0, env);
        x_dataentryId = el.getElementDataAsInteger(105, 0, env);
        x_linkedObjectId = el.getElementDataAsInteger(295, 0, env);
        x_script = el.getElementDataAsString(107, 0, env);
        x_flags = el.getElementDataAsInteger(130, 0, env);
        x_extFlags = el.getElementDataAsInteger(131, 0, env);
        x_logicFlags = el.getElementDataAsInteger(289, 0, env);

        // Example: if the screen counter is at 10 and the loaded id is 42, the counter is set to
        // 42; an id of 5 leaves it unchanged.
        if (screenfo != null)
            screenfo.setControlIdIfBigger(x_id);

        // a screen control becomes the screen of its own children
        if (type == 65)
            screenfo = this;

        // The original control sets up this object's properties before the stored values under tag
        // 102 are parsed, then the flag words override the matching properties.
        x_originalControl.initPropertyStore(ds, this, null);
        x_propstore.parseBxml(el.getElement(102, 0), env);
        x_propstore.setFlagsProperties(x_flags, x_extFlags, x_logicFlags);

        // process childs
        if (!(getOriginalControl() instanceof APContainer)) {
            // Non-container controls never load children, even if the caller asked for them.
            processChilds = false;
        }
        if (processChilds) {
            BxmlElement el2 = el.getElement(103, 0);

            for (Iterator it = el2.getChildIterator(); it.hasNext(); ) {
                BxmlElement el3 = (BxmlElement) it.next();
                // Only child elements tagged 226 become FormObjects; other tags under 103 are
                // ignored.
                if (el3.getTagId() != 226)
                    continue;
                // A nested screen switches screenfo to itself inside its own constructor, so its
                // descendants register there rather than in the outer screen.
                FormObject childObj = new FormObject(ds, el3, screenfo, env);
                addChild(childObj, screenfo);
            }
        }

        //process ruler pointers
        {
            BxmlElement el2 = el.getElement(375, 0);

            if (el2 != null) {
                for (Iterator it = el2.getChildIterator(); it.hasNext(); ) {
                    BxmlElement el3 = (BxmlElement) it.next();
                    RulerObjectPointer rop = new RulerObjectPointer(el3, env);
                    x_rulerPointers.add(rop);
                }
            }
        }
    }

    /**
     * ret must be a FormObject. Fields not assigned here, such as original control, parent,
     * previews, maps and id processor, keep whatever ret already has. The property store is cloned
     * against retctl so the copy belongs to the new object. Children are copied only when
     * processParentChild is true, and their parent pointers are not set here.
     */
    public APAtom clone(APAtom ret, boolean processParentChild) {
        FormObject retctl = (FormObject) ret;
        retctl.x_id = x_id;
        retctl.x_dataentryId = x_dataentryId;
        retctl.x_linkedObjectId = x_linkedObjectId;
        retctl.x_script = StrUtil.copyString(x_script);
        retctl.x_propstore = x_propstore.clone(retctl);
        retctl.x_flags = x_flags;
        retctl.x_extFlags = x_extFlags;
        retctl.x_logicFlags = x_logicFlags;
        retctl.x_rulerPointers = cloneArrayList(x_rulerPointers);
        retctl.x_ds = x_ds;

        if (processParentChild)
            retctl.x_controls = cloneArrayList(x_controls);

        return ret;
    }


    /**
     * Writes the same tags the bxml constructor reads, so output can be loaded back. When el is
     * null a new element tagged 226 is created. The children element 103 is always written, even
     * when empty. Each child is serialized recursively.
     */
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {

        if (el == null)
            el = new BxmlElement(226);

        el.addChild(new BxmlElement(83, getOriginalControlType(), env));
        el.addChild(new BxmlElement(84, getId(), env));
        el.addChild(new BxmlElement(105, getDataentryId(), env));
        el.addChild(new BxmlElement(295, getLinkedObjectId(), env));

        el.addChild(new BxmlElement(107, getScript(), env));
        el.addChild(x_propstore.getBxml(null, env));
        el.addChild(new BxmlElement(130, x_flags, env));
        el.addChild(new BxmlElement(131, x_extFlags, env));
        el.addChild(new BxmlElement(289, x_logicFlags, env));

        // ruler pointers
        if (x_rulerPointers.size() != 0) {
            BxmlElement el2 = el.addChild(new BxmlElement(375));
            for (Iterator it = getRulersIterator(); it.hasNext(); ) {
                el2.addChild(((APAtom) it.next()).getBxml(null, env));
            }
        }

        // childs
        {
            BxmlElement el2 = el.addChild(new BxmlElement(103));

            for (Iterator it = getChildsIterator(); it.hasNext(); ) {
                FormObject child = (FormObject) it.next();
                el2.addChild(child.getBxml(null, env));
            }
        }

        return el;
    }


    /**
     * Same tag the constructor expects for child elements.
     */
    public int getType() {
        return 226;
    }

    /**
     * Resets every field to its empty state and creates a fresh property store. Until a control
     * name property is added, getControlName returns "".
     */
    public void init() {
        x_id = -1;
        x_dataentryId = -1;
        x_linkedObjectId = -1;
        x_script = "";
        x_controls = new ArrayList();
        x_originalControl = null;
        x_parent = null;
        x_previewObject = null;
        x_treeNode = null;
        x_controlsHm = new HashMap();
        x_controlsHmIds = new HashMap();
        x_idp = new IdProcessor(2, 100);
        x_selectionSquares = null;
        x_tmpSelectionSquares = null;
        x_flags = 0;
        x_extFlags = 0;
        x_logicFlags = 0;
        x_clientProps = new HashMap();
        x_rulerPointers = new ArrayList();

        initPropertyStore();
    }

    /**
     * returns formObject by its control name
     */

    public FormObject getFormObjectByName(String objectName) {
        // Returns null for a null name or an unregistered name; only useful when called on the
        // screen object.
        if (objectName == null)
            return null;
        if (x_controlsHm == null)
            return null;
        return (FormObject) x_controlsHm.get(objectName);
    }

    public FormObject getFormObjectById(int objectId) {
        // The HashMap compares keys with equals, so a new Integer finds the entry stored under an
        // equal boxed id.
        return (FormObject) x_controlsHmIds.get(new Integer(objectId));
    }

    public int getId() {
        return x_id;
    }

    /**
     * If the object has no control name yet, a default is built from the original control's name
     * with non-alphanumeric and non-underscore characters removed, plus "_" and the id; for id 7
     * the suffix is "_7". Neither screen map is updated here.
     */
    public void setId(int val) {
        x_id = val;
        if (getControlName().length() == 0) {
            String name = StrUtil.removeNonAlphanumericUnderscoreChars(getOriginalControl().getName());
            setControlName(name + "_" + x_id);
        }
    }

    public int getDataentryId() {
        return x_dataentryId;
    }

    public void setDataentryId(int val) {
        x_dataentryId = val;
    }

    public int getLinkedObjectId() {
        return x_linkedObjectId;
    }

    public void setLinkedObjectId(int val) {
        x_linkedObjectId = val;
    }

    public String getScript() {
        return x_script;
    }

    public void setScript(String val) {
        x_script = val;
    }

    public APControl getOriginalControl() {
        return x_originalControl;
    }

    public int getOriginalControlType() {
        // 235 marks an object without an original control.
        if (x_originalControl == null)
            return 235;
        return x_originalControl.getType();
    }

    public void setOriginalControl(APControl ctl) {
        x_originalControl = ctl;
    }

    public FormObject getParent() {
        return x_parent;
    }

    public void setParent(FormObject par) {
        x_parent = par;
    }


    public int getChildsCount() {
        return x_controls.size();
    }

    public Iterator getChildsIterator() {
        return x_controls.iterator();
    }

    public int getChildIndex(FormObject fo) {
        // -1 for null or for an object that is not a direct child.
        if (fo == null)
            return -1;
        return x_controls.indexOf(fo);
    }

    public FormObject getChild(int idx) {
        // Out-of-range indices return null instead of throwing.
        if ((idx >= 0) && (idx < x_controls.size()))
            return (FormObject) x_controls.get(idx);
        return null;
    }

    /**
     * Does nothing if fo was not a child. Otherwise fo and all its descendants are removed from
     * the maps of the screen found from this object. fo's parent pointer is left as it was.
     */
    public void removeChild(FormObject fo) {
        boolean val = x_controls.remove(fo);
        if (val == false)
            return;
        FormObject scr = getScreen();
        removeControlNamesIds(scr, fo);
    }

    /**
     * recursive
     */

    private void removeControlNamesIds(FormObject scr, FormObject fo) {

        // Both the name and the id entry are removed. Recursion covers children that share the
        // same screen.
        scr.x_controlsHm.remove(fo.getControlName());
        scr.x_controlsHmIds.remove(new Integer(fo.getId()));

        Iterator it = fo.getChildsIterator();
        while (it.hasNext()) {
            removeControlNamesIds(scr, (FormObject) it.next());
        }
    }

    /**
     * appends a child and registers it in the screen
     *
     * @param fo  child to add
     * @param scr screen to register in, or null to use this object's screen
     */

    public void addChild(FormObject fo, FormObject scr) {
        addChild(fo, x_controls.size(), scr);
    }

    /**
     * ArrayList.add throws if idx is greater than the child count. Only fo itself is put into the
     * maps, not its children. With a null scr, the screen is looked up from this object. If none
     * is found, the child is added to the list but registered nowhere.
     */
    public void addChild(FormObject fo, int idx, FormObject scr) {
        x_controls.add(idx, fo);
        fo.setParent(this);
        if (scr == null)
            scr = getScreen();

        if (scr != null) {
            scr.x_controlsHm.put(fo.getControlName(), fo);
            scr.x_controlsHmIds.put(new Integer(fo.getId()), fo);
        }
    }

    /**
     * swaps two childs
     */

    public void swapChilds(int pos1, int pos2) {
        // Both positions must be valid indices. Only the order changes; the maps are untouched.
        Object c1 = x_controls.get(pos1);
        Object c2 = x_controls.get(pos2);
        x_controls.set(pos1, c2);
        x_controls.set(pos2, c1);
    }


    /**
     * Updates only this object's name map, so call it on the screen. The control name property
     * itself is not changed here.
     */
    public void changeControlName(FormObject fo, String oldName, String newName) {
        x_controlsHm.remove(oldName);
        x_controlsHm.put(newName, fo);
    }

    /**
     * ruler pointers to objects
     */

    public Iterator getRulersIterator() {
        return x_rulerPointers.iterator();
    }

    public void addRulerPointer(RulerObjectPointer rop) {
        x_rulerPointers.add(rop);
    }

    public void removeRulerPointer(RulerObjectPointer rop) {
        x_rulerPointers.remove(rop);
    }

    /**
     * flags property
     */

    public int getFlags() {
        return x_flags;
    }

    public void setFlags(int val) {
        x_flags = val;
    }

    public int getExtFlags() {
        return x_extFlags;
    }

    public void setExtFlags(int val) {
        x_extFlags = val;
    }

    public int getLogicFlags() {
        return x_logicFlags;
    }

    public void setLogicFlags(int val) {
        x_logicFlags = val;
    }


    public DefaultMutableTreeNode getTreeNode() {
        return x_treeNode;
    }

    public void setTreeNode(DefaultMutableTreeNode node) {
        x_treeNode = node;
    }

    public DefaultMutableTreeNode getTmpTreeNode() {
        return x_tmpTreeNode;
    }

    public void setTmpTreeNode(DefaultMutableTreeNode node) {
        x_tmpTreeNode = node;
    }

    public SComponent getPreviewObject(int previewMode) {
        // Mode 0 returns the main preview; every other mode returns the tmp one.
        if (previewMode == 0) {
            return getPreviewObject();
        }

        return getTmpPreviewObject();
    }

    public SComponent getPreviewObject() {
        return x_previewObject;
    }

    public SComponent getTmpPreviewObject() {
        return x_tmpPreviewObject;
    }

    public void setPreviewObject(SComponent previewObject) {
        x_previewObject = previewObject;
    }

    public void setTmpPreviewObject(SComponent previewObject) {
        x_tmpPreviewObject = previewObject;
    }

    /**
     * The component is stored by mode. It is placed into the parent's preview using this object's
     * position and size properties. The children are then created with this object as their
     * parent, so the container exists before they are added to it.
     */
    public SComponent createPreviewObject(FormObject par, int previewMode, DeviceSet deviceSet) {
        SComponent comp = getOriginalControl().createPreviewObject(this, previewMode, deviceSet);

        if (previewMode == 0) {
            x_previewObject = comp;
        } else {
            x_tmpPreviewObject = comp;
        }

        if (par != null) {
            Point pos = getPropertyPosition();
            Dimension sz = getPropertySize();
            par.getOriginalControl().addPreviewComponentToContainer(par, this, previewMode, pos.x, pos.y, sz.width, sz.height);
        }

        for (Iterator it = getChildsIterator(); it.hasNext(); ) {
            FormObject child = (FormObject) it.next();
            child.createPreviewObject(this, previewMode, deviceSet);
        }

        return comp;
    }

    public FormObject getScreen() {
        // Walks up from this object itself. It returns the first object of type 65, or null when
        // no ancestor has that type.
        FormObject ret = this;
        for ( ; ret != null; ret = ret.getParent()) {
            if (ret.getOriginalControlType() == 65)
                break;
        }
        return ret;
    }

    public FormObject getParentContainer() {
        // Like getScreen but stops at the first APContainer, which may be this object.
        FormObject ret = this;
        for ( ; ret != null; ret = ret.getParent()) {
            if (ret.getOriginalControl() instanceof APContainer)
                break;
        }
        return ret;
    }

    /**
     * returns next available control id inside screen
     * if out of bounds, then renumbers the controls
     * and then gets the id
     */

    public int getNextControlId() {
        // If the next id reaches 32768, the controls are renumbered from a fresh processor and the
        // id is requested again.
        int id = x_idp.getNextId(0);
        if (id >= 32768) {
            renumControls();
            id = x_idp.getNextId(0);
        }
        return id;
    }

    /**
     * renumbers controls inside the current form object
     * and updates linked objects
     */

    void renumControls() {
        HashMap newObjectsHt = new HashMap();
        Hashtable idMapping = new Hashtable();

        Collection coll = x_controlsHmIds.values();
        DataModel dm = x_ds.getSurvey().getDataModel();

        x_idp = new IdProcessor(2, 100);

        for (Iterator it = coll.iterator(); it.hasNext(); ) {
            FormObject fo = (FormObject) it.next();
            int oldId = fo.getId();
            int newId = x_idp.getNextId(0);


            if (fo.getDataentryId() != -1) {
                // remove from entry obj relation
                dm.removeObjectFromEntryObjRelationList(x_ds, this, fo);
            }

            fo.setId(newId);
            newObjectsHt.put(new Integer(newId), fo);
            idMapping.put(new Integer(oldId), new Integer(newId));
        }

        // save in entry mapping

        for (Iterator it = coll.iterator(); it.hasNext(); ) {
            FormObject fo = (FormObject) it.next();
            if (fo.getDataentryId() != -1) {
                // save in entry obj relation
                dm.putObjectToEntryObjRelationList(fo.getDataentryId(), x_ds, this, fo);
            }

            if (fo.getLinkedObjectId() == -1)
                continue;

            Integer id = (Integer) idMapping.get(new Integer(fo.getLinkedObjectId()));

            if (id == null)
                throw new RuntimeException("RENUMCONTOL Error -> Unable to find new objectId for oldId=" + fo.getLinkedObjectId());

            fo.setLinkedObjectId(id.intValue());
        }

        x_controlsHmIds = newObjectsHt;
    }

    public void setControlIdIfBigger(int id) {
        // Raises the counter only; smaller ids never lower it.
        if (id > x_idp.getCurrentId(0)) {
            x_idp.setInitialValue(0, id);
        }
    }

    // usual handling of properties

    public String getPropertyText() {
        // Missing text property gives an empty string.
        PropText prop = (PropText) x_propstore.getPropertyById(89);
        if (prop != null)
            return prop.getText();
        return "";
    }

    public PropText setPropertyText(String val) {
        // Returns null when the property is absent, otherwise the updated property.
        PropText prop = (PropText) x_propstore.getPropertyById(89);
        if (prop == null)
            return null;
        prop.setText(val);
        return prop;
    }

    public Dimension getPropertySize() {
        // Missing size property gives a 0 by 0 dimension; position below likewise falls back to
        // (0, 0).
        PropSize sz = (PropSize) x_propstore.getPropertyById(125);
        if (sz != null)
            return sz.getDimension();
        return new Dimension(0, 0);
    }

    public void setPropertySize(Dimension dim) {
        // The setters for size and position silently do nothing when the property is absent.
        PropSize sz = (PropSize) x_propstore.getPropertyById(125);
        if (sz == null)
            return;
        sz.setValue(dim);
    }

    public Point getPropertyPosition() {
        PropPosition p = (PropPosition) x_propstore.getPropertyById(126);
        if (p != null)
            return p.getPoint();
        return new Point(0, 0);
    }

    public void setPropertyPosition(Point pos) {
        PropPosition p = (PropPosition) x_propstore.getPropertyById(126);
        if (p == null)
            return;
        p.setValue(pos);
    }


    /**
     * control name
     */

    public String getControlName() {
        // Without a name property the result is "". setId relies on this to decide whether to
        // create a default name.
        PropControlName cn = (PropControlName) x_propstore.getPropertyById(123);

        if (cn == null)
            cn = new PropControlName("");

        return cn.getControlName();

    }

    public void setControlName(String nm) {
        // Unlike the getter, this has no fallback when the name property is missing.
        PropControlName cn = (PropControlName) x_propstore.getPropertyById(123);
        cn.setControlName(nm);
    }

    public PropertyStore getPropertyStore() {
        return x_propstore;
    }

    public void initPropertyStore() {
        x_propstore = new PropertyStore(this);
    }

    public void propertyChanged(APProperty prop, MainSurveyPanel msp, Object oldValue, Object newValue) {
        getOriginalControl().propertyChanged(prop, this, msp, oldValue, newValue);
    }

    public EventDescriptor[] getAvailableEvents() {
        // Objects without an original control offer no events.
        if (x_originalControl == null)
            return new EventDescriptor[0];
        return x_originalControl.getAvailableEvents(this);
    }

    //		Selection stuff

    public void setSelectionSquares(SelectionObject[] ss) {
        x_selectionSquares = ss;
    }

    public SelectionObject[] getSelectionSquares() {
        return x_selectionSquares;
    }

    public boolean isObjectSelected(int selectionMode) {
        // Mode 0 checks the main selection array; any other mode checks the tmp one.
        if (selectionMode == 0)
            return x_selectionSquares != null;
        else
            return x_tmpSelectionSquares != null;
    }

    public void setTmpSelectionSquares(SelectionObject[] ss) {
        x_tmpSelectionSquares = ss;
    }

    public SelectionObject[] getTmpSelectionSquares() {
        return x_tmpSelectionSquares;
    }


    public String toString() {
        // Returns the control name, so an unnamed object prints as "".
        return getControlName();
    }

    /**
     * clientProps is not a bxml feature -> the use of the map is free
     */

    public void putClientProperty(Object key, Object val) {
        x_clientProps.put(key, val);
    }

    public Object getClientProperty(Object key) {
        return x_clientProps.get(key);
    }

    /**
     * Format is "deviceSetId:screenId:objectId". For example, device set 3, screen 12 and object
     * 40 give "3:12:40". The screen part is -1 when no screen is found.
     */
    public String getFullKey() {
        FormObject scr = getScreen();
        return getFullKey(scr);
    }

    public String getFullKey(FormObject scr) {
        int scrid = (scr == null) ? -1 : scr.getId();
        return x_ds.getId() + ":" + scrid + ":" + getId();
    }

    // static methods

    private static int[] parseFullKey(String key) {
        int ret[] = new int[]{-1, -1, -1};

        StringTokenizer st = new StringTokenizer(key, ":");
        try {
            ret[0] = Integer.parseInt(st.nextToken().trim());
            ret[1] = Integer.parseInt(st.nextToken().trim());
            ret[2] = Integer.parseInt(st.nextToken().trim());
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Each static getter parses the whole key again and returns one position, -1 when that part
     * could not be read.
     */
    static public int getDeviceSetIdFromKey(String key) {
        int keyInt[] = parseFullKey(key);
        return keyInt[0];
    }

    static public int getScreenIdFromKey(String key) {
        int keyInt[] = parseFullKey(key);
        return keyInt[1];
    }

    static public int getObjectIdFromKey(String key) {
        int keyInt[] = parseFullKey(key);
        return keyInt[2];
    }

    public DeviceSet getDeviceSet() {
        return x_ds;
    }

}
