/**
 * On a new thread, asks the platform to open url, then sets exit code 12. Failures are ignored.
 */
public final class PlatformLinkOpener implements Runnable {
	String url = "";

	public PlatformLinkOpener(String url) {
		this.url = url;
		new Thread(this).start();
	}

	public final void run() {
		try {
			Resources.app.platformRequest(url);
			Resources.exitCode = 12;
		} catch (Exception e) {
		}
	}
}
