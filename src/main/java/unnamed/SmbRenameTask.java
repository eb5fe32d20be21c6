package unnamed;

import jcifs.smb.SmbFile;

/**
 * Variant 0 renames an SMB file or folder for the page, off the UI thread, and posts "true" or
 * "false" to the page's callback. SMB1 sessions carry the credentials in the URL, later versions
 * use the session's logged-in context.
 */
public final class SmbRenameTask implements Runnable {
    public final CoreWebViewBridge host;
    public final SmbNetworkBrowser browser;
    public final String oldPath;
    public final String newPath;
    public final String callbackId;
    public final byte variant;

    public SmbRenameTask(CoreWebViewBridge host, SmbNetworkBrowser browser, String oldPath, String newPath, String callbackId, byte variant) {
        this.host = host;
        this.browser = browser;
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.callbackId = callbackId;
        this.variant = variant;
    }

    @Override
    public void run() {
        switch (variant) {
            case 0:
                boolean done;
                try {
                    if (browser.smbVersion == 1) {
                        new SmbFile(browser.resolveUrl(oldPath)).renameTo(new SmbFile(browser.resolveUrl(newPath)));
                    } else {
                        new SmbFile(oldPath, browser.getAuthenticatedContext()).renameTo(new SmbFile(newPath, browser.getAuthenticatedContext()));
                    }
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    done = false;
                }
                host.postCallback(callbackId, newPath, Boolean.toString(done));
                return;

            default:
                throw new IllegalStateException("Unknown rename " + variant);
        }
    }
}
