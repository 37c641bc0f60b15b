/*
 * Stand-in for the app's sync server, which can't be had: a small replacement written from the
 * client's code (sync/SyncClient, OutputWriter, InputReader, SyncNtpClient,
 * lib/io/HttpSplitMultipartRequest, gui/helper/ResourcesDownloader, gui/FrmAppUpdate). It is not
 * the product's server.
 *
 * Set the app's "serverurl" to http://127.0.0.1:<port>/mdc/sync (any path works). From that URL
 * the client derives the others, and so does this server:
 *   POST <serverurl>            CMD_LOGIN, CMD_CM_REGISTER, CMD_SYNCDATA, CMD_TABGEN (DataInput/Output)
 *   POST <serverurl>mediamps    file upload in segments (multipart/form-data)
 *   POST <serverurl>ntp         server time, "yyyyMMddHHmmss"
 *   GET  <base>resources/<path> files of <data>/resources (base = serverurl up to its last '/')
 *   GET  <base>update/<file>    the app update file of <data>/update
 *
 * Data folder (read on each request, UTF-8):
 *   users.properties            user=password
 *   update.properties           version=<versionName offered>, file=<file in update/>; the update is
 *                               offered to clients whose version differs
 *   <table>.txt                 one table a file, named as the client's tables (questionnaires,
 *                               questions, answersitems, tabgen, ...): first line the field names,
 *                               then one row a line; fields separated by a tab; "\n", "\t" and "\\"
 *                               in a value stand for newline, tab and backslash; lines starting with
 *                               '#' and blank lines are skipped. tabgen.txt is handed out by
 *                               CMD_TABGEN, one lookup table (tabname) a step; the others go with
 *                               CMD_SYNCDATA.
 * State folder (written):
 *   cmregister.properties       user=push registration id
 *   <user>/<table>.txt          the rows the client unloaded (answers, answersext, answersgroups,
 *                               calendarevents, ...), in the data folder's format
 *   <user>/files/<name>         uploaded files; <user>/files.txt lists them with idq, idgr, idd
 *
 * Usage: java com.belsaro.mdc.stubs.sync.SyncServer [port=8099] [dataDir=stubs/sync-data]
 *        [stateDir=target/sync-server-state]
 */
package com.belsaro.mdc.stubs.sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class SyncServer {

	// Protocol values, as in SyncClient
	private static final String SYNC_PROTOCOL_VERSION = "SYV:2";
	private static final int SRV_RET_CODE_LOGIN_ERROR = 0;
	private static final int SRV_RET_CODE_LOGIN_OK = 1;
	private static final int SRV_RET_CODE_CMREGISTERID_OK = 40;
	private static final int SRV_RET_CODE_CMREGISTERID_ERROR = 41;
	private static final int SRV_RET_CODE_LOADDATA_OK = 10;
	private static final int SRV_RET_CODE_LOADDATA_ERROR = 11;
	private static final int SRV_RET_CODE_UNLOADATA_OK = 20;
	private static final int SRV_RET_CODE_UNLOADDATA_ERROR = 21;
	private static final int SRV_RET_CODE_UNLOADTGDATA_OK_LAST = 30;
	private static final int SRV_RET_CODE_UNLOADTGDATA_OK_MORE = 31;
	private static final String FIELD_SEP = "|?|";
	private static final String NEW_LINE_REPLACEMENT = "$#!NL!#$";
	private static final String DATA_END = "#!#!--END--!#!#";

	/** The tables InputReader takes, in the order they are sent; tabgen goes by CMD_TABGEN. */
	private static final String[] SYNC_TABLES = { "configtable", "questionnairesgroups", "questionnaires",
			"questionnairesext", "questions", "answersitems", "questionsactions", "tabgendef", "tabgenext",
			"tabgens1", "tabgenacq", "translations", "scripts" };
	private static final String TABGEN_TABLE = "tabgen";

	private final int requestedPort;
	private final File dataDir;
	private final File stateDir;
	private HttpServer server;
	/** Sync session id -> user, handed out by CMD_SYNCDATA and checked by CMD_TABGEN. */
	private final Map<Integer, String> sessions = new HashMap<Integer, String>();
	private int lastSessionId = 0;

	public SyncServer(int port, File dataDir, File stateDir) {
		this.requestedPort = port;
		this.dataDir = dataDir;
		this.stateDir = stateDir;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		File data = new File(args.length > 1 ? args[1] : "stubs/sync-data");
		File state = new File(args.length > 2 ? args[2] : "target/sync-server-state");
		SyncServer s = new SyncServer(port, data, state);
		s.start();
		System.out.println("Sync server: data " + data.getAbsolutePath() + ", state " + state.getAbsolutePath());
		System.out.println("Set the app's server url to http://" + InetAddress.getLoopbackAddress().getHostAddress()
				+ ":" + s.getPort() + "/mdc/sync");
	}

	/** Binds to the loopback address only; port 0 takes a free port (see getPort). */
	public void start() throws IOException {
		stateDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] reply;
			if ("GET".equals(ex.getRequestMethod())) {
				reply = download(path);
			} else if (path.endsWith("mediamps")) {
				reply = upload(ex);
			} else if (path.endsWith("ntp")) {
				reply = time(ex.getRequestBody());
			} else {
				reply = command(ex, path);
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
				ex.getResponseBody().write(reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------------------------------
	// Commands
	// ------------------------------------------------------------------------------------------

	private byte[] command(HttpExchange ex, String path) throws IOException {
		DataInputStream is = new DataInputStream(ex.getRequestBody());
		// "COMMAND-clientVersion-SYV:2"
		String header = is.readUTF();
		int idx = header.indexOf('-');
		if (idx < 0 || !header.endsWith("-" + SYNC_PROTOCOL_VERSION)) {
			log("unknown request header: " + header);
			return null;
		}
		String cmd = header.substring(0, idx);
		String clientVersion = header.substring(idx + 1, header.length() - SYNC_PROTOCOL_VERSION.length() - 1);
		String user = is.readUTF();
		String password = is.readUTF();
		boolean logged = checkUser(user, password);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
		if (cmd.equals("CMD_LOGIN")) {
			is.readUTF(); // last logged user
			os.writeInt(logged ? SRV_RET_CODE_LOGIN_OK : SRV_RET_CODE_LOGIN_ERROR);
			log(cmd + " " + user + (logged ? " ok" : " refused") + " [" + clientVersion + "]");
		} else if (cmd.equals("CMD_CM_REGISTER")) {
			String registerId = is.readUTF();
			if (logged) {
				File f = new File(stateDir, "cmregister.properties");
				Properties p = loadProperties(f);
				p.setProperty(user, registerId);
				try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
					p.store(w, "push registration id of each user");
				}
			}
			os.writeInt(logged ? SRV_RET_CODE_CMREGISTERID_OK : SRV_RET_CODE_CMREGISTERID_ERROR);
			log(cmd + " " + user + (logged ? " registered " + registerId : " refused"));
		} else if (cmd.equals("CMD_SYNCDATA")) {
			boolean lastSyncDone = Boolean.parseBoolean(is.readUTF());
			// The unloaded data follows in parts of up to 1024 chars, until the end of the body
			StringBuilder sb = new StringBuilder();
			try {
				while (true) {
					sb.append(is.readUTF());
				}
			} catch (EOFException eof) {
			}
			if (!logged) {
				os.writeInt(SRV_RET_CODE_LOGIN_ERROR);
				os.writeInt(SRV_RET_CODE_LOADDATA_ERROR);
				os.writeInt(SRV_RET_CODE_UNLOADDATA_ERROR);
				os.writeInt(0);
				log(cmd + " " + user + " refused");
			} else {
				int rows = storeUnloadedData(user, sb.toString());
				byte[] data = gzip(buildSyncPayload(lastSyncDone, clientVersion, ex, path));
				int sessionId = ++lastSessionId;
				sessions.put(sessionId, user);
				os.writeInt(SRV_RET_CODE_LOGIN_OK);
				os.writeInt(SRV_RET_CODE_LOADDATA_OK);
				os.writeInt(SRV_RET_CODE_UNLOADATA_OK);
				os.writeInt(sessionId);
				os.writeInt(data.length);
				os.write(data);
				log(cmd + " " + user + ": " + rows + " rows received, session " + sessionId
						+ (lastSyncDone ? "" : ", full reload"));
			}
		} else if (cmd.equals("CMD_TABGEN")) {
			int sessionId = is.readInt();
			int step = is.readInt();
			if (!logged) {
				os.writeInt(SRV_RET_CODE_LOGIN_ERROR);
				os.writeInt(SRV_RET_CODE_UNLOADDATA_ERROR);
				log(cmd + " " + user + " refused");
			} else {
				// One lookup table (tabname) a step, in the order of tabgen.txt
				List<String[]> rows = readTable(new File(dataDir, TABGEN_TABLE + ".txt"));
				List<String> tabNames = new ArrayList<String>();
				int tabNameIdx = rows.isEmpty() ? -1 : indexOf(rows.get(0), "tabname");
				for (int i = 1; i < rows.size() && tabNameIdx >= 0; i++) {
					if (!tabNames.contains(rows.get(i)[tabNameIdx])) {
						tabNames.add(rows.get(i)[tabNameIdx]);
					}
				}
				int steps = Math.max(1, tabNames.size());
				if (!user.equals(sessions.get(sessionId)) || step < 1 || step > steps) {
					os.writeInt(SRV_RET_CODE_LOGIN_OK);
					os.writeInt(SRV_RET_CODE_UNLOADDATA_ERROR);
					log(cmd + " " + user + ": no step " + step + " in session " + sessionId);
				} else {
					StringBuilder payload = new StringBuilder("VERSION=2\n");
					if (!tabNames.isEmpty()) {
						List<String[]> stepRows = new ArrayList<String[]>();
						stepRows.add(rows.get(0));
						for (int i = 1; i < rows.size(); i++) {
							if (rows.get(i)[tabNameIdx].equals(tabNames.get(step - 1))) {
								stepRows.add(rows.get(i));
							}
						}
						appendTable(payload, TABGEN_TABLE, stepRows);
					}
					payload.append(DATA_END).append('\n');
					byte[] data = gzip(payload.toString());
					os.writeInt(SRV_RET_CODE_LOGIN_OK);
					os.writeInt(step == steps ? SRV_RET_CODE_UNLOADTGDATA_OK_LAST : SRV_RET_CODE_UNLOADTGDATA_OK_MORE);
					os.writeInt(data.length);
					os.write(data);
					log(cmd + " " + user + ": step " + step + " of " + steps
							+ (tabNames.isEmpty() ? "" : " (" + tabNames.get(step - 1) + ")"));
				}
			}
		} else {
			log("unknown command: " + cmd);
			return null;
		}
		os.flush();
		return baos.toByteArray();
	}

	private boolean checkUser(String user, String password) throws IOException {
		String pwd = loadProperties(new File(dataDir, "users.properties")).getProperty(user);
		return pwd != null && pwd.equals(password);
	}

	/**
	 * The payload InputReader parses: VERSION=2, the commands, then for each table T=, TF= and an
	 * RO=1 (insert or replace) and V= line for each row, and the terminator.
	 */
	private String buildSyncPayload(boolean lastSyncDone, String clientVersion, HttpExchange ex, String path)
			throws IOException {
		StringBuilder sb = new StringBuilder("VERSION=2\n");
		// A client whose last sync did not complete gets everything anew
		if (!lastSyncDone) {
			sb.append("CMD=DELETE_ALL\n");
		}
		Properties update = loadProperties(new File(dataDir, "update.properties"));
		String version = update.getProperty("version", "");
		String appVersion = clientVersion.indexOf(" [") >= 0 ? clientVersion.substring(0, clientVersion.indexOf(" [")) : clientVersion;
		if (version.length() > 0 && !version.equals(appVersion)) {
			// InputReader takes the url after "UPDATE_APP" and one separator char
			sb.append("CMD=UPDATE_APP=http://").append(ex.getRequestHeaders().getFirst("Host"))
					.append(path.substring(0, path.lastIndexOf('/') + 1)).append("update/")
					.append(update.getProperty("file", "")).append('\n');
		}
		for (String table : SYNC_TABLES) {
			List<String[]> rows = readTable(new File(dataDir, table + ".txt"));
			if (!rows.isEmpty()) {
				appendTable(sb, table, rows);
			}
		}
		sb.append(DATA_END).append('\n');
		return sb.toString();
	}

	private static void appendTable(StringBuilder sb, String table, List<String[]> rows) {
		sb.append("T=").append(table).append('\n');
		sb.append("TF=").append(String.join(FIELD_SEP, rows.get(0))).append('\n');
		for (int i = 1; i < rows.size(); i++) {
			sb.append("RO=1\n");
			sb.append("V=").append(String.join(FIELD_SEP, rows.get(i)).replace("\n", NEW_LINE_REPLACEMENT)).append('\n');
		}
	}

	/**
	 * Keeps the rows of what OutputWriter unloads (TH, T, TF, TFT, TKF, TKT, then RO, V, VK for
	 * each record) in state/user/table.txt. Returns the number of rows.
	 */
	private int storeUnloadedData(String user, String data) throws IOException {
		File userDir = new File(stateDir, user);
		userDir.mkdirs();
		// The client sends values as they are: a line that is no "KEY=" line goes on the one before
		List<String> lines = new ArrayList<String>();
		for (String line : data.split("\n")) {
			if (line.matches("[A-Z]+=.*") || lines.isEmpty()) {
				lines.add(line);
			} else {
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + "\n" + line);
			}
		}
		int count = 0;
		String table = null;
		for (String line : lines) {
			if (line.startsWith("T=")) {
				table = line.substring(2);
			} else if (line.startsWith("TF=") && table != null) {
				File f = new File(userDir, table + ".txt");
				if (!f.exists()) {
					appendLine(f, line.substring(3).split(Pattern.quote(FIELD_SEP), -1));
				}
			} else if (line.startsWith("V=") && table != null) {
				appendLine(new File(userDir, table + ".txt"), line.substring(2).split(Pattern.quote(FIELD_SEP), -1));
				count++;
			}
		}
		return count;
	}

	// ------------------------------------------------------------------------------------------
	// Time, files
	// ------------------------------------------------------------------------------------------

	/** SyncNtpClient writes a key with writeUTF and reads back 8 chars of date and 6 of time. */
	private byte[] time(InputStream in) throws IOException {
		new DataInputStream(in).readUTF();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new DataOutputStream(baos).writeUTF(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		return baos.toByteArray();
	}

	/** Files of data/resources and data/update; the client checks the length it gets. */
	private byte[] download(String path) throws IOException {
		File f = null;
		for (String folder : new String[] { "resources", "update" }) {
			int idx = path.indexOf("/" + folder + "/");
			if (idx >= 0) {
				File dir = new File(dataDir, folder);
				f = new File(dir, path.substring(idx + folder.length() + 2));
				if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					f = null;
				}
				break;
			}
		}
		log("GET " + path + (f != null && f.isFile() ? "" : " not found"));
		return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/**
	 * One segment of a file sent by HttpSplitMultipartRequest: a multipart/form-data POST with the
	 * text fields (SyncClient's useParam, pwdParam, idqParam, idgrParam, iddParam, then fileNameParam,
	 * fileSizeParam, segCountParam, segIdxParam, segOffsetParam) and the file part. Segments are
	 * appended to state/user/files/name; the first one starts it anew; HTTP 200 accepts it.
	 */
	private byte[] upload(HttpExchange ex) throws IOException {
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
		byte[] body = readAll(ex.getRequestBody());
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String fileName = null;
		byte[] fileData = null;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int partStart = pos + delimiter.length + 2; // after "--boundary\r\n"
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
			int dataStart = headersEnd + 4;
			int dataEnd = next - 2; // before "\r\n--boundary"
			String name = headerParam(headers, "name");
			String partFileName = headerParam(headers, "filename");
			if (partFileName != null) {
				fileName = partFileName;
				fileData = new byte[dataEnd - dataStart];
				System.arraycopy(body, dataStart, fileData, 0, fileData.length);
			} else if (name != null) {
				fields.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		String user = fields.get("useParam");
		if (user == null || !checkUser(user, fields.get("pwdParam")) || fileName == null) {
			log("upload refused " + fields.keySet());
			return null;
		}
		File dir = new File(new File(stateDir, user), "files");
		dir.mkdirs();
		File f = new File(dir, new File(fields.containsKey("fileNameParam") ? fields.get("fileNameParam") : fileName).getName());
		// Segments come in order, each at the offset where the one before ended
		long offset = Long.parseLong(fields.get("segOffsetParam"));
		if (offset != (offset == 0 ? 0 : f.length())) {
			log("upload " + user + " " + f.getName() + ": segment at " + offset + " refused, have " + f.length());
			return null;
		}
		try (OutputStream out = new FileOutputStream(f, offset > 0)) {
			out.write(fileData);
		}
		int seg = Integer.parseInt(fields.get("segIdxParam")) + 1;
		log("upload " + user + " " + f.getName() + ": segment " + seg + " of " + fields.get("segCountParam")
				+ ", " + f.length() + " of " + fields.get("fileSizeParam") + " bytes");
		if (seg == Integer.parseInt(fields.get("segCountParam"))) {
			File list = new File(dir.getParentFile(), "files.txt");
			if (!list.exists()) {
				appendLine(list, new String[] { "idq", "idgr", "idd", "file", "bytes" });
			}
			appendLine(list, new String[] { fields.get("idqParam"),
					fields.get("idgrParam"), fields.get("iddParam"), f.getName(), String.valueOf(f.length()) });
		}
		return new byte[0];
	}

	private static String headerParam(String headers, String param) {
		Matcher m = Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		for (int i = from; i <= data.length - what.length; i++) {
			int j = 0;
			while (j < what.length && data[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------------------------------
	// Table files
	// ------------------------------------------------------------------------------------------

	/**
	 * Reads a table file of the data or state folder: the first list is the field names, then one
	 * list a row, each as long as the field names. Empty when the file is missing.
	 */
	public static List<String[]> readTable(File f) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		if (!f.isFile()) {
			return rows;
		}
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] values = line.split("\t", -1);
			String[] row = new String[rows.isEmpty() ? values.length : rows.get(0).length];
			for (int i = 0; i < row.length; i++) {
				row[i] = i < values.length ? unescape(values[i]) : "";
			}
			rows.add(row);
		}
		return rows;
	}

	private static void appendLine(File f, String[] values) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			sb.append(i > 0 ? "\t" : "").append(values[i].replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n"));
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8)) {
			w.write(sb.append('\n').toString());
		}
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static int indexOf(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value)) {
				return i;
			}
		}
		return -1;
	}

	private static Properties loadProperties(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) {
			try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
				p.load(r);
			}
		}
		return p;
	}

	private static byte[] gzip(String s) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(baos)) {
			gz.write(s.getBytes(StandardCharsets.UTF_8));
		}
		return baos.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			baos.write(buf, 0, n);
		}
		return baos.toByteArray();
	}

	private static void log(String msg) {
		System.out.println("[sync-server] " + msg);
	}
}
