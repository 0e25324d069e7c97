/*
 * Runs AppReleaseInfo.main in text mode ("-t") and in window mode, and checks that the output
 * shows the values of a fresh AppReleaseInfo under the labels JReleaseInfoViewer's text uses, and
 * that the dialog title is project and version.
 */
package beldenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AppReleaseInfoTest {

	private final AppReleaseInfo info = new AppReleaseInfo();

	@Test
	public void textShowsProjectAndVersion() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.out is swapped for a buffer so the printed text can be checked; the finally block
		// puts it back even when main throws.
		System.setOut(new PrintStream(captured, true));
		try {
			AppReleaseInfo.main(new String[] { "-t" });
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString().contains("Project:         " + info.getProject()));
		assertTrue(captured.toString().contains("Version:         " + info.getVersion()));
	}

	@Test(timeout = 30000)
	public void windowShowsProjectAndVersion() throws Exception {
		// main runs on its own thread because it does not return until the dialog is closed, while
		// this thread looks for the dialog.
		Thread main = new Thread(() -> {
			try {
				AppReleaseInfo.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		main.start();
		JDialog dialog = null;
		// Polls every 100 ms for any showing JDialog; the 30 s timeout ends the test if none
		// appears.
		while (dialog == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		assertEquals(info.getProject() + " " + info.getVersion(), dialog.getTitle());
		// The option pane is taken as the first component of the dialog's content pane.
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		assertNotNull(pane);
		assertTrue(pane.getMessage().toString().contains("Build number:    " + info.getBuildNumber()));
		JDialog shown = dialog;
		// Disposing the dialog on the event thread lets main return, so join() can finish.
		SwingUtilities.invokeAndWait(() -> shown.dispose());
		main.join();
	}
}
