/*
 * Member-less singleton token; the private constructor keeps INSTANCE its only value.
 */
package app.logging.token;

import listener.Token;

public final class SentinelD implements Token {
	public static final SentinelD INSTANCE= new SentinelD();
	private SentinelD() {
	}
}
