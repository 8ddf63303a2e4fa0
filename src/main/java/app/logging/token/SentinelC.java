/*
 * Member-less singleton token; the private constructor keeps INSTANCE its only value.
 */
package app.logging.token;

import listener.Token;

public final class SentinelC implements Token {
	public static final SentinelC INSTANCE= new SentinelC();
	private SentinelC() {
	}
}
