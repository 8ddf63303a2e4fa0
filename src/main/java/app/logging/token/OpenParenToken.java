/*
 * Singleton token; the private constructor leaves INSTANCE as the only value, printing as "(".
 */
package app.logging.token;

import listener.Token;

public final class OpenParenToken implements Token {
	public static final OpenParenToken INSTANCE= new OpenParenToken();
	
	private OpenParenToken() {
	}
	
	@Override
	public String toString() {
		return "(";
	}
}
