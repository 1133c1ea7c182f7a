package org.cytato.dataanalysis.ruserservice.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class OSCommand {

	/** Runs the command text through a shell that reads it on its standard input; returns the first line it prints (output and error), or null. */
	public static String ExecuteGetLine(String command) {
		try {
			Process process = new ProcessBuilder("/bin/sh").redirectErrorStream(true).start();
			try (Writer in = new OutputStreamWriter(process.getOutputStream())) {
				in.write(command + "\n");
			}
			String first = null;
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line = out.readLine(); line != null; line = out.readLine())
					if (first == null)
						first = line;
			}
			process.waitFor();
			return first;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
