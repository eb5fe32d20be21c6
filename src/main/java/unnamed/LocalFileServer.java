package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The page's file server on localhost. GET /getfile?fileId=name serves a file of the cache
 * folder; POST /upload (multipart form) stores the uploaded file in the cache folder and answers
 * its cache name, which the page hands to writeImportFileFromUpload or uploadCacheFileToSMB.
 */
public final class LocalFileServer extends NanoHTTPD {
    public File folder;

    public LocalFileServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response;
        try {
            if ("/getfile".equals(session.getUri())) {
                response = serveFile(session.getParms().get("fileId"));
            } else if ("/upload".equals(session.getUri()) && session.getMethod() == Method.POST) {
                response = storeUpload(session);
            } else {
                response = newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
        } catch (Exception ex) {
            response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(ex.getMessage()));
        }
        response.addHeader("Access-Control-Allow-Origin", "*");
        return response;
    }

    // The named file if it lies in the cache folder, else null.
    private File inFolder(String name) throws IOException {
        File file = new File(folder, name);
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) ? file : null;
    }

    private Response serveFile(String fileId) throws IOException {
        File file = fileId == null ? null : inFolder(fileId);
        if (file == null || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        return newFixedLengthResponse(Response.Status.OK, MimeUtils.typeOf(file.getName()), new FileInputStream(file), file.length());
    }

    private Response storeUpload(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        for (Map.Entry<String, String> part : files.entrySet()) {
            // A multipart file part has its file name among the parameters; a plain body has none.
            List<String> names = session.getParameters().get(part.getKey());
            if (names == null || names.isEmpty()) {
                continue;
            }
            File target = inFolder(System.currentTimeMillis() + "_" + new File(names.get(0)).getName());
            if (target == null) {
                break;
            }
            Files.copy(new File(part.getValue()).toPath(), target.toPath());
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, target.getName());
        }
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "No file in the upload");
    }
}
