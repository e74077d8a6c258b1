/*
 * Generates a random response value for one survey data entry and wraps it in a BXML element. The
 * constructor stores the entry and its model, then fills x_data at once by dispatching on the
 * entry's type code to one generator. Each generator draws from the random source shared through
 * ResponsesSender. Text values take words from a static vocabulary that initVocab must load first,
 * and image values read a randomly chosen JPG file from the working directory. getBxml then writes
 * the entry id, its type code and the generated bytes.
 */
package com.gb.ap4.tools.performancetest;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.DateTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.text.NumberFormat;
import java.util.Vector;

public class PTResponseDataEntry {
	
	/**
	 * Word list shared by all instances; it stays null until initVocab runs, so generating text
	 * before that throws.
	 */
	private static Vector xs_vocabData=null;
	DataEntry x_de;
	DataModel x_dm;
	byte[] x_data;
	
	public PTResponseDataEntry(DataEntry de, DataModel dm) throws Exception{
		// Starts empty so that an unmatched type code or a skipped image still leaves a
		// zero-length payload.
		x_data=new byte[0];
		x_de=de;
		x_dm=dm;
		generateData();
	}
	
	/**
	 * Type codes not listed here leave x_data as the empty array set by the constructor.
	 */
	void generateData() throws Exception{
		switch(x_de.getEntryType().getDataEntryType()){
		case 38:
			generateSingleChoice();
			break;
		case 42:
			generateMultiChoice();
			break;
		case 30:
			generateText();
			break;
		case 43:
			generateBoolean();
			break;
		case 34:
			generateWholeNumeric();
			break;
		case 37:
			generateDecimalNumeric();
			break;
		case 44:
			generateDate();
			break;
		case 46:
			generateTime();
			break;
		case 47:
			generateTimestamp();
			break;
		case 48:
			generateImage();
			break;
		}
	}
	
	void generateBoolean(){
		String ret=(ResponsesSender.x_rnd.nextBoolean() ? "1" : "0");
		x_data=StrConversionEnv.SCE_CLIENT.getBytes(ret);
	}
	
	void generateDate(){
		long ct=System.currentTimeMillis();
		// The random offset, from 0 up to but not including 315,360,000, is then added or
		// subtracted with equal chance.
		int diff=ResponsesSender.x_rnd.nextInt(60*60*24*365*10);
		if(ResponsesSender.x_rnd.nextBoolean())
			ct+=diff;
		else
			ct-=diff;
		DateTime dt=new DateTime(ct);
		dt.setNoTime();
		x_data=dt.getBytesData();
	}
	
	void generateTime(){
		long ct=System.currentTimeMillis();
		int diff=ResponsesSender.x_rnd.nextInt(60*60*24*365*10);
		if(ResponsesSender.x_rnd.nextBoolean())
			ct+=diff;
		else
			ct-=diff;
		DateTime dt=new DateTime(ct);
		dt.setNoDate();
		x_data=dt.getBytesData();
	}
	
	void generateTimestamp(){
		long ct=System.currentTimeMillis();
		int diff=ResponsesSender.x_rnd.nextInt(60*60*24*365*10);
		if(ResponsesSender.x_rnd.nextBoolean())
			ct+=diff;
		else
			ct-=diff;
		DateTime dt=new DateTime(ct);
		x_data=dt.getBytesData();
	}
	
	void generateWholeNumeric(){
		// Gives a value from 0 to 9999 inclusive, written as decimal digits.
		String str=""+ResponsesSender.x_rnd.nextInt(10000);
		x_data=StrConversionEnv.SCE_CLIENT.getBytes(str);
	}
	void generateDecimalNumeric(){
		NumberFormat nf= NumberFormat.getNumberInstance();
		// Uses the default locale, so a draw of 0.123456 becomes "0.123", and the decimal
		// separator may be a comma.
		nf.setMaximumFractionDigits(3);
		String str=nf.format(ResponsesSender.x_rnd.nextDouble());
		x_data=StrConversionEnv.SCE_CLIENT.getBytes(str);
	}
	
	void generateText() throws Exception{
		StringBuffer sb=new StringBuffer();
		// Picks 1 to 10 words, each followed by a space, so the text always ends with a trailing
		// space.
		int numWords=1+ResponsesSender.x_rnd.nextInt(10);
		while(numWords!=0){
			sb.append((String)xs_vocabData.get(ResponsesSender.x_rnd.nextInt(xs_vocabData.size())));
			sb.append(' ');
			numWords--;
		}
		x_data=StrConversionEnv.SCE_CLIENT.getBytes(sb.toString());
	}
	
	void generateMultiChoice() throws Exception{
		generateSingleMultiChoice(999999);
	}
	
	void generateSingleChoice() throws Exception{
		generateSingleMultiChoice(1);
	}
	
	/**
	 * Builds a string such as "#12#7#", with each selection drawn on its own so the same id can
	 * repeat. With no selections the result is just "#".
	 */
	void generateSingleMultiChoice(int maxResponses) throws Exception{
		StringBuffer sb=new StringBuffer("#");
		if(x_de.getAnswersDataSetId()==-1)
			throw new Exception("Answers Dataset not defined for DataEntry with id="+x_de.getId());
		DataSet dsrsp=x_dm.getDataSetResponsesById(x_de.getAnswersDataSetId());
		if(dsrsp==null)
			throw new Exception("Unable to find Answers Dataset (id="+x_de.getAnswersDataSetId()+") for DataEntry with id="+x_de.getId());
		if(dsrsp.getEntriesCount()==0)
			throw new Exception("No responses in Answer Dataset (id="+x_de.getAnswersDataSetId()+") for DataEntry with id="+x_de.getId());
		// Before the cap, numRsp runs from 0 to count-1; with 4 answers it is 0 to 3, and single
		// choice cuts it to at most 1. With only one answer the draw is always 0, so no id is
		// picked.
		int numRsp=ResponsesSender.x_rnd.nextInt(dsrsp.getEntriesCount());
		if(numRsp>maxResponses)
			numRsp=maxResponses;
		while(numRsp>0){
			int idx=ResponsesSender.x_rnd.nextInt(dsrsp.getEntriesCount());
			sb.append(dsrsp.getEntry(idx).getId());
			sb.append('#');
			numRsp--;
		}
		x_data=StrConversionEnv.SCE_CLIENT.getBytes(sb.toString());
	}

	void generateImage() throws Exception{
		if(ResponsesSender.x_rnd.nextInt(100)<20) //NO image in 20% of cases
			return;
		File f=getPictureFilename();
		// The buffer is sized to the file length, and the single read call must fill all of it; a
		// shorter read is reported as an error.
		x_data=new byte[(int) f.length()];
		try{
			FileInputStream fis=new FileInputStream(f);
			int rb=fis.read(x_data);
			fis.close();
			if(rb!=x_data.length)
				throw new Exception(""+rb+" != "+x_data.length);
		}catch(Exception ex){
			throw new Exception("Unable to read image file "+ex.getMessage());
		}
		
	}
	
	/**
	 * Matches names ending in .jpg in any letter case, in the process's working directory, and
	 * returns one of them chosen uniformly.
	 */
	File getPictureFilename() throws Exception{
		Vector values=new Vector();
		File f=new File("./");
		File[] listf=f.listFiles();
		for(int i=0;i<listf.length;i++)
			if(listf[i].toString().toUpperCase().endsWith(".JPG"))
				values.add(listf[i]);
		if(values.size()==0)
			throw new Exception("No JPG file(s) found!");
		return (File) values.elementAt(ResponsesSender.x_rnd.nextInt(values.size()));
	}

	/**
	 * Replaces the shared list with the trimmed, non-blank lines of the file named by the
	 * ResponsesSender instance. An empty file leaves an empty list, and generateText then fails in
	 * nextInt(0).
	 */
	public static void initVocab() throws Exception{
		File f=new File(ResponsesSender.getInstance().x_vocabname);
		if(!f.exists())
			throw new Exception("Vocabulary file "+f.getName()+" not found");
		xs_vocabData=new Vector();
		try{
			FileReader fr=new FileReader(f);
			BufferedReader br=new BufferedReader(fr);
			String str;
			while((str=br.readLine())!=null){
				str=str.trim();
				if(str.length()>0)
					xs_vocabData.add(str);
			}
			br.close();
			fr.close();
		}catch(Exception ex){
			throw new Exception("Error reading vocabulary file "+f.getName()+": "+ex.getMessage());
		}
	}
	
	/**
	 * Attaches the new element to par when par is given, and always returns it so callers can also
	 * use it on its own.
	 */
	public BxmlElement getBxml(BxmlElement par){
		BxmlElement de=new BxmlElement(87);
		if(par!=null)
			par.addChild(de);
		de.addChild(84,x_de.getId(),StrConversionEnv.SCE_CLIENT);
		de.addChild(83,x_de.getEntryType().getDataEntryType(),StrConversionEnv.SCE_CLIENT);
		de.addChild(68,x_data);
		return de;
	}
}
