/*
 * Member-less singleton token; the private constructor keeps INSTANCE its only value.
 */
package app.logging.token;

import listener.Token;

public final class SentinelA implements Token {
	public static final SentinelA INSTANCE= new SentinelA();
	
	private SentinelA() {
	}
}
