/*
 * Gives objects sent to clients integer handles. objects maps id to instance, while objectIds maps
 * by identity, so equal but distinct objects get separate ids. Ids start at 1 and are never
 * reused.
 */
package org.weltelor.RPCJson;

import java.util.HashMap;
import java.util.IdentityHashMap;

public class Objects {
	public static HashMap<Integer, Object> objects = new HashMap<Integer, Object>();
	public static IdentityHashMap objectIds = new IdentityHashMap();
	public static int id = 0;

	public static synchronized int save(Object o){
		int result;
		Object num = objectIds.get(o);
		// An already registered instance keeps its id, so saving it twice gives the same handle.
		if(num != null){
			result = (int)num;
		}
		else {
			id++;
			objectIds.put(o, id);
			objects.put(id, o);
			result = id;
		}

		return result;
	}

	public static void freeMany(Object[] objs){
		if(objs != null)
		{
			for(int i=0;i<objs.length;i++){
				Object obj = objs[i];
				if(obj != null)
				{
					// Each entry must print as an integer, such as Integer 5 or "5"; unknown ids
					// are ignored by remove.
					int item = Integer.parseInt(obj.toString());
					remove(item);
				}
			}
		}
	}

	public static synchronized void remove(int id){
		
		Object o = objects.get(id);
		if(o != null){
			objects.remove(id);
			objectIds.remove(o);
		}
	}
	
	public static synchronized Object getById(int id){
		return objects.get(id);
	}
	
	public static synchronized int getIdOfObject(Object o){
		// -1 marks an unregistered object.
		int result = -1;
		Object ob = objectIds.get(o);
		if(ob != null){
			result = (int)ob;
		}
		return result;
	}
	
	public static synchronized void clear(){
		objectIds.clear();
		objects.clear();
	}
	
}
