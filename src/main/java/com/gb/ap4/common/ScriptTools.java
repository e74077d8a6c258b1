/*
 * Builds one combined script text for a device set and keeps macro references in stored scripts in
 * step with renames. prepareFullScript takes the device script, then each screen tree depth first,
 * through replaceMacroses, which turns $CTL(...), $DS(...) and $FRM(...) into numeric ids and
 * rewrites handler declarations. appendIfNotEmpty then adds a header naming each object.
 * changeControlName instead edits the stored scripts in place with Perl5 patterns, using a
 * compiler and matcher held in static fields.
 */
package com.gb.ap4.common;

import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.ScriptHolder;

import java.util.Iterator;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class ScriptTools
{
	/**
	 * Created on first use by changeControlName, which must run before the change* helpers because
	 * they read these fields directly; all calls share the one pair.
	 */
	static PatternMatcher xs_matcher;
	static PatternCompiler xs_compiler;

	/**
	 * Header lines written by appendIfNotEmpty: "#%" starts the line naming the object, and "%%0"
	 * forms the line after it.
	 */
	private static final String SCRIPT_OBJECT_ID_TAG = "#%";
	public static final String SCRIPT_OBJECT_ID_TAG_DELIMITER = "$";
	private static final String LINE_0_TAG = "%%0";
	public static final String DS_TAG = "__DS__";

	private static final String HANDLER_MACRO_SUBSTITUTE = "export function";
	private static final String HANDLER_OID = "OID";

	private static final int CTL_MACRO_ID = 0;
	private static final int DATASET_MACRO_ID = 1;
	private static final int FORM_MACRO_ID = 2;

	/**
	 * One ScriptToolsContext serves the whole pass, so the data model map is built at most once.
	 * The device set's own script goes first under the __DS__ identifier, then each screen's tree
	 * in iterator order.
	 */
	public static String prepareFullScript(DeviceSet ds)
			throws ObjectNotFoundException
	{
		ScriptToolsContext stc = new ScriptToolsContext(ds.getSurvey().getDataModel());
		StringBuffer sb = new StringBuffer();

		//add device script
		Iterator it = ds.getScreensIterator();

		appendIfNotEmpty(sb, replaceMacroses(stc, ds, ds.getScript(), ds), DS_TAG);

		//add form script
		while (it.hasNext())
		{
			FormObject fo = (FormObject) it.next();
			prepareScriptForOneObject(stc, ds, fo, fo, sb);
		}

		return sb.toString();
	}

	private static void prepareScriptForOneObject(ScriptToolsContext stc, DeviceSet ds, FormObject fo,
			FormObject scr, StringBuffer sb)
			throws ObjectNotFoundException
	{
		// Every object is qualified by the name of its top-level screen, because the recursion
		// passes scr unchanged: child btnOk under screen Main gets "Main$btnOk". Objects of
		// original control type 65 use only their own name.
		String identifier = scr.getControlName() + SCRIPT_OBJECT_ID_TAG_DELIMITER + fo.getControlName();
		if (fo.getOriginalControlType() == 65)
			identifier = fo.getControlName();

		appendIfNotEmpty(sb, replaceMacroses(stc, ds, fo.getScript(), fo), identifier);

		for (Iterator it = fo.getChildsIterator(); it.hasNext();)
		{
			FormObject child = (FormObject) it.next();
			prepareScriptForOneObject(stc, ds, child, scr, sb);
		}

		return;
	}

	/**
	 * script is never null here, because replaceMacroses returns "" for null. A section reads
	 * "\n#%Main$btnOk\n%%0\n" followed by the script, so even the first section starts with a
	 * newline.
	 */
	private static void appendIfNotEmpty(StringBuffer ret, String script, String obj_identifier)
	{
		if (script.length() == 0)
			return;

		ret.append('\n');
		ret.append(SCRIPT_OBJECT_ID_TAG);
		ret.append(obj_identifier);
		ret.append('\n');
		ret.append(LINE_0_TAG);
		ret.append('\n');
		ret.append(script);
		return;
	}

	public static String replaceMacroses(ScriptToolsContext stc, DeviceSet ds, String script, ScriptHolder obj)
			throws ObjectNotFoundException
	{
		String ret;

		if (stc == null)
			stc = new ScriptToolsContext(ds.getSurvey().getDataModel());

		if (script == null)
			return "";

		ret = StrUtil.copyString(script);

		if (ret.length() == 0)
			return ret;

		// The three id macros are expanded before handler rewriting, and each pass works on the
		// output of the previous one.
		ret = replaceOneMacro(ds, ret, obj, "$CTL(", CTL_MACRO_ID, stc);
		ret = replaceOneMacro(ds, ret, obj, "$DS(", DATASET_MACRO_ID, stc);
		ret = replaceOneMacro(ds, ret, obj, "$FRM(", FORM_MACRO_ID, stc);
		ret = replaceHandlerMacro(ds, ret, obj);

		return ret;
	}

	/**
	 * Rewrites each "handler name(" declaration into an exported function whose
	 * name is suffixed with the owning object's ids.
	 */
	static String replaceHandlerMacro(DeviceSet ds, String script, ScriptHolder obj)
	{

		int startIdx = 0;
		int idx = 0;

		StringBuffer sb = new StringBuffer(script.length());

		// Text is copied in pieces: startIdx marks the first character not yet copied to sb, and
		// whatever follows the last rewrite is appended after the loop.
		idx = script.indexOf("handler", idx);

		if (idx == -1)
			return script;

		do
		{
			if (idx != startIdx)
				sb.append(script.substring(startIdx, idx));
			startIdx = idx;

			if (!((idx + "handler".length()) < script.length()))
				break;

			char nextChar = script.charAt(idx + "handler".length());
			// Only whitespace after the keyword counts, so "handlers(" is copied as is and the
			// search resumes one character later.
			if (!(nextChar == ' ' || nextChar == '\t' || nextChar == '\r' || nextChar == '\n'))
			{
				idx++;
				continue;
			}

			int parenIdx = script.indexOf('(', idx + "handler".length());

			if (parenIdx == -1)
				break;

			sb.append(HANDLER_MACRO_SUBSTITUTE);
			String tmp = script.substring(idx + "handler".length(), parenIdx);

			String functName = StrUtil.copyString(tmp).trim();

			//append substring before function name
			idx = tmp.indexOf(functName);
			sb.append(tmp.substring(0, idx));

			sb.append(functName);
			sb.append(HANDLER_OID);

			// Holders that are not FormObject instances get only the OID suffix, and type-65
			// objects add just their own id.
			if (obj instanceof FormObject)
			{
				FormObject fo = (FormObject) obj;
				if (fo.getOriginalControlType() != 65)
				{
					FormObject scr = fo.getScreen();
					sb.append(String.valueOf(scr.getId()));
					sb.append('_');
					sb.append(String.valueOf(fo.getId()));
				} else
					sb.append(String.valueOf(fo.getId()));
			}

			//append tail
			if ((idx + functName.length()) < tmp.length())
				sb.append(tmp.substring(idx + functName.length()));

			// The scan resumes at the "(", which is left for the next copy, so a later "handler"
			// inside the argument list is still found.
			idx = parenIdx;

			startIdx = idx;

		} while ((idx = script.indexOf("handler", idx)) != -1);

		if (startIdx < script.length())
			sb.append(script.substring(startIdx));

		return sb.toString();
	}

	/**
	 * Replaces each macro, from its prefix through the first following ")", with the id chosen by
	 * macroType, and copies the text outside macros unchanged. For example, "$CTL( Main.btnOk )"
	 * becomes the id of btnOk on screen Main. A macro with no later ")" ends the scan, and it is
	 * kept verbatim along with the rest of the text.
	 */
	static String replaceOneMacro(DeviceSet ds, String script, ScriptHolder obj, String macro, int macroType,
			ScriptToolsContext stc)
			throws ObjectNotFoundException
	{
		int startIdx = 0;
		int idx = 0;

		StringBuffer sb = new StringBuffer(script.length());

		idx = script.indexOf(macro, idx);

		if (idx == -1)
			return script;

		do
		{
			if (idx != startIdx)
				sb.append(script.substring(startIdx, idx));
			startIdx = idx;

			int closeIdx = script.indexOf(")", idx);

			if (closeIdx == -1)
				break;

			String macroText = script.substring(idx + macro.length(), closeIdx).trim();

			String newId = "invalid macro " + macroText;

			switch (macroType)
			{
				case CTL_MACRO_ID:
					newId = getControlId(ds, obj, macroText, stc);
					break;
				case DATASET_MACRO_ID:
					newId = getDatasetId(ds, macroText, stc, obj);
					break;
				case FORM_MACRO_ID:
					newId = getFormId(ds, macroText, stc, obj);
					break;
			}

			sb.append(newId);

			idx = closeIdx + 1;
			startIdx = idx;
		}
		while ((idx = script.indexOf(macro, idx)) != -1);

		if (startIdx < script.length())
			sb.append(script.substring(startIdx));

		return sb.toString();

	}

	static String getFormId(DeviceSet ds, String macro, ScriptToolsContext stc, ScriptHolder obj)
			throws ObjectNotFoundException
	{
		FormObject fo = getScreenByName(ds, macro, obj);
		return String.valueOf(fo.getId());
	}

	static String getDatasetId(DeviceSet ds, String macro, ScriptToolsContext stc, ScriptHolder obj)
			throws ObjectNotFoundException
	{
		int id = stc.getDataModelObjectId(macro, obj);
		return String.valueOf(id);
	}

	/**
	 * Splits at the first ".": "Main.btnOk" searches screen Main for btnOk, while a bare "btnOk"
	 * searches the calling FormObject's own screen. A bare name from any other holder has no
	 * screen to search and throws.
	 */
	static String getControlId(DeviceSet ds, ScriptHolder obj, String macro, ScriptToolsContext stc)
			throws ObjectNotFoundException
	{
		String controlName = null;
		String screenName = null;
		FormObject screen2searchIn = null;

		int idx = macro.indexOf('.');
		if (idx == -1)
			controlName = macro;
		else
		{
			controlName = macro.substring(idx + 1).trim();
			screenName = macro.substring(0, idx);
		}

		if (obj instanceof FormObject)
		{
			if (screenName == null)
				screen2searchIn = ((FormObject) obj).getScreen();
			else
				screen2searchIn = getScreenByName(ds, screenName, obj);
		} else
		{
			if (screenName == null)
				throw new ObjectNotFoundException("Unable to find control with name '" + macro + "'",
						obj);

			screen2searchIn = getScreenByName(ds, screenName, obj);
		}

		FormObject fo = screen2searchIn.getFormObjectByName(controlName);

		if (fo == null)
			throw new ObjectNotFoundException("Unable to find control with name '" + macro + "'",
					obj);

		return String.valueOf(fo.getId());
	}

	static FormObject getScreenByName(DeviceSet ds, String name, ScriptHolder obj)
			throws ObjectNotFoundException
	{
		FormObject fo = ds.getScreenByName(name);
		if (fo == null)
			throw new ObjectNotFoundException("Unable to find form with name '" + name + "'",
					obj);
		return fo;
	}
	
	/**
	 * Objects of original control type 65 are renamed as forms in every screen tree. Other
	 * controls get qualified "$CTL(screen.old)" references rewritten in every tree, then
	 * unqualified "$CTL(old)" ones only within their own screen, where bare names resolve.
	 */
	public static void changeControlName(DeviceSet ds, FormObject obj, String oldValue, String newValue){

		if (xs_compiler == null)
			xs_compiler = new Perl5Compiler();

		if (xs_matcher == null)
			xs_matcher = new Perl5Matcher();
		
		boolean isScr = obj.getOriginalControlType()==65;
		
		if (isScr){
			Iterator it = ds.getScreensIterator();
			while (it.hasNext()){
				FormObject scr = (FormObject)it.next();
				changeFormname(scr, oldValue, newValue);
			}
		} else {
			FormObject scr = obj.getScreen();
			Iterator it = ds.getScreensIterator();
			while (it.hasNext()){
				FormObject scrIn = (FormObject)it.next();
				changeExternalLinkToControl(scrIn, oldValue, newValue, scr.getControlName());
			}
			changeInternalLinkToControl(scr, oldValue, newValue);
		}
		
		
	}
	
	/**
	 * Rewrites qualified references to the control in fo and all its descendants; whitespace
	 * around the parts is allowed, so "$CTL ( Main . old )" becomes "$CTL(Main.new)".
	 */
	static void changeExternalLinkToControl(FormObject fo, String oldName, String newName, String scrName){
		String script = fo.getScript();
		org.apache.oro.text.regex.Pattern pattern = null;
		
		if (!(script == null || script.length() == 0)) {
		    int oldLen = script.length() * 2;

		    try {
		        pattern = xs_compiler.compile("\\$CTL\\s*\\(\\s*"+scrName+"\\s*\\.\\s*("+oldName+")\\s*\\)", Perl5Compiler.MULTILINE_MASK);

		        // Each pass replaces the first match and rescans the rebuilt text from the start
		        // until no match remains.
		        while(xs_matcher.contains(script,pattern)){
		            MatchResult result = xs_matcher.getMatch();
		            int startOffset = result.beginOffset(0);
		            int endOffset = result.endOffset(0);

		            StringBuffer sb = new StringBuffer(oldLen * 2);
		            sb.append(script.substring(0, startOffset));
					sb.append("$CTL(");
					sb.append(scrName);
					sb.append(".");
					sb.append(newName);
					sb.append(")");
		            sb.append(script.substring(endOffset));

		            script = sb.toString();
		        }
		        fo.setScript(script);
		    }
		    catch (Exception e) {
		        e.printStackTrace();
		    }
		    
		}
		
		Iterator it = fo.getChildsIterator();
		while (it.hasNext())
			changeExternalLinkToControl((FormObject)it.next(), oldName, newName, scrName);
	}
	
	/**
	 * Handles unqualified "$CTL(old)" references; qualified ones don't match, because the pattern
	 * allows only whitespace between "(" and the name.
	 */
	static void changeInternalLinkToControl(FormObject fo, String oldName, String newName){
		String script = fo.getScript();
		org.apache.oro.text.regex.Pattern pattern = null;
		
		if (!(script == null || script.length() == 0)) {
		    int oldLen = script.length() * 2;

		    try {
		        pattern = xs_compiler.compile("\\$CTL\\s*\\(\\s*("+oldName+")\\s*\\)", Perl5Compiler.MULTILINE_MASK);

		        while(xs_matcher.contains(script,pattern)){
		            MatchResult result = xs_matcher.getMatch();
		            int startOffset = result.beginOffset(0);
		            int endOffset = result.endOffset(0);

		            StringBuffer sb = new StringBuffer(oldLen * 2);
		            sb.append(script.substring(0, startOffset));
					sb.append("$CTL(");
					sb.append(newName);
					sb.append(")");
		            sb.append(script.substring(endOffset));

		            script = sb.toString();
		        }
		        fo.setScript(script);
		    }
		    catch (Exception e) {
		        e.printStackTrace();
		    }
		    
		}
		
		Iterator it = fo.getChildsIterator();
		while (it.hasNext())
			changeInternalLinkToControl((FormObject)it.next(), oldName, newName);
	}
	
	/**
	 * Updates both $FRM(old) and the screen part of qualified "$CTL(old." references; the control
	 * name after the dot is untouched, because the second pattern ends at the dot.
	 */
	static void changeFormname(FormObject fo, String oldName, String newName){
		org.apache.oro.text.regex.Pattern pattern = null;
		String script = fo.getScript();
		if (!(script == null || script.length() == 0)) {
		    int oldLen = script.length() * 2;
		    try {
		        pattern = xs_compiler.compile("\\$FRM\\s*\\(\\s*("+oldName+")\\s*\\)", Perl5Compiler.MULTILINE_MASK);

		        while(xs_matcher.contains(script,pattern)){
		            MatchResult result = xs_matcher.getMatch();
		            int startOffset = result.beginOffset(0);
		            int endOffset = result.endOffset(0);

		            StringBuffer sb = new StringBuffer(oldLen * 2);
		            sb.append(script.substring(0, startOffset));
					sb.append("$FRM(");
					sb.append(newName);
					sb.append(")");
		            sb.append(script.substring(endOffset));

		            script = sb.toString();
		        }
		        
		        pattern = xs_compiler.compile("\\$CTL\\s*\\(\\s*("+oldName+")\\s*\\.", Perl5Compiler.MULTILINE_MASK);

		        while(xs_matcher.contains(script,pattern)){
		            MatchResult result = xs_matcher.getMatch();
		            int startOffset = result.beginOffset(0);
		            int endOffset = result.endOffset(0);

		            StringBuffer sb = new StringBuffer(oldLen * 2);
		            sb.append(script.substring(0, startOffset));
					sb.append("$CTL(");
					sb.append(newName);
					sb.append(".");
		            sb.append(script.substring(endOffset));

		            script = sb.toString();
		        }
		        fo.setScript(script);
		    }
		    catch (MalformedPatternException ex) {
		        ex.printStackTrace();
		    }
		    
		}
		
		Iterator it = fo.getChildsIterator();
		while (it.hasNext())
			changeFormname((FormObject)it.next(), oldName, newName);
	}
}
