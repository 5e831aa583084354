/*
 * Each test sets or clears the tester.data property, calls runTester, then checks its result and
 * what the Serial class recorded: the commands sent in sent, and whether the port was closed.
 */
package vn.belmenia.applet;

import static org.junit.Assert.assertEquals;

import com.pi4j.wiringpi.Serial;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.swing.JTextField;

import org.junit.Test;

// Runs the applet against the tester and sensor stand-ins in stubs/; the readings are set in
// the pom's Surefire configuration.
public class AOSmithAppletTest {

	private final AOSmithApplet applet = new AOSmithApplet();

	private String runTester(String testerData) {
		// With no property, serialPuts queues no answer, so the tester stays silent.
		if (testerData == null) {
			System.clearProperty("tester.data");
		} else {
			System.setProperty("tester.data", testerData);
		}
		return applet.runTester("test");
	}

	@Test
	public void runTesterAppendsReadingsShowsAndSendsThem() {
		// The tester data is followed by the three sensor readings, each prefixed with "#".
		String expected = "A1#B2#C3#D4#E5#F6#G7##25.4#61.2#1008.9";
		assertEquals(expected, runTester("A1#B2#C3#D4#E5#F6#G7#"));
		assertEquals(expected, ((JTextField) applet.getComponent(0)).getText());
		// Only "P" and "S" come before the result, so a full answer needs no retry.
		assertEquals("PS" + expected, Serial.sent.toString());
	}

	@Test
	public void silentTesterTimesOut() {
		assertEquals("Timeout", runTester(null));
		assertEquals("PP", Serial.sent.toString());
		// serialDataAvail returns -1 only once serialClose has run, so this checks that the port
		// was closed.
		assertEquals(-1, Serial.serialDataAvail(1));
	}

	@Test
	public void testerSendingFewerThanSevenSeparatorsTimesOut() {
		assertEquals("Timeout", runTester("A1#B2#C3#"));
		assertEquals("PSP", Serial.sent.toString());
		assertEquals(-1, Serial.serialDataAvail(1));
	}

	@Test
	public void interruptedRunGivesError() {
		// The interrupt flag is set before the call.
		Thread.currentThread().interrupt();
		assertEquals("Error", runTester("A1#B2#C3#D4#E5#F6#G7#"));
	}

	@Test
	public void convertInputStreamDecodesUtf8() throws IOException {
		String text = "Nhiệt độ 25°C";
		assertEquals(text, AOSmithApplet.convertInputStream(new ByteArrayInputStream(text
				.getBytes("UTF-8"))));
	}
}
