/*
 * Turns an incoming HttpPacket into a parsed command set. getCommand decodes the payload in one of
 * two ways: as binary BXML, using the header it carries and the supplied pwd, or as plain XML with
 * a header built here. parseBxmlCommand then splits each COMMAND section into a OneCommand and
 * loads the login values into a string table. XML packets marked special skip parsing and keep
 * only the command string. The attribute getters all go through getCommandAttr and add type
 * conversion and the required/optional rule.
 */
package com.gb.ap4.server.common;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.transport.HttpPacket;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.types.FilterField;

import java.util.Hashtable;
import java.util.Vector;

public class HttpPacketCommand{
  public static final int HTTP_COMMAND_TYPE_XML_REQ    = 0;
  public static final int HTTP_COMMAND_TYPE_BXML_REQ   = 1;

  BxmlElement rootElem;

  int           commandType;
  boolean       isBxmlZipped             = false;
  int           bxmlZipType;
  boolean       isBxmlEncoded            = false;
  String        deviceId;
  String        specialCommand;
  /**
   * One OneCommand per COMMAND section, in document order; its index is the commandIdx taken by
   * the attribute getters.
   */
  Vector<OneCommand>  commands;
  String        htmlRoot = null;
  /**
   * Replaced during parseBxmlCommand, so the empty table from the constructor remains only for
   * special commands.
   */
  Hashtable<String,String>  x_userLoginInfo;

  private HttpPacketCommand(int _commandType){
    rootElem     = null;
    commands     = new Vector<OneCommand>();
    commandType  = _commandType;
    x_userLoginInfo = new Hashtable<String,String>();
  }

  public BxmlElement getRootElement(){
    return rootElem;
  }
  public String getSendersDeviceId(){
    return deviceId;
  }
  public int getIncomingDataZipType() {
    return bxmlZipType;
  }
  /**
   * Flag 1 gives "Z"; any other value, including the default 0, gives "N".
   */
  public String getIncomingDataZipTypeStr() {
    switch(bxmlZipType) {
      case 1:  return "Z";
      default: return "N";
    }
  }

  public boolean isIncomingDataZipped() {
    return isBxmlZipped;
  }
  public boolean isIncomingDataEncrypted() {
    return isBxmlEncoded;
  }
  public boolean isIncomingDataBxml() {
    return commandType == HTTP_COMMAND_TYPE_BXML_REQ;
  }
  public boolean isIncomingDataXml() {
    return commandType == HTTP_COMMAND_TYPE_XML_REQ;
  }
  public int getCommandType(){
    return commandType;
  }
  public String getUserName(StrConversionEnv env){
    return x_userLoginInfo.get("UserName_VMaD15C3Kh36Bish");
  }
  public String getUserVersionInfo(StrConversionEnv env){
    return x_userLoginInfo.get("Version");
  }

  public long getUserVersionInfoAsLong(StrConversionEnv env){
    String versionInfo = getUserVersionInfo(env);
    return Version.convertVersionToLong(versionInfo);
  }

  public String getUserDeviceInfo(StrConversionEnv env){
    return x_userLoginInfo.get("Device_VMaD15C3Kh36Bish");
  }
  public String getUserPassword(StrConversionEnv env){
    return x_userLoginInfo.get("UserPwd_VMaD15C3Kh36Bish");
  }
  public String getSourceIp(){
    return x_userLoginInfo.get("SourceIp_VMaD15C3Kh36Bish");
  }
  /**
   * A missing key (parseInt of null throws) and non-numeric text both give -1.
   */
  public int getUserId(StrConversionEnv env){
    try{
      return Integer.parseInt(x_userLoginInfo.get("UserId_VMaD15C3Kh36Bish"));
    }catch(Exception ex){
      return -1;
    }
  }
  public int getClientId(StrConversionEnv env){
    try{
      return Integer.parseInt(x_userLoginInfo.get("ClientId_VMaD15C3Kh36Bish"));
    }catch(Exception ex){
      return -1;
    }

  }
  public String getDeviceName(){
    return x_userLoginInfo.get("DeviceName");
  }
  public String getDeviceInfo(){
    return x_userLoginInfo.get("Device_VMaD15C3Kh36Bish");
  }
  public String getAppInfo(){
    return x_userLoginInfo.get("AppInfo");
  }
  /**
   * Builds a FilterField from each direct child of the login properties element tagged 1031,
   * reading its values for tags 85 and 258 with index 0. When there is no properties element the
   * vector is empty.
   */
  public Vector<FilterField> getFilterFields(StrConversionEnv env){
    Vector<FilterField> ret = new Vector<FilterField>();
    BxmlElement propRoot = BxmlUtil.getUserLoginPropertiesElement(rootElem);
    if(propRoot == null){
      return ret;
    }
    for(int i=0; i<propRoot.getChildCount(); i++){
      BxmlElement el = propRoot.getChildAt(i);
      if(el.getTagId() == 1031){
        FilterField ff = new FilterField(el.getElementDataAsString(85, 0, env),
                                         el.getElementDataAsString(258, 0, env));
        ret.add(ff);
      }
    }
    return ret;
  }

  public int getCommandsCount(){
    return commands.size();
  }
  public OneCommand getCommand(int idx){
    return commands.elementAt(idx);
  }
  /**
   * Unlike getCommand(int), an index outside the list does not throw but returns the fixed tag
   * 149.
   */
  public int getCommandTag(int idx){
    if( idx >= 0 && idx < commands.size()){
      OneCommand oc = commands.elementAt(idx);
      return oc.x_cmdId;
    }
    return 149;
  }

  /**
   * A missing required attribute throws inside getCommandAttrAsString. A value that fails to
   * parse, or null when the attribute is optional, lands in the catch. So with required false, -1
   * means absent, unparsable or a real -1.
   */
  public int getCommandAttrAsInt(int commandIdx, int attrTag, StrConversionEnv env, boolean required)throws InvalidIncomingParametersException{
    String str2conv = getCommandAttrAsString(commandIdx, attrTag, env, required);
    try{
      return( Integer.parseInt(str2conv));
    }catch(Exception ex){
      if(required){
        throw new InvalidIncomingParametersException(BxmlC.getTag(attrTag));
      }else{
        return -1;
      }
    }
  }
  public long getCommandAttrAsLong(int commandIdx, int attrTag, StrConversionEnv env, boolean required)throws InvalidIncomingParametersException{
    String str2conv = getCommandAttrAsString(commandIdx, attrTag, env, required);
    try{
      return( Long.parseLong(str2conv));
    }catch(Exception ex){
      if(required){
        throw new InvalidIncomingParametersException(BxmlC.getTag(attrTag));
      }else{
        return -1;
      }
    }

  }

  /**
   * OneCommand stores an attribute as byte[] when it has data, and otherwise as its BxmlElement.
   * Byte arrays are decoded with env, or with SCE_CLIENT when env is null. Any other object, such
   * as that element, gives null, or an exception when required.
   */
  public String getCommandAttrAsString(int commandIdx, int attrTag, StrConversionEnv env, boolean required)throws InvalidIncomingParametersException{
    Object ret = getCommandAttr(commandIdx, attrTag, required);
    if(ret == null){
      return null;
    }
    if(ret instanceof String){
      return (String)ret;
    }
    if(env == null){
      env = StrConversionEnv.SCE_CLIENT;
    }
    if(ret instanceof byte[]){
      return env.getString((byte[])ret);
    }
    if(required){
      throw new InvalidIncomingParametersException(BxmlC.getTag(attrTag));
    }
    return null;
  }

  /**
   * commandIdx is not range-checked, so Vector.elementAt throws for a bad index. The boxed tag
   * matches the Integer keys that OneCommand puts in x_attr.
   */
  public Object getCommandAttr(int commandIdx, int attrTag, boolean required)throws InvalidIncomingParametersException{
    OneCommand oc = commands.elementAt(commandIdx);
    Object ret = oc.x_attr.get(new Integer(attrTag));
    if(ret == null && required){
      throw new InvalidIncomingParametersException(BxmlC.getTag(attrTag));
    }
    return ret;
  }
  public void setDeviceId(String devId){
    deviceId = devId;
  }
  /**
   * Header values are copied only when hdr is non-null, and in that case a null device id fails
   * the parse. Each COMMAND section needs one or two children. A lone child is the command and
   * must not be ATTR. With two, the ATTR child supplies attributes and the other is the command,
   * so [ATTR, X] and [X, ATTR] both give OneCommand(X, ATTR).
   */
  public static HttpPacketCommand parseBxmlCommand(int type, BxmlElement _root, BxmlHeader hdr)throws Exception{
    HttpPacketCommand ret = new HttpPacketCommand(type);
    ret.rootElem = _root;
    if(hdr != null){
      ret.isBxmlEncoded = hdr.getIsEncoded();
      ret.isBxmlZipped  = hdr.isZipped();
      ret.bxmlZipType   = hdr.getZippedFlag();
      ret.deviceId      = hdr.getDeviceId();
      if(hdr.getDeviceId() == null){
        throw new Exception("Invalid packet: DeviceId is null");
      }
    }
    int cnt = ret.rootElem.getElementsCount(BxmlUtil.BXML_COMMAND_PATH);
    if(cnt == 0){
      throw new Exception("Invalid packet: no COMMAND section found");
    }
    // Login values are decoded with SCE_CLIENT whatever env the getters later receive.
    ret.x_userLoginInfo = BxmlUtil.getUserLoginInfo(_root, StrConversionEnv.SCE_CLIENT);
    for(int i=0; i<cnt; i++){
      BxmlElement cmd = ret.rootElem.getElement(BxmlUtil.BXML_COMMAND_PATH, i);
      int childcount  = cmd.getChildCount();
      if(childcount == 0 || childcount > 2){
        throw new Exception("Invalid packet: invalid childs count("+childcount+") for COMMAND section #"+i);
      }
      BxmlElement cmd1 = cmd.getChildAt(0);
      BxmlElement cmd2 = cmd.getChildAt(1);
      // tag 140 marks the ATTR section
      if(childcount == 1){
        if( cmd1.getTagId() == 140){
          throw new Exception("Invalid packet: COMMAND section with only one section - ATTR");
        }else{
          OneCommand oc = new OneCommand(cmd1.getTagId(), cmd1);
          ret.commands.add(oc);
        }
      }else{
        if(cmd1.getTagId() == 140){
          OneCommand oc = new OneCommand(cmd2, cmd1);
          ret.commands.add(oc);
        }else if(cmd2.getTagId() == 140){
          OneCommand oc = new OneCommand(cmd1, cmd2);
          ret.commands.add(oc);
        }else{
          throw new Exception("Invalid packet: COMMAND section with 2 childs have no ATTR sections");
        }
      }
    }
    return ret;
  }

  /**
   * The result has no root element and no commands, so getCommandsCount is 0; only the header
   * flags and the command string are set.
   */
  private static HttpPacketCommand getSpecialCommand(int type, BxmlHeader hdr, String specialCommand){
    HttpPacketCommand ret = new HttpPacketCommand(type);
    ret.setSpecialCommand(specialCommand);
    if(hdr != null){
      ret.isBxmlEncoded = hdr.getIsEncoded();
      ret.isBxmlZipped  = hdr.isZipped();
      ret.bxmlZipType   = hdr.getZippedFlag();
      ret.deviceId      = hdr.getDeviceId();
    }

    return ret;
  }

  /**
   * Binary data yields its own header and is parsed with pwd; otherwise the header is built here
   * and the type becomes XML. A null payload passes only for special commands, and only the XML
   * path returns early for them.
   */
  public static HttpPacketCommand getCommand(HttpPacket pack, LogClient lc, byte[] pwd)throws Exception{
    String command = pack.getCommand();
    int    type    = HttpPacketCommand.HTTP_COMMAND_TYPE_BXML_REQ;
    if(command == null){
      throw new Exception("incoming command is null");
    }
    byte[] payload = pack.getPayload();
    if(payload == null && !pack.isSpecialCommand()){
      throw new Exception("Payload is null");
    }
    BxmlHeader hdr;
    BxmlElement payloadEl;
    if(pack.isBxmlData()){
      // this is binary data
      hdr = BxmlBinaryData.getBxmlHeader(payload, 0, payload.length);
      payloadEl = BxmlBinaryData.parseBinaryData(payload, 0, payload.length, hdr, pwd);
    }else{
      // this is XML data - plain text
      hdr = new BxmlHeader();
      hdr.setIsEncoded(false);
      hdr.setIsZipped(0);
      // parseBxmlCommand rejects a header whose device id is null, so this header takes one from
      // the packet's source IP.
      hdr.setSourceIpAsDeviceId(pack.getSourceIp());
      type = HTTP_COMMAND_TYPE_XML_REQ;
      if(!pack.isSpecialCommand()){
        payloadEl = BxmlUtil.parseXml(payload, true);
      }else{
        return getSpecialCommand(type, hdr, pack.getCommand());
      }
    }
    HttpPacketCommand retCmd = HttpPacketCommand.parseBxmlCommand(type, payloadEl, hdr);
    return retCmd;
  }

  public String getSpecialCommand() {
    return specialCommand;
  }
  public void setSpecialCommand(String specialCommand) {
    this.specialCommand = specialCommand;
  }
  public boolean isSpecialCommand(){
    return( specialCommand != null && specialCommand.length() != 0);
  }

}
