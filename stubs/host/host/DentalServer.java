/*
 * Stand-in for the Dental CPD service behind DentalAPI, which can't be had here: a small plain-HTTP
 * server on loopback serving every path and method DentalAPI calls, with the JSON field names
 * DentalParser reads. Accounts, sessions, CPD logs, certificates, GDC details and each account's
 * archive (the lectures its scans answered) live in memory; topics, lectures, attendance codes, the GDC register, terms and printers come from
 * server-data.json. Refusals are 200 replies with "errorMessage". Under /cloudprint it also stands
 * in for the cloud print service that CloudManager calls.
 */
package host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DentalServer {

    private static final String SESSION_COOKIE = "session";

    /** One user account with its logs and certificate files. */
    public static class Account {
        final long id;
        final String email;
        String password;
        final String gdcNumber;
        JSONObject register;
        String gdcUserName = "";
        String gdcPassword = "";
        String memorableWord = "";
        int cpdYearStart;
        int cpdYearEnd;
        final Map<Long, JSONObject> logs = new LinkedHashMap<Long, JSONObject>();
        final Map<Long, byte[]> certificates = new HashMap<Long, byte[]>();
        final Map<Long, String> certificateTypes = new HashMap<Long, String>();
        /** The lectures that this account's QR scans answered: its archive. */
        final Map<String, JSONObject> lectures = new LinkedHashMap<String, JSONObject>();

        Account(long id, String email, String password, String gdcNumber) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.gdcNumber = gdcNumber;
        }
    }

    /** A document submitted to a cloud printer. */
    public static class PrintJob {
        public final String id;
        public final String printerId;
        public final String title;
        public final String contentType;
        public final byte[] content;

        PrintJob(String id, String printerId, String title, String contentType, byte[] content) {
            this.id = id;
            this.printerId = printerId;
            this.title = title;
            this.contentType = contentType;
            this.content = content;
        }
    }

    private final JSONObject data;
    private ServerSocket socket;
    private Thread acceptor;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private int port;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    private final List<PrintJob> printJobs = new ArrayList<PrintJob>();
    private long nextId = 1000;
    private int nextJob = 1;

    public DentalServer() throws IOException {
        data = readData();
        start(0);
    }

    /** Serves on the port (0: any free one); with stop, it stands for the connection coming back. */
    public void start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        socket = server;
        this.port = server.getLocalPort();
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket client = server.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException closed) {
                    return;
                }
            }
        }, "DentalServer");
        accept.setDaemon(true);
        accept.start();
        acceptor = accept;
    }

    public int getPort() {
        return port;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/Api";
    }

    public String getCloudPrintUrl() {
        return "http://127.0.0.1:" + getPort() + "/cloudprint";
    }

    public void stop() {
        try {
            socket.close();
            // The listener is gone only once its accept thread has left: until then a connection
            // could still be taken.
            acceptor.join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<PrintJob> getPrintJobs() {
        return new ArrayList<PrintJob>(printJobs);
    }

    private Account getAccount(String email) {
        return accounts.get(email.toLowerCase());
    }

    public synchronized List<JSONObject> getLogs(String email) {
        return new ArrayList<JSONObject>(getAccount(email).logs.values());
    }

    public synchronized byte[] getCertificate(String email, long logId) {
        return getAccount(email).certificates.get(logId);
    }

    public String getGdcDetails(String email) {
        Account a = getAccount(email);
        return a.gdcUserName + "|" + a.gdcPassword + "|" + a.memorableWord;
    }

    private static JSONObject readData() throws IOException {
        try (InputStream in = DentalServer.class.getResourceAsStream("/server-data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- the app's service

    private void handleApi(Exchange ex) throws IOException {
        try {
            String method = ex.method;
            String path = ex.uri.getPath().substring("/Api/".length());
            Map<String, String> query = parseForm(ex.uri.getRawQuery());
            String[] parts = path.split("/");
            byte[] body = ex.body;
            synchronized (this) {
                route(ex, method, path, parts, query, body);
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(Exchange ex, String method, String path, String[] parts,
                       Map<String, String> query, byte[] body) throws IOException, JSONException {
        if (path.equals("Topics") && method.equals("GET")) {
            sendJson(ex, new JSONObject().put("topics", data.getJSONArray("topics")));
        } else if (path.equals("Terms") && method.equals("GET")) {
            send(ex, 200, "text/html", data.getString("terms").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("Authentication/Login") && method.equals("POST")) {
            login(ex, parseForm(body));
        } else if (path.equals("Registration/SignUp") && method.equals("POST")) {
            signUp(ex, parseForm(body));
        } else if (path.equals("RemindPassword") && method.equals("POST")) {
            remindPassword(ex, parseForm(body));
        } else if (parts[0].equals("CertificateFiles") && method.equals("GET")) {
            certificateFile(ex, Long.parseLong(parts[1]));
        } else if (parts[0].equals("UserCertificates") && parts[1].equals("Folder")) {
            folder(ex, Long.parseLong(parts[2]), parts[3]);
        } else {
            Account account = sessionAccount(ex);
            if (account == null) {
                sendError(ex, "Please log in");
            } else {
                routeUser(ex, account, method, path, parts, query, body);
            }
        }
    }

    private void routeUser(Exchange ex, Account a, String method, String path, String[] parts,
                           Map<String, String> query, byte[] body) throws IOException, JSONException {
        if (path.equals("UserProfile") && method.equals("GET")) {
            sendJson(ex, userData(a));
        } else if (path.equals("UserProfile/UpdateGDC") && method.equals("POST")) {
            updateGdc(ex, a, parseForm(body));
        } else if (path.equals("CpdLogRecords") && method.equals("GET")) {
            sendJson(ex, new JSONArray(a.logs.values()));
        } else if (path.equals("CpdLogRecords") && method.equals("POST")) {
            JSONObject log = newLog(a);
            fillLog(log, parseForm(body));
            sendJson(ex, new JSONObject().put("id", log.getLong("Id")).put("successMessage", "The CPD log has been added"));
        } else if (parts[0].equals("CpdLogRecords") && parts.length == 2) {
            JSONObject log = a.logs.get(Long.parseLong(parts[1]));
            if (log == null) {
                sendError(ex, "No such CPD log");
            } else if (method.equals("GET")) {
                sendJson(ex, log);
            } else if (method.equals("PUT")) {
                updateLog(log, parseForm(body));
                sendJson(ex, new JSONObject().put("id", log.getLong("Id")).put("successMessage", "The CPD log has been updated"));
            } else if (method.equals("DELETE")) {
                a.logs.remove(log.getLong("Id"));
                a.certificates.remove(log.getLong("Id"));
                sendJson(ex, new JSONObject().put("successMessage", "The CPD log has been deleted"));
            }
        } else if (parts[0].equals("CPDLogCertificate") && parts.length == 2) {
            certificate(ex, a, method, Long.parseLong(parts[1]), body);
        } else if (parts[0].equals("UserCertificates") && parts[1].equals("GetCertificatesByYear")) {
            certificatesByYear(ex, a, parts[2]);
        } else if (path.equals("Archive") && method.equals("GET")) {
            if (query.containsKey("id")) {
                lecturePdf(ex, Long.parseLong(query.get("id")));
            } else {
                sendJson(ex, archive(new JSONArray(a.lectures.values()), null));
            }
        } else if (path.equals("QR/QqCodeContent") && method.equals("PUT")) {
            qrCode(ex, a, parseForm(body).get("QrLocation"));
        } else {
            send(ex, 404, "text/plain", ("No " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(Exchange ex, Map<String, String> form) throws IOException, JSONException {
        Account a = accounts.get(String.valueOf(form.get("login")).toLowerCase());
        if (a == null || !a.password.equals(form.get("password"))) {
            sendError(ex, "The e-mail or password is wrong");
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, a);
        ex.responseHeaders.add("Set-Cookie: " + SESSION_COOKIE + "=" + token + "; Path=/");
        sendJson(ex, new JSONObject().put("successMessage", "Logged in"));
    }

    private void signUp(Exchange ex, Map<String, String> form) throws IOException, JSONException {
        String email = form.get("login");
        String password = form.get("password");
        String gdc = form.get("gdcNumber");
        if (isEmpty(email) || isEmpty(password) || isEmpty(gdc)) {
            sendError(ex, "E-mail, password and GDC number are required");
        } else if (accounts.containsKey(email.toLowerCase())) {
            sendError(ex, "An account with this e-mail already exists");
        } else {
            Account a = new Account(nextId++, email, password, gdc);
            JSONArray register = data.getJSONArray("register");
            a.register = new JSONObject();
            for (int i = 0; i < register.length(); i++) {
                if (register.getJSONObject(i).getString("GDCNumber").equals(gdc)) {
                    a.register = register.getJSONObject(i);
                }
            }
            a.cpdYearStart = Calendar.getInstance().get(Calendar.YEAR);
            a.cpdYearEnd = a.cpdYearStart
                    + data.getJSONObject("newAccount").getJSONObject("UserType").getInt("TimeInterval") - 1;
            accounts.put(email.toLowerCase(), a);
            sendJson(ex, new JSONObject().put("successMessage", "An activation link has been sent to " + email));
        }
    }

    private void remindPassword(Exchange ex, Map<String, String> form) throws IOException, JSONException {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(form.get("email")) || a.gdcNumber.equals(form.get("gdcNumber"))) {
                sendJson(ex, new JSONObject().put("successMessage", "A reminder has been sent to " + a.email));
                return;
            }
        }
        sendError(ex, "No account has this e-mail or GDC number");
    }

    private void updateGdc(Exchange ex, Account a, Map<String, String> form) throws IOException, JSONException {
        if (isEmpty(form.get("GdcUsername")) || isEmpty(form.get("GdcPassword")) || isEmpty(form.get("MemorableWord"))) {
            sendError(ex, "GDC user name, password and memorable word are required");
            return;
        }
        a.gdcUserName = form.get("GdcUsername");
        a.gdcPassword = form.get("GdcPassword");
        a.memorableWord = form.get("MemorableWord");
        sendJson(ex, new JSONObject().put("successMessage", "The GDC account has been updated"));
    }

    private JSONObject userData(Account a) throws JSONException {
        JSONObject defaults = data.getJSONObject("newAccount");
        JSONObject type = defaults.getJSONObject("UserType");
        JSONObject user = new JSONObject()
                .put("IdUser", a.id)
                .put("Title", a.register.optString("Title"))
                .put("FirstName", a.register.optString("FirstName"))
                .put("MiddleName", a.register.optString("MiddleName"))
                .put("LastName", a.register.optString("LastName"))
                .put("GDCNumber", a.gdcNumber)
                .put("ContactEmailAddress", a.email)
                .put("Credits", defaults.getInt("Credits"))
                .put("UserType", new JSONObject(type.toString())
                        .put("StartDate", "01/01/" + a.cpdYearStart)
                        .put("EndDate", "31/12/" + a.cpdYearEnd));
        user.put("GdcAccount", new JSONObject()
                .put("GdcUserName", a.gdcUserName)
                .put("GdcPassword", a.gdcPassword)
                .put("MemorableWord", a.memorableWord)
                .put("TotalVerifiedHours", type.getInt("VerifiedHours"))
                .put("TotalNonVerifiedHours", type.getInt("UnverifiedHours"))
                .put("AutoSend", false)
                .put("CpdYearStart", a.cpdYearStart)
                .put("CpdYearEnd", a.cpdYearEnd));
        return user;
    }

    private JSONObject newLog(Account a) throws JSONException {
        long id = nextId++;
        JSONObject log = new JSONObject()
                .put("Id", id)
                .put("IsSystemRecord", false)
                .put("isHasCertificate", false)
                .put("imageUri", "");
        a.logs.put(id, log);
        return log;
    }

    private static final String[] TEXT_FIELDS = {"CPDType", "SubTopic", "Topic", "Location", "Notes", "Title", "Provider", "Date"};

    private void fillLog(JSONObject log, Map<String, String> form) throws JSONException {
        for (String field : TEXT_FIELDS) {
            log.put(field, form.containsKey(field) ? form.get(field) : "");
        }
        log.put("DateForStatistic", log.getString("Date"));
        log.put("IsVerified", Boolean.parseBoolean(form.get("IsVerified")));
        log.put("IsCore", Boolean.parseBoolean(form.get("IsCore")));
        log.put("Minutes", form.containsKey("Minutes") ? Integer.parseInt(form.get("Minutes")) : 0);
    }

    /** A system record (made by an attendance scan) keeps all but its notes. */
    private void updateLog(JSONObject log, Map<String, String> form) throws JSONException {
        if (log.getBoolean("IsSystemRecord")) {
            log.put("Notes", form.containsKey("Notes") ? form.get("Notes") : "");
        } else {
            fillLog(log, form);
        }
    }

    private void certificate(Exchange ex, Account a, String method, long logId, byte[] body)
            throws IOException, JSONException {
        JSONObject log = a.logs.get(logId);
        if (log == null) {
            sendError(ex, "No such CPD log");
        } else if (method.equals("PUT")) {
            if (body.length == 0) {
                sendError(ex, "The certificate is empty");
                return;
            }
            a.certificates.put(logId, body);
            String type = ex.header("Content-Type");
            a.certificateTypes.put(logId, type == null ? "image/jpeg" : type);
            log.put("isHasCertificate", true);
            log.put("imageUri", getBaseUrl() + "/CertificateFiles/" + logId);
            sendJson(ex, new JSONObject().put("successMessage", "The certificate has been uploaded"));
        } else if (method.equals("DELETE")) {
            a.certificates.remove(logId);
            log.put("isHasCertificate", false);
            log.put("imageUri", "");
            sendJson(ex, new JSONObject().put("successMessage", "The certificate has been deleted"));
        } else if (!a.certificates.containsKey(logId)) {
            sendError(ex, "This CPD log has no certificate");
        } else {
            send(ex, 200, a.certificateTypes.get(logId), a.certificates.get(logId));
        }
    }

    private void certificateFile(Exchange ex, long logId) throws IOException {
        for (Account a : accounts.values()) {
            if (a.certificates.containsKey(logId)) {
                send(ex, 200, a.certificateTypes.get(logId), a.certificates.get(logId));
                return;
            }
        }
        send(ex, 404, "text/plain", "No certificate".getBytes(StandardCharsets.UTF_8));
    }

    private List<JSONObject> certificateLogs(Account a, String year) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject log : a.logs.values()) {
            if (a.certificates.containsKey(log.getLong("Id")) && log.getString("Date").endsWith("/" + year)) {
                result.add(log);
            }
        }
        return result;
    }

    private void certificatesByYear(Exchange ex, Account a, String year) throws IOException, JSONException {
        JSONArray certificates = new JSONArray();
        for (JSONObject log : certificateLogs(a, year)) {
            certificates.put(new JSONObject()
                    .put("CertificateId", log.getLong("Id"))
                    .put("Name", log.getString("Title"))
                    .put("Link", log.getString("imageUri")));
        }
        sendJson(ex, new JSONObject()
                .put("FolderLink", getBaseUrl() + "/UserCertificates/Folder/" + a.id + "/" + year)
                .put("certificates", certificates));
    }

    /** The shared folder page of one user's certificates of one year. */
    private void folder(Exchange ex, long accountId, String year) throws IOException, JSONException {
        StringBuilder html = new StringBuilder("<html><body><h1>CPD certificates " + year + "</h1>");
        for (Account a : accounts.values()) {
            if (a.id == accountId) {
                for (JSONObject log : certificateLogs(a, year)) {
                    html.append("<p><a href=\"").append(log.getString("imageUri")).append("\">")
                            .append(log.getString("Title")).append("</a></p>");
                }
            }
        }
        send(ex, 200, "text/html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Archive entries as DentalParser reads them: each lecture wrapped with its module flag. */
    private JSONArray archive(JSONArray lectures, String qrCode) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < lectures.length(); i++) {
            JSONObject lecture = lectures.getJSONObject(i);
            if (qrCode == null || qrCode.equals(lecture.getString("QrCode"))) {
                result.put(new JSONObject()
                        .put("isModule", lecture.getBoolean("isModule"))
                        .put("archiveItem", new JSONObject()
                                .put("Id", lecture.getLong("Id"))
                                .put("Title", lecture.getString("Title"))
                                .put("Topic", lecture.getString("Topic"))
                                .put("SubTopic", lecture.getString("SubTopic"))
                                .put("Location", lecture.getString("Location"))
                                .put("isHasArticleFileName", true)
                                .put("articleFileName", lecture.getLong("Id") + ".pdf")));
            }
        }
        return result;
    }

    private void lecturePdf(Exchange ex, long id) throws IOException, JSONException {
        JSONArray lectures = data.getJSONArray("lectures");
        for (int i = 0; i < lectures.length(); i++) {
            if (lectures.getJSONObject(i).getLong("Id") == id) {
                send(ex, 200, "application/pdf", pdf(lectures.getJSONObject(i).getString("Title")));
                return;
            }
        }
        sendError(ex, "No such lecture");
    }

    /** A one-page PDF whose only text is the title. */
    static byte[] pdf(String title) {
        String text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * A lecture code answers its lecture and adds it to the account's archive; an attendance code
     * adds a system CPD log.
     */
    private void qrCode(Exchange ex, Account a, String code) throws IOException, JSONException {
        JSONArray lectures = archive(data.getJSONArray("lectures"), code);
        if (lectures.length() > 0) {
            JSONArray all = data.getJSONArray("lectures");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("QrCode").equals(code)) {
                    a.lectures.put(code, all.getJSONObject(i));
                }
            }
            sendJson(ex, new JSONObject().put("IsCpdLogRecord", false).put("Lecture", lectures));
            return;
        }
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (event.getString("QrCode").equals(code)) {
                JSONObject log = newLog(a);
                Map<String, String> form = new HashMap<String, String>();
                for (String field : TEXT_FIELDS) {
                    form.put(field, event.optString(field));
                }
                form.put("Date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                form.put("Minutes", Integer.toString(event.getInt("Minutes")));
                form.put("IsCore", Boolean.toString(event.getBoolean("IsCore")));
                form.put("IsVerified", Boolean.toString(event.getBoolean("IsVerified")));
                fillLog(log, form);
                log.put("IsSystemRecord", true);
                sendJson(ex, new JSONObject().put("IsCpdLogRecord", true).put("CpdLogRecord", log));
                return;
            }
        }
        sendError(ex, "This QR code is not known");
    }

    private Account sessionAccount(Exchange ex) {
        String cookies = ex.header("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- cloud print

    private void handleCloudPrint(Exchange ex) throws IOException {
        try {
            String action = ex.uri.getPath().substring("/cloudprint".length());
            String auth = String.valueOf(ex.header("Authorization"));
            byte[] body = ex.body;
            // A request made before any account login carries no token.
            if (!auth.startsWith("GoogleLogin auth=") || auth.endsWith("auth=null")) {
                send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Getting here takes only a GoogleLogin header whose token is anything but the literal
            // "null", whereas the real cloud print service checks that the token belongs to a
            // signed-in account.
            Map<String, Part> parts = parseMultipart(ex.header("Content-Type"), body);
            synchronized (this) {
                cloudPrint(ex, action, parts);
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void cloudPrint(Exchange ex, String action, Map<String, Part> parts) throws IOException, JSONException {
        JSONArray printers = data.getJSONArray("printers");
        if (action.equals("/search")) {
            sendJson(ex, new JSONObject().put("success", true).put("printers", printers));
        } else if (action.equals("/submit")) {
            String printerId = parts.containsKey("printerid") ? parts.get("printerid").text() : "";
            boolean known = false;
            for (int i = 0; i < printers.length(); i++) {
                known |= printers.getJSONObject(i).getString("id").equals(printerId);
            }
            if (!known || !parts.containsKey("content")) {
                sendJson(ex, new JSONObject().put("success", false).put("message", "Unknown printer or no content"));
                return;
            }
            Part content = parts.get("content");
            printJobs.add(new PrintJob("job-" + nextJob++, printerId, parts.get("title").text(),
                    content.contentType, content.data));
            sendJson(ex, new JSONObject().put("success", true).put("message", "Print job added."));
        } else if (action.equals("/jobs")) {
            JSONArray jobs = new JSONArray();
            for (PrintJob job : printJobs) {
                // Every job reports QUEUED for as long as it is kept here, whereas on the real
                // cloud print service a job's status moves on as the printer takes it and finishes
                // it.
                jobs.put(new JSONObject().put("id", job.id).put("printerid", job.printerId)
                        .put("title", job.title).put("contentType", job.contentType)
                        .put("status", "QUEUED").put("tags", new JSONArray()));
            }
            sendJson(ex, new JSONObject().put("success", true).put("jobs", jobs));
        } else if (action.equals("/deletejob")) {
            String jobId = parts.containsKey("jobid") ? parts.get("jobid").text() : "";
            for (PrintJob job : printJobs) {
                if (job.id.equals(jobId)) {
                    printJobs.remove(job);
                    sendJson(ex, new JSONObject().put("success", true).put("message", "Print job deleted."));
                    return;
                }
            }
            sendJson(ex, new JSONObject().put("success", false).put("message", "No print job " + jobId));
        } else {
            send(ex, 404, "text/plain", action.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<String, Part>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(b + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                if (line.startsWith("Content-Disposition:")) {
                    int n = line.indexOf("name=\"");
                    name = line.substring(n + 6, line.indexOf('"', n + 6));
                } else if (line.startsWith("Content-Type:")) {
                    part.contentType = line.substring("Content-Type:".length()).trim();
                }
            }
            int dataStart = headerEnd + 4;
            part.data = new byte[next - dataStart];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            parts.put(name, part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- plumbing

    private static Map<String, String> parseForm(byte[] body) {
        return parseForm(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> result = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return result;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                result.put(URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void sendError(Exchange ex, String message) throws IOException, JSONException {
        sendJson(ex, new JSONObject().put("errorMessage", message));
    }

    private static void sendJson(Exchange ex, Object json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Headers go out spelt as here ("Content-Type"), as a real server writes them. */
    private static void send(Exchange ex, int code, String type, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code == 200 ? " OK" : " Error")
                .append("\r\nContent-Type: ").append(type)
                .append("\r\nContent-Length: ").append(body.length)
                .append("\r\nConnection: close\r\n");
        for (String header : ex.responseHeaders) {
            head.append(header).append("\r\n");
        }
        ex.out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        ex.out.write(body);
        ex.out.flush();
    }

    /** One HTTP request on its connection, and the headers its reply adds. */
    static class Exchange {
        String method;
        URI uri;
        final Map<String, String> headers = new HashMap<String, String>();
        byte[] body;
        final List<String> responseHeaders = new ArrayList<String>();
        OutputStream out;

        String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** Reads one request (its body by Content-Length), routes it and closes the connection. */
    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedInputStream in = new BufferedInputStream(c.getInputStream());
            Exchange ex = new Exchange();
            String[] request = readLine(in).split(" ");
            ex.method = request[0];
            ex.uri = URI.create(request[1]);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                ex.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            ex.body = in.readNBytes(ex.header("Content-Length") == null ? 0 : Integer.parseInt(ex.header("Content-Length")));
            ex.out = c.getOutputStream();
            if (request.length != 3) {
                // A request line is method, target and version: a raw space in the target breaks it.
                send(ex, 400, "text/plain", "Bad request line".getBytes(StandardCharsets.UTF_8));
            } else if (ex.uri.getPath().startsWith("/cloudprint/")) {
                handleCloudPrint(ex);
            } else if (ex.uri.getPath().startsWith("/Api/")) {
                handleApi(ex);
            } else {
                send(ex, 404, "text/plain", ex.uri.getPath().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
