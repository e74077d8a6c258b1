/*
 * Represents one node of a tree of tagged byte payloads, and converts that tree to and from a
 * compact binary stream and to XML text. In the stream each node is a 2-byte header holding a
 * closing flag, a 2-bit size-field width and a 13-bit tag id. An optional 1, 2 or 4-byte length
 * and that many data bytes follow, then the node's children, then a 2-byte closing header with the
 * same tag. parseBinary rebuilds the tree by tracking the currently open node, getBinary writes it
 * recursively, and the path lookups descend through children by tag.
 */
package com.gb.ap4.common.bxml;

import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.types.DateTime;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class BxmlElement{

    /**
     * Create a chain of nested BxmlElements, each tag a child of the previous one
     *
     * @param _tags path with all tags
     * @return root element of the created chain
     */
    public static BxmlElement createFromPathArray(int[] _tags){
        // An empty array returns null; {1,2,3} returns the element for tag 1, holding 2, which
        // holds 3.
        BxmlElement _root=null,_lastElem=null;
        for(int i=0;i<_tags.length;i++){
            BxmlElement _elem=new BxmlElement(_tags[i]);
            if(_root==null) _root=_elem;
            else _lastElem.addChild(_elem);
            _lastElem=_elem;
        }
        return _root;
    }

    /**
     * Create an empty Bxml Element
     * with 0 as size and no children
     */
    public BxmlElement(int _tagId){
        this.clean();
        tagId=_tagId;
        isClosingTag=true;
    }

    /**
     * Numbers are stored as their decimal text encoded through env, not as binary integers.
     */
    public BxmlElement(int _tagId,int _data,StrConversionEnv env){
        this(_tagId,String.valueOf(_data),env);
    }

    public BxmlElement(int _tagId,long _data,StrConversionEnv env){
        this(_tagId,String.valueOf(_data),env);
    }

    public BxmlElement(int _tagId,String _data,StrConversionEnv env){
        // A null env falls back to the client conversion environment, as in all the string
        // accessors below.
        if(env==null)env=StrConversionEnv.SCE_CLIENT;
        this.clean();
        this.tagId=_tagId;
        if(_data!=null)this.setData(env.getBytes(_data));
    }

    public BxmlElement(int _tagId,byte[] _data){
        this.clean();
        this.tagId=_tagId;
        if(_data!=null)this.setData(_data);
    }

    /**
     * Copies the requested range, so the caller may reuse its buffer afterwards.
     */
    public void setData(byte[] _data,int offset,int len){
        byte[] newdata=new byte[len];
        System.arraycopy(_data,offset,newdata,0,len);
        setData(newdata);
    }

    /**
     * The array is stored without copying, and a null argument leaves the current data unchanged.
     */
    public void setData(byte[] _data){
        if(_data==null)return;
        x_data=_data;
        size=x_data.length;
        if(size==0){
            return;
        }
        // The size field width follows the length: 255 bytes needs 1 byte, 256 needs 2, and 65536
        // or more needs 4 (sizeType 3).
        if(size<256)sizeType=1;
        else if(size<65536)sizeType=2;
        else sizeType=3;
    }

    /**
     * Create BxmlElement tree object structure from raw BAP byte array
     *
     * @param data byte raw bap data to parse
     * @param offset - offset of first element
     * @param len - number of bytes to parse
     * @return first element of created BxmlElement data hierarchy tree
     */
    public static BxmlElement parseBinary(byte[] data,int offset,int len)throws BxmlParsingError{
        int maxOffset=offset+len;
        BxmlElement ret=null;
        BxmlElement curElem=null;
        BxmlElement newElem;
        int tagIdFlag;
        // Each pass consumes one header, its size field and its data; the cursor must land exactly
        // on maxOffset for the loop to end.
        while(offset<maxOffset){
            tagIdFlag=NumberUtil.byte2toInt(data,offset);
            offset+=2;
            newElem=createFromTagIdFlag(tagIdFlag,data,offset);
            // sizeType 0 has no size field and leaves size at 0, so no data is read.
            switch(newElem.sizeType){
                case 1:{
                    newElem.size=NumberUtil.byte1toInt(data,offset);
                    offset++;
                }
                break;
                case 2:{
                    newElem.size=NumberUtil.byte2toInt(data,offset);
                    offset+=2;
                }
                break;
                case 3:{
                    newElem.size=NumberUtil.byte4toInt(data,offset);
                    offset+=4;
                }
                break;
                default:
            }
            if(newElem.size!=0){
                // A length that is negative or runs past the end of the given range rejects the
                // whole buffer.
                if(newElem.size<0 || newElem.size>maxOffset-offset){
                    throw new BxmlParsingError("Bxml parsing: invalid element size="+newElem.size+". Offset="+offset+". Tag="+newElem.tagId,data);
                }
                newElem.x_data=new byte[newElem.size];
                System.arraycopy(data,offset,newElem.x_data,0,newElem.size);
                offset+=newElem.size;
            }
            // Example: bytes 20 4A 03 61 62 63 80 4A give tag 74 with the 3 bytes "abc", then a
            // closing header 0x804A that returns to its parent.
            newElem.parent=curElem;
            if(ret==null)ret=newElem;
            // A closing header is never added to the tree; it only moves the cursor back to the
            // parent of the open element.
            if(newElem.isClosingTag){
                if(curElem!=null) curElem=curElem.parent;
                else throw new BxmlParsingError("Bxml parsing: unable to find parent for current element.",data);
                continue;
            }
            // Only the first element is returned, so an element opened after the first has closed
            // is parsed but not linked to it.
            if(curElem!=null)curElem.addChild(newElem);
            curElem=newElem;
        }
        return ret;
    }

    /**
     * Splits the header: 0x204A gives no closing flag, sizeType (0x2000>>13)=1 and tag 0x004A=74.
     */
    private static BxmlElement createFromTagIdFlag(int tagIdFlag,byte[] data,int offset)throws BxmlParsingError{
        BxmlElement el=new BxmlElement();
        el.isClosingTag=(tagIdFlag&CLOSING_FLAG_MASK)==CLOSING_FLAG_MASK;
        el.sizeType=(tagIdFlag&SIZE_FLAG_MASK)>>13;
        el.tagId=(tagIdFlag&TAG_ID_MASK);
        if(el.isClosingTag && el.sizeType!=0){
            throw new BxmlParsingError("Bxml parsing: invalid combination of isClosingTag & sizetype="+el.sizeType+". Offset="+offset+". Tag="+el.tagId+". tagIdFlag="+tagIdFlag,data);
        }
        return el;
    }

    /**
     * Append binary representation of the tree of objects rooted at
     * this element to the given buffer
     *
     * @param rba buffer to append to, created if null
     * @return the buffer holding the appended data
     */
    public ResizableByteArray getBinary(ResizableByteArray rba){
        if(rba==null)rba=new ResizableByteArray(4096);
        // append reserves the given number of bytes and returns where they start, so the header
        // slot is reserved before the size field and data are copied after it.
        int offset=0;
        switch(sizeType){
            case 0:{
                offset=rba.append(2);
            }break;
            case 1:{
                offset=rba.append(2+size+1);
                NumberUtil.int2bytes1(size,rba.data,offset+2);
                System.arraycopy(x_data,0,rba.data,offset+3,size);
            }break;
            case 2:{
                offset=rba.append(2+size+2);
                NumberUtil.int2bytes2(size,rba.data,offset+2);
                System.arraycopy(x_data,0,rba.data,offset+4,size);
            }break;
            case 3:{
                offset=rba.append(2+size+4);
                NumberUtil.int2bytes4(size,rba.data,offset+2);
                System.arraycopy(x_data,0,rba.data,offset+6,size);
            }break;
        }
        // The opening header is filled in last, at the offset reserved above; an element with 3
        // data bytes takes 2+1+3 bytes plus 2 for its closing header.
        NumberUtil.int2bytes2(this.constructIdTagFlag(tagId,sizeType,false),rba.data,offset);
        for(int i=0;i<childCount;i++){
           BxmlElement elch=getChildAt(i);
           rba=elch.getBinary(rba);
        }
        // Children are written between the opening and closing headers, which is the nesting
        // parseBinary relies on.
        offset=rba.append(2);
        NumberUtil.int2bytes2(this.constructIdTagFlag(tagId,0,true),rba.data,offset);
        return rba;
    }

    public String getXml(){
        return getXml(false);
    }

    public String getXml(boolean formatted){
        return getXml(StrConversionEnv.SCE_CLIENT,formatted,new Hashtable<Integer,String>());
    }

    public String getXml(boolean formatted,Hashtable<Integer,String> tags){
        return getXml(StrConversionEnv.SCE_CLIENT,formatted,tags);
    }
    
    public String getXml(StrConversionEnv env){
        return getXml(env,false,new Hashtable<Integer,String>());
    }

    public String getXml(StrConversionEnv env,boolean formatted){
        return getXml(env,formatted,new Hashtable<Integer,String>());
    }

    /**
     * taglist overrides tag names per id; ids absent from it are named through the generated
     * dictionary class.
     */
    public String getXml(StrConversionEnv env,boolean formatted,Hashtable<Integer,String> taglist){
        StringBuffer sb=new StringBuffer();
        if(taglist==null)taglist=new Hashtable<Integer,String>();
        getXml(sb,env,formatted,"",taglist);
        return sb.toString();
    }

    /**
     * Emits a tag name, its text or its children, indenting each level with one more tab and
     * ending lines with CRLF when formatted.
     */
    private void getXml(StringBuffer sb,StrConversionEnv env,boolean formatted,String space,Hashtable<Integer,String> taglist){
        String name=taglist.get(tagId);
        if(name==null)name=BxmlC.getTag(tagId);
        if(formatted) sb.append(space);
        sb.append('<');sb.append(name);
        // An element with non-empty data is written as text only, and its children are not
        // emitted.
        if(x_data!=null && x_data.length!=0){
            sb.append('>');
            // these tags carry 8-byte date/time values
            if(x_data!=null && x_data.length==8 && (tagId==74 || tagId==312 || tagId==76 || tagId==786 || tagId==453)){
                sb.append(StrUtil.escapeXml(TimeUtil.getDateTimeString(new DateTime(x_data).getTime())));
            }else{
                sb.append(StrUtil.escapeXml(env.getString(x_data)));
            }
            sb.append("</");sb.append(name);sb.append(">");
            if(formatted) sb.append("\r\n");
        }else if(getChildCount()==0){
            sb.append("/>");
            if(formatted) sb.append("\r\n");
        }else{
            sb.append('>');
            if(formatted) sb.append("\r\n");
            // Children are written recursively with the indent grown by one tab.
            for(int i=0;i<getChildCount();i++){
                getChildAt(i).getXml(sb,env,formatted,space+"\t",taglist);
            }
            if(formatted) sb.append(space);
            sb.append("</");sb.append(name);sb.append(">");
            if(formatted) sb.append("\r\n");
        }
        return;
    }

    private static final Vector xs_emptyVector=new Vector();

    /**
     * Header bit layout: bit 15 marks a closing header, bits 13-14 give the size field width, bits
     * 0-12 the tag id, so tags range from 0 to 8191.
     */
    private static final int CLOSING_FLAG_MASK=0x8000;
    private static final int SIZE_FLAG_MASK=0x6000;
    private static final int TAG_ID_MASK=0x1FFF;

    // ----------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------

    private Vector                children;
    /**
     * Parent link, set by addChild and parseBinary and cleared by removeFromParent.
     */
    BxmlElement                 parent;
    /**
     * Counter of numbers handed to children; it only grows, so each child of this element gets a
     * number that no other child here shares.
     */
    int                       childsId;
    /**
     * Number this element received from its current parent, or -1 when detached; getIndex matches
     * on it.
     */
    int                       myChildId;

    /**
     * Width code of the size field: 0 none, 1, 2 or 3 for 1, 2 or 4 bytes.
     */
    int                       sizeType;

    /**
     * Kept equal to the number of entries in children by every method that adds or removes one.
     */
    int                       childCount;
    boolean                  isClosingTag;
    int                       tagId;
    int                       size;

    private byte[]                x_data;

    private BxmlElement(){
        this.clean();
    }

    // ------------------------------------------------------------
    // ----------------- Manipulating elements --------------------
    // ------------------------------------------------------------

    private int constructIdTagFlag(int _tag,int sizetype,boolean isClosing){
        int ret=_tag;
        ret+=(sizetype<<13);
        if(isClosing){
            ret|=0x8000;
        }
        return ret;
    }

    private void clean(){
      this.children=null;
      this.parent=null;
      this.childsId=0;
      this.myChildId=-1;
      this.tagId=0;
      this.size=0;
      this.x_data=null;
      this.childCount=0;
      this.sizeType=0;
    }

    public Enumeration children(){
        if(children==null) return xs_emptyVector.elements();
        return children.elements();
    }

    public BxmlElement getChildAt(int childIndex){
        if(children==null) return null;
        if(childIndex<0) return null;
        if(childIndex<childCount) return(BxmlElement)children.elementAt(childIndex);
        return null;
    }

    public int getChildCount(){
        return childCount;
    }

    public Iterator getChildIterator(){
        if(children==null) return xs_emptyVector.iterator();
        return children.iterator();
    }

    /**
     * Compares child numbers rather than references, and returns -1 when node is not a child here.
     */
    public int getIndex(BxmlElement node){
        if(children==null) return -1;
        for(int i=0;i<children.size();i++){
            BxmlElement ret=(BxmlElement)children.elementAt(i);
            if(ret.myChildId==node.myChildId) return i;
        }
        return -1;
    }

    public BxmlElement getParent(){
        return parent;
    }

    public boolean isLeaf(){
        return children==null||children.size()==0;
    }

    /**
     * Detaches the child from any previous parent before linking it here. Its number is assigned
     * after removal, so that removal looks up the old index using the old number.
     */
    public BxmlElement addChild(BxmlElement ch){
        if(ch==null) return null;
        ch.removeFromParent();
        childsId++;
        ch.myChildId=childsId;
        ch.parent=this;
        if(children==null)children=new Vector();
        children.add(ch);
        childCount++;
        return ch;
    }

    public BxmlElement addChild(int tag){
        return addChild(new BxmlElement(tag));
    }

    public BxmlElement addChild(int tag,int value,StrConversionEnv env){
        return addChild(new BxmlElement(tag,value,env));
    }

    public BxmlElement addChild(int tag,long value,StrConversionEnv env){
        return addChild(new BxmlElement(tag,value,env));
    }

    public BxmlElement addChild(int tag,String value,StrConversionEnv env){
        return addChild(new BxmlElement(tag,value,env));
    }

    public BxmlElement addChild(int tag,boolean value,StrConversionEnv env){
        return addChild(new BxmlElement(tag,value?"1":"0",env));
    }

    public BxmlElement addChild(int tag,byte[] value){
        return addChild(new BxmlElement(tag,value));
    }

    /**
     * Out-of-range indexes are ignored; the removed child keeps its parent link, which
     * removeFromParent clears itself.
     */
    public void removeChildAt(int idx){
        if(idx>=childCount) return;
        if(children==null)return;
        children.remove(idx);
        childCount--;
        if(children.size()==0)children=null;
        return;
    }

    public void removeAllChildren(){
        // The children themselves are not detached and keep their parent links.
        children=null;
        childCount=0;
    }

    public void setTagId(int newId){
        this.tagId=newId;
    }

    public int getTagId(){
        return this.tagId;
    }

    public int getDataSize(){
        return this.size;
    }

    /**
     * True only for data decoding to exactly "1", the form written by addChild with a boolean.
     */
    public boolean getDataAsBoolean(StrConversionEnv env){
        if(x_data==null)return false;
        if(env==null)env=StrConversionEnv.SCE_CLIENT;
        return "1".equals(env.getString(this.x_data));
    }

    public String getDataAsString(StrConversionEnv env){
        if(x_data==null)return null;
        if(env==null)env=StrConversionEnv.SCE_CLIENT;
        return env.getString(this.x_data);
    }

    public void setData(String _dt,StrConversionEnv env){
        if(env==null)env=StrConversionEnv.SCE_CLIENT;
        setData(env.getBytes(_dt));
    }

    /**
     * Returns -1 both for missing data and for text that is not a number, so a stored -1 cannot be
     * told apart.
     */
    public int getDataAsInteger(StrConversionEnv env){
        if(x_data==null)return -1;
        String str=getDataAsString(env);
        try{
            return Integer.parseInt(str);
        }catch(Exception ex){
        }
        return -1;
    }

    public long getDataAsLong(StrConversionEnv env){
        if(x_data==null)return -1;
        String str=getDataAsString(env);
        try{
            return Long.parseLong(str);
        }catch(Exception ex){
        }
        return -1;
    }

    public byte[] getDataAsBinary(){
        return x_data;
    }

    public BxmlElement getRoot(){
        BxmlElement el=this;
        while(true){
            if(el.parent==null){
                return el;
            }else el=el.parent;
        }
    }

    public int getElementsCount(int _tagId){
        return getElementsCount(new int[]{_tagId});
    }

    /**
     * Follows the first matching child at each step except the last, then counts all matching
     * children there; {10,20} counts the tag-20 children of the first tag-10 child.
     */
    public int getElementsCount(int[] path){
        int cnt=0;
        BxmlElement curElement=this;
        if(path==null) return 0;
        if(path.length==0) return 0;
        // When no child matches a step, the search stays at the current element and tries the next
        // tag among the same children.
        for(int i=0 ; i<path.length ; i++){
            for(int j=0 ; j<curElement.childCount ; j++){
                BxmlElement tmpElement=curElement.getChildAt(j);
                if(tmpElement.tagId==path[i]){
                    if(i!=path.length-1){
                        curElement=tmpElement;
                        break;
                    }else{
	                       cnt++;
                    }
                }
            }
        }
        return cnt;

    }



    /**
     * A missing element makes el null; the resulting exception is caught and turned into the
     * default return value, as in the methods below.
     */
    public byte[] getElementData(int _tagId,int cnt){
        BxmlElement el=this.getElement(_tagId,cnt);
        try{
          return el.getDataAsBinary();
        }catch(Exception ex){
          return null;
        }
    }

    public int getElementDataAsInteger(int _tagId,int cnt,StrConversionEnv env){
        BxmlElement el=this.getElement(_tagId,cnt);
        try{
          return el.getDataAsInteger(env);
        }catch(Exception ex){
          return -1;
        }
    }

    public long getElementDataAsLong(int _tagId,int cnt,StrConversionEnv env){
        BxmlElement el=this.getElement(_tagId,cnt);
        try{
          return el.getDataAsLong(env);
        }catch(Exception ex){
          return -1;
        }
    }

    public String getElementDataAsString(int _tagId,int cnt,StrConversionEnv env){
        BxmlElement el=this.getElement(_tagId,cnt);
        try{
          return el.getDataAsString(env);
        }catch(Exception ex){
          return null;
        }
    }

    public boolean getElementDataAsBoolean(int _tagId,int cnt,StrConversionEnv env){
        BxmlElement el=this.getElement(_tagId,cnt);
        try{
          return el.getDataAsBoolean(env);
        }catch(Exception ex){
          return false;
        }
    }

    public BxmlElement getElement(int _tagId,int cnt){
        return getElement(new int[]{_tagId},cnt);
    }

    /**
     * Uses the same descent as getElementsCount and returns the match numbered cnt from zero at
     * the last step, or null.
     */
    public BxmlElement getElement(int[] path,int cnt){
        int _cnt=0;
        BxmlElement curElement=this;
        if(path==null) return null;
        if(path.length==0) return null;
        for(int i=0 ; i<path.length ; i++){
            for(int j=0 ; j<curElement.childCount ; j++){
                BxmlElement tmpElement=curElement.getChildAt(j);
                if(tmpElement.tagId==path[i]){
                    if(i!=path.length-1){
                        curElement=tmpElement;
                        break;
                    }else{
	                       // Example: cnt 1 skips the first matching child and returns the second.
	                       if(cnt==_cnt) return tmpElement;
	                       _cnt++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the parent's index lookup by child number, then clears both links so a later addChild
     * starts fresh.
     */
    public void removeFromParent(){
        if(parent==null) return;
        if(myChildId<0) return;
        int idx=parent.getIndex(this);
        if(idx<0) return;
        parent.removeChildAt(idx);
        parent=null;
        myChildId=-1;
    }
}
