/*
 * Abstract base holding the key field that subclasses set, plus the abstract encode step.
 */
package xyz.belnenix.fwlib.security;

public abstract class Cipher {
	protected String key;

	public abstract String encode(String data);
}
