/*
 * Walks a file or a directory tree named by the first argument and prints, for every file
 * containing a getCommandId method body, the returned expression followed by a comma. process
 * recurses into directories, findCommand reads a whole file and cuts out the text between the
 * pattern and the next semicolon, and addCommand prints it.
 */
package com.gb.ap4.gui.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class ExtractCommands {
	private String x_parsingObject;
		
	/**
	 * With no arguments, x_parsingObject stays null and start fails when it builds the File, so at
	 * least one argument is required.
	 */
	public ExtractCommands(String[] args){
		if(args.length > 0)
			x_parsingObject = args[0];
	}
	public void start() throws FileNotFoundException{
		process (new File(x_parsingObject));
	}
	
	private void process(File file) throws FileNotFoundException{
		// Paths that are neither a directory nor a regular file, such as a missing path, are
		// skipped silently.
		if(file.isDirectory()){
			System.out.println("Parsing directory '" + file.getAbsolutePath() + "':");
			File[] flist = file.listFiles();
			for (int i = 0; i < flist.length; i++) {
				process(flist[i]);
			}
		}else if(file.isFile()){
			BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String command = findCommand(rd,file.length());
			if(command != null){
				addCommand(command);
			}
		}
	}
	
	private void addCommand(String command){
		System.out.println(command + ",");
	}
	

	private String findCommand(BufferedReader reader, long fileLength){
		String line;
		StringBuffer buf = new StringBuffer();
		try{
			while((line = reader.readLine()) != null){
				buf.append(line);
			}
			// readLine already strips line breaks; all spaces and tabs are removed as well, so the pattern
			// must be matched with its spaces removed too.
			String data = buf.toString().replaceAll("[\n\r\t ]", "");
			String pattern = xs_searchPattern.replaceAll(" ", "");
			// The pattern is a regular expression, which is why its parentheses and brace are
			// escaped.
			String[] split = data.split(pattern);
			if(split.length <=1)
				return null;
			// For example, "public int getCommandId() { return 42; }" becomes
			// "publicintgetCommandId(){return42;}". The split leaves "42;}" in element 1, and
			// splitting that on ";" yields "42". Only the first match in a file is used.
			split = split[1].split(";");
			return split[0];
		}catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}

	public static void main(String[] args) throws FileNotFoundException {
		ExtractCommands ec = new ExtractCommands(args);
		ec.start();

	}

	private static String xs_searchPattern= "public int getCommandId\\(\\)\\{return";

}
