/*
 * Reads one JSON command per line from standard input and passes it to every listener, and writes
 * each response as one JSON line. Parse failures go to onError without ending the loop.
 */
package org.weltelor.RPCJson;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Scanner;

public class CommandLine {
	
	public static ArrayList<CommandLineListener> listeners = new ArrayList<CommandLineListener>();
	static boolean reading;
	static Scanner scan;
	
	static Scanner getScanner(){
		if(scan == null){
			scan = new Scanner(System.in);
		}
		return scan;
	}
	
	static void emitRead(Command cmd){
		for(CommandLineListener listener : listeners){
			listener.onRead(cmd);
		}
	}
	
	static void emitError(Exception e){
		for(CommandLineListener listener : listeners){
			listener.onError(e);
		}
	}
	
	public static void stop(){
		reading = false;
	}
	
	public static void write(Response r) throws InvocationTargetException, IllegalAccessException{
		
		System.out.println(r.toJson().toString());
		
	}
	
	public static void read() throws IOException{
		reading = true;
		
		while(reading){
			
			String str = getScanner().nextLine();
			
			// stop takes effect only after the blocking nextLine returns, so that line is dropped.
			// At end of input nextLine throws, and read ends with it.
			if(!reading) return;
			
			
			try {
				if(str != null && str.length() > 0){
					Command cmd = Parser.parse(str);
					emitRead(cmd);
				}
			}
			catch(Exception e){
				emitError(e);
			}
			
		}
	}
}
