/*
 * Supplies fixed release metadata (project, version, build number, timestamp, host, revision and
 * contact details) to the release info framework. Each getter overrides ReleaseInfo and returns a
 * value held in a private static field, so every instance reports the same data. The main method
 * passes the class object, not an instance, to JReleaseInfoViewer and picks text output or the
 * default info view from the first argument.
 */
package beldenia;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information of the application, shown by the release info viewer.
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Held as milliseconds since the epoch; getBuildDate hands out this one shared Date instance
	 * rather than a new copy on each call.
	 */
	private static Date buildDate = new Date(1603192419238L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "SpiritHL7Client";

	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20201020-1313";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Health Ltd.";

	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";

	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.2.0";

	@Override
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0";

	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Health Ltd.";

	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";

	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "1141";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	@Override
	public String getHome() {
		return home;
	}

	/**
	 * Shows the release info.
	 * @param args command line arguments. -t to show text output
	 * @throws Exception anything goes wrong
	 */
	public static void main(String[] args) throws Exception{
		// The length check runs first, so an empty argument array goes to the else branch instead
		// of failing on args[0]; any other first argument, including -T, also gets showInfo.
		if((args.length != 0) && (args[0].equals("-t"))){
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
	

}
