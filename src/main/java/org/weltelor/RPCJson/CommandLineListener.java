/*
 * Called from CommandLine.read for each parsed command or parse failure.
 */
package org.weltelor.RPCJson;

public interface CommandLineListener {
	public void onRead(Command cmd);
	public void onError(Exception e);
}
