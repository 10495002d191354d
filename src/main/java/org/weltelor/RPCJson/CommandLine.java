package org.weltelor.RPCJson;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Scanner;

public class CommandLine {
	
	public static ArrayList<CommandLineListener> listeners = new ArrayList<CommandLineListener>();
	static boolean _read;
	static Scanner scan;
	
	static Scanner getScanner(){
		if(scan == null){
			scan = new Scanner(System.in);
		}
		return scan;
	}
	
	static void emitRead(Command cmd){
		for(CommandLineListener listen : listeners){
			listen.onRead(cmd);
		}
	}
	
	static void emitError(Exception e){
		for(CommandLineListener listen : listeners){
			listen.onError(e);
		}
	}
	
	public static void stop(){
		_read = false;
	}
	
	public static void write(Response r) throws InvocationTargetException, IllegalAccessException{
		
		System.out.println(r.toJson().toString());
		
	}
	
	public static void read() throws IOException{
		_read = true;
		
		while(_read){
			
			String str = getScanner().nextLine();
			
			if(!_read) return;
			
			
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
