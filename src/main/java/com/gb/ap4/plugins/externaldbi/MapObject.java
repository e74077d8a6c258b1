/*
 * Records how one DataEntry maps onto a database table and field. It keeps the entry's data set
 * and entry ids, the table and field names, a delimiter and a list of MapObjectAnswer text/id
 * pairs. The answers come either from the entry's answers data set via setAnswersFromDatamodel or
 * from a Bxml element. getBxml writes the same tags the Bxml constructor reads, so a mapping
 * survives a round trip.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataSet;

import java.util.Iterator;
import java.util.Vector;

public class MapObject {

    int x_dataSetId;
    int x_dataEntryId;
    String x_tableName;
    String x_fieldName;
    String x_delimiter;
    Vector x_answers;


    /**
     * init runs first and clears the delimiter, so setAnswersFromDatamodel applies the default one
     * and fills the answers from the entry's current responses.
     */
    public MapObject(DataEntry de, String tableName, String fieldName) {
        init();
        x_dataSetId = de.getDataSet().getId();
        x_dataEntryId = de.getId();
        x_tableName = tableName;
        x_fieldName = fieldName;
        setAnswersFromDatamodel(de);
    }

    public MapObject(BxmlElement el, StrConversionEnv env)
    {
        init();
        setDataSetId(el.getElementDataAsInteger(90, 0, env));
        setDataEntryId(el.getElementDataAsInteger(672, 0, env));
        setTableName(el.getElementDataAsString(673, 0, env));
        setFieldName(el.getElementDataAsString(674, 0, env));
        setDelimiter(el.getElementDataAsString(723, 0, env));
        //get answers object
        BxmlElement answ = el.getElement(721, 0);
        // A missing answers container leaves the list empty.
        if(answ != null){
            for(Iterator it = answ.getChildIterator(); it.hasNext();)
            {
                addAnswer(new MapObjectAnswer((BxmlElement) it.next(), env));
            }
        }
    }

    /**
     * A delimiter already set, such as one read from Bxml, is kept; only a null one takes the
     * first of Constant.MULTICHOICE_TO_TEXT_DELIMITERS. The old answers are always dropped, so
     * with no responses data set, or an empty one, the list ends empty. Otherwise each response
     * adds its text and id in iteration order.
     */
    public void setAnswersFromDatamodel(DataEntry de)
    {
        DataSet ds = de.getDataSet().getDataModel().getDataSetResponsesById(de.getAnswersDataSetId());
        if(x_delimiter == null)
        {
            x_delimiter = Constant.MULTICHOICE_TO_TEXT_DELIMITERS[0];
        }
        removeAllAnswers();
        if(ds == null || ds.getEntriesCount() == 0)
        {
            return;
        }

        for(Iterator it=ds.getEntriesIterator();it.hasNext();)
        {
            DataEntry dea = (DataEntry) it.next();
            addAnswer(dea.getText(),dea.getId());
        }
    }
    public BxmlElement getBxml(StrConversionEnv env)
    {
        BxmlElement ret = new BxmlElement(671);

        ret.addChild(90, getDataSetId(), env);
        ret.addChild(672, getDataEntryId(), env);
        ret.addChild(673, getTableName(), env);
        ret.addChild(674, getFieldName(), env);
        ret.addChild(723, getDelimiter(), env);

        //answers container
        BxmlElement answ = ret.addChild(721);
        for(Iterator it = getAnswersIterator(); it.hasNext();)
        {
            answ.addChild(((MapObjectAnswer) it.next()).getBxmlElement(env));
        }
        return ret;
    }

    public int getDataSetId() {
        return x_dataSetId;
    }

    public void setDataSetId(int val) {
        x_dataSetId = val;
    }

    public int getDataEntryId() {
        return x_dataEntryId;
    }

    public void setDataEntryId(int val) {
        x_dataEntryId = val;
    }

    public String getTableName() {
        return x_tableName;
    }

    public void setTableName(String val) {
        x_tableName = val;
    }

    public String getFieldName() {
        return x_fieldName;
    }

    public void setFieldName(String val) {
        x_fieldName = val;
    }

    public int getAnswersCount()
    {
        return x_answers.size();
    }

    public MapObjectAnswer getAnswer(int idx)
    {
        // Vector indexes from 0, and an index outside the list throws
        // ArrayIndexOutOfBoundsException.
        return (MapObjectAnswer) x_answers.elementAt(idx);
    }

    public void addAnswer(String text, int id)
    {
        addAnswer(new MapObjectAnswer(text, id));
    }
    public void addAnswer(MapObjectAnswer val)
    {
        x_answers.add(val);
    }

    /**
     * This stores the text as a MapObjectAnswer with an unset id of -1.
     */
    public void insertAnswer(int idx, String val)
    {
        x_answers.add(idx, new MapObjectAnswer(val, -1));
    }

    public MapObjectAnswer removeAnswer(int idx)
    {
        return (MapObjectAnswer) x_answers.remove(idx);
    }

    public Iterator getAnswersIterator()
    {
        return x_answers.iterator();
    }
    public void removeAllAnswers()
    {
        x_answers.clear();
    }
    /**
     * Returns the first answer with that id, or null. Answers added by insertAnswer all carry -1,
     * so a search for -1 can match one of them.
     */
    public MapObjectAnswer findAnswerById(int id)
    {
        for(Iterator it=getAnswersIterator(); it.hasNext();)
        {
            MapObjectAnswer ret = (MapObjectAnswer) it.next();
            if(ret.getId() == id)
            {
                return ret;
            }
        }
        return null;
    }

    /**
     * Compares ignoring case and returns the first match. Null data matches nothing, since
     * equalsIgnoreCase(null) is false.
     */
    public MapObjectAnswer findAnswerByText(String data)
    {
       for(Iterator it=getAnswersIterator(); it.hasNext();)
       {
           MapObjectAnswer ret = (MapObjectAnswer) it.next();
           if(ret.getText().equalsIgnoreCase(data))
           {
               return ret;
           }
       }
        return null;
    }
    public String getDelimiter()
    {
        return x_delimiter;
    }
    public void setDelimiter(String val)
    {
        x_delimiter = val;
    }
    /**
     * Resets to the unset state: ids of -1, empty names, a fresh empty answer list and no
     * delimiter. Both constructors call it first.
     */
    public void init()
    {
        x_dataSetId = -1;
        x_dataEntryId = -1;
        x_tableName = "";
        x_fieldName = "";
        x_answers = new Vector();
        x_delimiter = null;
    }
}
