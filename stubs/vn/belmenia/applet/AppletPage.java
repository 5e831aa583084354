package vn.belmenia.applet;

import javax.swing.JFrame;

// Stand-in for the web page that shows the applet and whose script calls runTester.
public class AppletPage {

	public static void main(String[] args) {
		AOSmithApplet applet = new AOSmithApplet();
		JFrame frame = new JFrame("AOSmithApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		System.out.println(applet.runTester(args[0]));
	}
}
