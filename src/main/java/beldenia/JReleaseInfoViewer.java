package beldenia;

import com.lanbelor.releaseinfo.ReleaseInfo;

import javax.swing.JOptionPane;

/**
 * Shows the values of a ReleaseInfo class as text or in a window.
 */
public class JReleaseInfoViewer {

	private ReleaseInfo info;

	public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws Exception {
		info = releaseInfoClass.getDeclaredConstructor().newInstance();
	}

	private String getText() {
		return "Project:         " + info.getProject() + "\n"
				+ "Version:         " + info.getVersion() + "\n"
				+ "Build number:    " + info.getBuildNumber() + "\n"
				+ "Build revision:  " + info.getBuildRevision() + "\n"
				+ "Build date:      " + info.getBuildDate() + "\n"
				+ "Build timestamp: " + info.getBuildTimeStamp() + "\n"
				+ "Build host:      " + info.getBuildHost() + "\n"
				+ "Company:         " + info.getCompany() + "\n"
				+ "Copyright:       " + info.getCopyright() + "\n"
				+ "Mail:            " + info.getMail() + "\n"
				+ "Home:            " + info.getHome() + "\n";
	}

	public void showText() {
		System.out.print(getText());
	}

	/**
	 * Shows the values in a message dialog titled with project and version; returns when it is
	 * closed.
	 */
	public void showInfo() {
		JOptionPane.showMessageDialog(null, getText(), info.getProject() + " " + info.getVersion(),
				JOptionPane.INFORMATION_MESSAGE);
	}
}
