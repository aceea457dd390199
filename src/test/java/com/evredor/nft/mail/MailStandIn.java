/*
 * Serves as a mail server for tests. The constructor picks a free port, starts a Python stub
 * script that records mails to a temporary JSON-lines file, and waits until the port accepts
 * connections. It then saves the admin mail config and posts a copy that points at the stub.
 * mailsTo and lastCode read that file, and lastCode also reads the live mail text template to find
 * the code. close() posts the saved config back, stops the process and deletes the file, so
 * callers open it in try-with-resources.
 */
package com.evredor.nft.mail;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Starts stubs/aliyun_dm.py on a free port, points the mail settings at it through the admin's
 * POST /ball/mail/config, and reads the mails it recorded; close() puts the settings back.
 */
class MailStandIn implements AutoCloseable {
    private final TestRestTemplate rest;
    private final Process process;
    private final File file;
    /**
     * The mail config as read before the constructor changed it; close() posts it back as is.
     */
    private final Map<String, Object> saved;

    @SuppressWarnings("unchecked")
    MailStandIn(TestRestTemplate rest) throws Exception {
        this.rest = rest;
        int port;
        // Port 0 makes the OS choose a free port; the socket is closed at once so the stub can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        file = File.createTempFile("aliyun_dm", ".jsonl");
        // The script path is relative to the working directory, so the test must start from the
        // project root; the output is discarded so an unread pipe cannot block the child.
        process = new ProcessBuilder("python3", "stubs/aliyun_dm.py", String.valueOf(port), file.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms until a connection opens; the 102nd failed attempt, about ten seconds
        // in, rethrows its connection error.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
        saved = (Map<String, Object>) rest.getForObject("/ball/mail/config", Map.class).get("data");
        // The copy is edited so that saved keeps the original values for close().
        Map<String, Object> config = new HashMap<>(saved);
        config.put("endPoint", "127.0.0.1:" + port);
        config.put("apiType", 1);
        config.put("unhold", 0);
        config.put("validEmail", 0);
        config.put("dayMax", 100);
        rest.postForObject("/ball/mail/config", config, Map.class);
    }

    /** The mails recorded so far to this address, oldest first. */
    @SuppressWarnings("unchecked")
    List<Map<String, String>> mailsTo(String address) throws Exception {
        List<Map<String, String>> mails = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            Map<String, String> mail = new ObjectMapper().readValue(line, Map.class);
            if (address.equals(mail.get("ToAddress"))) mails.add(mail);
        }
        return mails;
    }

    /** The code in the last mail to this address: the digits that {0} of the saved mail text became. */
    @SuppressWarnings("unchecked")
    String lastCode(String address) throws Exception {
        List<Map<String, String>> mails = mailsTo(address);
        // Needs at least one recorded mail to the address; with none, get(-1) throws
        // IndexOutOfBoundsException.
        String text = mails.get(mails.size() - 1).get("TextBody");
        Map<String, Object> config = (Map<String, Object>) rest.getForObject("/ball/mail/config", Map.class).get("data");
        // Formats the template with a NUL character as {0}, then splits on it with limit -1 so an
        // empty tail is kept; a template "Code: {0}." gives ["Code: ", "."], and one without {0}
        // gives a single part, so around[1] throws.
        String[] around = MessageFormat.format((String) config.get("text"), "\0").split("\0", -1);
        // Both pieces are quoted to match literally, so group 1 is the digits between them; null
        // if the text does not match.
        Matcher matcher = Pattern.compile(Pattern.quote(around[0]) + "(\\d+)" + Pattern.quote(around[1])).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    @Override
    public void close() {
        rest.postForObject("/ball/mail/config", saved, Map.class);
        process.destroy();
        file.delete();
    }
}
