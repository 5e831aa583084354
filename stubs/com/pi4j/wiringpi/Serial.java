package com.pi4j.wiringpi;

// Stand-in for pi4j-core's native wiringPi serial class and the tester behind /dev/ttyAMA0:
// it answers "P" with "B" and "S" with the system property tester.data (silent where that is
// not set), and keeps what it was sent in sent.
public class Serial {

	public static final StringBuilder sent = new StringBuilder();
	private static final StringBuilder answer = new StringBuilder();
	private static boolean open;

	public static int serialOpen(String device, int baud) {
		if (!"/dev/ttyAMA0".equals(device)) {
			return -1;
		}
		sent.setLength(0);
		answer.setLength(0);
		open = true;
		return 1;
	}

	public static void serialClose(int fd) {
		open = false;
	}

	public static void serialPuts(int fd, String data) {
		sent.append(data);
		String testerData = System.getProperty("tester.data");
		if (testerData != null) {
			answer.append("P".equals(data) ? "B" : "S".equals(data) ? testerData : "");
		}
	}

	public static int serialDataAvail(int fd) {
		return open ? answer.length() : -1;
	}

	public static int serialGetchar(int fd) {
		char c = answer.charAt(0);
		answer.deleteCharAt(0);
		return c;
	}
}
