/*
 * Runs the command loop. It registers a listener that passes each Command read by CommandLine to
 * Executer.execute. Any exception is sent back as a Response whose error field holds it. Then
 * reading starts.
 */
package org.weltelor.Java2All;

import java.util.NoSuchElementException;

import org.weltelor.RPCJson.Command;
import org.weltelor.RPCJson.CommandLine;
import org.weltelor.RPCJson.CommandLineListener;
import org.weltelor.RPCJson.Response;

public class Main {
	
	public static void main(String[] args) throws Exception {
		CommandLine.listeners.add(new CommandLineListener(){
			@Override
			public void onRead(Command cmd) {
				try {
					Executer.execute(cmd);
				} catch (Exception e) {
					onError(e);
				}
			}
			
			@Override
			public void onError(Exception e) {
				Response r = new Response();
				r.error = e;
				try {
					// If writing the error response fails too, the trace goes to standard error
					// and onError returns normally, so that failure does not escape the listener.
					CommandLine.write(r);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
		
		try {
			CommandLine.read();
		}
		catch(NoSuchElementException e){
			// Fin de la entrada estándar
		}
	}
}
