/*
 * Lists, downloads, uploads, deletes and creates entries on an SMB server through jcifs. The
 * constructor builds a BaseContext whose protocol range follows smbVersion. login stores
 * credentials and, for versions above 1, builds authenticatedContext and logs on to the host taken
 * from baseUrl. Most SMB1 calls put the credentials into the URL through resolveUrl and use the
 * one-argument SmbFile constructor; the other versions pass getAuthenticatedContext, which falls
 * back to anonymous credentials when login was not called or failed. uploadFromUri and
 * createDirectory use resolveUrl and the one-argument constructor whatever the version. The
 * credential fields and the two contexts are state shared by all operations, so login needs to run
 * before calls that need an authenticated session.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import jcifs.Address;
import jcifs.CIFSContext;
import jcifs.SmbResourceLocator;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public final class SmbNetworkBrowser {
    public final int smbVersion; // 1 = SMB1, 2 = SMB2, 3 = SMB3
    public final String baseUrl;  // e.g. smb://host/ or smb://host:port/

    /**
     * Stays null when building the configuration fails in initBaseContext; login tries to build it
     * again.
     */
    public BaseContext baseContext;
    /**
     * Set only by a successful login when smbVersion is above 1, and null otherwise.
     */
    public CIFSContext authenticatedContext;
    public String username, password, domain;      // SMB users creds if applicable

    /**
     * smbVersion has to be assigned before initBaseContext runs, because that method reads it to
     * choose the protocol range.
     */
    public SmbNetworkBrowser(int smbVersion, String baseUrl) {
        this.authenticatedContext = null;
        this.baseContext = null;
        this.username = null;
        this.password = null;
        this.domain = null;

        this.smbVersion = smbVersion;
        this.baseUrl = baseUrl;

        initBaseContext();

    }

    public static void copyStream(BufferedInputStream inputStream, BufferedOutputStream outputStream) throws IOException {
        // A 2 MiB buffer, so large files need few read and write calls.
        byte[] buffer1 = new byte[2 * 1024 * 1024];
        int bytesRead;

        // Both streams are closed whether or not the copy went through.
        try (inputStream; outputStream) {
            // The loop stops on -1 at end of stream, and also on a read that returns 0.
            while ((bytesRead = inputStream.read(buffer1)) > 0) {
                outputStream.write(buffer1, 0, bytesRead);
            }

            outputStream.flush();
        }
    }

    /**
     * Collect child files from a File object
     *
     * @param baseFile the SmbFile object that is a directory, uri encoded
     * @return the child files, sorted
     */
    public static LinkedList collectFiles(SmbFile baseFile) throws SmbException {
        LinkedList<NetworkFile> files = new LinkedList<>();
        // A path that is not a directory, or one that neither is a named pipe nor exists, produces
        // an empty list without any error.
        if (baseFile.isDirectory() && (baseFile.getType() == SmbFile.TYPE_NAMED_PIPE || baseFile.exists())) {
            Iterator<SmbFile> iterator = Arrays.asList(baseFile.listFiles()).iterator();
            while (iterator.hasNext()) {
                try {
                    SmbFile fi = iterator.next();
                    String name = fi.getName();
                    // Entries whose name ends in "$/" (shares marked with a trailing $) are left
                    // out.
                    if (!name.endsWith("$/")) {
                        Log.d("Network Browser", "* Adding File: " + fi.getName() + " (" + fi.getType() + ")");
                        NetworkFile networkFile = new NetworkFile(fi.getName());
                        try {
                            // If the length cannot be read, the entry is still listed, with size
                            // 0.
                            networkFile.size = fi.length();
                        } catch (Exception e) {
                            networkFile.size = 0;
                        }
                        networkFile.location = fi.getLocator().getURL().toString();
                        networkFile.type = fi.getType();
                        if (fi.getType() != SmbFile.TYPE_NAMED_PIPE && fi.exists()) {
                            // DO NOTHING AT THIS TIME
                        }
                        fi.getLocator().getShare();
                        networkFile.lastModified = fi.lastModified();
                        files.add(networkFile);
                    } else {
                        Log.d("Network Browser", "- Rejecting File: " + fi.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The result is returned sorted, so callers get a stable order even when the listing comes
        // back in a different order.
        Collections.sort(files, new NetworkFileComparator((byte) 6));
        return files;
    }

    public void deleteFile(String path) throws MalformedURLException, SmbException {
        // For SMB1 the credentials are built into the URL. The other versions use the
        // authenticated context and leave read-only files in place.
        if (this.smbVersion == 1) {
            String resolvedPath = resolveUrl(path);
            SmbFile file = new SmbFile(resolvedPath);
            if (file.exists()) {
                file.delete();
                return;
            }
            // A path that does not exist is only logged; no exception reaches the caller.
            Log.d("Network Browser", "FILE DOESNT EXIST: " + path);
            return;
        }
        Log.d("Network Browser", "DO DELETE FOR: " + path);
        SmbFile file = new SmbFile(path, this.getAuthenticatedContext());
        file.close();
        if (file.exists()) {
            if (!file.canWrite()) {
                Log.d("Network Browser", "READ ONLY: " + path);
                return;
            }
            file.delete();
            return;
        }
        Log.d("Network Browser", "FILE DOESNT EXIST: " + path);
    }

    public void downloadToFile(File destFile, String srcUrl) {
        try {
            // srcUrl is used as given here, with no resolveUrl, so an SMB1 URL that needs
            // credentials must already contain them.
            if (this.smbVersion == 1) {
                SmbFile smbFile = new SmbFile(srcUrl);
                InputStream smbInputStream = smbFile.getInputStream();

                // Creating the FileOutputStream creates or truncates destFile. copyStream then
                // closes both streams.
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                BufferedInputStream bufferedInputStream = new BufferedInputStream(smbInputStream);

                copyStream(bufferedInputStream, bufferedOutputStream);
            } else {
                SmbFile smbFile = new SmbFile(srcUrl, this.getAuthenticatedContext());
                InputStream smbInputStream = smbFile.getInputStream();

                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                BufferedInputStream bufferedInputStream = new BufferedInputStream(smbInputStream);

                copyStream(bufferedInputStream, bufferedOutputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No file is left where the download failed, so the caller sees that it did.
            destFile.delete();
        }
    }

    public void downloadToUri(Context context, Uri destUri, String srcUrl) throws IOException {
        // The descriptor is opened before anything else; if that fails, no stream exists that
        // would need closing.
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(destUri, "w");
        FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
        BufferedOutputStream newBufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        Log.d("NetworkBrowser", "DOWNLOAD SRC: " + srcUrl);
        try {
            if (this.smbVersion == 1) {
                InputStream inputStream = new SmbFile(srcUrl).getInputStream();
                BufferedInputStream newBufferedInputStream = new BufferedInputStream(inputStream);
                copyStream(newBufferedInputStream, newBufferedOutputStream);
            } else {
                SmbFile fi = new SmbFile(srcUrl, this.getAuthenticatedContext());
                InputStream inputStream = fi.getInputStream();
                BufferedInputStream newBufferedInputStream = new BufferedInputStream(inputStream);
                copyStream(newBufferedInputStream, newBufferedOutputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is printed and then passed on to the caller, unlike downloadToFile,
            // which swallows it.
            throw e;
        } finally {
            // Closing here covers a failure to open the SMB source, when copyStream never runs and
            // so never closes the output.
            newBufferedOutputStream.close();
            pfd.close();
        }
    }

    public String resolveUrl(String baseUrl) {
        // A missing user name or password counts as an empty one.
        String username = this.username == null ? "" : this.username;
        String password = this.password == null ? "" : this.password;
        if (this.username == null || this.username.isEmpty()) {
            if (this.password == null || this.password.isEmpty()) {
                return baseUrl; // We have nothing, just return base url
            }
        }
        if (!baseUrl.contains(":") || !baseUrl.contains("@")) {

            // EXPLICIT DOMAIN
            String newName = "smb://" + username.replace("@", "%40") + ":" + password.replace("@", "%40") + "@" + baseUrl.replace("smb://", "");
            if (this.domain != null && !this.domain.trim().isEmpty()) {
                if (!username.contains("@")) {
                    newName = "smb://" + this.domain + ";" + username + ":" + password.replace("@", "%40") + "@" + baseUrl.replace("smb://", "");
                }
            }

            if (this.domain != null && this.domain.trim().isEmpty()) {
                if (username.contains("@")) {
                    String[] creds = username.split("@");
                    newName = "smb://" + creds[1] + ";" + creds[0] + ":" + password.replace("@", "%40") + "@" + baseUrl.replace("smb://", "");
                }
            }

            if (password.isEmpty()) {
                newName = "smb://" + username + "@" + baseUrl.replace("smb://", "");
            }

            // A password with no user name falls through, so the URL is returned without
            // credentials.
            if (!username.isEmpty()) {
                return newName;
            }
        }
        return baseUrl;
    }

    /**
     * List Network Files
     *
     * @param baseDir the URL of the directory
     * @return the files of the directory, or null if it cannot be listed
     */
    public LinkedList listNetworkFiles(String baseDir) throws MalformedURLException, SmbException {
        // Missing contexts are only logged; the listing still goes ahead.
        if (this.authenticatedContext == null || this.baseContext == null) {
            if (this.baseContext == null) {
                Log.d("Network Browser", "baseContext is null");
            }
            if (this.authenticatedContext == null) {
                Log.d("Network Browser", "authenticatedContext is null");
            }
        }
        CIFSContext smbContext = this.authenticatedContext;
        // Holds the URL as passed in, so the log lines below print it without any credentials that
        // resolveUrl may add.
        String logPath = baseDir;
        if (this.smbVersion == 1) {
            baseDir = resolveUrl(baseDir);
            smbContext = SingletonContext.getInstance().withAnonymousCredentials();
        }

        Log.d("Network Browser", "*******************");
        Log.d("Network Browser", "* getNetworkFiles *");
        Log.d("Network Browser", "*******************");
        Log.d("Network Browser", logPath);

        if (this.smbVersion == 1) {
            Log.d("NetworkBrowser", "USING SMB1 Mode");
            LinkedList<NetworkFile> linkedList = new LinkedList<>();
            Log.d("Network Browser", "Final Path: " + logPath);

            SmbFile baseFi = new SmbFile(baseDir);

            // listFiles throws SmbException when the directory cannot be listed; that exception
            // goes to the caller, whereas the other branch returns null.
            SmbFile[] fileArray = baseFi.listFiles();
            for (SmbFile fi : fileArray) {
                String name = fi.getName();
                SmbResourceLocator tree = fi.getLocator();
                // The same "$/" rule as collectFiles, but here a failure while building an entry
                // is not caught, and it ends the whole listing.
                if (!name.endsWith("$/")) {
                    NetworkFile networkFile = new NetworkFile(fi.getName());
                    try {
                        networkFile.size = fi.length();
                    } catch (Exception e) {
                        networkFile.size = 0;
                    }
                    networkFile.lastModified = fi.getDate();
                    networkFile.location = tree.getURL().toString();
                    networkFile.type = fi.getType();
                    if (fi.getType() != SmbFile.TYPE_NAMED_PIPE && fi.exists()) {
                        // DO NOTHING AT THIS TIME
                    }
                    tree.getShare();
                    linkedList.add(networkFile);
                } else {
                    Log.d("Network Browser", "- Rejecting File: " + fi.getName());
                }
            }

            // The SMB1 listing is sorted by name, using a different comparator from the one
            // collectFiles uses.
            Collections.sort(linkedList, new NetworkFileNameComparator((byte) 1));
            return linkedList;
        } else {
            // Stays null when the directory does not exist, which is what the Javadoc refers to.
            LinkedList returnValue = null;

            // smbContext is authenticatedContext at this point; when it is null, the listing is
            // tried with anonymous credentials.
            if (smbContext != null) {
                SmbFile fi = new SmbFile(baseDir, smbContext);
                if (fi.exists()) {
                    returnValue = collectFiles(fi);
                }
            } else {
                Log.d("Network Browser", "Trying with Anonymous");
                SmbFile fi = new SmbFile(baseDir, SingletonContext.getInstance().withAnonymousCredentials());
                if (fi.exists()) {
                    returnValue = collectFiles(fi);
                }
            }

            return returnValue;
        }
    }

    /**
     * The anonymous fallback is built again on each call and is never stored, so a later login can
     * still take effect.
     */
    public CIFSContext getAuthenticatedContext() {
        CIFSContext ac = this.authenticatedContext;
        if (ac == null) {
            ac = SingletonContext.getInstance().withAnonymousCredentials();
        }
        return ac;
    }

    /**
     * Login and validate SMB user sessions
     *
     * @param user SMB Username
     * @param pass SMB Password
     * @param dom SMB Domain
     */
    public void login(String user, String pass, String dom) {
        // The credentials are stored for every version; for SMB1 they are used only later, through
        // resolveUrl.
        this.username = user;
        this.password = pass;
        this.domain = dom;

        if (this.username != null) {
            Log.d("Network Browser", "Logging in for " + this.username);
        } else {
            Log.d("Network Browser", "NULL USERNAME!");
        }

        // Tries again to build a context whose creation failed earlier; if it is still null, the
        // first config read below throws and is caught.
        if (this.baseContext == null) {
            initBaseContext();
        }

        // For SMB1, and for any value below 1, login stops here and authenticatedContext keeps its
        // value.
        if (this.smbVersion <= 1) {
            return;
        }

        String server = this.baseUrl;

        try {
            if (server != null) {
                server = server.replace("smb://", "");
                String[] serverEx = server.split("/");
                if (serverEx.length > 0) {
                    server = serverEx[0];
                }
            }
            if (server == null) {
                this.authenticatedContext = null;
                return;
            }
            Log.d("Network Browser", "USING SERVER NAME: " + server);
            BaseContext context = this.baseContext;

            String loginDomain = this.domain;
            String loginUser = this.username;
            String loginPass = this.password;
            // Each missing value is taken from the configuration defaults; a user name falls back
            // further to "GUEST" and a password to the empty string.
            if (loginDomain == null) {
                loginDomain = context.getConfig().getDefaultDomain();
            }
            if (loginUser == null) {
                loginUser = context.getConfig().getDefaultUsername();
                if (loginUser == null) {
                    loginUser = "GUEST";
                }
            }
            if (loginPass == null) {
                loginPass = context.getConfig().getDefaultPassword();
                if (loginPass == null) {
                    loginPass = "";
                }
            }

            NtlmPasswordAuthenticator ctx = new NtlmPasswordAuthenticator(loginDomain, loginUser, loginPass);
            // authenticatedContext is set before logon, so it is usable only if the lines below
            // complete; otherwise the catch block clears it.
            authenticatedContext = context.withCredentials(ctx);
            // The base URL may name a port (smb://host:port/): resolve the host alone, log on at that port (0 = default)
            String[] hostPort = server.split(":");
            Address[] addr = context.getNameServiceClient().getAllByName(hostPort[0], false);
            context.getTransportPool().logon(authenticatedContext, addr[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 0);
        } catch (Exception e) {
            Log.d("Network Browser", "CANT LOG IN TO: " + server);
            e.printStackTrace();
            // Any failure, such as an unknown host, a port that is not a number, or a null base
            // context, leaves authenticatedContext null, so later calls go anonymous.
            this.authenticatedContext = null;
        }
    }

    /**
     * Creates a new BaseContext each time it succeeds. On failure, baseContext keeps its previous
     * value, which is null after the constructor.
     */
    public void initBaseContext() {
        Properties myProps = new Properties();
        myProps.setProperty("jcifs.smb.client.dfs.disabled", "true");
        myProps.setProperty("jcifs.smb.client.disableSpnegoIntegrity", "true");
        myProps.setProperty("jcifs.resolveOrder", "BCAST,DNS");
        myProps.setProperty("jcifs.smb.lmCompatibility", "3");
        myProps.setProperty("jcifs.netbios.hostname", "AndroidNetworkBrowser");
        myProps.setProperty("jcifs.smb.client.signingPreferred", "false");
        myProps.setProperty("jcifs.smb.client.ipcSigningEnforced", "false");

        // Backwards compatibility for SMB1 only
        if (smbVersion == 1) {
            myProps.setProperty("jcifs.smb.client.minVersion", "SMB1");
            myProps.setProperty("jcifs.smb.client.maxVersion", "SMB1");
        } else {
            // Every version other than 1 starts at SMB202. Only 3 allows up to SMB311, and any
            // other value, including 0 or 4, stops at SMB210.
            myProps.setProperty("jcifs.smb.client.minVersion", "SMB202");
            if (smbVersion == 3) {
                myProps.setProperty("jcifs.smb.client.maxVersion", "SMB311");
            } else { // SMB2
                myProps.setProperty("jcifs.smb.client.maxVersion", "SMB210");
            }
        }

        try {
            PropertyConfiguration cfg = new PropertyConfiguration(myProps);
            this.baseContext = new BaseContext(cfg);
        } catch (Exception e) {
            Log.d("SmbFunction", "BASE CONTEXT DFAIL!");
            e.printStackTrace();
        }
    }

    public void uploadFromUri(Context context, Uri sourceUri, String destSmbUrl) throws IOException {
        String fileName = null;
        long fileSize = -1L;

        String scheme = sourceUri.getScheme();
        Cursor cursor = null;

        // A content URI: its display name and size
        if ("content".equals(scheme)) {
            try {
                String[] projection = {
                        OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE
                };

                cursor = context.getContentResolver().query(sourceUri, projection, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        fileName = cursor.getString(nameIndex);
                    }

                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex != -1) {
                        fileSize = cursor.getLong(sizeIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Falls back to the last path segment, or to a name with a timestamp when the URI has no
        // path.
        if (fileName == null) {
            String path = sourceUri.getPath();
            if (path != null) {
                int lastSlash = path.lastIndexOf('/');
                fileName = (lastSlash != -1) ? path.substring(lastSlash + 1) : path;
            } else {
                fileName = "unknown_file_" + System.currentTimeMillis();
            }
        }
        // Keeps only what follows the last ':', so "x:report.pdf" becomes "report.pdf".
        String finalFileName = fileName.contains(":")
                ? fileName.substring(fileName.lastIndexOf(":") + 1)
                : fileName;

        // The SMB destination
        String finalDestUrl = destSmbUrl + finalFileName;

        Log.d("NetworkBrowser", "UPLOAD DEST: " + finalDestUrl);

        // Connect and copy the stream
        SmbFile destFile = new SmbFile(resolveUrl(finalDestUrl));

        // The source stream is closed both by copyStream and by this try; a failure to open the
        // SMB output stream goes to the caller.
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
            copyStream(new BufferedInputStream(in), new BufferedOutputStream(destFile.getOutputStream()));
        }
    }

    public void createDirectory(String folderPath) throws MalformedURLException, SmbException {
        // An existing folder is left alone, so calling this again for the same path does no harm.
        boolean folderExists = (new SmbFile(resolveUrl(folderPath))).exists();
        if (folderExists) {
            return;
        }

        SmbFile directory = new SmbFile(resolveUrl(folderPath));
        directory.mkdir();

    }

    /**
     * Download Network Files to local Android Storage
     *
     * @param context  the context used to open the destination
     * @param srcUrl   the SMB URL of the file to download
     * @param destFile the DocumentFile of the destination
     * @throws IOException If the destination cannot be opened or the download fails
     */
    public void downloadToDocument(Context context, String srcUrl, DocumentFile destFile) throws IOException {
        OutputStream localOutputStream;
        // The local stream is opened before the source, and the finally block closes it even when
        // the SMB side fails to open.
        localOutputStream = context.getContentResolver().openOutputStream(destFile.getUri());
        Log.d("NetworkBrowser", "DOWNLOAD SRC: " + srcUrl);

        try {
            // As in the other downloads, SMB1 uses srcUrl without resolveUrl, while the other
            // versions go through getAuthenticatedContext.
            if (this.smbVersion == 1) {
                InputStream inputStream = new SmbFile(srcUrl).getInputStream();
                BufferedOutputStream dest = new BufferedOutputStream(localOutputStream);
                BufferedInputStream src = new BufferedInputStream(inputStream);

                copyStream(src, dest);
            } else {
                SmbFile fi = new SmbFile(srcUrl, this.getAuthenticatedContext());
                InputStream inputStream = fi.getInputStream();
                BufferedOutputStream dest = new BufferedOutputStream(localOutputStream);
                BufferedInputStream src = new BufferedInputStream(inputStream);
                copyStream(src, dest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            localOutputStream.close();
        }
    }
}
