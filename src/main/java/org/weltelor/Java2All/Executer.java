/*
 * Runs parsed commands through reflection and writes each outcome as a Response. execute either
 * runs a command at once or hands it to a new thread. _execute builds the arguments, then
 * dispatches on the command string: it adds files to the loader, frees a registry id or lists a
 * type's members. By default it accesses a member of a registered object, or a static member of
 * typename.
 */
package org.weltelor.Java2All;

import java.lang.reflect.InvocationTargetException;

import org.weltelor.RPCJson.Argument;
import org.weltelor.RPCJson.Command;
import org.weltelor.RPCJson.CommandLine;
import org.weltelor.RPCJson.Objects;
import org.weltelor.RPCJson.Response;
import org.weltelor.Reflect.Loader;
import org.weltelor.Reflect.TypeDescriptor;

public class Executer {
	
	/**
	 * TypeLoader resolves types through this same instance, so files added here serve later member
	 * calls.
	 */
	public static Loader loader = new Loader();
	
	public static void execute(Command cmd) throws InvocationTargetException, IllegalAccessException{
		// The thread clears the flag and re-enters execute, which then takes the synchronous
		// branch; the caller returns without waiting.
		if(cmd.createthread){
			new Thread(new Runnable(){
				@Override
				public void run() {
					cmd.createthread = false;
					try {
						execute(cmd);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}	
			}).start();
		}
		else {
			// Failures come back as an error response carrying commandid, so the client can match
			// them to the request.
			try {
				_execute(cmd);
			}
			catch(Exception e){
				Response r = new Response();
				r.error = e;
				r.command = cmd;
				r.commandid = cmd.commandid;
				CommandLine.write(r);
			}
		}
	}
	
	
	
	private static void _execute(Command cmd) throws Exception{
	
		Object[] args;
		if(cmd.arguments != null){
			args = new Object[cmd.arguments.size()];
			int i = 0;
			for(Argument arg : cmd.arguments){
				args[i] = arg.getValue();
				i++;
			}
		}
		else 
			args = new Object[]{};
		
		boolean emptyResponse = false;
		
		if(cmd.command == null)
			cmd.command = "";
		
		if(cmd.command.equals("assembly.add")) {
			throw new UnsupportedOperationException("Esta opción no está disponible");
		}
		else if(cmd.command.equals("assembly.addfile")) {
			for(int i=0;i<args.length;i++){
				loader.addFile(args[i].toString());
			}
				
			emptyResponse = true;
		}
		else if(cmd.command.equals("remove")) {
			if(cmd.objectid > 0)
				Objects.remove(cmd.objectid);

			emptyResponse = true;
		}
		else if(cmd.command.equals("compile")) {
			throw new UnsupportedOperationException("La opción de compilar no está disponible");
		}
		else if(cmd.command.equals("loadmembers")) {
			TypeDescriptor t = loader.getType(cmd.typename);
			TypeResponse tr = TypeLoader.loadMembers(t);
			// Switching to get makes Response send the TypeResponse inline as nativevalue instead
			// of storing it in Objects.
			cmd.command = "get";
			Response r = new Response(cmd, tr, null);
			CommandLine.write(r);
		}
		else {

			// Registry ids start at 1, so objectid 0 means static access on typename. Only the
			// field and method codes of c act; other codes reply with a null result.
			if(cmd.objectid > 0){

				Object obj = Objects.getById(cmd.objectid);

				if(obj == null)
					throw new NullPointerException("El objeto ha sido liberado de memoria o el id no es válido");

				Object result= null;
				if(cmd.isGetField()){
					result = TypeLoader.getField(cmd, obj);
				}

				else if(cmd.isMethod()){
					result = TypeLoader.invokeMethod(cmd, args, obj);
				}

				else if(cmd.isSetField()){
					TypeLoader.setField(cmd, obj, cmd.value.getValue());
				}

				Response r = new Response(cmd, result, null);
				CommandLine.write(r);

			}
			else {


				if(cmd.typename == null){
					throw new Exception("Se está llamando un método de instancia, pero no se especificó un id de objeto");		
				}

				Object result = null;

				if(cmd.isGetField()){
					result = TypeLoader.getField(cmd, null);
				}

				else if(cmd.isMethod()){
					result = TypeLoader.invokeMethod(cmd, args, null);
				}

				else if(cmd.isSetField()){
					TypeLoader.setField(cmd, null, cmd.value.getValue());

				}

				Response r = new Response(cmd, result, null);
				CommandLine.write(r);

			}
		}

		// Commands without a value still get an answer, with isnull set.
		if(emptyResponse){
			Response r = new Response();
			r.isnull = true;
			r.commandid = cmd.commandid;
			CommandLine.write(r);
		}
	}
}
