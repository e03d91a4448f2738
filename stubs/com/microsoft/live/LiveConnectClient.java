package com.microsoft.live;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the Live SDK (sign-in and OneDrive files). The signed-in user's drive is a local
 * folder (see LiveAuthClient): the calls list, create, upload, download and delete its files and
 * folders there and answer with the service's JSON ("me", "me/skydrive", "ID/files", "ID/content",
 * items with id, name, type, size, updated_time). Ids are "folder." or "file." and the path under
 * the drive folder; an unknown id fails with the service's resource_not_found. Listeners are called
 * on the main thread after the call returns.
 */
public class LiveConnectClient {
    private final LiveConnectSession session;

    public LiveConnectClient(LiveConnectSession session) {
        this.session = session;
    }

    public LiveConnectSession getSession() {
        return session;
    }

    public void getAsync(String path, LiveOperationListener listener) {
        getAsync(path, listener, null);
    }

    public void getAsync(final String path, final LiveOperationListener listener, final Object userState) {
        JSONObject result;
        try {
            // The folder work runs here on the caller's thread before getAsync returns, and only
            // the listener call is posted; the Live SDK runs the request in the background
            // instead.
            result = get(trim(path));
        } catch (Exception e) {
            fail("GET", path, e, listener, userState);
            return;
        }
        complete("GET", path, result, listener, userState);
    }

    /** Creates the folder named by body's "name" in the folder that path names. */
    public void postAsync(String path, JSONObject body, LiveOperationListener listener) {
        postAsync(path, body, listener, null);
    }

    public void postAsync(String path, JSONObject body, LiveOperationListener listener, Object userState) {
        JSONObject result;
        try {
            File parent = folder(trim(path));
            String name = body.optString("name");
            File dir = new File(parent, name);
            if (name.isEmpty() || !inside(dir)) throw new IOException("request_parameter_invalid");
            if (dir.exists()) throw new IOException("resource_already_exists");
            dir.mkdirs();
            result = item(dir);
        } catch (Exception e) {
            fail("POST", path, e, listener, userState);
            return;
        }
        complete("POST", path, result, listener, userState);
    }

    public LiveOperation delete(String path) throws LiveOperationException {
        try {
            File f = resolve(trim(path));
            if (f.equals(root())) throw new IOException("request_parameter_invalid");
            deleteTree(f);
            return new LiveOperation("DELETE", path, new JSONObject(), null);
        } catch (IOException e) {
            throw new LiveOperationException(e.getMessage());
        }
    }

    public void deleteAsync(final String path, final LiveOperationListener listener) {
        try {
            final LiveOperation op = delete(path);
            LiveAuthClient.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onComplete(op);
                }
            });
        } catch (LiveOperationException e) {
            fail("DELETE", path, e, listener, null);
        }
    }

    public void downloadAsync(String path, LiveDownloadOperationListener listener) {
        download(path, null, listener, null);
    }

    /** Copies the file that "ID/content" names into file. */
    public void downloadAsync(String path, File file, LiveDownloadOperationListener listener) {
        download(path, file, listener, null);
    }

    public void downloadAsync(String path, File file, LiveDownloadOperationListener listener, Object userState) {
        download(path, file, listener, userState);
    }

    private void download(final String path, final File file, final LiveDownloadOperationListener listener,
            Object userState) {
        String p = trim(path);
        try {
            if (p.endsWith("/content")) p = p.substring(0, p.length() - "/content".length());
            File src = resolve(p);
            if (!src.isFile()) throw new IOException("resource_not_found");
            byte[] data = Files.readAllBytes(src.toPath());
            if (file != null) {
                OutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            }
            final LiveDownloadOperation op = new LiveDownloadOperation(path, data.length, new ByteArrayInputStream(data));
            LiveAuthClient.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) return;
                    // Progress is reported only once, with no bytes remaining and just before
                    // completion; the SDK reports it as the bytes arrive.
                    listener.onDownloadProgress(op.getContentLength(), 0, op);
                    listener.onDownloadCompleted(op);
                }
            });
        } catch (final IOException e) {
            final LiveDownloadOperation op = new LiveDownloadOperation(path, 0, null);
            LiveAuthClient.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onDownloadFailed(new LiveOperationException(e.getMessage()), op);
                }
            });
        }
    }

    public void uploadAsync(String path, String filename, File file, OverwriteOption overwrite,
            LiveUploadOperationListener listener) {
        uploadAsync(path, filename, file, overwrite, listener, null);
    }

    public void uploadAsync(String path, String filename, File file, OverwriteOption overwrite,
            LiveUploadOperationListener listener, Object userState) {
        try {
            upload(path, filename, new FileInputStream(file), overwrite, listener, userState);
        } catch (IOException e) {
            uploadFailed(path, e, listener, userState);
        }
    }

    public void uploadAsync(String path, String filename, InputStream input, OverwriteOption overwrite,
            LiveUploadOperationListener listener, Object userState) {
        upload(path, filename, input, overwrite, listener, userState);
    }

    private void upload(String path, String filename, InputStream input, OverwriteOption overwrite,
            final LiveUploadOperationListener listener, Object userState) {
        try {
            File parent = folder(trim(path));
            File target = new File(parent, filename);
            if (!inside(target) || target.isDirectory()) throw new IOException("request_parameter_invalid");
            if (target.exists() && overwrite == OverwriteOption.DoNotOverwrite) {
                throw new IOException("resource_already_exists");
            }
            if (target.exists() && overwrite == OverwriteOption.Rename) {
                int n = 1;
                String base = filename;
                while (target.exists()) target = new File(parent, base + " (" + (n++) + ")");
            }
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int len;
            int total = 0;
            while ((len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
                total += len;
            }
            out.close();
            input.close();
            JSONObject result = new JSONObject();
            result.put("id", id(target));
            result.put("name", target.getName());
            result.put("source", id(target) + "/content");
            final LiveOperation op = new LiveOperation("PUT", path, result, userState);
            final int size = total;
            LiveAuthClient.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) return;
                    // Upload progress is reported only once, with no bytes remaining and just
                    // before completion; the SDK reports it as the bytes are sent.
                    listener.onUploadProgress(size, 0, op);
                    listener.onUploadCompleted(op);
                }
            });
        } catch (Exception e) {
            uploadFailed(path, e, listener, userState);
        }
    }

    private void uploadFailed(String path, final Exception e, final LiveUploadOperationListener listener,
            Object userState) {
        final LiveOperation op = new LiveOperation("PUT", path, error(e.getMessage()), userState);
        LiveAuthClient.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onUploadFailed(new LiveOperationException(e.getMessage()), op);
            }
        });
    }

    private JSONObject get(String path) throws IOException, JSONException {
        if (path.equals("me")) {
            JSONObject me = new JSONObject();
            me.put("id", LiveAuthClient.LOCAL_USER_ID);
            me.put("name", "Local User");
            me.put("first_name", "Local");
            me.put("last_name", "User");
            JSONObject emails = new JSONObject();
            emails.put("preferred", "local-user@localhost");
            emails.put("account", "local-user@localhost");
            me.put("emails", emails);
            return me;
        }
        if (path.equals("me/picture")) {
            // The local user has no picture.
            return new JSONObject();
        }
        if (path.endsWith("/files")) {
            File dir = folder(path.substring(0, path.length() - "/files".length()));
            JSONArray data = new JSONArray();
            File[] children = dir.listFiles();
            if (children != null) {
                java.util.Arrays.sort(children);
                for (File c : children) data.put(item(c));
            }
            return new JSONObject().put("data", data);
        }
        return item(resolve(path));
    }

    private JSONObject item(File f) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", id(f));
        o.put("name", f.equals(root()) ? "SkyDrive" : f.getName());
        o.put("type", f.isDirectory() ? "folder" : "file");
        o.put("size", f.isDirectory() ? 0 : f.length());
        o.put("updated_time", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US)
                .format(new java.util.Date(f.lastModified())));
        if (!f.equals(root())) o.put("parent_id", id(f.getParentFile()));
        return o;
    }

    private String id(File f) {
        String rel = root().toURI().relativize(f.toURI()).getPath();
        if (rel.endsWith("/")) rel = rel.substring(0, rel.length() - 1);
        return (f.isDirectory() ? "folder." : "file.") + rel;
    }

    private File folder(String path) throws IOException {
        File f = resolve(path);
        if (!f.isDirectory()) throw new IOException("resource_not_found");
        return f;
    }

    /** Maps "me/skydrive" and the item ids to the drive folder's files. */
    private File resolve(String path) throws IOException {
        if (path.isEmpty() || path.equals("me/skydrive")) return root();
        String rel;
        if (path.startsWith("folder.")) rel = path.substring("folder.".length());
        else if (path.startsWith("file.")) rel = path.substring("file.".length());
        else throw new IOException("resource_not_found");
        File f = rel.isEmpty() ? root() : new File(root(), rel);
        if (!inside(f) && !f.equals(root())) throw new IOException("resource_not_found");
        if (!f.exists()) throw new IOException("resource_not_found");
        return f;
    }

    private boolean inside(File f) {
        try {
            String r = root().getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(r);
        } catch (IOException e) {
            return false;
        }
    }

    private File root() {
        return session.getAuthClient().driveRoot();
    }

    private static String trim(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    private static JSONObject error(String code) {
        JSONObject o = new JSONObject();
        try {
            o.put("error", new JSONObject().put("code", code).put("message", code.replace('_', ' ')));
        } catch (JSONException ignored) {
        }
        return o;
    }

    private static void complete(String method, String path, JSONObject result, final LiveOperationListener listener,
            Object userState) {
        final LiveOperation op = new LiveOperation(method, path, result, userState);
        LiveAuthClient.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(op);
            }
        });
    }

    private static void fail(String method, String path, final Exception e, final LiveOperationListener listener,
            Object userState) {
        String code = e.getMessage() == null ? "request_failed" : e.getMessage();
        final LiveOperation op = new LiveOperation(method, path, error(code), userState);
        LiveAuthClient.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(new LiveOperationException(op.getResult().optJSONObject("error").optString("message")), op);
            }
        });
    }
}
