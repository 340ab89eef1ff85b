/*
 * Stand-in for a browser that runs applets (no browser here does): it does the host's part for
 * belvaTra.main.AppletMain. It shows the applet in a window and calls init() and start(); on
 * closing the window it calls stop() and destroy() and ends the process.
 */
package stubs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import belvaTra.main.AppletMain;

public class AppletHost {

    public static void main(String[] args) {
        final AppletMain applet = new AppletMain();
        final JFrame frame = new JFrame("Virtual Analog Synthesizer applet");
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        frame.getContentPane().add(applet);
        // The size is fixed here, where a browser sizes the applet from the width and height of
        // its applet tag.
        frame.setSize(800, 620);
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate();
    }
}
