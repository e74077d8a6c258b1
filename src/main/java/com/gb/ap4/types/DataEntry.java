/*
 * Holds one field of a data model: its id, entry type, input control, label text, integration
 * name, linked answers data set, index type, owning DataSet and tree node. An entry is built
 * blank, from an index into the parallel Constant.SYSFIELD_ arrays, or from a BXML element, and
 * getBxml writes the same element codes back. Only the BXML constructor registers the entry in its
 * data model's hash. clone and isChanged deal only with the value fields, leaving the id, data set
 * and tree node alone.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.types.users.APUDataEntryType;

import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

public class DataEntry extends APAtom implements ComparableElement {

  int    x_id;
  APUDataEntryType x_entryType;
  APControl x_inputType;
  String x_text;
  String x_integrationName;
  /**
   * -1 means no linked data set; brief BXML output leaves it out in that case.
   */
  int    x_answersDataSetId;
  DataSet  x_dataSet;
  /**
   * Stays -1 unless loading finds one of the two index elements, whose code is then stored here.
   */
  int x_indexType;
  private DefaultMutableTreeNode     x_treeNode;

  public DataEntry() {
    init();
  }


  /**
   * 
   * @param sysFieldIdx index into the Constant.SYSFIELD_ arrays
   */
  public DataEntry( int sysFieldIdx, DataSet ds ) {
    // The same index selects the id, name and type from the three SYSFIELD arrays; for example, a
    // name N becomes the display text "[ N ]" and, through StrUtil, the integration name.
    init();
    setId( Constant.SYSFIELD_FQN[sysFieldIdx] );
    setText("[ " + Constant.SYSFIELD_NAMES[sysFieldIdx] + " ]");
    setEntryType(APUDataEntryType.getById( Constant.SYSFIELD_TYPES[sysFieldIdx] ));
    setDataSet(ds);
    setIntegrationName( StrUtil.removeNonAlphanumericUnderscoreChars( Constant.SYSFIELD_NAMES[sysFieldIdx] ));
  }
  
  /**
   * Load a DataEntry from BXML
   */
  public DataEntry( DataSet ds, BxmlElement el, DataModel dm, StrConversionEnv env ) {
    // init runs first, so fields that are not read below, such as the tree node, keep their
    // defaults.
    init();
    setId( el.getElementDataAsInteger( 84, 0, env ));
    setEntryType(APUDataEntryType.getById( el.getElementDataAsInteger( 83, 0, env )));
    setInputType(APControl.getByType( el.getElementDataAsInteger( 88, 0, env )));
    setText( el.getElementDataAsString( 89, 0, env ) );
    setIntegrationName( el.getElementDataAsString( 91, 0, env ) );
    setAnswersDataSetId( el.getElementDataAsInteger( 90, 0, env));
    // Child 431 is checked before 1030, so it wins when both are present; when neither is present
    // the index type stays -1.
    if ( el.getElement( 431, 0) != null ) {
      setIndexType(431);
    } else if ( el.getElement( 1030, 0) != null ) {
      setIndexType(1030);
    }
    
    // The data set is assigned directly, and registration happens only when both the data set and
    // its data model exist.
    x_dataSet = ds;
    if ( ds != null && ds.getDataModel() != null ) {
      ds.getDataModel().putObjectToHash(this);
    }
  }
  

  @Override
  public int getId() {
    return x_id;
  }


  @Override
  public void setId(int val) {
    x_id = val;
  }


  public APUDataEntryType getEntryType() {
    return x_entryType;
  }


  public void setEntryType(APUDataEntryType val) {
    x_entryType = val;
  }


  public APControl getInputType() {
    return x_inputType;
  }


  public void setInputType(APControl val) {
    x_inputType = val;
  }


  public DataSet getDataSet() {
    return x_dataSet;
  }


  public void setDataSet(DataSet val) {
    x_dataSet = val;
  }


  public String getText() {
    return x_text;
  }


  public void setText(String val) {
    x_text = val;
    // Null becomes "", which keeps the x_text.equals call in isChanged usable.
    if ( x_text == null ) x_text = "";
  }

  public String getIntegrationName() {
    return x_integrationName;
  }


  public void setIntegrationName(String val) {
    x_integrationName = val;
    if ( x_integrationName == null ) x_integrationName = "";
  }


  public DefaultMutableTreeNode getNode() {
    return x_treeNode;
  }


  public void setNode(DefaultMutableTreeNode val) {
    x_treeNode = val;
  }


  public int getAnswersDataSetId() {
    return x_answersDataSetId;
  }


  public void setAnswersDataSetId(int val) {
    x_answersDataSetId = val;
  }




  @Override
  public APAtom clone(APAtom ret, boolean processParentChild) {   
    // With a null target a fresh entry is created; otherwise the values are written into the given
    // object. Neither the id nor the data set nor the tree node is copied, so a fresh clone keeps
    // id -1.
    DataEntry de = (DataEntry) ret;
    if ( de == null ) de = new DataEntry();
    de.x_inputType = x_inputType;
    de.x_entryType = x_entryType;
    de.x_integrationName = StrUtil.copyString(x_integrationName);
    de.x_text = StrUtil.copyString(x_text);
    de.x_answersDataSetId = x_answersDataSetId;
    //x_dataSet => Do not clone
    // SKip node
    de.x_indexType = x_indexType;
    return de;
  }



  /**
   * Brief mode leaves out the id and input type. In brief mode the answers data set is written by
   * name when it resolves through the data model and by number otherwise, and it is omitted when
   * it is -1; full mode always writes the number. For example, a brief entry with answers id -1
   * writes no such child at all.
   */
  public BxmlElement getBxml( BxmlElement el, boolean brief, StrConversionEnv env ) {
    if ( el == null ) {
      el = new BxmlElement( 87 );
    }

    if ( ! brief ) {
      el.addChild( new BxmlElement( 84, getId(), env ) );
      // Full mode needs a non-null input type.
      el.addChild( new BxmlElement( 88, getInputType().getType(), env ) );
    }

    if ( getEntryType() != null ) el.addChild( new BxmlElement( 83, getEntryType().getDataEntryType(), env ) );
    el.addChild( new BxmlElement( 89, getText(), env ) );
    el.addChild( new BxmlElement( 91, getIntegrationName(), env ) );
    if ( getAnswersDataSetId() != -1 || ! brief ) {
      if ( brief ) {
        // This path needs both the data set and its data model to be set.
        DataSet ds = getDataSet().getDataModel().getDataSetResponsesById( getAnswersDataSetId() );
        if ( ds != null ) {
          el.addChild( new BxmlElement( 90, ds.getName(), env));  
        } else {
          el.addChild( new BxmlElement( 90, getAnswersDataSetId(), env));
        }
      } else {
        el.addChild( new BxmlElement( 90, getAnswersDataSetId(), env));
      }      
    }

    // The index element is added only when an index type was set.
    if ( x_indexType != -1 ) {
      el.addChild( x_indexType );
    }
    
    return el;
  }


  @Override
  public BxmlElement getBxml(BxmlElement el,  StrConversionEnv env ) {
    // Defaults to full, non-brief output.
    return getBxml(el, false, env);
  }


  @Override
  public void init() {
    // -1 marks the id, answers data set and index type as unset, and the entry type and input type
    // start as the first available choices.
    x_id = -1;
    x_entryType = TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0];
    x_inputType = TypesConstant.AVAILABLE_CONTROLS[0];
    x_dataSet = null;
    x_text = "";
    x_integrationName = "";
    x_treeNode = null;
    x_answersDataSetId = -1;
    x_indexType = -1;
  }


  @Override
  public String toString() {
    return getText();
  }

  
  @Override
  public int getType() {
    return 87;
  }

  
  /**
   * Returns true, if this DataEntry is used on some FormObject.
   */
  public boolean isUsedOnScreens() {
    // True only when the data model holds a non-empty form-object hash for this id; without a data
    // set or data model the answer is false.
    if ( x_dataSet != null && x_dataSet.getDataModel() != null ) {
      Hashtable ht = x_dataSet.getDataModel().getFormObjectHashForDataEntry( getId() );
      if ( ht == null || ht.size() == 0 ) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
    
  }
  

  /**
  *
  * Compare this element with a new element.
  *
  * Note that this must be able to compare with null!
  * 
  */
  @Override
  public boolean isChanged( ComparableElement newComp ) {
    // A null argument, or one that is not a DataEntry, counts as unchanged. Entry type and input
    // type are compared by reference, while the id, index type and data set are not compared.
    if ( ! (newComp instanceof DataEntry ) ) return false;
    DataEntry de = (DataEntry)newComp;

    if ( x_entryType != de.getEntryType() ) return true;
    if ( x_inputType != de.getInputType() ) return true;
    if ( x_answersDataSetId != de.getAnswersDataSetId() ) return true;
    if ( ! x_text.equals( de.getText() ) ) return true;
    if ( ! x_integrationName.equals( de.getIntegrationName() ) ) return true;

    // DO not compare x_dataSet
    return false;
  }

  
  /**
   * Tests if a FQN is one of our system fields
   *
   * @return idx of SYSFIELD or -1
   */
  public static int getSystemFieldIdx( int sysFieldId ) {
    // A linear scan that returns the first matching index, or -1 when the id is not among the
    // system fields.
    for ( int i = 0; i < Constant.SYSFIELD_FQN.length; i++ ) {
      if ( Constant.SYSFIELD_FQN[i] == sysFieldId) {
        return i;
      }
    }
    return -1;
  }

  
  public static boolean isSystemField( int sysFieldId ) {
    // True exactly when the id appears in SYSFIELD_FQN.
    return getSystemFieldIdx( sysFieldId) != -1;
  }
  
  
  public int getIndexType() {
    return x_indexType;
  }
  
  public void setIndexType( int type ) {
    x_indexType = type;
  }

}
