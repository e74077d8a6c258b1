/*
 * Builds a tree of form occurrences for one response, each node holding its controls and child
 * nodes. The constructor links the new node into the tree itself. It registers the node in the
 * shared forms map under its sequence, looks up its parent by parent sequence, and attaches to
 * that parent or, when none is registered, to the top-level list. Parents therefore have to be
 * constructed before their children for the link to form. getBxml walks the tree depth first,
 * nesting each child's element inside its parent's.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Hashtable;
import java.util.Vector;

// class Response Form, represents one occurrence of one form for one response.
// Sequence - Components group sequence to which this form belongs to
// Form id  - form id data entry id
// Components - all components of the form
// Childs - repetitive forms that belong to this form

public class ResponseDataSet
{
    int x_formId;
    int x_sequence;
    int x_parentSequence;
    boolean x_output;
    /**
     * Plain counter, starting at 0, that changes only through addTopLevelAndCounter.
     */
    int x_topLevelAndCounter ;
    boolean x_presentInLine;

    Vector x_controls;
    Vector x_childs;
    ResponseDataSet x_parent;

    public ResponseDataSet (Vector topLevel, Hashtable forms, int seq, int parSeq, int formObjectId )
    {
        x_formId            = formObjectId;
        x_output            = false;
        x_topLevelAndCounter= 0;
        x_controls = new Vector();

        x_sequence = seq;
        x_parentSequence = parSeq;
        x_parent = null;
        x_childs = new Vector();
        x_presentInLine = false;

        // A later node with the same sequence replaces this map entry, so children constructed
        // after that attach to the newer node.
        forms.put( new Integer(x_sequence), this);
        x_parent = (ResponseDataSet)forms.get(new Integer(x_parentSequence));

        // The parent link is made only here; setParentSequence and setParentForm change fields
        // later but do not move the node between child lists.
        if ( x_parent != null )
            x_parent.addChilds(this);
        else
            topLevel.add(this);

    }

    public boolean getOutput()
    {
        return x_output;
    }

    public void setOutput( boolean out)
    {
        x_output = out;
    }

    public int getSequence()
    {
        return x_sequence;
    }

    public void setSequence( int val )
    {
        x_sequence = val;
    }

    public int getParentSequence()
    {
        return x_parentSequence;
    }

    public void setParentSequence( int val )
    {
        x_parentSequence = val;
    }

    public int getControlsCount()
    {
        return x_controls.size();
    }

    public void addControl( ResponseControl rc )
    {
        x_controls.add(rc);
    }

    public ResponseControl getControl( int idx )
    {
        return (ResponseControl)x_controls.elementAt(idx);
    }

    public int getTopLevelAndCounter()
    {
        return x_topLevelAndCounter;
    }

    public void addTopLevelAndCounter( int diff )
    {
        x_topLevelAndCounter += diff;
    }

    public int getChildsCount()
    {
        return x_childs.size();
    }

    public ResponseDataSet getChilds( int idx )
    {
        return (ResponseDataSet)x_childs.elementAt(idx);
    }

    public void addChilds( ResponseDataSet val )
    {
        x_childs.add(val);
    }

    public void removeChild( int idx )
    {
        x_childs.remove(idx);
    }

    public ResponseDataSet getParentForm()
    {
        return x_parent;
    }

    public void setParentForm( ResponseDataSet rf )
    {
        x_parent = rf;
    }

    public int getFormId()
    {
        return x_formId;
    }

    public boolean getPresentInLine()
    {
        return x_presentInLine;
    }

    public void setPresentInLine( boolean val )
    {
        x_presentInLine = val;
    }

    public void getBxml(ReportRequestHeader rrh, BxmlElement root, StrConversionEnv env )
    {
        ResponseControl rc;
        BxmlElement     frm;

        // Writes sequence and form id, then the controls in insertion order with null entries
        // skipped, then each child recursively inside this element.
        frm = root.addChild(new BxmlElement( 82 ));
        frm.addChild(315, x_sequence, env);
        frm.addChild(84, x_formId, env);
        for(int i=0; i<getControlsCount(); i++)
        {
            rc = getControl(i);
            if(rc != null)
                            rc.getBxml(frm, env);
        }

        for(int i=0; i<getChildsCount(); i++)
        {
            getChilds(i).getBxml(rrh, frm, env);
        }
        
    }
}
