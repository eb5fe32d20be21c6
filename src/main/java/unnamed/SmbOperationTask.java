package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An SMB operation of the page, run off the UI thread; the outcome is posted to the page's
 * callback. Variant 0 lists a folder (a JSON array of its entries, "[]" when it cannot be
 * listed), variant 1 deletes a file or folder ("true" when the call went through).
 */
public final class SmbOperationTask implements Runnable {
    public final CoreWebViewBridge host;
    public final SmbNetworkBrowser browser;
    public final String path;
    public final String callbackId;
    public final byte variant;

    public SmbOperationTask(CoreWebViewBridge host, SmbNetworkBrowser browser, String path, String callbackId, byte variant) {
        this.host = host;
        this.browser = browser;
        this.path = path;
        this.callbackId = callbackId;
        this.variant = variant;
    }

    @Override
    public void run() {
        switch (variant) {
            case 0:
                JSONArray listing = new JSONArray();
                try {
                    LinkedList<NetworkFile> files = browser.listNetworkFiles(path);
                    if (files != null) {
                        for (NetworkFile file : files) {
                            JSONObject entry = new JSONObject();
                            entry.put("name", file.name);
                            entry.put("location", file.location);
                            entry.put("isDirectory", file.isDirectory());
                            entry.put("size", file.size);
                            entry.put("type", file.type);
                            entry.put("lastModified", file.lastModified);
                            listing.put(entry);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                host.postCallback(callbackId, path, listing.toString());
                return;

            case 1:
                boolean done;
                try {
                    browser.deleteFile(path);
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    done = false;
                }
                host.postCallback(callbackId, path, Boolean.toString(done));
                return;

            default:
                throw new IllegalStateException("Unknown operation " + variant);
        }
    }
}
