/*
 * Captures System.out to check Log.write's two forms: one argument gives the ALOHA_CC_LOG: prefix,
 * a time to the second and "->" before the message, while false prints the message alone.
 */
package prb.ccaloha.generals.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import prb.ccaloha.generals.StandIn;

class LogTest
{
	@Test
	void writePrefixesTheTimeUnlessAskedNot()
	{
		String lsOut = StandIn.captureOut( () -> Log.write( "hello" ) );
		assertTrue( lsOut.matches( "ALOHA_CC_LOG: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d->hello\\R" ), lsOut );
		assertEquals( "plain" + System.lineSeparator(), StandIn.captureOut( () -> Log.write( "plain", false ) ) );
	}
}
