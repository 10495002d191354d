/*
 * Tests the program end to end. Before each test a child JVM runs Main with the test's class path.
 * Each command is written as one JSON line to its standard input, and each answer is read as one
 * JSON line from its standard output. After each test, closing the input must make the child end
 * with no extra output and exit code 0. The cases cover loading a compiled folder, member indices,
 * constructors, overloads, fields, freed objects, errors, dates, object references, threads and
 * JSON conversions.
 */
package org.weltelor.Java2All;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashSet;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

// Cada prueba arranca el programa como lo hace un cliente: líneas JSON por la entrada estándar, respuestas por la salida
public class MainTest {
	
	/**
	 * Gives each test a fresh directory, which is removed afterwards, to compile sources into.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * A child that never answers would block readLine forever; this fails the test after 60
	 * seconds instead.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	
	/**
	 * The child JVM; in writes to its standard input and out reads its standard output.
	 */
	Process process;
	PrintWriter in;
	BufferedReader out;
	
	@Before
	public void start() throws IOException {
		// Uses the java binary of the running JVM, so the child runs on the same runtime.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The child's standard error goes to the test output rather than to a pipe that nothing
		// reads.
		process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Main.class.getName())
			.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		in = new PrintWriter(process.getOutputStream(), true);
		out = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}
	
	@After
	public void stop() throws Exception {
		// Closing the child's input ends its read loop.
		in.close();
		// null means every command was answered and no extra line is left.
		assertNull(out.readLine());
		assertEquals(0, process.waitFor());
	}
	
	// Envía un comando (con ' en lugar de ") y lee la línea de respuesta, que debe ser JSON
	JsonObject send(String line) throws IOException {
		// Single quotes become double quotes so commands fit in Java strings, which means a
		// literal single quote cannot be sent.
		in.println(line.replace('\'', '"'));
		// Blocks until the child writes one full line.
		return Json.parse(out.readLine()).asObject();
	}
	
	String errorMessage(JsonObject r) {
		// Errors come back as an object under "error" with "Type" and "Message" keys; this returns
		// null when there is no message.
		return r.get("error").asObject().getString("Message", null);
	}
	
	@Test
	public void addFileMakesTypesOfAFolderReachable() throws Exception {
		File src = folder.newFile("Saludo.java");
		Files.writeString(src.toPath(), "public class Saludo { public static String hola(String n) { return \"Hola \" + n; } }");
		// Compiling needs a JDK, since getSystemJavaCompiler has no compiler on a plain runtime;
		// run returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", folder.getRoot().getPath(), src.getPath()));
		
		// Backslashes are doubled so Windows paths stay valid inside the JSON string.
		String dir = folder.getRoot().getPath().replace("\\", "\\\\");
		// The answer is null and echoes commandid 1.
		JsonObject r = send("{'commandid':1,'command':'assembly.addfile','arguments':[{'type':'','value':'" + dir + "'}]}");
		assertTrue(r.getBoolean("isnull", false));
		assertEquals(1, r.getInt("commandid", 0));
		// Saludo is not on the child's class path, so it can only be found through the added
		// folder.
		r = send("{'commandid':2,'typename':'Saludo','name':'hola','c':2,'arguments':[{'type':'','value':'Ana'}]}");
		assertEquals("Hola Ana", r.getString("nativevalue", null));
	}
	
	@Test
	public void loadMembersGivesIndicesThatCallsAccept() throws Exception {
		// staticMethods lists [name, index] pairs.
		JsonObject r = send("{'commandid':1,'command':'loadmembers','typename':'java.lang.Integer'}");
		int index = -1;
		// If a name appeared more than once, the last pair seen would be kept.
		for(JsonValue member : r.get("nativevalue").asObject().get("staticMethods").asArray()){
			if(member.asArray().get(0).asString().equals("toBinaryString"))
				index = member.asArray().get(1).asInt();
		}
		assertNotEquals(-1, index);
		// The index is sent plus one: an index of 7 would go as nameindex 8. The argument 5 gives
		// "101".
		r = send("{'commandid':2,'typename':'java.lang.Integer','nameindex':" + (index + 1) + ",'c':2,'arguments':[{'type':'','value':5}]}");
		assertEquals("101", r.getString("nativevalue", null));
	}
	
	@Test
	public void constructorWithPrimitiveParametersGivesAnObjectId() throws Exception {
		// A Point is not sent back as a value; it is stored and gets objectid 1, the first id in a
		// fresh process, together with its type name.
		JsonObject r = send("{'commandid':1,'typename':'java.awt.Point','name':'.ctor','c':2,'arguments':[{'type':'','value':3},{'type':'','value':4}]}");
		assertEquals(1, r.getInt("objectid", 0));
		assertEquals("java.awt.Point", r.getString("typename", null));
	}
	
	@Test
	public void staticCallChoosesTheOverloadOfPrimitiveParameters() throws Exception {
		// Plain JSON numbers 2 and 7 must match a primitive overload of max; the answer 7 is read
		// as an int.
		JsonObject r = send("{'commandid':1,'typename':'java.lang.Math','name':'max','c':2,'arguments':[{'type':'','value':2},{'type':'','value':7}]}");
		assertEquals(7, r.getInt("nativevalue", 0));
		// Un arreglo encaja en of(E) y en of(E...): se elige la sobrecarga más específica
		r = send("{'commandid':2,'command':'get','typename':'java.util.List','name':'of','c':2,'arguments':[{'type':'','value':[1,2]}]}");
		assertEquals(Json.parse("[1,2]"), r.get("nativevalue"));
	}
	
	@Test
	public void instanceCallOnObjectId() throws Exception {
		send("{'commandid':1,'typename':'java.lang.StringBuilder','name':'.ctor','c':2,'arguments':[{'type':'','value':'hola'}]}");
		// With no typename the call goes to stored object 1, the StringBuilder "hola", whose
		// length is 4.
		JsonObject r = send("{'commandid':2,'objectid':1,'name':'length','c':2}");
		assertEquals(4, r.getInt("nativevalue", 0));
	}
	
	@Test
	public void setAndGetFields() throws Exception {
		send("{'commandid':1,'typename':'java.awt.Point','name':'.ctor','c':2}");
		// Setting field x answers null; reading it back gives 10.
		JsonObject r = send("{'commandid':2,'objectid':1,'name':'x','c':4,'value':{'type':'','value':10}}");
		assertTrue(r.getBoolean("isnull", false));
		r = send("{'commandid':3,'objectid':1,'name':'x','c':3}");
		assertEquals(10, r.getInt("nativevalue", 0));
		// A static field is read through typename instead of objectid.
		r = send("{'commandid':4,'typename':'java.lang.Integer','name':'MAX_VALUE','c':3}");
		assertEquals(Integer.MAX_VALUE, r.getInt("nativevalue", 0));
	}
	
	@Test
	public void removedObjectCannotBeUsed() throws Exception {
		send("{'commandid':1,'typename':'java.lang.StringBuilder','name':'.ctor','c':2,'arguments':[{'type':'','value':'hola'}]}");
		assertTrue(send("{'commandid':2,'command':'remove','objectid':1}").getBoolean("isnull", false));
		// Using a freed id still gets an answer tagged with its own commandid.
		JsonObject r = send("{'commandid':3,'objectid':1,'name':'length','c':2}");
		assertEquals(3, r.getInt("commandid", 0));
		assertTrue(errorMessage(r).startsWith("El objeto ha sido liberado"));
	}
	
	@Test
	public void mistakesAreAnsweredWithErrors() throws Exception {
		// An unknown class answers with the exception's class name as Type and echoes the
		// commandid.
		JsonObject r = send("{'commandid':1,'command':'loadmembers','typename':'no.Existe'}");
		assertEquals(1, r.getInt("commandid", 0));
		assertEquals("java.lang.ClassNotFoundException", r.get("error").asObject().getString("Type", null));
		// A line that is not JSON still gets a one-line answer, so the loop keeps going.
		r = send("esto no es JSON");
		assertEquals("com.eclipsesource.json.ParseException", r.get("error").asObject().getString("Type", null));
		r = send("{'commandid':2,'command':'compile'}");
		assertEquals("La opción de compilar no está disponible", errorMessage(r));
		// A call with neither objectid nor typename is taken as an instance call and rejected.
		r = send("{'commandid':3,'name':'length','c':2}");
		assertTrue(errorMessage(r).startsWith("Se está llamando un método de instancia"));
	}
	
	@Test
	public void dateAndObjectArguments() throws Exception {
		// A date travels as {"$$datetime": millis}; requireNonNull returns it, and it comes back
		// in the same form with 1000.
		JsonObject r = send("{'commandid':1,'typename':'java.util.Objects','name':'requireNonNull','c':2,'arguments':[{'type':'date','value':{'$$datetime':1000}}]}");
		assertEquals(1000, r.get("nativevalue").asObject().getLong("$$datetime", 0));
		send("{'commandid':2,'typename':'java.awt.Point','name':'.ctor','c':2}");
		// Type "object" with value 1 refers to the stored Point. The answer carries id 1 again,
		// not a new id.
		r = send("{'commandid':3,'typename':'java.util.Objects','name':'requireNonNull','c':2,'arguments':[{'type':'object','value':1}]}");
		assertEquals(1, r.getInt("objectid", 0));
	}
	
	@Test
	public void eachNewObjectGetsItsOwnId() throws Exception {
		int first = send("{'commandid':1,'typename':'java.util.ArrayList','name':'.ctor','c':2}").getInt("objectid", 0);
		int second = send("{'commandid':2,'typename':'java.util.ArrayList','name':'.ctor','c':2}").getInt("objectid", 0);
		assertNotEquals(first, second);
	}
	
	@Test
	public void createThreadRunsOnAnotherThread() throws Exception {
		// The call runs on another thread, so currentThread returns a thread other than main. That
		// thread is stored and its name is then asked for by id.
		JsonObject r = send("{'commandid':1,'createthread':true,'typename':'java.lang.Thread','name':'currentThread','c':2}");
		r = send("{'commandid':2,'objectid':" + r.getInt("objectid", 0) + ",'name':'getName','c':2}");
		assertNotEquals("main", r.getString("nativevalue", null));
		
		// Muchos hilos a la vez guardan objetos: cada uno recibe su propio id
		for(int i = 0; i < 2000; i++)
			in.println("{'createthread':true,'typename':'java.lang.Object','name':'.ctor','c':2}".replace('\'', '"'));
		HashSet<Integer> ids = new HashSet<Integer>();
		for(int i = 0; i < 2000; i++)
			ids.add(Json.parse(out.readLine()).asObject().getInt("objectid", 0));
		// 2000 distinct ids show that storing from many threads at once gave no duplicates.
		assertEquals(2000, ids.size());
	}
	
	@Test
	public void getCommandAndByteArraysComeBackAsValues() throws Exception {
		// With command get the map comes back as a JSON object, {"k":"v"}.
		JsonObject r = send("{'commandid':1,'command':'get','typename':'java.util.Collections','name':'singletonMap','c':2,'arguments':[{'type':'','value':'k'},{'type':'','value':'v'}]}");
		assertEquals("v", r.get("nativevalue").asObject().getString("k", null));
		// Byte arrays travel as base64 text under "$$byte[]". The sent text holds a line break,
		// and the answer is the same text without it.
		r = send("{'commandid':2,'typename':'java.util.Arrays','name':'copyOf','c':2,'arguments':[{'type':'','value':{'$$byte[]':'aGVs\\nbG8='}},{'type':'','value':5}]}");
		assertEquals("aGVsbG8=", r.get("nativevalue").asObject().getString("$$byte[]", null));
	}
	
	@Test
	public void argumentsAndResultsConvertBetweenJsonAndJava() throws Exception {
		// One JSON array mixing a whole number, a decimal, a string, a boolean, null and an object
		// is the single argument. singletonList nests it one level, and each item comes back as
		// its own JSON kind.
		JsonObject r = send("{'commandid':1,'command':'get','typename':'java.util.Collections','name':'singletonList','c':2,'arguments':[{'type':'','value':[1,2.5,'a',true,null,{'k':1}]}]}");
		JsonArray expected = Json.parse("[[1,2.5,\"a\",true,null,{\"k\":1}]]").asArray();
		assertEquals(expected, r.get("nativevalue"));
	}
}
