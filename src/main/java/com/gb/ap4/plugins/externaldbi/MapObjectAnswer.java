/*
 * Holds one answer's text and id for a MapObject's answer list, and converts it to and from a Bxml
 * element. The element is read back through the same two tags that getBxmlElement writes.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public class MapObjectAnswer {

    String x_text;
    int x_id;


    public MapObjectAnswer(String text, int id)
    {
        x_text = text;
        x_id = id;
    }

    public MapObjectAnswer(BxmlElement el, StrConversionEnv env)
    {
        x_text = el.getElementDataAsString(85, 0,env);
        x_id = el.getElementDataAsInteger(84, 0,env);
    }

    public BxmlElement getBxmlElement(StrConversionEnv env)
    {
        BxmlElement ret = new BxmlElement(722);
        ret.addChild(85, x_text, env);
        ret.addChild(84, x_id, env);
        return ret;
    }


    public String getText() {
        return x_text;
    }

    public int getId() {
        return x_id;
    }

    public void setId(int id)
    {
        x_id = id;
    }
}
