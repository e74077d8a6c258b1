package com.gb.ap4.common.bxml;
import java.util.Enumeration;
import java.util.Hashtable;

public class BxmlC
{
  public static final int BD_SBGETPROJECT=839; //SBGETPROJECT=839
  public static final int BD_SBGETPROJECTSLIST=695; //SBGETPROJECTSLIST=695
  public static final int BD_SBGETSURVEY=144; //SBGETSURVEY=144
  public static final int BD_SBGETSURVEYFORDBI=656; //SBGETSURVEYFORDBI=656
  public static final int BD_SBGETTABLEVARIABLEDATA=869; //SBGETTABLEVARIABLEDATA=869
  public static final int BD_SBLOCKPROJECT=835; //SBLOCKPROJECT=835
  public static final int BD_SBLOCKSURVEY=145; //SBLOCKSURVEY=145
  public static final int BD_SBRUNCUSTOMREPORT=1004; //SBRUNCUSTOMREPORT=1004
  public static final int BD_SBSAVEPROJECT=831; //SBSAVEPROJECT=831
  public static final int BD_SBSAVESURVEY=147; //SBSAVESURVEY=147
  public static final int BD_SBSAVETABLEVARIABLEDATA=860; //SBSAVETABLEVARIABLEDATA=860
  public static final int BD_SBSEARCH=592; //SBSEARCH=592
  public static final int BD_SBUNLOCKPROJECT=836; //SBUNLOCKPROJECT=836
  public static final int BD_SBUNLOCKSURVEY=146; //SBUNLOCKSURVEY=146
  public static final int BD_SBUILDERCONFIG=3; //SBUILDERCONFIG=3
  public static final int BD_SSL=979; //SSL=979
  public static final int BD_SSLKEYPWD=982; //SSLKEYPWD=982
  public static final int BD_SSLKEYSTOREFILE=980; //SSLKEYSTOREFILE=980
  public static final int BD_SSLKEYSTOREPWD=981; //SSLKEYSTOREPWD=981
  public static final int BD_SSSDATA=541; //SSSDATA=541
  public static final int BD_SSSFOLDER=765; //SSSFOLDER=765
  public static final int BD_SSSREQUESTRESULT=477; //SSSREQUESTRESULT=477
  public static final int BD_STDDEFINITIONFILENAME=736; //STDDEFINITIONFILENAME=736
  public static final int BD_SAVEACTIVITYLOG=914; //SAVEACTIVITYLOG=914
  public static final int BD_SAVEINCOMINGTRANSACTION=778; //SAVEINCOMINGTRANSACTION=778
  public static final int BD_SAVEOUTGOINGTRANSACTION=779; //SAVEOUTGOINGTRANSACTION=779
  public static final int BD_SAVED=862; //SAVED=862
  public static final int BD_SCHEDULE=675; //SCHEDULE=675
  public static final int BD_SCRIPT=107; //SCRIPT=107
  public static final int BD_SCRIPTLET=248; //SCRIPTLET=248
  public static final int BD_SCROLLVIEW=224; //SCROLLVIEW=224
  public static final int BD_SEARCHAREA=530; //SEARCHAREA=530
  public static final int BD_SEARCHBUTTON=529; //SEARCHBUTTON=529
  public static final int BD_SEARCHLIST=413; //SEARCHLIST=413
  public static final int BD_SEARCHLOCATION=582; //SEARCHLOCATION=582
  public static final int BD_SEARCHNAME=399; //SEARCHNAME=399
  public static final int BD_SEARCHOBJECT=580; //SEARCHOBJECT=580
  public static final int BD_SEARCHRESULT=598; //SEARCHRESULT=598
  public static final int BD_SEARCHRESULTGROUP=594; //SEARCHRESULTGROUP=594
  public static final int BD_SEARCHRESULTOBJECT=593; //SEARCHRESULTOBJECT=593
  public static final int BD_SEARCHTEXTIN=586; //SEARCHTEXTIN=586
  public static final int BD_SEARCHTYPE=581; //SEARCHTYPE=581
  public static final int BD_SECURITYCOMMAND=462; //SECURITYCOMMAND=462
  public static final int BD_SECURITYRESPONSE=466; //SECURITYRESPONSE=466
  public static final int BD_SELECTEDITEMS=112; //SELECTEDITEMS=112
  public static final int BD_SEMICOLONSEPARATE=526; //SEMICOLONSEPARATE=526
  public static final int BD_SEQUENCE=315; //SEQUENCE=315
  public static final int BD_SERVER=6; //SERVER=6
  public static final int BD_SERVERCONFIG=757; //SERVERCONFIG=757
  public static final int BD_SERVERIP=847; //SERVERIP=847
  public static final int BD_SERVERNAME=711; //SERVERNAME=711
  public static final int BD_SERVERPAUSED=740; //SERVERPAUSED=740
  public static final int BD_SERVERRESUMED=741; //SERVERRESUMED=741
  public static final int BD_SERVERRUNNING=775; //SERVERRUNNING=775
  public static final int BD_SERVERSTATUS=743; //SERVERSTATUS=743
  public static final int BD_SERVERTIME=747; //SERVERTIME=747
  public static final int BD_SERVERUSERS=776; //SERVERUSERS=776
  public static final int BD_SERVERS=707; //SERVERS=707
  public static final int BD_SESSIONLOG=886; //SESSIONLOG=886
  public static final int BD_SESSIONPWD=152; //SESSIONPWD=152
  public static final int BD_SHUTDOWNFILE=766; //SHUTDOWNFILE=766
  public static final int BD_SINGLELINE=31; //SINGLELINE=31
  public static final int BD_SIZE=125; //SIZE=125
  public static final int BD_SKIPDATAFILTER=973; //SKIPDATAFILTER=973
  public static final int BD_SKIPHEADERROW=962; //SKIPHEADERROW=962
  public static final int BD_SKIPSYSTEMLEVELFIELDS=934; //SKIPSYSTEMLEVELFIELDS=934
  public static final int BD_SLIDER=35; //SLIDER=35
  public static final int BD_SMTPAUTH=975; //SMTPAUTH=975
  public static final int BD_SMTPPASSWORD=977; //SMTPPASSWORD=977
  public static final int BD_SMTPSERVER=974; //SMTPSERVER=974
  public static final int BD_SMTPUSERNAME=976; //SMTPUSERNAME=976
  public static final int BD_SOCKETTIMEOUT=11; //SOCKETTIMEOUT=11
  public static final int BD_SORTBY=421; //SORTBY=421
  public static final int BD_SORTORDER=422; //SORTORDER=422
  public static final int BD_SOURCEIP=848; //SOURCEIP=848
  public static final int BD_SPECIALVALUE=744; //SPECIALVALUE=744
  public static final int BD_SPINNER=36; //SPINNER=36
  public static final int BD_SPLITTER1=796; //SPLITTER1=796
  public static final int BD_SPLITTER2=797; //SPLITTER2=797
  public static final int BD_SPLITTER3=798; //SPLITTER3=798
  public static final int BD_SPLITTER4=799; //SPLITTER4=799
  public static final int BD_SQL=686; //SQL=686
  public static final int BD_SQLNAME=942; //SQLNAME=942
  public static final int BD_SQLTYPE=945; //SQLTYPE=945
  public static final int BD_STANDARDLOGS=782; //STANDARDLOGS=782
  public static final int BD_STARTFORM=298; //STARTFORM=298
  public static final int BD_STARTIDX=370; //STARTIDX=370
  public static final int BD_STARTTIME=307; //STARTTIME=307
  public static final int BD_STATUS=78; //STATUS=78
  public static final int BD_STEP=121; //STEP=121
  public static final int BD_STOPPED=915; //STOPPED=915
  public static final int BD_SUBSCRIBED=490; //SUBSCRIBED=490
  public static final int BD_SUBSCRIPTION=496; //SUBSCRIPTION=496
  public static final int BD_SUBSCRIPTIONID=491; //SUBSCRIPTIONID=491
  public static final int BD_SUBSCRIPTIONNOTFOUND=936; //SUBSCRIPTIONNOTFOUND=936
  public static final int BD_SUBSCRIPTIONSTATUS=495; //SUBSCRIPTIONSTATUS=495
  public static final int BD_SUMMARY=428; //SUMMARY=428
  public static final int BD_SUMMARYITEM=429; //SUMMARYITEM=429
  public static final int BD_SUMMARYREPORT=323; //SUMMARYREPORT=323
  public static final int BD_SURVEY=100; //SURVEY=100
  public static final int BD_SURVEYHIDDEN=817; //SURVEYHIDDEN=817
  public static final int BD_SURVEYID=72; //SURVEYID=72
  public static final int BD_SURVEYLASTMODIFIED=498; //SURVEYLASTMODIFIED=498
  public static final int BD_SURVEYLIST=155; //SURVEYLIST=155
  public static final int BD_SURVEYLOCKED=157; //SURVEYLOCKED=157
  public static final int BD_SURVEYMAPPING=967; //SURVEYMAPPING=967
  public static final int BD_SURVEYMODIFIED=154; //SURVEYMODIFIED=154
  public static final int BD_SURVEYMODIFIEDBY=500; //SURVEYMODIFIEDBY=500
  public static final int BD_SURVEYNAME=70; //SURVEYNAME=70
  public static final int BD_SURVEYNOTFOUND=535; //SURVEYNOTFOUND=535
  public static final int BD_SURVEYREFERENCEID=73; //SURVEYREFERENCEID=73
  public static final int BD_SURVEYRESPONSE=305; //SURVEYRESPONSE=305
  public static final int BD_SURVEYSAVED=153; //SURVEYSAVED=153
  public static final int BD_SURVEYSTATUS=499; //SURVEYSTATUS=499
  public static final int BD_SURVEYSTRUCTURE=502; //SURVEYSTRUCTURE=502
  public static final int BD_SURVEYUNLOCKED=158; //SURVEYUNLOCKED=158
  public static final int BD_SURVEYVERSION=71; //SURVEYVERSION=71
  public static final int BD_SURVEYS=156; //SURVEYS=156
  public static final int BD_SYSTEMDATA=310; //SYSTEMDATA=310
  public static final int BD_TBSAUTOTICKS=531; //TBSAUTOTICKS=531
  public static final int BD_TBSBOTH=532; //TBSBOTH=532
  public static final int BD_TAB=61; //TAB=61
  public static final int BD_TABCONTROL=62; //TABCONTROL=62
  public static final int BD_TABCONTROLBUTTONSPOSITION=546; //TABCONTROLBUTTONSPOSITION=546
  public static final int BD_TABNAME=404; //TABNAME=404
  public static final int BD_TABSTOP=124; //TABSTOP=124
  public static final int BD_TABLE=659; //TABLE=659
  public static final int BD_TABLECOLUMN=64; //TABLECOLUMN=64
  public static final int BD_TABLENAME=673; //TABLENAME=673
  public static final int BD_TABLEROW=58; //TABLEROW=58
  public static final int BD_TABLEVARIABLE=819; //TABLEVARIABLE=819
  public static final int BD_TABLEVARIABLECREATED=878; //TABLEVARIABLECREATED=878
  public static final int BD_TABLEVARIABLECREATIONNOTSUPPORTED=941; //TABLEVARIABLECREATIONNOTSUPPORTED=941
  public static final int BD_TABLEVARIABLEROW=857; //TABLEVARIABLEROW=857
  public static final int BD_TABLEVARIABLETHRESHOLDS=994; //TABLEVARIABLETHRESHOLDS=994
  public static final int BD_TABLES=658; //TABLES=658
  public static final int BD_TABULARREPORT=321; //TABULARREPORT=321
  public static final int BD_TAGS=67; //TAGS=67
  public static final int BD_TEMPLATETYPE=618; //TEMPLATETYPE=618
  public static final int BD_TEXT=89; //TEXT=89
  public static final int BD_TEXT2FIND=583; //TEXT2FIND=583
  public static final int BD_TEXTALIGNMENT=438; //TEXTALIGNMENT=438
  public static final int BD_TEXTAREA=52; //TEXTAREA=52
  public static final int BD_TEXTFIELDLENGTH=440; //TEXTFIELDLENGTH=440
  public static final int BD_TEXTLABEL=54; //TEXTLABEL=54
  public static final int BD_THRESHOLD=995; //THRESHOLD=995
  public static final int BD_TIME=682; //TIME=682
  public static final int BD_TIMEDOUTPROJECTS=1021; //TIMEDOUTPROJECTS=1021
  public static final int BD_TIMEOUTONEXIT=767; //TIMEOUTONEXIT=767
  public static final int BD_TIMESTAMP=859; //TIMESTAMP=859
  public static final int BD_TMPFOLDER=876; //TMPFOLDER=876
  public static final int BD_TODAY=745; //TODAY=745
  public static final int BD_TOMORROW=746; //TOMORROW=746
  public static final int BD_TOP=889; //TOP=889
  public static final int BD_TOTALMEMORY=748; //TOTALMEMORY=748
  public static final int BD_TOTALREQUESTSPROCESSED=750; //TOTALREQUESTSPROCESSED=750
  public static final int BD_TOTALTIME=754; //TOTALTIME=754
  public static final int BD_TRANSACTIONFOLDER=768; //TRANSACTIONFOLDER=768
  public static final int BD_TVMAXDELETEDKEEP=993; //TVMAXDELETEDKEEP=993
  public static final int BD_TVREMOVALSCANINTERVAL=992; //TVREMOVALSCANINTERVAL=992
  public static final int BD_TWOWAY=640; //TWOWAY=640
  public static final int BD_TWOWAYSYNC=943; //TWOWAYSYNC=943
  public static final int BD_TYPE=83; //TYPE=83
  public static final int BD_TYPES=724; //TYPES=724
  public static final int BD_UCADDACTIVITYLOG=905; //UCADDACTIVITYLOG=905
  public static final int BD_UCCHANGEPASSWORD=800; //UCCHANGEPASSWORD=800
  public static final int BD_UCCONFIRMATION=317; //UCCONFIRMATION=317
  public static final int BD_UCCREATETABLEVARDATABASE=877; //UCCREATETABLEVARDATABASE=877
  public static final int BD_UCDEVICELOG=1037; //UCDEVICELOG=1037
  public static final int BD_UCENDOFSESSION=1003; //UCENDOFSESSION=1003
  public static final int BD_UCGETFILE=894; //UCGETFILE=894
  public static final int BD_UCGETOBJECTLIST=201; //UCGETOBJECTLIST=201
  public static final int BD_UCGETPROJECT=872; //UCGETPROJECT=872
  public static final int BD_UCGETRESPONSE=316; //UCGETRESPONSE=316
  public static final int BD_UCGETSURVEY=202; //UCGETSURVEY=202
  public static final int BD_UCGETTABLEVARDATABASE=879; //UCGETTABLEVARDATABASE=879
  public static final int BD_UCGETTABLEVARIABLEDATA=882; //UCGETTABLEVARIABLEDATA=882
  public static final int BD_UCPOSTRESPONSES=304; //UCPOSTRESPONSES=304
  public static final int BD_UCREPORTREQUESTRESULT=794; //UCREPORTREQUESTRESULT=794
  public static final int BD_UCREPORTVIEWREQUEST=793; //UCREPORTVIEWREQUEST=793
  public static final int BD_UCRUNPLUGIN=632; //UCRUNPLUGIN=632
  public static final int BD_UCSAVETABLEVARIABLEDATA=883; //UCSAVETABLEVARIABLEDATA=883
  public static final int BD_UCSURVEY=212; //UCSURVEY=212
  public static final int BD_UIN=278; //UIN=278
  public static final int BD_UNABLETOCONNECTDATABASE=222; //UNABLETOCONNECTDATABASE=222
  public static final int BD_UNABLETORUNCOMMAND=216; //UNABLETORUNCOMMAND=216
  public static final int BD_UNASSOCIATED=509; //UNASSOCIATED=509
  public static final int BD_UNIQ=822; //UNIQ=822
  public static final int BD_UNIQID=576; //UNIQID=576
  public static final int BD_UNIQINDEX=1030; //UNIQINDEX=1030
  public static final int BD_UNKNOWN=235; //UNKNOWN=235
  public static final int BD_UNKNOWNCOMMAND=149; //UNKNOWNCOMMAND=149
  public static final int BD_UNSUBSCRIBED=493; //UNSUBSCRIBED=493
  public static final int BD_UNSUPPORTEDCOMMAND=884; //UNSUPPORTEDCOMMAND=884
  public static final int BD_UPDATEDTFIELDNAME=950; //UPDATEDTFIELDNAME=950
  public static final int BD_UPDATEHASH=545; //UPDATEHASH=545
  public static final int BD_UPDATERIGHTS=468; //UPDATERIGHTS=468
  public static final int BD_UPDATED=615; //UPDATED=615
  public static final int BD_UPLOADDATETIME=572; //UPLOADDATETIME=572
  public static final int BD_UPTIME=712; //UPTIME=712
  public static final int BD_URL=978; //URL=978
  public static final int BD_USEDIFFERENTUSER=641; //USEDIFFERENTUSER=641
  public static final int BD_USEPROXY=13; //USEPROXY=13
  public static final int BD_USESURVEY=648; //USESURVEY=648
  public static final int BD_USER=133; //USER=133
  public static final int BD_USERAUTH=998; //USERAUTH=998
  public static final int BD_USERID=134; //USERID=134
  public static final int BD_USERLOGIN=139; //USERLOGIN=139
  public static final int BD_USERNAME=9; //USERNAME=9
  public static final int BD_USERPWD=10; //USERPWD=10
  public static final int BD_USERRESPONSE=809; //USERRESPONSE=809
  public static final int BD_USERS=504; //USERS=504
  public static final int BD_USERSLOGS=783; //USERSLOGS=783
  public static final int BD_VALIDATIONMASK=290; //VALIDATIONMASK=290
  public static final int BD_VALIDATYIONMSG=291; //VALIDATYIONMSG=291
  public static final int BD_VALUE=258; //VALUE=258
  public static final int BD_VARIABLE=210; //VARIABLE=210
  public static final int BD_VERSION=136; //VERSION=136
  public static final int BD_VERTICAL=377; //VERTICAL=377
  public static final int BD_VIEWCONTROLSINTOOLBAR=727; //VIEWCONTROLSINTOOLBAR=727
  public static final int BD_VIEWHIDDENOBJECTS=726; //VIEWHIDDENOBJECTS=726
  public static final int BD_VIEWTOOLBOX=725; //VIEWTOOLBOX=725
  public static final int BD_VISIBLEROWS=299; //VISIBLEROWS=299
  public static final int BD_WCALERTDELETE=557; //WCALERTDELETE=557
  public static final int BD_WCALERTEXECUTE=558; //WCALERTEXECUTE=558
  public static final int BD_WCALERTLOAD=556; //WCALERTLOAD=556
  public static final int BD_WCALERTSAVE=550; //WCALERTSAVE=550
  public static final int BD_WCALERTSLIST=549; //WCALERTSLIST=549
  public static final int BD_WCATTACH=606; //WCATTACH=606
  public static final int BD_WCATTACHDELETE=608; //WCATTACHDELETE=608
  public static final int BD_WCATTACHGET=609; //WCATTACHGET=609
  public static final int BD_WCATTACHUPDATE=607; //WCATTACHUPDATE=607
  public static final int BD_WCCLEARTABLEVARIABLEDATA=927; //WCCLEARTABLEVARIABLEDATA=927
  public static final int BD_WCCREATETABLEVARDATABASE=1024; //WCCREATETABLEVARDATABASE=1024
  public static final int BD_WCDELETEPROJECT=1027; //WCDELETEPROJECT=1027
  public static final int BD_WCDELETERESPONSE=444; //WCDELETERESPONSE=444
  public static final int BD_WCFORCERELOADIMAGE=930; //WCFORCERELOADIMAGE=930
  public static final int BD_WCGETATTACHEDLIST=605; //WCGETATTACHEDLIST=605
  public static final int BD_WCGETCONFIRMEDACTIONSINFO=808; //WCGETCONFIRMEDACTIONSINFO=808
  public static final int BD_WCGETDELETEDRESPONSESLIST=447; //WCGETDELETEDRESPONSESLIST=447
  public static final int BD_WCGETDEVICESLIST=965; //WCGETDEVICESLIST=965
  public static final int BD_WCGETPROJECT=925; //WCGETPROJECT=925
  public static final int BD_WCGETPROJECTSLIST=924; //WCGETPROJECTSLIST=924
  public static final int BD_WCGETRESPONSE=372; //WCGETRESPONSE=372
  public static final int BD_WCGETRESPONSEVERSIONSLIST=567; //WCGETRESPONSEVERSIONSLIST=567
  public static final int BD_WCGETSURVEY=223; //WCGETSURVEY=223
  public static final int BD_WCGETSURVEYSWITHDELETEDRESPONSES=449; //WCGETSURVEYSWITHDELETEDRESPONSES=449
  public static final int BD_WCGETTABLEVARIABLEDATA=922; //WCGETTABLEVARIABLEDATA=922
  public static final int BD_WCLOADPROJECTPROPERTY=1000; //WCLOADPROJECTPROPERTY=1000
  public static final int BD_WCPOSTRESPONSES=818; //WCPOSTRESPONSES=818
  public static final int BD_WCPURGEDELETEDRESPONSES=457; //WCPURGEDELETEDRESPONSES=457
  public static final int BD_WCREPORTREQUESTRESULT=368; //WCREPORTREQUESTRESULT=368
  public static final int BD_WCREPORTVIEWREQUEST=319; //WCREPORTVIEWREQUEST=319
  public static final int BD_WCREQUESTDATALIST=920; //WCREQUESTDATALIST=920
  public static final int BD_WCRESPONSERETRIEVED=921; //WCRESPONSERETRIEVED=921
  public static final int BD_WCRESTORERESPONSE=446; //WCRESTORERESPONSE=446
  public static final int BD_WCRUNPLUGIN=685; //WCRUNPLUGIN=685
  public static final int BD_WCSSSREQUEST=626; //WCSSSREQUEST=626
  public static final int BD_WCSSSREQUESTDATA=542; //WCSSSREQUESTDATA=542
  public static final int BD_WCSAVEPROJECT=1026; //WCSAVEPROJECT=1026
  public static final int BD_WCSAVEPROJECTPROPERTY=1001; //WCSAVEPROJECTPROPERTY=1001
  public static final int BD_WCSAVETABLEVARIABLEDATA=923; //WCSAVETABLEVARIABLEDATA=923
  public static final int BD_WCSETACTIVERESPONSEVERSION=568; //WCSETACTIVERESPONSEVERSION=568
  public static final int BD_WCSTOPREPORT=903; //WCSTOPREPORT=903
  public static final int BD_WCSUBSCRIBE=917; //WCSUBSCRIBE=917
  public static final int BD_WCSUBSCRIPTIONSTATUS=919; //WCSUBSCRIPTIONSTATUS=919
  public static final int BD_WCUNSUBSCRIBE=918; //WCUNSUBSCRIBE=918
  public static final int BD_WCUPDATEDEVICESLIST=966; //WCUPDATEDEVICESLIST=966
  public static final int BD_WCUPDATERESPONSEDATA=812; //WCUPDATERESPONSEDATA=812
  public static final int BD_WCUSERLOGIN=1029; //WCUSERLOGIN=1029
  public static final int BD_WSBORDER=282; //WSBORDER=282
  public static final int BD_WSDISABLED=283; //WSDISABLED=283
  public static final int BD_WSDLGFRAME=287; //WSDLGFRAME=287
  public static final int BD_WSHSCROLL=284; //WSHSCROLL=284
  public static final int BD_WSVISIBLE=285; //WSVISIBLE=285
  public static final int BD_WSVSCROLL=286; //WSVSCROLL=286
  public static final int BD_WEEK=342; //WEEK=342
  public static final int BD_WEEKDAY=683; //WEEKDAY=683
  public static final int BD_WEEKLY=678; //WEEKLY=678
  public static final int BD_WIDTH=17; //WIDTH=17
  public static final int BD_WINDOW=14; //WINDOW=14
  public static final int BD_WIZARD=108; //WIZARD=108
  public static final int BD_WIZARDTYPES=589; //WIZARDTYPES=589
  public static final int BD_XLS=1014; //XLS=1014
  public static final int BD_XMLDEFINITIONFILENAME=479; //XMLDEFINITIONFILENAME=479
  public static final int BD_XMLDEFINITIONFILENAMEASC=629; //XMLDEFINITIONFILENAMEASC=629
  public static final int BD_YEAR=344; //YEAR=344
  public static final int BD_YESTERDAY=788; //YESTERDAY=788
  public static final int BD_ZEROBASEDINDEX=441; //ZEROBASEDINDEX=441
  public static final int BD_AP4=2; //AP4=2
  public static final int BD_COMMAND=138; //COMMAND=138
  public static final int BD_GB=1; //GB=1
//*****************************************************************************

  static Hashtable bxmlCmds = new Hashtable(1214);   // command explanation table
  static Hashtable bxmlTags = new Hashtable(1214);   // tag explanation table

	static {
		bxmlCmds.put("AP2DB", new Integer(0x27e));
		bxmlTags.put(new Integer(0x27e), "AP2DB");
		bxmlCmds.put("AP30Template", new Integer(0x269));
		bxmlTags.put(new Integer(0x269), "AP30Template");
		bxmlCmds.put("AP30TemplateBtnJump", new Integer(0x26f));
		bxmlTags.put(new Integer(0x26f), "AP30TemplateBtnJump");
		bxmlCmds.put("AP30TemplateBtnNext", new Integer(0x26d));
		bxmlTags.put(new Integer(0x26d), "AP30TemplateBtnNext");
		bxmlCmds.put("AP30TemplateBtnPrev", new Integer(0x26e));
		bxmlTags.put(new Integer(0x26e), "AP30TemplateBtnPrev");
		bxmlCmds.put("AP30TemplateInputControl", new Integer(0x26c));
		bxmlTags.put(new Integer(0x26c), "AP30TemplateInputControl");
		bxmlCmds.put("AP30TemplateJumpForm", new Integer(0x271));
		bxmlTags.put(new Integer(0x271), "AP30TemplateJumpForm");
		bxmlCmds.put("AP30TemplateLabel", new Integer(0x26b));
		bxmlTags.put(new Integer(0x26b), "AP30TemplateLabel");
		bxmlCmds.put("AP30TemplateSectionLabel", new Integer(0x270));
		bxmlTags.put(new Integer(0x270), "AP30TemplateSectionLabel");
		bxmlCmds.put("ASCDataFilename", new Integer(0x276));
		bxmlTags.put(new Integer(0x276), "ASCDataFilename");
		bxmlCmds.put("Action", new Integer(0xfc));
		bxmlTags.put(new Integer(0xfc), "Action");
		bxmlCmds.put("ActionCode", new Integer(0x354));
		bxmlTags.put(new Integer(0x354), "ActionCode");
		bxmlCmds.put("ActionList", new Integer(0xfb));
		bxmlTags.put(new Integer(0xfb), "ActionList");
		bxmlCmds.put("ActionType", new Integer(0x13e));
		bxmlTags.put(new Integer(0x13e), "ActionType");
		bxmlCmds.put("Active", new Integer(0x23d));
		bxmlTags.put(new Integer(0x23d), "Active");
		bxmlCmds.put("ActiveResponseVersionChanged", new Integer(0x23b));
		bxmlTags.put(new Integer(0x23b), "ActiveResponseVersionChanged");
		bxmlCmds.put("ActivityAttribute", new Integer(0x358));
		bxmlTags.put(new Integer(0x358), "ActivityAttribute");
		bxmlCmds.put("ActivityDate", new Integer(0x34e));
		bxmlTags.put(new Integer(0x34e), "ActivityDate");
		bxmlCmds.put("ActivityLog", new Integer(0x34c));
		bxmlTags.put(new Integer(0x34c), "ActivityLog");
		bxmlCmds.put("ActivityLogActive", new Integer(0x3d7));
		bxmlTags.put(new Integer(0x3d7), "ActivityLogActive");
		bxmlCmds.put("AddButtons", new Integer(0x19e));
		bxmlTags.put(new Integer(0x19e), "AddButtons");
		bxmlCmds.put("AddFilter", new Integer(0x19f));
		bxmlTags.put(new Integer(0x19f), "AddFilter");
		bxmlCmds.put("AddRights", new Integer(0x1da));
		bxmlTags.put(new Integer(0x1da), "AddRights");
		bxmlCmds.put("AddSearch", new Integer(0x1a0));
		bxmlTags.put(new Integer(0x1a0), "AddSearch");
		bxmlCmds.put("Address", new Integer(0x411));
		bxmlTags.put(new Integer(0x411), "Address");
		bxmlCmds.put("Admin", new Integer(0x309));
		bxmlTags.put(new Integer(0x309), "Admin");
		bxmlCmds.put("Aggregation", new Integer(0x14a));
		bxmlTags.put(new Integer(0x14a), "Aggregation");
		bxmlCmds.put("Alert", new Integer(0x233));
		bxmlTags.put(new Integer(0x233), "Alert");
		bxmlCmds.put("AlertDeleted", new Integer(0x235));
		bxmlTags.put(new Integer(0x235), "AlertDeleted");
		bxmlCmds.put("AlertExecuted", new Integer(0x236));
		bxmlTags.put(new Integer(0x236), "AlertExecuted");
		bxmlCmds.put("AlertSaved", new Integer(0x234));
		bxmlTags.put(new Integer(0x234), "AlertSaved");
		bxmlCmds.put("AlertsList", new Integer(0x232));
		bxmlTags.put(new Integer(0x232), "AlertsList");
		bxmlCmds.put("Alias", new Integer(0x19c));
		bxmlTags.put(new Integer(0x19c), "Alias");
		bxmlCmds.put("Aliases", new Integer(0x1ab));
		bxmlTags.put(new Integer(0x1ab), "Aliases");
		bxmlCmds.put("All", new Integer(0x201));
		bxmlTags.put(new Integer(0x201), "All");
		bxmlCmds.put("AllScript", new Integer(0x45));
		bxmlTags.put(new Integer(0x45), "AllScript");
		bxmlCmds.put("AllowPartialInput", new Integer(0x125));
		bxmlTags.put(new Integer(0x125), "AllowPartialInput");
		bxmlCmds.put("Allways", new Integer(0x33c));
		bxmlTags.put(new Integer(0x33c), "Allways");
		bxmlCmds.put("AndIndex", new Integer(0x1a8));
		bxmlTags.put(new Integer(0x1a8), "AndIndex");
		bxmlCmds.put("AndOr", new Integer(0x113));
		bxmlTags.put(new Integer(0x113), "AndOr");
		bxmlCmds.put("Answer", new Integer(0x2d2));
		bxmlTags.put(new Integer(0x2d2), "Answer");
		bxmlCmds.put("Answers", new Integer(0x2d1));
		bxmlTags.put(new Integer(0x2d1), "Answers");
		bxmlCmds.put("ApSize", new Integer(0x3b3));
		bxmlTags.put(new Integer(0x3b3), "ApSize");
		bxmlCmds.put("ApType", new Integer(0x3b2));
		bxmlTags.put(new Integer(0x3b2), "ApType");
		bxmlCmds.put("AppInfo", new Integer(0x40b));
		bxmlTags.put(new Integer(0x40b), "AppInfo");
		bxmlCmds.put("Ascend", new Integer(0x151));
		bxmlTags.put(new Integer(0x151), "Ascend");
		bxmlCmds.put("Ascending", new Integer(0x337));
		bxmlTags.put(new Integer(0x337), "Ascending");
		bxmlCmds.put("AssignToAllUsers", new Integer(0x2b1));
		bxmlTags.put(new Integer(0x2b1), "AssignToAllUsers");
		bxmlCmds.put("AssignToUsers", new Integer(0x208));
		bxmlTags.put(new Integer(0x208), "AssignToUsers");
		bxmlCmds.put("AssignedOnly", new Integer(0x378));
		bxmlTags.put(new Integer(0x378), "AssignedOnly");
		bxmlCmds.put("Associated", new Integer(0x1fb));
		bxmlTags.put(new Integer(0x1fb), "Associated");
		bxmlCmds.put("Attach", new Integer(0x265));
		bxmlTags.put(new Integer(0x265), "Attach");
		bxmlCmds.put("AttachList", new Integer(0x264));
		bxmlTags.put(new Integer(0x264), "AttachList");
		bxmlCmds.put("AttachNotFound", new Integer(0x263));
		bxmlTags.put(new Integer(0x263), "AttachNotFound");
		bxmlCmds.put("Attached", new Integer(0x266));
		bxmlTags.put(new Integer(0x266), "Attached");
		bxmlCmds.put("Attr", new Integer(0x8c));
		bxmlTags.put(new Integer(0x8c), "Attr");
		bxmlCmds.put("AutoSave", new Integer(0x117));
		bxmlTags.put(new Integer(0x117), "AutoSave");
		bxmlCmds.put("AutoSaveEach", new Integer(0x118));
		bxmlTags.put(new Integer(0x118), "AutoSaveEach");
		bxmlCmds.put("Autorefresh", new Integer(0x33d));
		bxmlTags.put(new Integer(0x33d), "Autorefresh");
		bxmlCmds.put("AvailableData", new Integer(0x202));
		bxmlTags.put(new Integer(0x202), "AvailableData");
		bxmlCmds.put("AvailableIp", new Integer(0x32d));
		bxmlTags.put(new Integer(0x32d), "AvailableIp");
		bxmlCmds.put("AvailableUpdates", new Integer(0x2cc));
		bxmlTags.put(new Integer(0x2cc), "AvailableUpdates");
		bxmlCmds.put("Backup", new Integer(0x3c4));
		bxmlTags.put(new Integer(0x3c4), "Backup");
		bxmlCmds.put("Base", new Integer(0x305));
		bxmlTags.put(new Integer(0x305), "Base");
		bxmlCmds.put("Battery", new Integer(0x412));
		bxmlTags.put(new Integer(0x412), "Battery");
		bxmlCmds.put("BeginDate", new Integer(0x227));
		bxmlTags.put(new Integer(0x227), "BeginDate");
		bxmlCmds.put("BgColor", new Integer(0x7f));
		bxmlTags.put(new Integer(0x7f), "BgColor");
		bxmlCmds.put("BinaryData", new Integer(0x371));
		bxmlTags.put(new Integer(0x371), "BinaryData");
		bxmlCmds.put("BindTo", new Integer(0x302));
		bxmlTags.put(new Integer(0x302), "BindTo");
		bxmlCmds.put("Bitmap", new Integer(0x71));
		bxmlTags.put(new Integer(0x71), "Bitmap");
		bxmlCmds.put("BitmapDepressed", new Integer(0x38e));
		bxmlTags.put(new Integer(0x38e), "BitmapDepressed");
		bxmlCmds.put("BitmapDisabled", new Integer(0x38c));
		bxmlTags.put(new Integer(0x38c), "BitmapDisabled");
		bxmlCmds.put("BitmapFocus", new Integer(0x38d));
		bxmlTags.put(new Integer(0x38d), "BitmapFocus");
		bxmlCmds.put("BitmapNormal", new Integer(0x38f));
		bxmlTags.put(new Integer(0x38f), "BitmapNormal");
		bxmlCmds.put("BlockedBy", new Integer(0x2d9));
		bxmlTags.put(new Integer(0x2d9), "BlockedBy");
		bxmlCmds.put("Boolean", new Integer(0x3c1));
		bxmlTags.put(new Integer(0x3c1), "Boolean");
		bxmlCmds.put("Bundle", new Integer(0x215));
		bxmlTags.put(new Integer(0x215), "Bundle");
		bxmlCmds.put("Button", new Integer(0x191));
		bxmlTags.put(new Integer(0x191), "Button");
		bxmlCmds.put("ButtonsPosition", new Integer(0x190));
		bxmlTags.put(new Integer(0x190), "ButtonsPosition");
		bxmlCmds.put("CBSStyle", new Integer(0x129));
		bxmlTags.put(new Integer(0x129), "CBSStyle");
		bxmlCmds.put("CRField", new Integer(0x3f0));
		bxmlTags.put(new Integer(0x3f0), "CRField");
		bxmlCmds.put("CRFilter", new Integer(0x3ee));
		bxmlTags.put(new Integer(0x3ee), "CRFilter");
		bxmlCmds.put("CRFilterGroup", new Integer(0x3ed));
		bxmlTags.put(new Integer(0x3ed), "CRFilterGroup");
		bxmlCmds.put("CRFilterGroups", new Integer(0x3f3));
		bxmlTags.put(new Integer(0x3f3), "CRFilterGroups");
		bxmlCmds.put("CSV", new Integer(0x3f5));
		bxmlTags.put(new Integer(0x3f5), "CSV");
		bxmlCmds.put("CSVDataFilename", new Integer(0x1e7));
		bxmlTags.put(new Integer(0x1e7), "CSVDataFilename");
		bxmlCmds.put("CacheSize", new Integer(0x2f7));
		bxmlTags.put(new Integer(0x2f7), "CacheSize");
		bxmlCmds.put("Calendar", new Integer(0x2d));
		bxmlTags.put(new Integer(0x2d), "Calendar");
		bxmlCmds.put("CalendarType", new Integer(0x12d));
		bxmlTags.put(new Integer(0x12d), "CalendarType");
		bxmlCmds.put("CheckButton", new Integer(0x39));
		bxmlTags.put(new Integer(0x39), "CheckButton");
		bxmlCmds.put("Checked", new Integer(0x6f));
		bxmlTags.put(new Integer(0x6f), "Checked");
		bxmlCmds.put("Cleared", new Integer(0x3a0));
		bxmlTags.put(new Integer(0x3a0), "Cleared");
		bxmlCmds.put("Client", new Integer(0x35f));
		bxmlTags.put(new Integer(0x35f), "Client");
		bxmlCmds.put("ClientData", new Integer(0x135));
		bxmlTags.put(new Integer(0x135), "ClientData");
		bxmlCmds.put("ClientId", new Integer(0x87));
		bxmlTags.put(new Integer(0x87), "ClientId");
		bxmlCmds.put("ClientResponseId", new Integer(0x40a));
		bxmlTags.put(new Integer(0x40a), "ClientResponseId");
		bxmlCmds.put("ClientThreadId", new Integer(0x351));
		bxmlTags.put(new Integer(0x351), "ClientThreadId");
		bxmlCmds.put("ClientVersion", new Integer(0x352));
		bxmlTags.put(new Integer(0x352), "ClientVersion");
		bxmlCmds.put("Color", new Integer(0x1b3));
		bxmlTags.put(new Integer(0x1b3), "Color");
		bxmlCmds.put("ColorMaskArray", new Integer(0x84));
		bxmlTags.put(new Integer(0x84), "ColorMaskArray");
		bxmlCmds.put("Column", new Integer(0x12f));
		bxmlTags.put(new Integer(0x12f), "Column");
		bxmlCmds.put("ColumnList", new Integer(0x12e));
		bxmlTags.put(new Integer(0x12e), "ColumnList");
		bxmlCmds.put("Columns", new Integer(0x296));
		bxmlTags.put(new Integer(0x296), "Columns");
		bxmlCmds.put("ComboBox", new Integer(0x21));
		bxmlTags.put(new Integer(0x21), "ComboBox");
		bxmlCmds.put("Commands", new Integer(0x2ef));
		bxmlTags.put(new Integer(0x2ef), "Commands");
		bxmlCmds.put("Common", new Integer(0x2f6));
		bxmlTags.put(new Integer(0x2f6), "Common");
		bxmlCmds.put("Condition", new Integer(0x107));
		bxmlTags.put(new Integer(0x107), "Condition");
		bxmlCmds.put("ConditionContains", new Integer(0x16d));
		bxmlTags.put(new Integer(0x16d), "ConditionContains");
		bxmlCmds.put("ConditionEmpty", new Integer(0x161));
		bxmlTags.put(new Integer(0x161), "ConditionEmpty");
		bxmlCmds.put("ConditionEqual", new Integer(0x163));
		bxmlTags.put(new Integer(0x163), "ConditionEqual");
		bxmlCmds.put("ConditionExcludes", new Integer(0x16a));
		bxmlTags.put(new Integer(0x16a), "ConditionExcludes");
		bxmlCmds.put("ConditionGreat", new Integer(0x167));
		bxmlTags.put(new Integer(0x167), "ConditionGreat");
		bxmlCmds.put("ConditionGreatOrEqual", new Integer(0x168));
		bxmlTags.put(new Integer(0x168), "ConditionGreatOrEqual");
		bxmlCmds.put("ConditionIncludes", new Integer(0x169));
		bxmlTags.put(new Integer(0x169), "ConditionIncludes");
		bxmlCmds.put("ConditionLess", new Integer(0x165));
		bxmlTags.put(new Integer(0x165), "ConditionLess");
		bxmlCmds.put("ConditionLessOrEqual", new Integer(0x166));
		bxmlTags.put(new Integer(0x166), "ConditionLessOrEqual");
		bxmlCmds.put("ConditionList", new Integer(0x106));
		bxmlTags.put(new Integer(0x106), "ConditionList");
		bxmlCmds.put("ConditionNotContains", new Integer(0x16e));
		bxmlTags.put(new Integer(0x16e), "ConditionNotContains");
		bxmlCmds.put("ConditionNotEmpty", new Integer(0x162));
		bxmlTags.put(new Integer(0x162), "ConditionNotEmpty");
		bxmlCmds.put("ConditionNotEqual", new Integer(0x164));
		bxmlTags.put(new Integer(0x164), "ConditionNotEqual");
		bxmlCmds.put("ConditionNotStartsWith", new Integer(0x16c));
		bxmlTags.put(new Integer(0x16c), "ConditionNotStartsWith");
		bxmlCmds.put("ConditionOr", new Integer(0x15b));
		bxmlTags.put(new Integer(0x15b), "ConditionOr");
		bxmlCmds.put("ConditionStartsWith", new Integer(0x16b));
		bxmlTags.put(new Integer(0x16b), "ConditionStartsWith");
		bxmlCmds.put("ConfigStr1", new Integer(0x360));
		bxmlTags.put(new Integer(0x360), "ConfigStr1");
		bxmlCmds.put("ConfigStr2", new Integer(0x361));
		bxmlTags.put(new Integer(0x361), "ConfigStr2");
		bxmlCmds.put("ConfigStr3", new Integer(0x362));
		bxmlTags.put(new Integer(0x362), "ConfigStr3");
		bxmlCmds.put("ConfigStr4", new Integer(0x363));
		bxmlTags.put(new Integer(0x363), "ConfigStr4");
		bxmlCmds.put("ConfigStr5", new Integer(0x364));
		bxmlTags.put(new Integer(0x364), "ConfigStr5");
		bxmlCmds.put("ConfirmationReceived", new Integer(0x176));
		bxmlTags.put(new Integer(0x176), "ConfirmationReceived");
		bxmlCmds.put("ConfirmedAction", new Integer(0x32b));
		bxmlTags.put(new Integer(0x32b), "ConfirmedAction");
		bxmlCmds.put("ConfirmedActions", new Integer(0x32a));
		bxmlTags.put(new Integer(0x32a), "ConfirmedActions");
		bxmlCmds.put("ConflictResolution", new Integer(0x2b9));
		bxmlTags.put(new Integer(0x2b9), "ConflictResolution");
		bxmlCmds.put("ConflictResolutionApWin", new Integer(0x2bb));
		bxmlTags.put(new Integer(0x2bb), "ConflictResolutionApWin");
		bxmlCmds.put("ConflictResolutionDbWin", new Integer(0x2ba));
		bxmlTags.put(new Integer(0x2ba), "ConflictResolutionDbWin");
		bxmlCmds.put("ConflictResolutionSkipRecord", new Integer(0x2bc));
		bxmlTags.put(new Integer(0x2bc), "ConflictResolutionSkipRecord");
		bxmlCmds.put("ConnectedTopLeft", new Integer(0x17b));
		bxmlTags.put(new Integer(0x17b), "ConnectedTopLeft");
		bxmlCmds.put("Connection", new Integer(0x34a));
		bxmlTags.put(new Integer(0x34a), "Connection");
		bxmlCmds.put("Connections", new Integer(0x349));
		bxmlTags.put(new Integer(0x349), "Connections");
		bxmlCmds.put("Constant", new Integer(0x16));
		bxmlTags.put(new Integer(0x16), "Constant");
		bxmlCmds.put("Control", new Integer(0xf9));
		bxmlTags.put(new Integer(0xf9), "Control");
		bxmlCmds.put("ControlFlags", new Integer(0x119));
		bxmlTags.put(new Integer(0x119), "ControlFlags");
		bxmlCmds.put("ControlName", new Integer(0x7b));
		bxmlTags.put(new Integer(0x7b), "ControlName");
		bxmlCmds.put("ControlType", new Integer(0x32));
		bxmlTags.put(new Integer(0x32), "ControlType");
		bxmlCmds.put("Controls", new Integer(0x67));
		bxmlTags.put(new Integer(0x67), "Controls");
		bxmlCmds.put("Count", new Integer(0x3e4));
		bxmlTags.put(new Integer(0x3e4), "Count");
		bxmlCmds.put("Counter", new Integer(0x2f1));
		bxmlTags.put(new Integer(0x2f1), "Counter");
		bxmlCmds.put("CreateButton", new Integer(0x197));
		bxmlTags.put(new Integer(0x197), "CreateButton");
		bxmlCmds.put("CreateImageAlways", new Integer(0x3ca));
		bxmlTags.put(new Integer(0x3ca), "CreateImageAlways");
		bxmlCmds.put("CreateImageAtStartUp", new Integer(0x3c9));
		bxmlTags.put(new Integer(0x3c9), "CreateImageAtStartUp");
		bxmlCmds.put("CreateNewVersion", new Integer(0x342));
		bxmlTags.put(new Integer(0x342), "CreateNewVersion");
		bxmlCmds.put("CreateSurvey", new Integer(0x289));
		bxmlTags.put(new Integer(0x289), "CreateSurvey");
		bxmlCmds.put("CreatedBy", new Integer(0x4b));
		bxmlTags.put(new Integer(0x4b), "CreatedBy");
		bxmlCmds.put("CreatedOn", new Integer(0x4a));
		bxmlTags.put(new Integer(0x4a), "CreatedOn");
		bxmlCmds.put("CreatorDeviceId", new Integer(0x1c3));
		bxmlTags.put(new Integer(0x1c3), "CreatorDeviceId");
		bxmlCmds.put("CsvImport", new Integer(0x3be));
		bxmlTags.put(new Integer(0x3be), "CsvImport");
		bxmlCmds.put("CurrentRequests", new Integer(0x2f3));
		bxmlTags.put(new Integer(0x2f3), "CurrentRequests");
		bxmlCmds.put("CurrentUser", new Integer(0x318));
		bxmlTags.put(new Integer(0x318), "CurrentUser");
		bxmlCmds.put("CurrentVersion", new Integer(0x2cb));
		bxmlTags.put(new Integer(0x2cb), "CurrentVersion");
		bxmlCmds.put("CustomConverter", new Integer(0x3b8));
		bxmlTags.put(new Integer(0x3b8), "CustomConverter");
		bxmlCmds.put("CustomConverterData", new Integer(0x3b9));
		bxmlTags.put(new Integer(0x3b9), "CustomConverterData");
		bxmlCmds.put("CustomReportCfg", new Integer(0x3f1));
		bxmlTags.put(new Integer(0x3f1), "CustomReportCfg");
		bxmlCmds.put("DB2AP", new Integer(0x27f));
		bxmlTags.put(new Integer(0x27f), "DB2AP");
		bxmlCmds.put("DBDeleteResponses", new Integer(0x382));
		bxmlTags.put(new Integer(0x382), "DBDeleteResponses");
		bxmlCmds.put("DBGetObjectList", new Integer(0x2b0));
		bxmlTags.put(new Integer(0x2b0), "DBGetObjectList");
		bxmlCmds.put("DBGetProjectsList", new Integer(0x383));
		bxmlTags.put(new Integer(0x383), "DBGetProjectsList");
		bxmlCmds.put("DBGetResponse", new Integer(0x2be));
		bxmlTags.put(new Integer(0x2be), "DBGetResponse");
		bxmlCmds.put("DBIDescriptor", new Integer(0x27d));
		bxmlTags.put(new Integer(0x27d), "DBIDescriptor");
		bxmlCmds.put("DBIRelatedInfo", new Integer(0x28c));
		bxmlTags.put(new Integer(0x28c), "DBIRelatedInfo");
		bxmlCmds.put("DBPostResponses", new Integer(0x2af));
		bxmlTags.put(new Integer(0x2af), "DBPostResponses");
		bxmlCmds.put("DETypeBinary", new Integer(0x3a4));
		bxmlTags.put(new Integer(0x3a4), "DETypeBinary");
		bxmlCmds.put("DETypeBoolean", new Integer(0x2b));
		bxmlTags.put(new Integer(0x2b), "DETypeBoolean");
		bxmlCmds.put("DETypeDate", new Integer(0x2c));
		bxmlTags.put(new Integer(0x2c), "DETypeDate");
		bxmlCmds.put("DETypeDecimalNumeric", new Integer(0x25));
		bxmlTags.put(new Integer(0x25), "DETypeDecimalNumeric");
		bxmlCmds.put("DETypeImage", new Integer(0x30));
		bxmlTags.put(new Integer(0x30), "DETypeImage");
		bxmlCmds.put("DETypeMultipleChoice", new Integer(0x2a));
		bxmlTags.put(new Integer(0x2a), "DETypeMultipleChoice");
		bxmlCmds.put("DETypeSingleChoice", new Integer(0x26));
		bxmlTags.put(new Integer(0x26), "DETypeSingleChoice");
		bxmlCmds.put("DETypeText", new Integer(0x1e));
		bxmlTags.put(new Integer(0x1e), "DETypeText");
		bxmlCmds.put("DETypeTime", new Integer(0x2e));
		bxmlTags.put(new Integer(0x2e), "DETypeTime");
		bxmlCmds.put("DETypeTimestamp", new Integer(0x2f));
		bxmlTags.put(new Integer(0x2f), "DETypeTimestamp");
		bxmlCmds.put("DETypeUserName", new Integer(0x186));
		bxmlTags.put(new Integer(0x186), "DETypeUserName");
		bxmlCmds.put("DETypeWholeNumeric", new Integer(0x22));
		bxmlTags.put(new Integer(0x22), "DETypeWholeNumeric");
		bxmlCmds.put("DSTypeQuestions", new Integer(0x115));
		bxmlTags.put(new Integer(0x115), "DSTypeQuestions");
		bxmlCmds.put("DSTypeResponses", new Integer(0x114));
		bxmlTags.put(new Integer(0x114), "DSTypeResponses");
		bxmlCmds.put("Daily", new Integer(0x2a5));
		bxmlTags.put(new Integer(0x2a5), "Daily");
		bxmlCmds.put("Data", new Integer(0x44));
		bxmlTags.put(new Integer(0x44), "Data");
		bxmlCmds.put("DataEncoded", new Integer(0x20d));
		bxmlTags.put(new Integer(0x20d), "DataEncoded");
		bxmlCmds.put("DataEntries", new Integer(0x56));
		bxmlTags.put(new Integer(0x56), "DataEntries");
		bxmlCmds.put("DataEntry", new Integer(0x57));
		bxmlTags.put(new Integer(0x57), "DataEntry");
		bxmlCmds.put("DataEntryId", new Integer(0x2a0));
		bxmlTags.put(new Integer(0x2a0), "DataEntryId");
		bxmlCmds.put("DataEntryType", new Integer(0x1d));
		bxmlTags.put(new Integer(0x1d), "DataEntryType");
		bxmlCmds.put("DataExchange", new Integer(0x301));
		bxmlTags.put(new Integer(0x301), "DataExchange");
		bxmlCmds.put("DataModel", new Integer(0x51));
		bxmlTags.put(new Integer(0x51), "DataModel");
		bxmlCmds.put("DataModelInputType", new Integer(0x24c));
		bxmlTags.put(new Integer(0x24c), "DataModelInputType");
		bxmlCmds.put("DataModelType", new Integer(0x24b));
		bxmlTags.put(new Integer(0x24b), "DataModelType");
		bxmlCmds.put("DataParsingException", new Integer(0xd7));
		bxmlTags.put(new Integer(0xd7), "DataParsingException");
		bxmlCmds.put("DataRefresh", new Integer(0x339));
		bxmlTags.put(new Integer(0x339), "DataRefresh");
		bxmlCmds.put("DataSaved", new Integer(0x20a));
		bxmlTags.put(new Integer(0x20a), "DataSaved");
		bxmlCmds.put("DataSet", new Integer(0x52));
		bxmlTags.put(new Integer(0x52), "DataSet");
		bxmlCmds.put("DataSetId", new Integer(0x5a));
		bxmlTags.put(new Integer(0x5a), "DataSetId");
		bxmlCmds.put("DataSetType", new Integer(0x1a));
		bxmlTags.put(new Integer(0x1a), "DataSetType");
		bxmlCmds.put("DataSets", new Integer(0x5c));
		bxmlTags.put(new Integer(0x5c), "DataSets");
		bxmlCmds.put("DataSize", new Integer(0x268));
		bxmlTags.put(new Integer(0x268), "DataSize");
		bxmlCmds.put("DataType", new Integer(0x147));
		bxmlTags.put(new Integer(0x147), "DataType");
		bxmlCmds.put("DataTypeNumeric", new Integer(0x148));
		bxmlTags.put(new Integer(0x148), "DataTypeNumeric");
		bxmlCmds.put("Database", new Integer(0x291));
		bxmlTags.put(new Integer(0x291), "Database");
		bxmlCmds.put("DatabaseConfig", new Integer(0x28e));
		bxmlTags.put(new Integer(0x28e), "DatabaseConfig");
		bxmlCmds.put("DatabaseError", new Integer(0x241));
		bxmlTags.put(new Integer(0x241), "DatabaseError");
		bxmlCmds.put("DatabaseType", new Integer(0x28d));
		bxmlTags.put(new Integer(0x28d), "DatabaseType");
		bxmlCmds.put("DatamodelOnly", new Integer(0x2d8));
		bxmlTags.put(new Integer(0x2d8), "DatamodelOnly");
		bxmlCmds.put("Date", new Integer(0x3bf));
		bxmlTags.put(new Integer(0x3bf), "Date");
		bxmlCmds.put("DateFormat", new Integer(0x1e1));
		bxmlTags.put(new Integer(0x1e1), "DateFormat");
		bxmlCmds.put("DateFormatDDMMYYYY", new Integer(0x1e3));
		bxmlTags.put(new Integer(0x1e3), "DateFormatDDMMYYYY");
		bxmlCmds.put("DateFormatMMDDYYYY", new Integer(0x1e2));
		bxmlTags.put(new Integer(0x1e2), "DateFormatMMDDYYYY");
		bxmlCmds.put("DateFormatYYYYMMDD", new Integer(0x1e4));
		bxmlTags.put(new Integer(0x1e4), "DateFormatYYYYMMDD");
		bxmlCmds.put("DateGrouping", new Integer(0x153));
		bxmlTags.put(new Integer(0x153), "DateGrouping");
		bxmlCmds.put("DateTime", new Integer(0x3c0));
		bxmlTags.put(new Integer(0x3c0), "DateTime");
		bxmlCmds.put("Day", new Integer(0x155));
		bxmlTags.put(new Integer(0x155), "Day");
		bxmlCmds.put("DayOfMonth", new Integer(0x2ac));
		bxmlTags.put(new Integer(0x2ac), "DayOfMonth");
		bxmlCmds.put("Dbs", new Integer(0x33e));
		bxmlTags.put(new Integer(0x33e), "Dbs");
		bxmlCmds.put("DbsGenerationError", new Integer(0x36b));
		bxmlTags.put(new Integer(0x36b), "DbsGenerationError");
		bxmlCmds.put("DebugInputSave", new Integer(0x3d8));
		bxmlTags.put(new Integer(0x3d8), "DebugInputSave");
		bxmlCmds.put("DebugOutputSave", new Integer(0x3fe));
		bxmlTags.put(new Integer(0x3fe), "DebugOutputSave");
		bxmlCmds.put("DecimalSize", new Integer(0x3b7));
		bxmlTags.put(new Integer(0x3b7), "DecimalSize");
		bxmlCmds.put("Default", new Integer(0xd5));
		bxmlTags.put(new Integer(0xd5), "Default");
		bxmlCmds.put("DefaultDate", new Integer(0x6d));
		bxmlTags.put(new Integer(0x6d), "DefaultDate");
		bxmlCmds.put("DefaultPort", new Integer(0x2c0));
		bxmlTags.put(new Integer(0x2c0), "DefaultPort");
		bxmlCmds.put("DefaultValue", new Integer(0x335));
		bxmlTags.put(new Integer(0x335), "DefaultValue");
		bxmlCmds.put("DelMessage", new Integer(0x196));
		bxmlTags.put(new Integer(0x196), "DelMessage");
		bxmlCmds.put("DelWarning", new Integer(0x195));
		bxmlTags.put(new Integer(0x195), "DelWarning");
		bxmlCmds.put("DeleteButton", new Integer(0x199));
		bxmlTags.put(new Integer(0x199), "DeleteButton");
		bxmlCmds.put("DeleteRights", new Integer(0x1d5));
		bxmlTags.put(new Integer(0x1d5), "DeleteRights");
		bxmlCmds.put("Deleted", new Integer(0x184));
		bxmlTags.put(new Integer(0x184), "Deleted");
		bxmlCmds.put("DeletedBy", new Integer(0x1c4));
		bxmlTags.put(new Integer(0x1c4), "DeletedBy");
		bxmlCmds.put("DeletedOn", new Integer(0x1c5));
		bxmlTags.put(new Integer(0x1c5), "DeletedOn");
		bxmlCmds.put("Delimiter", new Integer(0x2d3));
		bxmlTags.put(new Integer(0x2d3), "Delimiter");
		bxmlCmds.put("Descent", new Integer(0x152));
		bxmlTags.put(new Integer(0x152), "Descent");
		bxmlCmds.put("Description", new Integer(0xcb));
		bxmlTags.put(new Integer(0xcb), "Description");
		bxmlCmds.put("Device", new Integer(0x5e));
		bxmlTags.put(new Integer(0x5e), "Device");
		bxmlCmds.put("DeviceBlackberry", new Integer(0x3c8));
		bxmlTags.put(new Integer(0x3c8), "DeviceBlackberry");
		bxmlCmds.put("DeviceId", new Integer(0x4));
		bxmlTags.put(new Integer(0x4), "DeviceId");
		bxmlCmds.put("DeviceIphone", new Integer(0x3f9));
		bxmlTags.put(new Integer(0x3f9), "DeviceIphone");
		bxmlCmds.put("DeviceLogs", new Integer(0x310));
		bxmlTags.put(new Integer(0x310), "DeviceLogs");
		bxmlCmds.put("DeviceSurveyBuilder", new Integer(0x3fb));
		bxmlTags.put(new Integer(0x3fb), "DeviceSurveyBuilder");
		bxmlCmds.put("DeviceTvarSyncPlugin", new Integer(0x415));
		bxmlTags.put(new Integer(0x415), "DeviceTvarSyncPlugin");
		bxmlCmds.put("DeviceType", new Integer(0x17));
		bxmlTags.put(new Integer(0x17), "DeviceType");
		bxmlCmds.put("DeviceUIN", new Integer(0x37f));
		bxmlTags.put(new Integer(0x37f), "DeviceUIN");
		bxmlCmds.put("DeviceWin32", new Integer(0x18));
		bxmlTags.put(new Integer(0x18), "DeviceWin32");
		bxmlCmds.put("DeviceWinCE", new Integer(0x19));
		bxmlTags.put(new Integer(0x19), "DeviceWinCE");
		bxmlCmds.put("DevicesSet", new Integer(0x5d));
		bxmlTags.put(new Integer(0x5d), "DevicesSet");
		bxmlCmds.put("Deviceunknown", new Integer(0x3fa));
		bxmlTags.put(new Integer(0x3fa), "Deviceunknown");
		bxmlCmds.put("DllName", new Integer(0x3fc));
		bxmlTags.put(new Integer(0x3fc), "DllName");
		bxmlCmds.put("DoNotLoadData", new Integer(0x408));
		bxmlTags.put(new Integer(0x408), "DoNotLoadData");
		bxmlCmds.put("DoNotLoadStructure", new Integer(0x409));
		bxmlTags.put(new Integer(0x409), "DoNotLoadStructure");
		bxmlCmds.put("DrawArea", new Integer(0x31));
		bxmlTags.put(new Integer(0x31), "DrawArea");
		bxmlCmds.put("Driver", new Integer(0x303));
		bxmlTags.put(new Integer(0x303), "Driver");
		bxmlCmds.put("DropDown", new Integer(0x3b));
		bxmlTags.put(new Integer(0x3b), "DropDown");
		bxmlCmds.put("DsId", new Integer(0x69));
		bxmlTags.put(new Integer(0x69), "DsId");
		bxmlCmds.put("DuplicateData", new Integer(0x20b));
		bxmlTags.put(new Integer(0x20b), "DuplicateData");
		bxmlCmds.put("DuplicateName", new Integer(0x262));
		bxmlTags.put(new Integer(0x262), "DuplicateName");
		bxmlCmds.put("DynamicDataAssociation", new Integer(0x2e1));
		bxmlTags.put(new Integer(0x2e1), "DynamicDataAssociation");
		bxmlCmds.put("ESAssociateResponse", new Integer(0x1f7));
		bxmlTags.put(new Integer(0x1f7), "ESAssociateResponse");
		bxmlCmds.put("ESEndOfPost", new Integer(0x1fe));
		bxmlTags.put(new Integer(0x1fe), "ESEndOfPost");
		bxmlCmds.put("ESGetSurveyList", new Integer(0x1f1));
		bxmlTags.put(new Integer(0x1f1), "ESGetSurveyList");
		bxmlCmds.put("ESGetSurveyStructure", new Integer(0x1f5));
		bxmlTags.put(new Integer(0x1f5), "ESGetSurveyStructure");
		bxmlCmds.put("ESPostData", new Integer(0x207));
		bxmlTags.put(new Integer(0x207), "ESPostData");
		bxmlCmds.put("ESRequestData", new Integer(0x205));
		bxmlTags.put(new Integer(0x205), "ESRequestData");
		bxmlCmds.put("ESRequestDataList", new Integer(0x200));
		bxmlTags.put(new Integer(0x200), "ESRequestDataList");
		bxmlCmds.put("ESResponseRetrieved", new Integer(0x203));
		bxmlTags.put(new Integer(0x203), "ESResponseRetrieved");
		bxmlCmds.put("ESSubscribe", new Integer(0x1e9));
		bxmlTags.put(new Integer(0x1e9), "ESSubscribe");
		bxmlCmds.put("ESSubscriptionStatus", new Integer(0x1ee));
		bxmlTags.put(new Integer(0x1ee), "ESSubscriptionStatus");
		bxmlCmds.put("ESUnassociateResponse", new Integer(0x1fc));
		bxmlTags.put(new Integer(0x1fc), "ESUnassociateResponse");
		bxmlCmds.put("ESUnsubscribe", new Integer(0x1ec));
		bxmlTags.put(new Integer(0x1ec), "ESUnsubscribe");
		bxmlCmds.put("ESWantReturn", new Integer(0x20c));
		bxmlTags.put(new Integer(0x20c), "ESWantReturn");
		bxmlCmds.put("EditButton", new Integer(0x198));
		bxmlTags.put(new Integer(0x198), "EditButton");
		bxmlCmds.put("ElsePropertyList", new Integer(0x12c));
		bxmlTags.put(new Integer(0x12c), "ElsePropertyList");
		bxmlCmds.put("Email", new Integer(0x386));
		bxmlTags.put(new Integer(0x386), "Email");
		bxmlCmds.put("Encrypted", new Integer(0x3ac));
		bxmlTags.put(new Integer(0x3ac), "Encrypted");
		bxmlCmds.put("EndDate", new Integer(0x228));
		bxmlTags.put(new Integer(0x228), "EndDate");
		bxmlCmds.put("EndOfPostOk", new Integer(0x1ff));
		bxmlTags.put(new Integer(0x1ff), "EndOfPostOk");
		bxmlCmds.put("EndTime", new Integer(0x134));
		bxmlTags.put(new Integer(0x134), "EndTime");
		bxmlCmds.put("EntryField", new Integer(0xe3));
		bxmlTags.put(new Integer(0xe3), "EntryField");
		bxmlCmds.put("EntryMask", new Integer(0x75));
		bxmlTags.put(new Integer(0x75), "EntryMask");
		bxmlCmds.put("EnumeratedAnswersText", new Integer(0x1ba));
		bxmlTags.put(new Integer(0x1ba), "EnumeratedAnswersText");
		bxmlCmds.put("Error", new Integer(0x414));
		bxmlTags.put(new Integer(0x414), "Error");
		bxmlCmds.put("ErrorId", new Integer(0xcc));
		bxmlTags.put(new Integer(0xcc), "ErrorId");
		bxmlCmds.put("ErroredProjects", new Integer(0x413));
		bxmlTags.put(new Integer(0x413), "ErroredProjects");
		bxmlCmds.put("Event", new Integer(0xfd));
		bxmlTags.put(new Integer(0xfd), "Event");
		bxmlCmds.put("EventId", new Integer(0x40e));
		bxmlTags.put(new Integer(0x40e), "EventId");
		bxmlCmds.put("Every", new Integer(0x22a));
		bxmlTags.put(new Integer(0x22a), "Every");
		bxmlCmds.put("EveryInterval", new Integer(0x2a8));
		bxmlTags.put(new Integer(0x2a8), "EveryInterval");
		bxmlCmds.put("Exact", new Integer(0x22b));
		bxmlTags.put(new Integer(0x22b), "Exact");
		bxmlCmds.put("ExecutedProjects", new Integer(0x384));
		bxmlTags.put(new Integer(0x384), "ExecutedProjects");
		bxmlCmds.put("Expression", new Integer(0x108));
		bxmlTags.put(new Integer(0x108), "Expression");
		bxmlCmds.put("ExtHiddenFlags", new Integer(0x1cc));
		bxmlTags.put(new Integer(0x1cc), "ExtHiddenFlags");
		bxmlCmds.put("ExtendedFlags", new Integer(0x83));
		bxmlTags.put(new Integer(0x83), "ExtendedFlags");
		bxmlCmds.put("ExternalLink", new Integer(0x3ff));
		bxmlTags.put(new Integer(0x3ff), "ExternalLink");
		bxmlCmds.put("ExtraData", new Integer(0x220));
		bxmlTags.put(new Integer(0x220), "ExtraData");
		bxmlCmds.put("FailMsg", new Integer(0x105));
		bxmlTags.put(new Integer(0x105), "FailMsg");
		bxmlCmds.put("FakeDatatypes", new Integer(0x17d));
		bxmlTags.put(new Integer(0x17d), "FakeDatatypes");
		bxmlCmds.put("FgColor", new Integer(0x80));
		bxmlTags.put(new Integer(0x80), "FgColor");
		bxmlCmds.put("Field", new Integer(0x145));
		bxmlTags.put(new Integer(0x145), "Field");
		bxmlCmds.put("FieldName", new Integer(0x2a2));
		bxmlTags.put(new Integer(0x2a2), "FieldName");
		bxmlCmds.put("Fields", new Integer(0x294));
		bxmlTags.put(new Integer(0x294), "Fields");
		bxmlCmds.put("FieldsToShow", new Integer(0x144));
		bxmlTags.put(new Integer(0x144), "FieldsToShow");
		bxmlCmds.put("FielterFieldName", new Integer(0x3b5));
		bxmlTags.put(new Integer(0x3b5), "FielterFieldName");
		bxmlCmds.put("File", new Integer(0x2ce));
		bxmlTags.put(new Integer(0x2ce), "File");
		bxmlCmds.put("FileEncoding", new Integer(0x3c3));
		bxmlTags.put(new Integer(0x3c3), "FileEncoding");
		bxmlCmds.put("FileName", new Integer(0x219));
		bxmlTags.put(new Integer(0x219), "FileName");
		bxmlCmds.put("FileNotFound", new Integer(0x21b));
		bxmlTags.put(new Integer(0x21b), "FileNotFound");
		bxmlCmds.put("Files", new Integer(0x2cd));
		bxmlTags.put(new Integer(0x2cd), "Files");
		bxmlCmds.put("Filter", new Integer(0x15a));
		bxmlTags.put(new Integer(0x15a), "Filter");
		bxmlCmds.put("FilterField", new Integer(0x407));
		bxmlTags.put(new Integer(0x407), "FilterField");
		bxmlCmds.put("FilterItem", new Integer(0x1a7));
		bxmlTags.put(new Integer(0x1a7), "FilterItem");
		bxmlCmds.put("FkField", new Integer(0x29d));
		bxmlTags.put(new Integer(0x29d), "FkField");
		bxmlCmds.put("FkIndex", new Integer(0x299));
		bxmlTags.put(new Integer(0x299), "FkIndex");
		bxmlCmds.put("FkIndexes", new Integer(0x298));
		bxmlTags.put(new Integer(0x298), "FkIndexes");
		bxmlCmds.put("Flags", new Integer(0x82));
		bxmlTags.put(new Integer(0x82), "Flags");
		bxmlCmds.put("FlatBorder", new Integer(0x216));
		bxmlTags.put(new Integer(0x216), "FlatBorder");
		bxmlCmds.put("Font", new Integer(0x81));
		bxmlTags.put(new Integer(0x81), "Font");
		bxmlCmds.put("FontStyle", new Integer(0x120));
		bxmlTags.put(new Integer(0x120), "FontStyle");
		bxmlCmds.put("Forced", new Integer(0x3a3));
		bxmlTags.put(new Integer(0x3a3), "Forced");
		bxmlCmds.put("Form", new Integer(0x41));
		bxmlTags.put(new Integer(0x41), "Form");
		bxmlCmds.put("FormName", new Integer(0x193));
		bxmlTags.put(new Integer(0x193), "FormName");
		bxmlCmds.put("FormObject", new Integer(0xe2));
		bxmlTags.put(new Integer(0xe2), "FormObject");
		bxmlCmds.put("FormSet", new Integer(0x65));
		bxmlTags.put(new Integer(0x65), "FormSet");
		bxmlCmds.put("Format", new Integer(0x274));
		bxmlTags.put(new Integer(0x274), "Format");
		bxmlCmds.put("FoundedText", new Integer(0x257));
		bxmlTags.put(new Integer(0x257), "FoundedText");
		bxmlCmds.put("FoundedTxtLen", new Integer(0x259));
		bxmlTags.put(new Integer(0x259), "FoundedTxtLen");
		bxmlCmds.put("FoundedTxtPos", new Integer(0x258));
		bxmlTags.put(new Integer(0x258), "FoundedTxtPos");
		bxmlCmds.put("FreeMemory", new Integer(0x2ed));
		bxmlTags.put(new Integer(0x2ed), "FreeMemory");
		bxmlCmds.put("FrmImageScale", new Integer(0x38a));
		bxmlTags.put(new Integer(0x38a), "FrmImageScale");
		bxmlCmds.put("FromDatabase", new Integer(0x29b));
		bxmlTags.put(new Integer(0x29b), "FromDatabase");
		bxmlCmds.put("Function", new Integer(0x14b));
		bxmlTags.put(new Integer(0x14b), "Function");
		bxmlCmds.put("FunctionAverage", new Integer(0x14d));
		bxmlTags.put(new Integer(0x14d), "FunctionAverage");
		bxmlCmds.put("FunctionMax", new Integer(0x14f));
		bxmlTags.put(new Integer(0x14f), "FunctionMax");
		bxmlCmds.put("FunctionMin", new Integer(0x14e));
		bxmlTags.put(new Integer(0x14e), "FunctionMin");
		bxmlCmds.put("FunctionSum", new Integer(0x14c));
		bxmlTags.put(new Integer(0x14c), "FunctionSum");
		bxmlCmds.put("Gap", new Integer(0xf7));
		bxmlTags.put(new Integer(0xf7), "Gap");
		bxmlCmds.put("GeneratePassword", new Integer(0x8e));
		bxmlTags.put(new Integer(0x8e), "GeneratePassword");
		bxmlCmds.put("GetHolderIds", new Integer(0x224));
		bxmlTags.put(new Integer(0x224), "GetHolderIds");
		bxmlCmds.put("GetObjectIds", new Integer(0x223));
		bxmlTags.put(new Integer(0x223), "GetObjectIds");
		bxmlCmds.put("GetParentRights", new Integer(0x24e));
		bxmlTags.put(new Integer(0x24e), "GetParentRights");
		bxmlCmds.put("GetPersonalRights", new Integer(0x27a));
		bxmlTags.put(new Integer(0x27a), "GetPersonalRights");
		bxmlCmds.put("GetRights", new Integer(0x1d3));
		bxmlTags.put(new Integer(0x1d3), "GetRights");
		bxmlCmds.put("Group", new Integer(0x2c2));
		bxmlTags.put(new Integer(0x2c2), "Group");
		bxmlCmds.put("GroupBorder", new Integer(0x33));
		bxmlTags.put(new Integer(0x33), "GroupBorder");
		bxmlCmds.put("GroupBy", new Integer(0x1b0));
		bxmlTags.put(new Integer(0x1b0), "GroupBy");
		bxmlCmds.put("GroupDates", new Integer(0x1b2));
		bxmlTags.put(new Integer(0x1b2), "GroupDates");
		bxmlCmds.put("GroupId", new Integer(0x18e));
		bxmlTags.put(new Integer(0x18e), "GroupId");
		bxmlCmds.put("GroupLevel", new Integer(0x18a));
		bxmlTags.put(new Integer(0x18a), "GroupLevel");
		bxmlCmds.put("GroupOrder", new Integer(0x1b1));
		bxmlTags.put(new Integer(0x1b1), "GroupOrder");
		bxmlCmds.put("GroupValue", new Integer(0x18c));
		bxmlTags.put(new Integer(0x18c), "GroupValue");
		bxmlCmds.put("GroupValueDataType", new Integer(0x18d));
		bxmlTags.put(new Integer(0x18d), "GroupValueDataType");
		bxmlCmds.put("Grouping", new Integer(0x150));
		bxmlTags.put(new Integer(0x150), "Grouping");
		bxmlCmds.put("GroupingItem", new Integer(0x1ae));
		bxmlTags.put(new Integer(0x1ae), "GroupingItem");
		bxmlCmds.put("Groups", new Integer(0x2c1));
		bxmlTags.put(new Integer(0x2c1), "Groups");
		bxmlCmds.put("HeaderId", new Integer(0x32f));
		bxmlTags.put(new Integer(0x32f), "HeaderId");
		bxmlCmds.put("Height", new Integer(0x12));
		bxmlTags.put(new Integer(0x12), "Height");
		bxmlCmds.put("HiddenFlags", new Integer(0x1a1));
		bxmlTags.put(new Integer(0x1a1), "HiddenFlags");
		bxmlCmds.put("HolderId", new Integer(0x1d7));
		bxmlTags.put(new Integer(0x1d7), "HolderId");
		bxmlCmds.put("HolderType", new Integer(0x1d6));
		bxmlTags.put(new Integer(0x1d6), "HolderType");
		bxmlCmds.put("Host", new Integer(0x304));
		bxmlTags.put(new Integer(0x304), "Host");
		bxmlCmds.put("Hour", new Integer(0x154));
		bxmlTags.put(new Integer(0x154), "Hour");
		bxmlCmds.put("ISGeneratePassword", new Integer(0x390));
		bxmlTags.put(new Integer(0x390), "ISGeneratePassword");
		bxmlCmds.put("ISGetSessionPassword", new Integer(0x391));
		bxmlTags.put(new Integer(0x391), "ISGetSessionPassword");
		bxmlCmds.put("Id", new Integer(0x54));
		bxmlTags.put(new Integer(0x54), "Id");
		bxmlCmds.put("IdNumber", new Integer(0x2f8));
		bxmlTags.put(new Integer(0x2f8), "IdNumber");
		bxmlCmds.put("Identity", new Integer(0x2c4));
		bxmlTags.put(new Integer(0x2c4), "Identity");
		bxmlCmds.put("Ids", new Integer(0x1bd));
		bxmlTags.put(new Integer(0x1bd), "Ids");
		bxmlCmds.put("IgnoreSizeLimit", new Integer(0x401));
		bxmlTags.put(new Integer(0x401), "IgnoreSizeLimit");
		bxmlCmds.put("ImageButton", new Integer(0x38b));
		bxmlTags.put(new Integer(0x38b), "ImageButton");
		bxmlCmds.put("ImageLabel", new Integer(0x35));
		bxmlTags.put(new Integer(0x35), "ImageLabel");
		bxmlCmds.put("IncomingDataSize", new Integer(0x353));
		bxmlTags.put(new Integer(0x353), "IncomingDataSize");
		bxmlCmds.put("IncorrectVersion", new Integer(0xda));
		bxmlTags.put(new Integer(0xda), "IncorrectVersion");
		bxmlCmds.put("Index", new Integer(0x1af));
		bxmlTags.put(new Integer(0x1af), "Index");
		bxmlCmds.put("Indexes", new Integer(0x295));
		bxmlTags.put(new Integer(0x295), "Indexes");
		bxmlCmds.put("Info", new Integer(0x3ab));
		bxmlTags.put(new Integer(0x3ab), "Info");
		bxmlCmds.put("IniName", new Integer(0x37b));
		bxmlTags.put(new Integer(0x37b), "IniName");
		bxmlCmds.put("InitialValue", new Integer(0x7a));
		bxmlTags.put(new Integer(0x7a), "InitialValue");
		bxmlCmds.put("InnerIndex", new Integer(0x1aa));
		bxmlTags.put(new Integer(0x1aa), "InnerIndex");
		bxmlCmds.put("InputType", new Integer(0x58));
		bxmlTags.put(new Integer(0x58), "InputType");
		bxmlCmds.put("IntegrationName", new Integer(0x5b));
		bxmlTags.put(new Integer(0x5b), "IntegrationName");
		bxmlCmds.put("Interval", new Integer(0x229));
		bxmlTags.put(new Integer(0x229), "Interval");
		bxmlCmds.put("InvalidIncomingParameter", new Integer(0x23f));
		bxmlTags.put(new Integer(0x23f), "InvalidIncomingParameter");
		bxmlCmds.put("Ip", new Integer(0x7));
		bxmlTags.put(new Integer(0x7), "Ip");
		bxmlCmds.put("Item", new Integer(0x73));
		bxmlTags.put(new Integer(0x73), "Item");
		bxmlCmds.put("ItemList", new Integer(0x72));
		bxmlTags.put(new Integer(0x72), "ItemList");
		bxmlCmds.put("KeepPostedResponses", new Integer(0x124));
		bxmlTags.put(new Integer(0x124), "KeepPostedResponses");
		bxmlCmds.put("LBSExtendedsel", new Integer(0x1b4));
		bxmlTags.put(new Integer(0x1b4), "LBSExtendedsel");
		bxmlCmds.put("LF", new Integer(0x13));
		bxmlTags.put(new Integer(0x13), "LF");
		bxmlCmds.put("Label", new Integer(0x192));
		bxmlTags.put(new Integer(0x192), "Label");
		bxmlCmds.put("LangFile", new Integer(0x3dd));
		bxmlTags.put(new Integer(0x3dd), "LangFile");
		bxmlCmds.put("LangFileEncoding", new Integer(0x3de));
		bxmlTags.put(new Integer(0x3de), "LangFileEncoding");
		bxmlCmds.put("LangFileName", new Integer(0x3ea));
		bxmlTags.put(new Integer(0x3ea), "LangFileName");
		bxmlCmds.put("Language", new Integer(0x277));
		bxmlTags.put(new Integer(0x277), "Language");
		bxmlCmds.put("LastId", new Integer(0x182));
		bxmlTags.put(new Integer(0x182), "LastId");
		bxmlCmds.put("LastId2", new Integer(0x1e0));
		bxmlTags.put(new Integer(0x1e0), "LastId2");
		bxmlCmds.put("LastLocalPath", new Integer(0x5));
		bxmlTags.put(new Integer(0x5), "LastLocalPath");
		bxmlCmds.put("Layout", new Integer(0x5f));
		bxmlTags.put(new Integer(0x5f), "Layout");
		bxmlCmds.put("LayoutName", new Integer(0x60));
		bxmlTags.put(new Integer(0x60), "LayoutName");
		bxmlCmds.put("LayoutSizeX", new Integer(0x61));
		bxmlTags.put(new Integer(0x61), "LayoutSizeX");
		bxmlCmds.put("LayoutSizeY", new Integer(0x62));
		bxmlTags.put(new Integer(0x62), "LayoutSizeY");
		bxmlCmds.put("LayoutViewDevice", new Integer(0x63));
		bxmlTags.put(new Integer(0x63), "LayoutViewDevice");
		bxmlCmds.put("LeftControlList", new Integer(0x10d));
		bxmlTags.put(new Integer(0x10d), "LeftControlList");
		bxmlCmds.put("LeftControlType", new Integer(0x10c));
		bxmlTags.put(new Integer(0x10c), "LeftControlType");
		bxmlCmds.put("LeftDataType", new Integer(0x128));
		bxmlTags.put(new Integer(0x128), "LeftDataType");
		bxmlCmds.put("LeftFunction", new Integer(0x10b));
		bxmlTags.put(new Integer(0x10b), "LeftFunction");
		bxmlCmds.put("LeftParen", new Integer(0x10a));
		bxmlTags.put(new Integer(0x10a), "LeftParen");
		bxmlCmds.put("LeftQuestionList", new Integer(0x20f));
		bxmlTags.put(new Integer(0x20f), "LeftQuestionList");
		bxmlCmds.put("Len", new Integer(0x370));
		bxmlTags.put(new Integer(0x370), "Len");
		bxmlCmds.put("Length", new Integer(0x334));
		bxmlTags.put(new Integer(0x334), "Length");
		bxmlCmds.put("Level", new Integer(0x16f));
		bxmlTags.put(new Integer(0x16f), "Level");
		bxmlCmds.put("LicenseError", new Integer(0x404));
		bxmlTags.put(new Integer(0x404), "LicenseError");
		bxmlCmds.put("LicenseStorageObject", new Integer(0x3aa));
		bxmlTags.put(new Integer(0x3aa), "LicenseStorageObject");
		bxmlCmds.put("LinearReport", new Integer(0x142));
		bxmlTags.put(new Integer(0x142), "LinearReport");
		bxmlCmds.put("LinkedObjectId", new Integer(0x127));
		bxmlTags.put(new Integer(0x127), "LinkedObjectId");
		bxmlCmds.put("ListBox", new Integer(0x29));
		bxmlTags.put(new Integer(0x29), "ListBox");
		bxmlCmds.put("ListView", new Integer(0x42));
		bxmlTags.put(new Integer(0x42), "ListView");
		bxmlCmds.put("LocalId", new Integer(0x35a));
		bxmlTags.put(new Integer(0x35a), "LocalId");
		bxmlCmds.put("LocalTv", new Integer(0x3b0));
		bxmlTags.put(new Integer(0x3b0), "LocalTv");
		bxmlCmds.put("Location", new Integer(0x2b3));
		bxmlTags.put(new Integer(0x2b3), "Location");
		bxmlCmds.put("LocationLocal", new Integer(0x2b5));
		bxmlTags.put(new Integer(0x2b5), "LocationLocal");
		bxmlCmds.put("LocationServer", new Integer(0x2b4));
		bxmlTags.put(new Integer(0x2b4), "LocationServer");
		bxmlCmds.put("LocationType", new Integer(0x254));
		bxmlTags.put(new Integer(0x254), "LocationType");
		bxmlCmds.put("Locked", new Integer(0x380));
		bxmlTags.put(new Integer(0x380), "Locked");
		bxmlCmds.put("LockedBy", new Integer(0x4f));
		bxmlTags.put(new Integer(0x4f), "LockedBy");
		bxmlCmds.put("Log", new Integer(0x24f));
		bxmlTags.put(new Integer(0x24f), "Log");
		bxmlCmds.put("LogAutoArchiveRemoveOnly", new Integer(0x3dc));
		bxmlTags.put(new Integer(0x3dc), "LogAutoArchiveRemoveOnly");
		bxmlCmds.put("LogData", new Integer(0x312));
		bxmlTags.put(new Integer(0x312), "LogData");
		bxmlCmds.put("LogItem", new Integer(0x34d));
		bxmlTags.put(new Integer(0x34d), "LogItem");
		bxmlCmds.put("LogLevel", new Integer(0x2f9));
		bxmlTags.put(new Integer(0x2f9), "LogLevel");
		bxmlCmds.put("LogMaxAge", new Integer(0x375));
		bxmlTags.put(new Integer(0x375), "LogMaxAge");
		bxmlCmds.put("LogPath", new Integer(0x2fa));
		bxmlTags.put(new Integer(0x2fa), "LogPath");
		bxmlCmds.put("LogVerbose", new Integer(0x2fb));
		bxmlTags.put(new Integer(0x2fb), "LogVerbose");
		bxmlCmds.put("LoggedOn", new Integer(0x97));
		bxmlTags.put(new Integer(0x97), "LoggedOn");
		bxmlCmds.put("LogicFlags", new Integer(0x121));
		bxmlTags.put(new Integer(0x121), "LogicFlags");
		bxmlCmds.put("LogicOperation", new Integer(0x3ef));
		bxmlTags.put(new Integer(0x3ef), "LogicOperation");
		bxmlCmds.put("LoginFailed", new Integer(0xd9));
		bxmlTags.put(new Integer(0xd9), "LoginFailed");
		bxmlCmds.put("Logs", new Integer(0x30d));
		bxmlTags.put(new Integer(0x30d), "Logs");
		bxmlCmds.put("LookAndFeel", new Integer(0x14));
		bxmlTags.put(new Integer(0x14), "LookAndFeel");
		bxmlCmds.put("MCCommanderConfig", new Integer(0x2bf));
		bxmlTags.put(new Integer(0x2bf), "MCCommanderConfig");
		bxmlCmds.put("MCGeneratePassword", new Integer(0x8d));
		bxmlTags.put(new Integer(0x8d), "MCGeneratePassword");
		bxmlCmds.put("MCGetActivityLog", new Integer(0x34b));
		bxmlTags.put(new Integer(0x34b), "MCGetActivityLog");
		bxmlCmds.put("MCGetLogData", new Integer(0x311));
		bxmlTags.put(new Integer(0x311), "MCGetLogData");
		bxmlCmds.put("MCGetLogsList", new Integer(0x30c));
		bxmlTags.put(new Integer(0x30c), "MCGetLogsList");
		bxmlCmds.put("MCGetServerConfig", new Integer(0x313));
		bxmlTags.put(new Integer(0x313), "MCGetServerConfig");
		bxmlCmds.put("MCGetStatus", new Integer(0x2e6));
		bxmlTags.put(new Integer(0x2e6), "MCGetStatus");
		bxmlCmds.put("MCPauseServer", new Integer(0x2e2));
		bxmlTags.put(new Integer(0x2e2), "MCPauseServer");
		bxmlCmds.put("MCPing", new Integer(0x2c5));
		bxmlTags.put(new Integer(0x2c5), "MCPing");
		bxmlCmds.put("MCPong", new Integer(0x2c6));
		bxmlTags.put(new Integer(0x2c6), "MCPong");
		bxmlCmds.put("MCRestartServer", new Integer(0x322));
		bxmlTags.put(new Integer(0x322), "MCRestartServer");
		bxmlCmds.put("MCResumeServer", new Integer(0x2e3));
		bxmlTags.put(new Integer(0x2e3), "MCResumeServer");
		bxmlCmds.put("MCSetServerConfig", new Integer(0x321));
		bxmlTags.put(new Integer(0x321), "MCSetServerConfig");
		bxmlCmds.put("MCTestIpPort", new Integer(0x325));
		bxmlTags.put(new Integer(0x325), "MCTestIpPort");
		bxmlCmds.put("MCTestIpPortFailed", new Integer(0x327));
		bxmlTags.put(new Integer(0x327), "MCTestIpPortFailed");
		bxmlCmds.put("MCTestIpPortSuccess", new Integer(0x326));
		bxmlTags.put(new Integer(0x326), "MCTestIpPortSuccess");
		bxmlCmds.put("MD5", new Integer(0x2cf));
		bxmlTags.put(new Integer(0x2cf), "MD5");
		bxmlCmds.put("MailBody", new Integer(0x230));
		bxmlTags.put(new Integer(0x230), "MailBody");
		bxmlCmds.put("MailRecipients", new Integer(0x231));
		bxmlTags.put(new Integer(0x231), "MailRecipients");
		bxmlCmds.put("MailSubject", new Integer(0x22f));
		bxmlTags.put(new Integer(0x22f), "MailSubject");
		bxmlCmds.put("MapObject", new Integer(0x29f));
		bxmlTags.put(new Integer(0x29f), "MapObject");
		bxmlCmds.put("Mapping", new Integer(0x29e));
		bxmlTags.put(new Integer(0x29e), "Mapping");
		bxmlCmds.put("Mask", new Integer(0x1d9));
		bxmlTags.put(new Integer(0x1d9), "Mask");
		bxmlCmds.put("MasterServerIp", new Integer(0x3d9));
		bxmlTags.put(new Integer(0x3d9), "MasterServerIp");
		bxmlCmds.put("MasterServerPort", new Integer(0x3da));
		bxmlTags.put(new Integer(0x3da), "MasterServerPort");
		bxmlCmds.put("MatchCase", new Integer(0x248));
		bxmlTags.put(new Integer(0x248), "MatchCase");
		bxmlCmds.put("MaxDataSize", new Integer(0x367));
		bxmlTags.put(new Integer(0x367), "MaxDataSize");
		bxmlCmds.put("MaxLen", new Integer(0x76));
		bxmlTags.put(new Integer(0x76), "MaxLen");
		bxmlCmds.put("MaxTimeout", new Integer(0x385));
		bxmlTags.put(new Integer(0x385), "MaxTimeout");
		bxmlCmds.put("MaxTimestamp", new Integer(0x366));
		bxmlTags.put(new Integer(0x366), "MaxTimestamp");
		bxmlCmds.put("MaxValue", new Integer(0x78));
		bxmlTags.put(new Integer(0x78), "MaxValue");
		bxmlCmds.put("Menu", new Integer(0x3c));
		bxmlTags.put(new Integer(0x3c), "Menu");
		bxmlCmds.put("Message", new Integer(0x410));
		bxmlTags.put(new Integer(0x410), "Message");
		bxmlCmds.put("Method", new Integer(0x40f));
		bxmlTags.put(new Integer(0x40f), "Method");
		bxmlCmds.put("MinValue", new Integer(0x77));
		bxmlTags.put(new Integer(0x77), "MinValue");
		bxmlCmds.put("Minute", new Integer(0x2a9));
		bxmlTags.put(new Integer(0x2a9), "Minute");
		bxmlCmds.put("MiscError", new Integer(0xdc));
		bxmlTags.put(new Integer(0xdc), "MiscError");
		bxmlCmds.put("Modal", new Integer(0xff));
		bxmlTags.put(new Integer(0xff), "Modal");
		bxmlCmds.put("Mode", new Integer(0x3e7));
		bxmlTags.put(new Integer(0x3e7), "Mode");
		bxmlCmds.put("ModificationTime", new Integer(0x138));
		bxmlTags.put(new Integer(0x138), "ModificationTime");
		bxmlCmds.put("ModificatorDeviceId", new Integer(0x23a));
		bxmlTags.put(new Integer(0x23a), "ModificatorDeviceId");
		bxmlCmds.put("ModifiedBy", new Integer(0x4d));
		bxmlTags.put(new Integer(0x4d), "ModifiedBy");
		bxmlCmds.put("ModifiedOn", new Integer(0x4c));
		bxmlTags.put(new Integer(0x4c), "ModifiedOn");
		bxmlCmds.put("Month", new Integer(0x157));
		bxmlTags.put(new Integer(0x157), "Month");
		bxmlCmds.put("Monthly", new Integer(0x2a7));
		bxmlTags.put(new Integer(0x2a7), "Monthly");
		bxmlCmds.put("MultiServerMode", new Integer(0x3db));
		bxmlTags.put(new Integer(0x3db), "MultiServerMode");
		bxmlCmds.put("Name", new Integer(0x55));
		bxmlTags.put(new Integer(0x55), "Name");
		bxmlCmds.put("New", new Integer(0x2b6));
		bxmlTags.put(new Integer(0x2b6), "New");
		bxmlCmds.put("NoAvailableUpdates", new Integer(0x2d0));
		bxmlTags.put(new Integer(0x2d0), "NoAvailableUpdates");
		bxmlCmds.put("NoRefresh", new Integer(0x33a));
		bxmlTags.put(new Integer(0x33a), "NoRefresh");
		bxmlCmds.put("Not", new Integer(0x109));
		bxmlTags.put(new Integer(0x109), "Not");
		bxmlCmds.put("NotChanged", new Integer(0x183));
		bxmlTags.put(new Integer(0x183), "NotChanged");
		bxmlCmds.put("NumericInput", new Integer(0x126));
		bxmlTags.put(new Integer(0x126), "NumericInput");
		bxmlCmds.put("OCSecurityRequest", new Integer(0x1cd));
		bxmlTags.put(new Integer(0x1cd), "OCSecurityRequest");
		bxmlCmds.put("Object", new Integer(0x17a));
		bxmlTags.put(new Integer(0x17a), "Object");
		bxmlCmds.put("ObjectId", new Integer(0x1d1));
		bxmlTags.put(new Integer(0x1d1), "ObjectId");
		bxmlCmds.put("ObjectIdStr", new Integer(0x25b));
		bxmlTags.put(new Integer(0x25b), "ObjectIdStr");
		bxmlCmds.put("ObjectList", new Integer(0xcd));
		bxmlTags.put(new Integer(0xcd), "ObjectList");
		bxmlCmds.put("ObjectName", new Integer(0x253));
		bxmlTags.put(new Integer(0x253), "ObjectName");
		bxmlCmds.put("ObjectType", new Integer(0x1d8));
		bxmlTags.put(new Integer(0x1d8), "ObjectType");
		bxmlCmds.put("ObjectTypeStr", new Integer(0x25c));
		bxmlTags.put(new Integer(0x25c), "ObjectTypeStr");
		bxmlCmds.put("Objects", new Integer(0x3a9));
		bxmlTags.put(new Integer(0x3a9), "Objects");
		bxmlCmds.put("OfficeStyleTheme", new Integer(0x15));
		bxmlTags.put(new Integer(0x15), "OfficeStyleTheme");
		bxmlCmds.put("Offset", new Integer(0x21a));
		bxmlTags.put(new Integer(0x21a), "Offset");
		bxmlCmds.put("Once", new Integer(0x33b));
		bxmlTags.put(new Integer(0x33b), "Once");
		bxmlCmds.put("OneTimeAssociation", new Integer(0x1fa));
		bxmlTags.put(new Integer(0x1fa), "OneTimeAssociation");
		bxmlCmds.put("OpenPasswordRequired", new Integer(0x394));
		bxmlTags.put(new Integer(0x394), "OpenPasswordRequired");
		bxmlCmds.put("Operator", new Integer(0x10e));
		bxmlTags.put(new Integer(0x10e), "Operator");
		bxmlCmds.put("OrIndex", new Integer(0x1a9));
		bxmlTags.put(new Integer(0x1a9), "OrIndex");
		bxmlCmds.put("OrderBy", new Integer(0x159));
		bxmlTags.put(new Integer(0x159), "OrderBy");
		bxmlCmds.put("OutFileFormat", new Integer(0x3f4));
		bxmlTags.put(new Integer(0x3f4), "OutFileFormat");
		bxmlCmds.put("OutFileName", new Integer(0x3f2));
		bxmlTags.put(new Integer(0x3f2), "OutFileName");
		bxmlCmds.put("OutgoingDataSize", new Integer(0x356));
		bxmlTags.put(new Integer(0x356), "OutgoingDataSize");
		bxmlCmds.put("Overwrite", new Integer(0x94));
		bxmlTags.put(new Integer(0x94), "Overwrite");
		bxmlCmds.put("PacketCircleId", new Integer(0x209));
		bxmlTags.put(new Integer(0x209), "PacketCircleId");
		bxmlCmds.put("Parent", new Integer(0xfa));
		bxmlTags.put(new Integer(0xfa), "Parent");
		bxmlCmds.put("ParentClientThreadId", new Integer(0x377));
		bxmlTags.put(new Integer(0x377), "ParentClientThreadId");
		bxmlCmds.put("Password", new Integer(0x306));
		bxmlTags.put(new Integer(0x306), "Password");
		bxmlCmds.put("PasswordGenerationFailure", new Integer(0xdb));
		bxmlTags.put(new Integer(0xdb), "PasswordGenerationFailure");
		bxmlCmds.put("Percent", new Integer(0x3e5));
		bxmlTags.put(new Integer(0x3e5), "Percent");
		bxmlCmds.put("PermissionDenied", new Integer(0xd6));
		bxmlTags.put(new Integer(0xd6), "PermissionDenied");
		bxmlCmds.put("PkField", new Integer(0x29c));
		bxmlTags.put(new Integer(0x29c), "PkField");
		bxmlCmds.put("PkTable", new Integer(0x29a));
		bxmlTags.put(new Integer(0x29a), "PkTable");
		bxmlCmds.put("PkindexFieldNames", new Integer(0x3b4));
		bxmlTags.put(new Integer(0x3b4), "PkindexFieldNames");
		bxmlCmds.put("PluginConfig", new Integer(0x28f));
		bxmlTags.put(new Integer(0x28f), "PluginConfig");
		bxmlCmds.put("PluginInfo", new Integer(0x37a));
		bxmlTags.put(new Integer(0x37a), "PluginInfo");
		bxmlCmds.put("PluginName", new Integer(0x279));
		bxmlTags.put(new Integer(0x279), "PluginName");
		bxmlCmds.put("PluginNotFound", new Integer(0x27b));
		bxmlTags.put(new Integer(0x27b), "PluginNotFound");
		bxmlCmds.put("PluginResponse", new Integer(0x27c));
		bxmlTags.put(new Integer(0x27c), "PluginResponse");
		bxmlCmds.put("Plugins", new Integer(0x37d));
		bxmlTags.put(new Integer(0x37d), "Plugins");
		bxmlCmds.put("Port", new Integer(0x8));
		bxmlTags.put(new Integer(0x8), "Port");
		bxmlCmds.put("PosX", new Integer(0xf));
		bxmlTags.put(new Integer(0xf), "PosX");
		bxmlCmds.put("PosY", new Integer(0x10));
		bxmlTags.put(new Integer(0x10), "PosY");
		bxmlCmds.put("Position", new Integer(0x7e));
		bxmlTags.put(new Integer(0x7e), "Position");
		bxmlCmds.put("PrimaryIndex", new Integer(0x297));
		bxmlTags.put(new Integer(0x297), "PrimaryIndex");
		bxmlCmds.put("ProcessingError", new Integer(0x96));
		bxmlTags.put(new Integer(0x96), "ProcessingError");
		bxmlCmds.put("ProcessingTime", new Integer(0x357));
		bxmlTags.put(new Integer(0x357), "ProcessingTime");
		bxmlCmds.put("ProductName", new Integer(0x2ca));
		bxmlTags.put(new Integer(0x2ca), "ProductName");
		bxmlCmds.put("ProductsUpdateFolder", new Integer(0x2fc));
		bxmlTags.put(new Integer(0x2fc), "ProductsUpdateFolder");
		bxmlCmds.put("Proeprty", new Integer(0x40c));
		bxmlTags.put(new Integer(0x40c), "Proeprty");
		bxmlCmds.put("Project", new Integer(0x32e));
		bxmlTags.put(new Integer(0x32e), "Project");
		bxmlCmds.put("ProjectLocked", new Integer(0x345));
		bxmlTags.put(new Integer(0x345), "ProjectLocked");
		bxmlCmds.put("ProjectModified", new Integer(0x341));
		bxmlTags.put(new Integer(0x341), "ProjectModified");
		bxmlCmds.put("ProjectNotFound", new Integer(0x3a5));
		bxmlTags.put(new Integer(0x3a5), "ProjectNotFound");
		bxmlCmds.put("ProjectProperties", new Integer(0x3cb));
		bxmlTags.put(new Integer(0x3cb), "ProjectProperties");
		bxmlCmds.put("ProjectSaved", new Integer(0x340));
		bxmlTags.put(new Integer(0x340), "ProjectSaved");
		bxmlCmds.put("ProjectUnlocked", new Integer(0x346));
		bxmlTags.put(new Integer(0x346), "ProjectUnlocked");
		bxmlCmds.put("Projects", new Integer(0x348));
		bxmlTags.put(new Integer(0x348), "Projects");
		bxmlCmds.put("ProjectsList", new Integer(0x2b8));
		bxmlTags.put(new Integer(0x2b8), "ProjectsList");
		bxmlCmds.put("Properties", new Integer(0x66));
		bxmlTags.put(new Integer(0x66), "Properties");
		bxmlCmds.put("PropertiesPanelAtBottom", new Integer(0x242));
		bxmlTags.put(new Integer(0x242), "PropertiesPanelAtBottom");
		bxmlCmds.put("Property", new Integer(0x101));
		bxmlTags.put(new Integer(0x101), "Property");
		bxmlCmds.put("PropertyList", new Integer(0x100));
		bxmlTags.put(new Integer(0x100), "PropertyList");
		bxmlCmds.put("Proxy", new Integer(0xc));
		bxmlTags.put(new Integer(0xc), "Proxy");
		bxmlCmds.put("PushButton", new Integer(0x37));
		bxmlTags.put(new Integer(0x37), "PushButton");
		bxmlCmds.put("Query", new Integer(0x1a3));
		bxmlTags.put(new Integer(0x1a3), "Query");
		bxmlCmds.put("Question", new Integer(0x19b));
		bxmlTags.put(new Integer(0x19b), "Question");
		bxmlCmds.put("QuestionId", new Integer(0x1a4));
		bxmlTags.put(new Integer(0x1a4), "QuestionId");
		bxmlCmds.put("QuestionList", new Integer(0x19a));
		bxmlTags.put(new Integer(0x19a), "QuestionList");
		bxmlCmds.put("Radio", new Integer(0x27));
		bxmlTags.put(new Integer(0x27), "Radio");
		bxmlCmds.put("RadioButton", new Integer(0x38));
		bxmlTags.put(new Integer(0x38), "RadioButton");
		bxmlCmds.put("ReadError", new Integer(0x21f));
		bxmlTags.put(new Integer(0x21f), "ReadError");
		bxmlCmds.put("ReadOnly", new Integer(0x6e));
		bxmlTags.put(new Integer(0x6e), "ReadOnly");
		bxmlCmds.put("RecentProject", new Integer(0x2b2));
		bxmlTags.put(new Integer(0x2b2), "RecentProject");
		bxmlCmds.put("Record", new Integer(0xcf));
		bxmlTags.put(new Integer(0xcf), "Record");
		bxmlCmds.put("RecordCount", new Integer(0x149));
		bxmlTags.put(new Integer(0x149), "RecordCount");
		bxmlCmds.put("Records", new Integer(0xce));
		bxmlTags.put(new Integer(0xce), "Records");
		bxmlCmds.put("ReferenceList", new Integer(0xfe));
		bxmlTags.put(new Integer(0xfe), "ReferenceList");
		bxmlCmds.put("RegExp", new Integer(0x249));
		bxmlTags.put(new Integer(0x249), "RegExp");
		bxmlCmds.put("RemoveRights", new Integer(0x1db));
		bxmlTags.put(new Integer(0x1db), "RemoveRights");
		bxmlCmds.put("RemovedResponses", new Integer(0x1c2));
		bxmlTags.put(new Integer(0x1c2), "RemovedResponses");
		bxmlCmds.put("Report", new Integer(0x187));
		bxmlTags.put(new Integer(0x187), "Report");
		bxmlCmds.put("ReportData", new Integer(0x188));
		bxmlTags.put(new Integer(0x188), "ReportData");
		bxmlCmds.put("ReportGenerationError", new Integer(0x2df));
		bxmlTags.put(new Integer(0x2df), "ReportGenerationError");
		bxmlCmds.put("ReportId", new Integer(0x171));
		bxmlTags.put(new Integer(0x171), "ReportId");
		bxmlCmds.put("ReportStatus", new Integer(0x189));
		bxmlTags.put(new Integer(0x189), "ReportStatus");
		bxmlCmds.put("ReportType", new Integer(0x140));
		bxmlTags.put(new Integer(0x140), "ReportType");
		bxmlCmds.put("Request", new Integer(0x2f4));
		bxmlTags.put(new Integer(0x2f4), "Request");
		bxmlCmds.put("RequiredRestart", new Integer(0x324));
		bxmlTags.put(new Integer(0x324), "RequiredRestart");
		bxmlCmds.put("Response", new Integer(0x139));
		bxmlTags.put(new Integer(0x139), "Response");
		bxmlCmds.put("ResponseData", new Integer(0x1a2));
		bxmlTags.put(new Integer(0x1a2), "ResponseData");
		bxmlCmds.put("ResponseHeaderId", new Integer(0x137));
		bxmlTags.put(new Integer(0x137), "ResponseHeaderId");
		bxmlCmds.put("ResponseId", new Integer(0xd0));
		bxmlTags.put(new Integer(0xd0), "ResponseId");
		bxmlCmds.put("ResponseIds", new Integer(0x3a7));
		bxmlTags.put(new Integer(0x3a7), "ResponseIds");
		bxmlCmds.put("ResponseNotFound", new Integer(0x23e));
		bxmlTags.put(new Integer(0x23e), "ResponseNotFound");
		bxmlCmds.put("ResponseRemovalScanInterval", new Integer(0x3df));
		bxmlTags.put(new Integer(0x3df), "ResponseRemovalScanInterval");
		bxmlCmds.put("ResponseRestored", new Integer(0x1cb));
		bxmlTags.put(new Integer(0x1cb), "ResponseRestored");
		bxmlCmds.put("ResponseRetrievedOk", new Integer(0x204));
		bxmlTags.put(new Integer(0x204), "ResponseRetrievedOk");
		bxmlCmds.put("ResponseVersionsList", new Integer(0x239));
		bxmlTags.put(new Integer(0x239), "ResponseVersionsList");
		bxmlCmds.put("ResponseWasDeleted", new Integer(0x185));
		bxmlTags.put(new Integer(0x185), "ResponseWasDeleted");
		bxmlCmds.put("Responses", new Integer(0x1f9));
		bxmlTags.put(new Integer(0x1f9), "Responses");
		bxmlCmds.put("ResponsesPurged", new Integer(0x1ca));
		bxmlTags.put(new Integer(0x1ca), "ResponsesPurged");
		bxmlCmds.put("ResponsesRemoved", new Integer(0x1c0));
		bxmlTags.put(new Integer(0x1c0), "ResponsesRemoved");
		bxmlCmds.put("ResponsesSaved", new Integer(0x175));
		bxmlTags.put(new Integer(0x175), "ResponsesSaved");
		bxmlCmds.put("Restarted", new Integer(0x323));
		bxmlTags.put(new Integer(0x323), "Restarted");
		bxmlCmds.put("ResultCode", new Integer(0x355));
		bxmlTags.put(new Integer(0x355), "ResultCode");
		bxmlCmds.put("ResultType", new Integer(0x25a));
		bxmlTags.put(new Integer(0x25a), "ResultType");
		bxmlCmds.put("Results", new Integer(0x255));
		bxmlTags.put(new Integer(0x255), "Results");
		bxmlCmds.put("ReverseCSV", new Integer(0x3f7));
		bxmlTags.put(new Integer(0x3f7), "ReverseCSV");
		bxmlCmds.put("ReverseXLS", new Integer(0x3f8));
		bxmlTags.put(new Integer(0x3f8), "ReverseXLS");
		bxmlCmds.put("RightControlList", new Integer(0x110));
		bxmlTags.put(new Integer(0x110), "RightControlList");
		bxmlCmds.put("RightFunction", new Integer(0x10f));
		bxmlTags.put(new Integer(0x10f), "RightFunction");
		bxmlCmds.put("RightParen", new Integer(0x112));
		bxmlTags.put(new Integer(0x112), "RightParen");
		bxmlCmds.put("RightQuestionList", new Integer(0x210));
		bxmlTags.put(new Integer(0x210), "RightQuestionList");
		bxmlCmds.put("RightValueList", new Integer(0x111));
		bxmlTags.put(new Integer(0x111), "RightValueList");
		bxmlCmds.put("Rights", new Integer(0x1dc));
		bxmlTags.put(new Integer(0x1dc), "Rights");
		bxmlCmds.put("RowCount", new Integer(0x173));
		bxmlTags.put(new Integer(0x173), "RowCount");
		bxmlCmds.put("Rows", new Integer(0x35d));
		bxmlTags.put(new Integer(0x35d), "Rows");
		bxmlCmds.put("Rule", new Integer(0x104));
		bxmlTags.put(new Integer(0x104), "Rule");
		bxmlCmds.put("RuleList", new Integer(0x103));
		bxmlTags.put(new Integer(0x103), "RuleList");
		bxmlCmds.put("RulerObjectPointer", new Integer(0x178));
		bxmlTags.put(new Integer(0x178), "RulerObjectPointer");
		bxmlCmds.put("Rulers", new Integer(0x177));
		bxmlTags.put(new Integer(0x177), "Rulers");
		bxmlCmds.put("RunStatus", new Integer(0x37c));
		bxmlTags.put(new Integer(0x37c), "RunStatus");
		bxmlCmds.put("Runtime", new Integer(0x2a4));
		bxmlTags.put(new Integer(0x2a4), "Runtime");
		bxmlCmds.put("SBCheckForUpdates", new Integer(0x31b));
		bxmlTags.put(new Integer(0x31b), "SBCheckForUpdates");
		bxmlCmds.put("SBClearTableVariableData", new Integer(0x39e));
		bxmlTags.put(new Integer(0x39e), "SBClearTableVariableData");
		bxmlCmds.put("SBForceReloadImage", new Integer(0x3a1));
		bxmlTags.put(new Integer(0x3a1), "SBForceReloadImage");
		bxmlCmds.put("SBGetDbiRelatedInfo", new Integer(0x28b));
		bxmlTags.put(new Integer(0x28b), "SBGetDbiRelatedInfo");
		bxmlCmds.put("SBGetProject", new Integer(0x347));
		bxmlTags.put(new Integer(0x347), "SBGetProject");
		bxmlCmds.put("SBGetProjectsList", new Integer(0x2b7));
		bxmlTags.put(new Integer(0x2b7), "SBGetProjectsList");
		bxmlCmds.put("SBGetSurvey", new Integer(0x90));
		bxmlTags.put(new Integer(0x90), "SBGetSurvey");
		bxmlCmds.put("SBGetSurveyForDbi", new Integer(0x290));
		bxmlTags.put(new Integer(0x290), "SBGetSurveyForDbi");
		bxmlCmds.put("SBGetTableVariableData", new Integer(0x365));
		bxmlTags.put(new Integer(0x365), "SBGetTableVariableData");
		bxmlCmds.put("SBLockProject", new Integer(0x343));
		bxmlTags.put(new Integer(0x343), "SBLockProject");
		bxmlCmds.put("SBLockSurvey", new Integer(0x91));
		bxmlTags.put(new Integer(0x91), "SBLockSurvey");
		bxmlCmds.put("SBRunCustomReport", new Integer(0x3ec));
		bxmlTags.put(new Integer(0x3ec), "SBRunCustomReport");
		bxmlCmds.put("SBSaveProject", new Integer(0x33f));
		bxmlTags.put(new Integer(0x33f), "SBSaveProject");
		bxmlCmds.put("SBSaveSurvey", new Integer(0x93));
		bxmlTags.put(new Integer(0x93), "SBSaveSurvey");
		bxmlCmds.put("SBSaveTableVariableData", new Integer(0x35c));
		bxmlTags.put(new Integer(0x35c), "SBSaveTableVariableData");
		bxmlCmds.put("SBSearch", new Integer(0x250));
		bxmlTags.put(new Integer(0x250), "SBSearch");
		bxmlCmds.put("SBUnLockProject", new Integer(0x344));
		bxmlTags.put(new Integer(0x344), "SBUnLockProject");
		bxmlCmds.put("SBUnLockSurvey", new Integer(0x92));
		bxmlTags.put(new Integer(0x92), "SBUnLockSurvey");
		bxmlCmds.put("SBuilderConfig", new Integer(0x3));
		bxmlTags.put(new Integer(0x3), "SBuilderConfig");
		bxmlCmds.put("SSL", new Integer(0x3d3));
		bxmlTags.put(new Integer(0x3d3), "SSL");
		bxmlCmds.put("SSLKeyPwd", new Integer(0x3d6));
		bxmlTags.put(new Integer(0x3d6), "SSLKeyPwd");
		bxmlCmds.put("SSLKeystoreFile", new Integer(0x3d4));
		bxmlTags.put(new Integer(0x3d4), "SSLKeystoreFile");
		bxmlCmds.put("SSLKeystorePwd", new Integer(0x3d5));
		bxmlTags.put(new Integer(0x3d5), "SSLKeystorePwd");
		bxmlCmds.put("SSSData", new Integer(0x21d));
		bxmlTags.put(new Integer(0x21d), "SSSData");
		bxmlCmds.put("SSSFolder", new Integer(0x2fd));
		bxmlTags.put(new Integer(0x2fd), "SSSFolder");
		bxmlCmds.put("SSSRequestResult", new Integer(0x1dd));
		bxmlTags.put(new Integer(0x1dd), "SSSRequestResult");
		bxmlCmds.put("STDDefinitionFilename", new Integer(0x2e0));
		bxmlTags.put(new Integer(0x2e0), "STDDefinitionFilename");
		bxmlCmds.put("SaveActivityLog", new Integer(0x392));
		bxmlTags.put(new Integer(0x392), "SaveActivityLog");
		bxmlCmds.put("SaveIncomingTransaction", new Integer(0x30a));
		bxmlTags.put(new Integer(0x30a), "SaveIncomingTransaction");
		bxmlCmds.put("SaveOutgoingTransaction", new Integer(0x30b));
		bxmlTags.put(new Integer(0x30b), "SaveOutgoingTransaction");
		bxmlCmds.put("Saved", new Integer(0x35e));
		bxmlTags.put(new Integer(0x35e), "Saved");
		bxmlCmds.put("Schedule", new Integer(0x2a3));
		bxmlTags.put(new Integer(0x2a3), "Schedule");
		bxmlCmds.put("Script", new Integer(0x6b));
		bxmlTags.put(new Integer(0x6b), "Script");
		bxmlCmds.put("Scriptlet", new Integer(0xf8));
		bxmlTags.put(new Integer(0xf8), "Scriptlet");
		bxmlCmds.put("ScrollView", new Integer(0xe0));
		bxmlTags.put(new Integer(0xe0), "ScrollView");
		bxmlCmds.put("SearchArea", new Integer(0x212));
		bxmlTags.put(new Integer(0x212), "SearchArea");
		bxmlCmds.put("SearchButton", new Integer(0x211));
		bxmlTags.put(new Integer(0x211), "SearchButton");
		bxmlCmds.put("SearchList", new Integer(0x19d));
		bxmlTags.put(new Integer(0x19d), "SearchList");
		bxmlCmds.put("SearchLocation", new Integer(0x246));
		bxmlTags.put(new Integer(0x246), "SearchLocation");
		bxmlCmds.put("SearchName", new Integer(0x18f));
		bxmlTags.put(new Integer(0x18f), "SearchName");
		bxmlCmds.put("SearchObject", new Integer(0x244));
		bxmlTags.put(new Integer(0x244), "SearchObject");
		bxmlCmds.put("SearchResult", new Integer(0x256));
		bxmlTags.put(new Integer(0x256), "SearchResult");
		bxmlCmds.put("SearchResultGroup", new Integer(0x252));
		bxmlTags.put(new Integer(0x252), "SearchResultGroup");
		bxmlCmds.put("SearchResultObject", new Integer(0x251));
		bxmlTags.put(new Integer(0x251), "SearchResultObject");
		bxmlCmds.put("SearchTextIn", new Integer(0x24a));
		bxmlTags.put(new Integer(0x24a), "SearchTextIn");
		bxmlCmds.put("SearchType", new Integer(0x245));
		bxmlTags.put(new Integer(0x245), "SearchType");
		bxmlCmds.put("SecurityCommand", new Integer(0x1ce));
		bxmlTags.put(new Integer(0x1ce), "SecurityCommand");
		bxmlCmds.put("SecurityResponse", new Integer(0x1d2));
		bxmlTags.put(new Integer(0x1d2), "SecurityResponse");
		bxmlCmds.put("SelectedItems", new Integer(0x70));
		bxmlTags.put(new Integer(0x70), "SelectedItems");
		bxmlCmds.put("SemiColonSeparate", new Integer(0x20e));
		bxmlTags.put(new Integer(0x20e), "SemiColonSeparate");
		bxmlCmds.put("Sequence", new Integer(0x13b));
		bxmlTags.put(new Integer(0x13b), "Sequence");
		bxmlCmds.put("Server", new Integer(0x6));
		bxmlTags.put(new Integer(0x6), "Server");
		bxmlCmds.put("ServerConfig", new Integer(0x2f5));
		bxmlTags.put(new Integer(0x2f5), "ServerConfig");
		bxmlCmds.put("ServerIp", new Integer(0x34f));
		bxmlTags.put(new Integer(0x34f), "ServerIp");
		bxmlCmds.put("ServerName", new Integer(0x2c7));
		bxmlTags.put(new Integer(0x2c7), "ServerName");
		bxmlCmds.put("ServerPaused", new Integer(0x2e4));
		bxmlTags.put(new Integer(0x2e4), "ServerPaused");
		bxmlCmds.put("ServerResumed", new Integer(0x2e5));
		bxmlTags.put(new Integer(0x2e5), "ServerResumed");
		bxmlCmds.put("ServerRunning", new Integer(0x307));
		bxmlTags.put(new Integer(0x307), "ServerRunning");
		bxmlCmds.put("ServerStatus", new Integer(0x2e7));
		bxmlTags.put(new Integer(0x2e7), "ServerStatus");
		bxmlCmds.put("ServerTime", new Integer(0x2eb));
		bxmlTags.put(new Integer(0x2eb), "ServerTime");
		bxmlCmds.put("ServerUsers", new Integer(0x308));
		bxmlTags.put(new Integer(0x308), "ServerUsers");
		bxmlCmds.put("Servers", new Integer(0x2c3));
		bxmlTags.put(new Integer(0x2c3), "Servers");
		bxmlCmds.put("SessionLog", new Integer(0x376));
		bxmlTags.put(new Integer(0x376), "SessionLog");
		bxmlCmds.put("SessionPwd", new Integer(0x98));
		bxmlTags.put(new Integer(0x98), "SessionPwd");
		bxmlCmds.put("ShutdownFile", new Integer(0x2fe));
		bxmlTags.put(new Integer(0x2fe), "ShutdownFile");
		bxmlCmds.put("SingleLine", new Integer(0x1f));
		bxmlTags.put(new Integer(0x1f), "SingleLine");
		bxmlCmds.put("Size", new Integer(0x7d));
		bxmlTags.put(new Integer(0x7d), "Size");
		bxmlCmds.put("SkipDataFilter", new Integer(0x3cd));
		bxmlTags.put(new Integer(0x3cd), "SkipDataFilter");
		bxmlCmds.put("SkipHeaderRow", new Integer(0x3c2));
		bxmlTags.put(new Integer(0x3c2), "SkipHeaderRow");
		bxmlCmds.put("SkipSystemLevelFields", new Integer(0x3a6));
		bxmlTags.put(new Integer(0x3a6), "SkipSystemLevelFields");
		bxmlCmds.put("Slider", new Integer(0x23));
		bxmlTags.put(new Integer(0x23), "Slider");
		bxmlCmds.put("SmtpAuth", new Integer(0x3cf));
		bxmlTags.put(new Integer(0x3cf), "SmtpAuth");
		bxmlCmds.put("SmtpPassword", new Integer(0x3d1));
		bxmlTags.put(new Integer(0x3d1), "SmtpPassword");
		bxmlCmds.put("SmtpServer", new Integer(0x3ce));
		bxmlTags.put(new Integer(0x3ce), "SmtpServer");
		bxmlCmds.put("SmtpUsername", new Integer(0x3d0));
		bxmlTags.put(new Integer(0x3d0), "SmtpUsername");
		bxmlCmds.put("SocketTimeout", new Integer(0xb));
		bxmlTags.put(new Integer(0xb), "SocketTimeout");
		bxmlCmds.put("SortBy", new Integer(0x1a5));
		bxmlTags.put(new Integer(0x1a5), "SortBy");
		bxmlCmds.put("SortOrder", new Integer(0x1a6));
		bxmlTags.put(new Integer(0x1a6), "SortOrder");
		bxmlCmds.put("SourceIp", new Integer(0x350));
		bxmlTags.put(new Integer(0x350), "SourceIp");
		bxmlCmds.put("SpecialValue", new Integer(0x2e8));
		bxmlTags.put(new Integer(0x2e8), "SpecialValue");
		bxmlCmds.put("Spinner", new Integer(0x24));
		bxmlTags.put(new Integer(0x24), "Spinner");
		bxmlCmds.put("Splitter1", new Integer(0x31c));
		bxmlTags.put(new Integer(0x31c), "Splitter1");
		bxmlCmds.put("Splitter2", new Integer(0x31d));
		bxmlTags.put(new Integer(0x31d), "Splitter2");
		bxmlCmds.put("Splitter3", new Integer(0x31e));
		bxmlTags.put(new Integer(0x31e), "Splitter3");
		bxmlCmds.put("Splitter4", new Integer(0x31f));
		bxmlTags.put(new Integer(0x31f), "Splitter4");
		bxmlCmds.put("Sql", new Integer(0x2ae));
		bxmlTags.put(new Integer(0x2ae), "Sql");
		bxmlCmds.put("SqlName", new Integer(0x3ae));
		bxmlTags.put(new Integer(0x3ae), "SqlName");
		bxmlCmds.put("SqlType", new Integer(0x3b1));
		bxmlTags.put(new Integer(0x3b1), "SqlType");
		bxmlCmds.put("StandardLogs", new Integer(0x30e));
		bxmlTags.put(new Integer(0x30e), "StandardLogs");
		bxmlCmds.put("StartForm", new Integer(0x12a));
		bxmlTags.put(new Integer(0x12a), "StartForm");
		bxmlCmds.put("StartIdx", new Integer(0x172));
		bxmlTags.put(new Integer(0x172), "StartIdx");
		bxmlCmds.put("StartTime", new Integer(0x133));
		bxmlTags.put(new Integer(0x133), "StartTime");
		bxmlCmds.put("Status", new Integer(0x4e));
		bxmlTags.put(new Integer(0x4e), "Status");
		bxmlCmds.put("Step", new Integer(0x79));
		bxmlTags.put(new Integer(0x79), "Step");
		bxmlCmds.put("Stopped", new Integer(0x393));
		bxmlTags.put(new Integer(0x393), "Stopped");
		bxmlCmds.put("Subscribed", new Integer(0x1ea));
		bxmlTags.put(new Integer(0x1ea), "Subscribed");
		bxmlCmds.put("Subscription", new Integer(0x1f0));
		bxmlTags.put(new Integer(0x1f0), "Subscription");
		bxmlCmds.put("SubscriptionId", new Integer(0x1eb));
		bxmlTags.put(new Integer(0x1eb), "SubscriptionId");
		bxmlCmds.put("SubscriptionNotFound", new Integer(0x3a8));
		bxmlTags.put(new Integer(0x3a8), "SubscriptionNotFound");
		bxmlCmds.put("SubscriptionStatus", new Integer(0x1ef));
		bxmlTags.put(new Integer(0x1ef), "SubscriptionStatus");
		bxmlCmds.put("Summary", new Integer(0x1ac));
		bxmlTags.put(new Integer(0x1ac), "Summary");
		bxmlCmds.put("SummaryItem", new Integer(0x1ad));
		bxmlTags.put(new Integer(0x1ad), "SummaryItem");
		bxmlCmds.put("SummaryReport", new Integer(0x143));
		bxmlTags.put(new Integer(0x143), "SummaryReport");
		bxmlCmds.put("Survey", new Integer(0x64));
		bxmlTags.put(new Integer(0x64), "Survey");
		bxmlCmds.put("SurveyHidden", new Integer(0x331));
		bxmlTags.put(new Integer(0x331), "SurveyHidden");
		bxmlCmds.put("SurveyId", new Integer(0x48));
		bxmlTags.put(new Integer(0x48), "SurveyId");
		bxmlCmds.put("SurveyLastModified", new Integer(0x1f2));
		bxmlTags.put(new Integer(0x1f2), "SurveyLastModified");
		bxmlCmds.put("SurveyList", new Integer(0x9b));
		bxmlTags.put(new Integer(0x9b), "SurveyList");
		bxmlCmds.put("SurveyLocked", new Integer(0x9d));
		bxmlTags.put(new Integer(0x9d), "SurveyLocked");
		bxmlCmds.put("SurveyMapping", new Integer(0x3c7));
		bxmlTags.put(new Integer(0x3c7), "SurveyMapping");
		bxmlCmds.put("SurveyModified", new Integer(0x9a));
		bxmlTags.put(new Integer(0x9a), "SurveyModified");
		bxmlCmds.put("SurveyModifiedBy", new Integer(0x1f4));
		bxmlTags.put(new Integer(0x1f4), "SurveyModifiedBy");
		bxmlCmds.put("SurveyName", new Integer(0x46));
		bxmlTags.put(new Integer(0x46), "SurveyName");
		bxmlCmds.put("SurveyNotFound", new Integer(0x217));
		bxmlTags.put(new Integer(0x217), "SurveyNotFound");
		bxmlCmds.put("SurveyReferenceId", new Integer(0x49));
		bxmlTags.put(new Integer(0x49), "SurveyReferenceId");
		bxmlCmds.put("SurveyResponse", new Integer(0x131));
		bxmlTags.put(new Integer(0x131), "SurveyResponse");
		bxmlCmds.put("SurveySaved", new Integer(0x99));
		bxmlTags.put(new Integer(0x99), "SurveySaved");
		bxmlCmds.put("SurveyStatus", new Integer(0x1f3));
		bxmlTags.put(new Integer(0x1f3), "SurveyStatus");
		bxmlCmds.put("SurveyStructure", new Integer(0x1f6));
		bxmlTags.put(new Integer(0x1f6), "SurveyStructure");
		bxmlCmds.put("SurveyUnlocked", new Integer(0x9e));
		bxmlTags.put(new Integer(0x9e), "SurveyUnlocked");
		bxmlCmds.put("SurveyVersion", new Integer(0x47));
		bxmlTags.put(new Integer(0x47), "SurveyVersion");
		bxmlCmds.put("Surveys", new Integer(0x9c));
		bxmlTags.put(new Integer(0x9c), "Surveys");
		bxmlCmds.put("SystemData", new Integer(0x136));
		bxmlTags.put(new Integer(0x136), "SystemData");
		bxmlCmds.put("TBSAutoticks", new Integer(0x213));
		bxmlTags.put(new Integer(0x213), "TBSAutoticks");
		bxmlCmds.put("TBSBoth", new Integer(0x214));
		bxmlTags.put(new Integer(0x214), "TBSBoth");
		bxmlCmds.put("Tab", new Integer(0x3d));
		bxmlTags.put(new Integer(0x3d), "Tab");
		bxmlCmds.put("TabControl", new Integer(0x3e));
		bxmlTags.put(new Integer(0x3e), "TabControl");
		bxmlCmds.put("TabControlButtonsPosition", new Integer(0x222));
		bxmlTags.put(new Integer(0x222), "TabControlButtonsPosition");
		bxmlCmds.put("TabName", new Integer(0x194));
		bxmlTags.put(new Integer(0x194), "TabName");
		bxmlCmds.put("TabStop", new Integer(0x7c));
		bxmlTags.put(new Integer(0x7c), "TabStop");
		bxmlCmds.put("Table", new Integer(0x293));
		bxmlTags.put(new Integer(0x293), "Table");
		bxmlCmds.put("TableColumn", new Integer(0x40));
		bxmlTags.put(new Integer(0x40), "TableColumn");
		bxmlCmds.put("TableName", new Integer(0x2a1));
		bxmlTags.put(new Integer(0x2a1), "TableName");
		bxmlCmds.put("TableRow", new Integer(0x3a));
		bxmlTags.put(new Integer(0x3a), "TableRow");
		bxmlCmds.put("TableVariable", new Integer(0x333));
		bxmlTags.put(new Integer(0x333), "TableVariable");
		bxmlCmds.put("TableVariableCreated", new Integer(0x36e));
		bxmlTags.put(new Integer(0x36e), "TableVariableCreated");
		bxmlCmds.put("TableVariableCreationNotSupported", new Integer(0x3ad));
		bxmlTags.put(new Integer(0x3ad), "TableVariableCreationNotSupported");
		bxmlCmds.put("TableVariableRow", new Integer(0x359));
		bxmlTags.put(new Integer(0x359), "TableVariableRow");
		bxmlCmds.put("TableVariableThresholds", new Integer(0x3e2));
		bxmlTags.put(new Integer(0x3e2), "TableVariableThresholds");
		bxmlCmds.put("Tables", new Integer(0x292));
		bxmlTags.put(new Integer(0x292), "Tables");
		bxmlCmds.put("TabularReport", new Integer(0x141));
		bxmlTags.put(new Integer(0x141), "TabularReport");
		bxmlCmds.put("Tags", new Integer(0x43));
		bxmlTags.put(new Integer(0x43), "Tags");
		bxmlCmds.put("TemplateType", new Integer(0x26a));
		bxmlTags.put(new Integer(0x26a), "TemplateType");
		bxmlCmds.put("Text", new Integer(0x59));
		bxmlTags.put(new Integer(0x59), "Text");
		bxmlCmds.put("Text2Find", new Integer(0x247));
		bxmlTags.put(new Integer(0x247), "Text2Find");
		bxmlCmds.put("TextAlignment", new Integer(0x1b6));
		bxmlTags.put(new Integer(0x1b6), "TextAlignment");
		bxmlCmds.put("TextArea", new Integer(0x34));
		bxmlTags.put(new Integer(0x34), "TextArea");
		bxmlCmds.put("TextFieldLength", new Integer(0x1b8));
		bxmlTags.put(new Integer(0x1b8), "TextFieldLength");
		bxmlCmds.put("TextLabel", new Integer(0x36));
		bxmlTags.put(new Integer(0x36), "TextLabel");
		bxmlCmds.put("Threshold", new Integer(0x3e3));
		bxmlTags.put(new Integer(0x3e3), "Threshold");
		bxmlCmds.put("Time", new Integer(0x2aa));
		bxmlTags.put(new Integer(0x2aa), "Time");
		bxmlCmds.put("TimedoutProjects", new Integer(0x3fd));
		bxmlTags.put(new Integer(0x3fd), "TimedoutProjects");
		bxmlCmds.put("TimeoutOnExit", new Integer(0x2ff));
		bxmlTags.put(new Integer(0x2ff), "TimeoutOnExit");
		bxmlCmds.put("Timestamp", new Integer(0x35b));
		bxmlTags.put(new Integer(0x35b), "Timestamp");
		bxmlCmds.put("TmpFolder", new Integer(0x36c));
		bxmlTags.put(new Integer(0x36c), "TmpFolder");
		bxmlCmds.put("Today", new Integer(0x2e9));
		bxmlTags.put(new Integer(0x2e9), "Today");
		bxmlCmds.put("Tomorrow", new Integer(0x2ea));
		bxmlTags.put(new Integer(0x2ea), "Tomorrow");
		bxmlCmds.put("Top", new Integer(0x379));
		bxmlTags.put(new Integer(0x379), "Top");
		bxmlCmds.put("TotalMemory", new Integer(0x2ec));
		bxmlTags.put(new Integer(0x2ec), "TotalMemory");
		bxmlCmds.put("TotalRequestsProcessed", new Integer(0x2ee));
		bxmlTags.put(new Integer(0x2ee), "TotalRequestsProcessed");
		bxmlCmds.put("TotalTime", new Integer(0x2f2));
		bxmlTags.put(new Integer(0x2f2), "TotalTime");
		bxmlCmds.put("TransactionFolder", new Integer(0x300));
		bxmlTags.put(new Integer(0x300), "TransactionFolder");
		bxmlCmds.put("TvMaxDeletedKeep", new Integer(0x3e1));
		bxmlTags.put(new Integer(0x3e1), "TvMaxDeletedKeep");
		bxmlCmds.put("TvRemovalScanInterval", new Integer(0x3e0));
		bxmlTags.put(new Integer(0x3e0), "TvRemovalScanInterval");
		bxmlCmds.put("TwoWay", new Integer(0x280));
		bxmlTags.put(new Integer(0x280), "TwoWay");
		bxmlCmds.put("TwoWaySync", new Integer(0x3af));
		bxmlTags.put(new Integer(0x3af), "TwoWaySync");
		bxmlCmds.put("Type", new Integer(0x53));
		bxmlTags.put(new Integer(0x53), "Type");
		bxmlCmds.put("Types", new Integer(0x2d4));
		bxmlTags.put(new Integer(0x2d4), "Types");
		bxmlCmds.put("UCAddActivityLog", new Integer(0x389));
		bxmlTags.put(new Integer(0x389), "UCAddActivityLog");
		bxmlCmds.put("UCChangePassword", new Integer(0x320));
		bxmlTags.put(new Integer(0x320), "UCChangePassword");
		bxmlCmds.put("UCConfirmation", new Integer(0x13d));
		bxmlTags.put(new Integer(0x13d), "UCConfirmation");
		bxmlCmds.put("UCCreateTableVarDatabase", new Integer(0x36d));
		bxmlTags.put(new Integer(0x36d), "UCCreateTableVarDatabase");
		bxmlCmds.put("UCDeviceLog", new Integer(0x40d));
		bxmlTags.put(new Integer(0x40d), "UCDeviceLog");
		bxmlCmds.put("UCEndOfSession", new Integer(0x3eb));
		bxmlTags.put(new Integer(0x3eb), "UCEndOfSession");
		bxmlCmds.put("UCGetFile", new Integer(0x37e));
		bxmlTags.put(new Integer(0x37e), "UCGetFile");
		bxmlCmds.put("UCGetObjectList", new Integer(0xc9));
		bxmlTags.put(new Integer(0xc9), "UCGetObjectList");
		bxmlCmds.put("UCGetProject", new Integer(0x368));
		bxmlTags.put(new Integer(0x368), "UCGetProject");
		bxmlCmds.put("UCGetResponse", new Integer(0x13c));
		bxmlTags.put(new Integer(0x13c), "UCGetResponse");
		bxmlCmds.put("UCGetSurvey", new Integer(0xca));
		bxmlTags.put(new Integer(0xca), "UCGetSurvey");
		bxmlCmds.put("UCGetTableVarDatabase", new Integer(0x36f));
		bxmlTags.put(new Integer(0x36f), "UCGetTableVarDatabase");
		bxmlCmds.put("UCGetTableVariableData", new Integer(0x372));
		bxmlTags.put(new Integer(0x372), "UCGetTableVariableData");
		bxmlCmds.put("UCPostResponses", new Integer(0x130));
		bxmlTags.put(new Integer(0x130), "UCPostResponses");
		bxmlCmds.put("UCReportRequestResult", new Integer(0x31a));
		bxmlTags.put(new Integer(0x31a), "UCReportRequestResult");
		bxmlCmds.put("UCReportViewRequest", new Integer(0x319));
		bxmlTags.put(new Integer(0x319), "UCReportViewRequest");
		bxmlCmds.put("UCRunPlugin", new Integer(0x278));
		bxmlTags.put(new Integer(0x278), "UCRunPlugin");
		bxmlCmds.put("UCSaveTableVariableData", new Integer(0x373));
		bxmlTags.put(new Integer(0x373), "UCSaveTableVariableData");
		bxmlCmds.put("UCSurvey", new Integer(0xd4));
		bxmlTags.put(new Integer(0xd4), "UCSurvey");
		bxmlCmds.put("Uin", new Integer(0x116));
		bxmlTags.put(new Integer(0x116), "Uin");
		bxmlCmds.put("UnableToConnectDatabase", new Integer(0xde));
		bxmlTags.put(new Integer(0xde), "UnableToConnectDatabase");
		bxmlCmds.put("UnableToRunCommand", new Integer(0xd8));
		bxmlTags.put(new Integer(0xd8), "UnableToRunCommand");
		bxmlCmds.put("Unassociated", new Integer(0x1fd));
		bxmlTags.put(new Integer(0x1fd), "Unassociated");
		bxmlCmds.put("Uniq", new Integer(0x336));
		bxmlTags.put(new Integer(0x336), "Uniq");
		bxmlCmds.put("UniqId", new Integer(0x240));
		bxmlTags.put(new Integer(0x240), "UniqId");
		bxmlCmds.put("UniqIndex", new Integer(0x406));
		bxmlTags.put(new Integer(0x406), "UniqIndex");
		bxmlCmds.put("Unknown", new Integer(0xeb));
		bxmlTags.put(new Integer(0xeb), "Unknown");
		bxmlCmds.put("UnknownCommand", new Integer(0x95));
		bxmlTags.put(new Integer(0x95), "UnknownCommand");
		bxmlCmds.put("Unsubscribed", new Integer(0x1ed));
		bxmlTags.put(new Integer(0x1ed), "Unsubscribed");
		bxmlCmds.put("UnsupportedCommand", new Integer(0x374));
		bxmlTags.put(new Integer(0x374), "UnsupportedCommand");
		bxmlCmds.put("UpdateDtFieldName", new Integer(0x3b6));
		bxmlTags.put(new Integer(0x3b6), "UpdateDtFieldName");
		bxmlCmds.put("UpdateHash", new Integer(0x221));
		bxmlTags.put(new Integer(0x221), "UpdateHash");
		bxmlCmds.put("UpdateRights", new Integer(0x1d4));
		bxmlTags.put(new Integer(0x1d4), "UpdateRights");
		bxmlCmds.put("Updated", new Integer(0x267));
		bxmlTags.put(new Integer(0x267), "Updated");
		bxmlCmds.put("UploadDateTime", new Integer(0x23c));
		bxmlTags.put(new Integer(0x23c), "UploadDateTime");
		bxmlCmds.put("Uptime", new Integer(0x2c8));
		bxmlTags.put(new Integer(0x2c8), "Uptime");
		bxmlCmds.put("Url", new Integer(0x3d2));
		bxmlTags.put(new Integer(0x3d2), "Url");
		bxmlCmds.put("UseDifferentUser", new Integer(0x281));
		bxmlTags.put(new Integer(0x281), "UseDifferentUser");
		bxmlCmds.put("UseProxy", new Integer(0xd));
		bxmlTags.put(new Integer(0xd), "UseProxy");
		bxmlCmds.put("UseSurvey", new Integer(0x288));
		bxmlTags.put(new Integer(0x288), "UseSurvey");
		bxmlCmds.put("User", new Integer(0x85));
		bxmlTags.put(new Integer(0x85), "User");
		bxmlCmds.put("UserAuth", new Integer(0x3e6));
		bxmlTags.put(new Integer(0x3e6), "UserAuth");
		bxmlCmds.put("UserId", new Integer(0x86));
		bxmlTags.put(new Integer(0x86), "UserId");
		bxmlCmds.put("UserLogin", new Integer(0x8b));
		bxmlTags.put(new Integer(0x8b), "UserLogin");
		bxmlCmds.put("UserName", new Integer(0x9));
		bxmlTags.put(new Integer(0x9), "UserName");
		bxmlCmds.put("UserPwd", new Integer(0xa));
		bxmlTags.put(new Integer(0xa), "UserPwd");
		bxmlCmds.put("UserResponse", new Integer(0x329));
		bxmlTags.put(new Integer(0x329), "UserResponse");
		bxmlCmds.put("Users", new Integer(0x1f8));
		bxmlTags.put(new Integer(0x1f8), "Users");
		bxmlCmds.put("UsersLogs", new Integer(0x30f));
		bxmlTags.put(new Integer(0x30f), "UsersLogs");
		bxmlCmds.put("ValidationMask", new Integer(0x122));
		bxmlTags.put(new Integer(0x122), "ValidationMask");
		bxmlCmds.put("ValidatyionMsg", new Integer(0x123));
		bxmlTags.put(new Integer(0x123), "ValidatyionMsg");
		bxmlCmds.put("Value", new Integer(0x102));
		bxmlTags.put(new Integer(0x102), "Value");
		bxmlCmds.put("Variable", new Integer(0xd2));
		bxmlTags.put(new Integer(0xd2), "Variable");
		bxmlCmds.put("Version", new Integer(0x88));
		bxmlTags.put(new Integer(0x88), "Version");
		bxmlCmds.put("Vertical", new Integer(0x179));
		bxmlTags.put(new Integer(0x179), "Vertical");
		bxmlCmds.put("ViewControlsInToolbar", new Integer(0x2d7));
		bxmlTags.put(new Integer(0x2d7), "ViewControlsInToolbar");
		bxmlCmds.put("ViewHiddenObjects", new Integer(0x2d6));
		bxmlTags.put(new Integer(0x2d6), "ViewHiddenObjects");
		bxmlCmds.put("ViewToolbox", new Integer(0x2d5));
		bxmlTags.put(new Integer(0x2d5), "ViewToolbox");
		bxmlCmds.put("VisibleRows", new Integer(0x12b));
		bxmlTags.put(new Integer(0x12b), "VisibleRows");
		bxmlCmds.put("WCAlertDelete", new Integer(0x22d));
		bxmlTags.put(new Integer(0x22d), "WCAlertDelete");
		bxmlCmds.put("WCAlertExecute", new Integer(0x22e));
		bxmlTags.put(new Integer(0x22e), "WCAlertExecute");
		bxmlCmds.put("WCAlertLoad", new Integer(0x22c));
		bxmlTags.put(new Integer(0x22c), "WCAlertLoad");
		bxmlCmds.put("WCAlertSave", new Integer(0x226));
		bxmlTags.put(new Integer(0x226), "WCAlertSave");
		bxmlCmds.put("WCAlertsList", new Integer(0x225));
		bxmlTags.put(new Integer(0x225), "WCAlertsList");
		bxmlCmds.put("WCAttach", new Integer(0x25e));
		bxmlTags.put(new Integer(0x25e), "WCAttach");
		bxmlCmds.put("WCAttachDelete", new Integer(0x260));
		bxmlTags.put(new Integer(0x260), "WCAttachDelete");
		bxmlCmds.put("WCAttachGet", new Integer(0x261));
		bxmlTags.put(new Integer(0x261), "WCAttachGet");
		bxmlCmds.put("WCAttachUpdate", new Integer(0x25f));
		bxmlTags.put(new Integer(0x25f), "WCAttachUpdate");
		bxmlCmds.put("WCClearTableVariableData", new Integer(0x39f));
		bxmlTags.put(new Integer(0x39f), "WCClearTableVariableData");
		bxmlCmds.put("WCCreateTableVarDatabase", new Integer(0x400));
		bxmlTags.put(new Integer(0x400), "WCCreateTableVarDatabase");
		bxmlCmds.put("WCDeleteProject", new Integer(0x403));
		bxmlTags.put(new Integer(0x403), "WCDeleteProject");
		bxmlCmds.put("WCDeleteResponse", new Integer(0x1bc));
		bxmlTags.put(new Integer(0x1bc), "WCDeleteResponse");
		bxmlCmds.put("WCForceReloadImage", new Integer(0x3a2));
		bxmlTags.put(new Integer(0x3a2), "WCForceReloadImage");
		bxmlCmds.put("WCGetAttachedList", new Integer(0x25d));
		bxmlTags.put(new Integer(0x25d), "WCGetAttachedList");
		bxmlCmds.put("WCGetConfirmedActionsInfo", new Integer(0x328));
		bxmlTags.put(new Integer(0x328), "WCGetConfirmedActionsInfo");
		bxmlCmds.put("WCGetDeletedResponsesList", new Integer(0x1bf));
		bxmlTags.put(new Integer(0x1bf), "WCGetDeletedResponsesList");
		bxmlCmds.put("WCGetDevicesList", new Integer(0x3c5));
		bxmlTags.put(new Integer(0x3c5), "WCGetDevicesList");
		bxmlCmds.put("WCGetProject", new Integer(0x39d));
		bxmlTags.put(new Integer(0x39d), "WCGetProject");
		bxmlCmds.put("WCGetProjectsList", new Integer(0x39c));
		bxmlTags.put(new Integer(0x39c), "WCGetProjectsList");
		bxmlCmds.put("WCGetResponse", new Integer(0x174));
		bxmlTags.put(new Integer(0x174), "WCGetResponse");
		bxmlCmds.put("WCGetResponseVersionsList", new Integer(0x237));
		bxmlTags.put(new Integer(0x237), "WCGetResponseVersionsList");
		bxmlCmds.put("WCGetSurvey", new Integer(0xdf));
		bxmlTags.put(new Integer(0xdf), "WCGetSurvey");
		bxmlCmds.put("WCGetSurveysWithDeletedResponses", new Integer(0x1c1));
		bxmlTags.put(new Integer(0x1c1), "WCGetSurveysWithDeletedResponses");
		bxmlCmds.put("WCGetTableVariableData", new Integer(0x39a));
		bxmlTags.put(new Integer(0x39a), "WCGetTableVariableData");
		bxmlCmds.put("WCLoadProjectProperty", new Integer(0x3e8));
		bxmlTags.put(new Integer(0x3e8), "WCLoadProjectProperty");
		bxmlCmds.put("WCPostResponses", new Integer(0x332));
		bxmlTags.put(new Integer(0x332), "WCPostResponses");
		bxmlCmds.put("WCPurgeDeletedResponses", new Integer(0x1c9));
		bxmlTags.put(new Integer(0x1c9), "WCPurgeDeletedResponses");
		bxmlCmds.put("WCReportRequestResult", new Integer(0x170));
		bxmlTags.put(new Integer(0x170), "WCReportRequestResult");
		bxmlCmds.put("WCReportViewRequest", new Integer(0x13f));
		bxmlTags.put(new Integer(0x13f), "WCReportViewRequest");
		bxmlCmds.put("WCRequestDataList", new Integer(0x398));
		bxmlTags.put(new Integer(0x398), "WCRequestDataList");
		bxmlCmds.put("WCResponseRetrieved", new Integer(0x399));
		bxmlTags.put(new Integer(0x399), "WCResponseRetrieved");
		bxmlCmds.put("WCRestoreResponse", new Integer(0x1be));
		bxmlTags.put(new Integer(0x1be), "WCRestoreResponse");
		bxmlCmds.put("WCRunPlugin", new Integer(0x2ad));
		bxmlTags.put(new Integer(0x2ad), "WCRunPlugin");
		bxmlCmds.put("WCSSSRequest", new Integer(0x272));
		bxmlTags.put(new Integer(0x272), "WCSSSRequest");
		bxmlCmds.put("WCSSSRequestData", new Integer(0x21e));
		bxmlTags.put(new Integer(0x21e), "WCSSSRequestData");
		bxmlCmds.put("WCSaveProject", new Integer(0x402));
		bxmlTags.put(new Integer(0x402), "WCSaveProject");
		bxmlCmds.put("WCSaveProjectProperty", new Integer(0x3e9));
		bxmlTags.put(new Integer(0x3e9), "WCSaveProjectProperty");
		bxmlCmds.put("WCSaveTableVariableData", new Integer(0x39b));
		bxmlTags.put(new Integer(0x39b), "WCSaveTableVariableData");
		bxmlCmds.put("WCSetActiveResponseVersion", new Integer(0x238));
		bxmlTags.put(new Integer(0x238), "WCSetActiveResponseVersion");
		bxmlCmds.put("WCStopReport", new Integer(0x387));
		bxmlTags.put(new Integer(0x387), "WCStopReport");
		bxmlCmds.put("WCSubscribe", new Integer(0x395));
		bxmlTags.put(new Integer(0x395), "WCSubscribe");
		bxmlCmds.put("WCSubscriptionStatus", new Integer(0x397));
		bxmlTags.put(new Integer(0x397), "WCSubscriptionStatus");
		bxmlCmds.put("WCUnsubscribe", new Integer(0x396));
		bxmlTags.put(new Integer(0x396), "WCUnsubscribe");
		bxmlCmds.put("WCUpdateDevicesList", new Integer(0x3c6));
		bxmlTags.put(new Integer(0x3c6), "WCUpdateDevicesList");
		bxmlCmds.put("WCUpdateResponseData", new Integer(0x32c));
		bxmlTags.put(new Integer(0x32c), "WCUpdateResponseData");
		bxmlCmds.put("WCUserLogin", new Integer(0x405));
		bxmlTags.put(new Integer(0x405), "WCUserLogin");
		bxmlCmds.put("WSBorder", new Integer(0x11a));
		bxmlTags.put(new Integer(0x11a), "WSBorder");
		bxmlCmds.put("WSDisabled", new Integer(0x11b));
		bxmlTags.put(new Integer(0x11b), "WSDisabled");
		bxmlCmds.put("WSDlgframe", new Integer(0x11f));
		bxmlTags.put(new Integer(0x11f), "WSDlgframe");
		bxmlCmds.put("WSHscroll", new Integer(0x11c));
		bxmlTags.put(new Integer(0x11c), "WSHscroll");
		bxmlCmds.put("WSVisible", new Integer(0x11d));
		bxmlTags.put(new Integer(0x11d), "WSVisible");
		bxmlCmds.put("WSVscroll", new Integer(0x11e));
		bxmlTags.put(new Integer(0x11e), "WSVscroll");
		bxmlCmds.put("Week", new Integer(0x156));
		bxmlTags.put(new Integer(0x156), "Week");
		bxmlCmds.put("WeekDay", new Integer(0x2ab));
		bxmlTags.put(new Integer(0x2ab), "WeekDay");
		bxmlCmds.put("Weekly", new Integer(0x2a6));
		bxmlTags.put(new Integer(0x2a6), "Weekly");
		bxmlCmds.put("Width", new Integer(0x11));
		bxmlTags.put(new Integer(0x11), "Width");
		bxmlCmds.put("Window", new Integer(0xe));
		bxmlTags.put(new Integer(0xe), "Window");
		bxmlCmds.put("Wizard", new Integer(0x6c));
		bxmlTags.put(new Integer(0x6c), "Wizard");
		bxmlCmds.put("WizardTypes", new Integer(0x24d));
		bxmlTags.put(new Integer(0x24d), "WizardTypes");
		bxmlCmds.put("XLS", new Integer(0x3f6));
		bxmlTags.put(new Integer(0x3f6), "XLS");
		bxmlCmds.put("XMLDefinitionFilename", new Integer(0x1df));
		bxmlTags.put(new Integer(0x1df), "XMLDefinitionFilename");
		bxmlCmds.put("XMLDefinitionFilenameAsc", new Integer(0x275));
		bxmlTags.put(new Integer(0x275), "XMLDefinitionFilenameAsc");
		bxmlCmds.put("Year", new Integer(0x158));
		bxmlTags.put(new Integer(0x158), "Year");
		bxmlCmds.put("Yesterday", new Integer(0x314));
		bxmlTags.put(new Integer(0x314), "Yesterday");
		bxmlCmds.put("ZeroBasedIndex", new Integer(0x1b9));
		bxmlTags.put(new Integer(0x1b9), "ZeroBasedIndex");
		bxmlCmds.put("ap4", new Integer(0x2));
		bxmlTags.put(new Integer(0x2), "ap4");
		bxmlCmds.put("command", new Integer(0x8a));
		bxmlTags.put(new Integer(0x8a), "command");
		bxmlCmds.put("gb", new Integer(0x1));
		bxmlTags.put(new Integer(0x1), "gb");
	}

	public static int getId(String tag) {
		Integer ret = (Integer)bxmlCmds.get(tag);
		return (ret == null) ? -1 : ret.intValue();
	}

	public static String getTag(int id) {
		String ret = (String)bxmlTags.get(new Integer(id));
		return (ret == null) ? "UnknownTag_" + id : ret;
	}

	public static Enumeration getTags() {
		return bxmlCmds.keys();
	}

	public static Enumeration getIds() {
		return bxmlTags.keys();
	}
}
