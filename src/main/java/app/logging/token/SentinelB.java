/*
 * Member-less singleton token; the private constructor keeps INSTANCE its only value.
 */
package app.logging.token;

import listener.Token;

public final class SentinelB implements Token {
	public static final SentinelB INSTANCE= new SentinelB();
	private SentinelB() {
	}
}
