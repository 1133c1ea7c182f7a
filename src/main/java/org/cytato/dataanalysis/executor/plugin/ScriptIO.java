package org.cytato.dataanalysis.executor.plugin;

public class ScriptIO {

	// dots are carried as "##" in input strings
	public static String getString(String input){
		if (input!=null) return input.replace("##", ".");
		else return input;
	}
	
	/**
	 * Inverse of getString: "a.b" becomes "a##b"; null is returned as is.
	 */
	public static String toInputString(String output){
		if (output!=null) return output.replace(".", "##");
		else return output;
	}
	
	
}
