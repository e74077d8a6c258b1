/*
 * Groups the search results found in one object (id, name, type and location type) and converts
 * the group to and from a BXML element tree. Results are either parsed from the children of a
 * container element or added one at a time, and each result is given a back-reference to this
 * group. The hit count is computed from the results on first request and then cached.
 */
package com.gb.ap4.common.search;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.Survey;

import java.util.Iterator;
import java.util.Vector;

public class SearchResultGroup
{
    int x_objectId;
    String x_objectName;
    int x_objectType;
    Vector x_searchResults;
    int x_locationType;

    /**
     * Cached hit total. The value -1 means it has not been computed yet. getHitCount fills it, and
     * only init sets it back to -1, so the total reflects the results present at the first
     * getHitCount call.
     */
    int x_hitCount;



    /**
     * init runs first so that the result list exists and missing scalar tags keep their defaults.
     * Then the children of the 597 container are walked, and only children tagged 598 become
     * results; any other child is skipped.
     */
    public SearchResultGroup(BxmlElement el)
    {
        init();
        x_objectId = el.getElementDataAsInteger(465, 0, StrConversionEnv.SCE_CLIENT);
        x_objectName = el.getElementDataAsString(595, 0, StrConversionEnv.SCE_CLIENT);
        x_objectType = el.getElementDataAsInteger(472, 0, StrConversionEnv.SCE_CLIENT);
        x_locationType = el.getElementDataAsInteger(596, 0, StrConversionEnv.SCE_CLIENT);

        // The parameter is reused from here on. It first points at the results container and then
        // at each child in turn.
        el = el.getElement(597, 0);
        for (Iterator it = el.getChildIterator(); it.hasNext();)
        {
            el = (BxmlElement) it.next();
            if (el.getTagId() != 598)
            {
                continue;
            }
            SearchResult sr = new SearchResult(el);
            sr.setSearchResultGroup(this);
            x_searchResults.add(sr);
        }
    }

    /**
     * Gives an empty group with only the location type set. Id and type stay -1 and the name stays
     * empty, as init left them.
     */
    public SearchResultGroup(int locationType)
    {
        init();
        x_locationType = locationType;
    }

    /**
     * Id and name come from the survey, and the object type is fixed to 100.
     */
    public SearchResultGroup(Survey s, int locationType)
    {
        init();
        x_objectId = s.getId();
        x_objectName = s.getName();
        x_objectType = 100;
        x_locationType = locationType;
    }

    /**
     * Writes the same tags that the parsing constructor reads (465, 595, 472, 596 and the 597
     * container) under a root tagged 594. Each result is added as the element its own getBxml
     * returns, in list order.
     */
    public BxmlElement getBxml(StrConversionEnv env)
    {
        BxmlElement ret = new BxmlElement(594);
        ret.addChild(465, x_objectId, env);
        ret.addChild(595, x_objectName, env);
        ret.addChild(472, x_objectType, env);
        ret.addChild(596, x_locationType, env);

        BxmlElement results = ret.addChild(597);
        for (Iterator it = x_searchResults.iterator(); it.hasNext();)
        {
            results.addChild( ( (SearchResult) it.next()).getBxml(env));
        }

        return ret;
    }

    public int getObjectId()
    {
        return x_objectId;
    }

    public void setObjectId(int val)
    {
        x_objectId = val;
    }

    public String getObjectName()
    {
        return x_objectName;
    }

    public void setObjectName(String val)
    {
        x_objectName = val;
    }

    public int getObjectType()
    {
        return x_objectType;
    }

    public void setObjectType(int val)
    {
        x_objectType = val;
    }

    public int getSearchResultsCount()
    {
        return x_searchResults.size();
    }

    /**
     * elementAt throws ArrayIndexOutOfBoundsException when idx is outside 0 to
     * getSearchResultsCount()-1.
     */
    public SearchResult getSearchResults(int idx)
    {
        return (SearchResult) x_searchResults.elementAt(idx);
    }

    /**
     * Stamps the result type and the group back-reference onto the result before storing it.
     */
    public void addSearchResults(SearchResult val, int resultType)
    {
        val.setResultType(resultType);
        val.setSearchResultGroup(this);
        x_searchResults.add(val);
    }

    public Iterator getSearchResultsIterator()
    {
        return x_searchResults.iterator();
    }

    public int getLocationType()
    {
        return x_locationType;
    }

    public void setLocationType(int val)
    {
        x_locationType = val;
    }

    /**
     * Each result adds the number of its found text positions, or 1 when it has none, so every
     * result counts as at least one hit. For example, results with 3, 0 and 2 positions give 3 + 1
     * + 2 = 6. The sum is stored in x_hitCount and returned unchanged on later calls.
     */
    public int getHitCount()
    {
        if (x_hitCount != -1)
        {
            return x_hitCount;
        }
        x_hitCount = 0;
        for (Iterator it = x_searchResults.iterator(); it.hasNext();)
        {
            SearchResult sr = (SearchResult) it.next();
            int cnt = sr.getFoundedTxtPosSize();
            if (cnt == 0)
            {
                cnt = 1;
            }
            x_hitCount += cnt;
        }
        return x_hitCount;
    }

    /**
     * Resets the id, name and type defaults and the hit cache, and replaces the result list with a
     * new empty one. The location type is not touched. Every constructor calls this first.
     */
    public void init()
    {
        x_objectId = -1;
        x_objectName = "";
        x_objectType = -1;
        x_hitCount = -1;

        x_searchResults = new Vector();
    }

}
