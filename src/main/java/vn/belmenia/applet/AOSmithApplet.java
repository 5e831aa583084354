/*
 * Runs a serial handshake from an applet and returns the text it collects. runTester opens the
 * port, sends "P" and polls until "B" arrives. It then sends "S" and gathers incoming data until
 * seven "#" separators are counted. Next it appends three outputs of an external script, read
 * through convertInputStream, shows the text in the field and writes it back to the port. The
 * result field is filled inside the privileged block and read by runTester once that block
 * returns, and both loops count polling ticks against TIME_OUT.
 */
package vn.belmenia.applet;

import com.pi4j.io.serial.Serial;
import com.pi4j.io.serial.SerialFactory;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JTextField;

public class AOSmithApplet extends Applet {

	private JTextField txtConsole = new JTextField(20);
	private final int TIME_OUT = 40;
	/**
	 * Shared by runTester and its privileged block; it is reset to empty on each call, then holds
	 * the collected data, "Timeout" or "Error".
	 */
	private String result;

	public AOSmithApplet() {
		super();
		add(txtConsole);
	}

	/**
	 * Blocks the caller until the exchange finishes, times out or fails; the argument is only
	 * printed.
	 */
	public String runTester(String string) {
		System.out.println(string);
		final Serial serial = SerialFactory.createInstance();

		result = "";
		AccessController
				.doPrivileged(new PrivilegedAction<Boolean>() {
					public Boolean run() {
						// Counter i is set back to 1 before each loop, so each gets its own ticks.
						// The handshake alone can run from i=1 to 40, which is 39 sleeps of
						// 400 ms, about 15.6 s.
						int i = 1;
						boolean isSent = true;
						try {
							System.out.println("Serial is opened");
							serial.open("/dev/ttyAMA0", 9600);

							System.out.println("P");
							serial.write("P");

							// wait until the device answers with "B"
							while (isSent) {
								while (serial.availableBytes() > 0) {
									String signal = String.valueOf(serial
											.read());
									System.out.println(signal);
									if ("B".equals(signal)) {
										isSent = false;
									}
								}
								// Checked after the available input is drained, so a "B" that
								// arrives on the last tick still ends the wait.
								if (isSent && i == TIME_OUT) {
									System.out.println("Timeout");
									result = "Timeout";
									serial.write("P");
									serial.close();
									serial.shutdown();
									return false;
								}
								i++;

								Thread.sleep(400);
							}

							serial.write("S");
							System.out.println("S");

							int m = 0;
							isSent = true;
							i = 1;
							Thread.sleep(3000);
							// collect data until seven "#" separators have been received
							while (isSent) {
								// The isSent test stops reading right after the seventh "#",
								// because the port has already been closed by then.
								while (isSent && serial.availableBytes() > 0) {
									String signal = String.valueOf(serial
											.read());
									if ("#".equals(signal)) {
										m++;
									}
									result += signal;
									System.out.println("data=" + result + " "
											+ m);
									if (m == 7) {
										Process proc = Runtime
												.getRuntime()
												.exec("python /home/pi/Desktop/Adafruit_Python_BME280-master/AO_Smith_Param.py Temp");
										// The seventh "#" was already appended to result, so the
										// first script output follows a doubled separator.
										result += "#"
												+ convertInputStream(proc.getInputStream());

										proc = Runtime
												.getRuntime()
												.exec("python /home/pi/Desktop/Adafruit_Python_BME280-master/AO_Smith_Param.py Humi");
										result += "#"
												+ convertInputStream(proc.getInputStream());

										proc = Runtime
												.getRuntime()
												.exec("python /home/pi/Desktop/Adafruit_Python_BME280-master/AO_Smith_Param.py Press");
										result += "#"
												+ convertInputStream(proc.getInputStream());
										
										txtConsole.setText(result);
										serial.write(result);
										serial.close();
										serial.shutdown();
										System.out.println("Serial is closed");
										System.out
												.println("Populate data to screen");
										isSent = false;
									}
								}
								// Ticks here are 1500 ms apart, so i running from 1 to 40 gives 39
								// sleeps of 1.5 s, which is 58.5 s after the 3 s pause.
								if (isSent && i == TIME_OUT) {
									System.out.println("Timeout");
									result = "Timeout";
									serial.write("P");
									serial.close();
									serial.shutdown();
									return false;
								}
								if (isSent) {
									i++;
									Thread.sleep(1500);
								}
							}
						} catch (Exception e) {
							System.out.println("EWI error");
							System.err.println(e);
							result = "Error";
							// The exception may come from open itself, before the port is open.
							if (serial.isOpen()) {
								serial.close();
							}
							serial.shutdown();
						}
						return true;
					}
				}).booleanValue();

		// The boolean is discarded. On timeout, result holds "Timeout"; on a failure, "Error".
		return result;
	}

	/**
	 * Reads one byte at a time until end of stream, so it returns only after the child process
	 * closes its output; bytes are decoded as UTF-8 and the stream is left open.
	 */
	public static String convertInputStream(InputStream inputStream)
			throws IOException {
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b = bis.read();
		while (b != -1) {
			buf.write(b);
			b = bis.read();
		}
		return buf.toString("UTF-8");
	}
}
