/*
 * Singleton token; the private constructor leaves INSTANCE as the only value, printing as ")".
 */
package app.logging.token;

import listener.Token;

public final class CloseParenToken implements Token {
	public static final CloseParenToken INSTANCE= new CloseParenToken();
	private CloseParenToken() {
	}
	@Override
	public String toString() {
		return ")";
	}
}
