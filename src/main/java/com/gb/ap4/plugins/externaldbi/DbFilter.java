package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

/*
 * db record (to Survey_result record) filter  
 * this is just SQL fragment along with helper methods
 */
public class DbFilter {
    String x_sql;
    
    public DbFilter() {
        init();
    }
        
    /**
     * A missing element 686 is read through the env; the text is kept as stored, without the
     * trimming that setSql applies.
     */
    public DbFilter(BxmlElement el, StrConversionEnv env) {
        init();
        x_sql = el.getElementDataAsString(686,0,env);
    }
    public BxmlElement getBxml(StrConversionEnv env) {
        BxmlElement ret = new BxmlElement(346);
        ret.addChild(686,getSql(),env);
        return ret;
    }
        
    void init() {
        x_sql = "";
    }
    
    public String getSql() {
        return x_sql;
    }
    
    /**
     * A null argument is ignored and keeps the previous SQL; any other value is stored trimmed.
     */
    public void setSql(String sql) {
        if(sql == null)
            return;
        x_sql = sql.trim();
    }

    // the main method - it appends SQL to a (partially complete) statement
    // to enable filtering on data from database
    public void appendSqlStatement(StringBuffer sb) {
        if(x_sql == null || x_sql.length() == 0)
            return;
        sb.append(" where ");
        sb.append(getSql());
    }
}
