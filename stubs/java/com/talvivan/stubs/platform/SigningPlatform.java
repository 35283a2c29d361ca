/*
 * Stand-in: replacement of the remote signing platform the app reaches at the config's platformUrl
 * (the real one can't be had here). State in memory, 127.0.0.1 only; see the class comment.
 */
package com.talvivan.stubs.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvivan.lib.certificate.SignatureUtils;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.stubs.server.InboxServer;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;

import static com.talvivan.lib.certificate.SignatureUtils.value;

/**
 * Stand-in for the remote signing platform the app reaches at the config's platformUrl: the
 * "/remoteConnector" protocol of lib/remote/bridge/AppletBridge (certificate authentication, signing
 * of the Inbox server's documents with the certificate the app sends, the drawn-signature
 * operation). Each signature is checked against that certificate's public key; when a session's
 * documents are all signed it reports them to the Inbox server replacement (documentSigned), each
 * with a page added that names the signer and shows the signature or the drawn signature's marks.
 * In-memory state, 127.0.0.1 only. Errors answer "#error#N" (N an ErrorCode code) or HTTP 401.
 */
public class SigningPlatform {

    private final String appKey;
    private final String appPass;
    private InboxServer inbox;
    private HttpServer server;
    private final Map<String, Session> sessions = new HashMap<>();
    private final KeyPair keyPair;
    private final X509Certificate certificate;

    /** One authentication or signing session. */
    private static class Session {
        final List<String> documents = new ArrayList<>();
        final Map<String, byte[]> dataToSign = new HashMap<>();
        final Map<String, String> algorithms = new HashMap<>();
        final Map<String, String> timestamps = new HashMap<>();
        final Map<String, Boolean> signed = new LinkedHashMap<>();
        final Map<String, List<String>> signatures = new HashMap<>();
        X509Certificate certificate;
        String idSign;
    }

    /** The API key and password the app must present (the Inbox server's platformUser/platformPass). */
    public SigningPlatform(String appKey, String appPass) throws Exception {
        this.appKey = appKey;
        this.appPass = appPass;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Signing platform stand-in");
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L * 365), name,
                keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    public static void main(String[] args) throws Exception {
        InboxServer inbox = new InboxServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        SigningPlatform platform = new SigningPlatform(InboxServer.PLATFORM_USER, InboxServer.PLATFORM_PASS)
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 8089, inbox);
        System.out.println("Inbox server replacement at " + inbox.getBaseUrl() + ", signing platform at " + platform.getBaseUrl());
    }

    /** Listens on 127.0.0.1 at port (0: any free port) and sets itself as the Inbox server's platform URL. */
    public SigningPlatform start(int port, InboxServer inbox) throws IOException {
        this.inbox = inbox;
        server = InboxServer.listen(port, "signing-platform", "/remoteConnector", this::handle);
        inbox.setPlatformUrl(getBaseUrl());
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            Map<String, String> p = InboxServer.parseQuery(exchange.getRequestURI().getRawQuery());
            p.putAll(InboxServer.parseQuery(new String(InboxServer.readAll(exchange.getRequestBody()), "UTF-8")));
            reply = answer(exchange, p);
        } catch (PlatformError e) {
            reply = e.status == 200 ? "#error#" + e.code : "unauthorized";
            status = e.status;
        } catch (Exception e) {
            reply = "#error#" + ErrorCode.ERROR_UNKNOWN.getCode();
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(HttpExchange exchange, Map<String, String> p) throws Exception {
        String action = p.get("operationAction");
        if ("true".equals(p.get("start"))) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String expected = "Basic " + Base64.encodeBase64String((appKey + ":" + appPass).getBytes("UTF-8"));
            // Compares the whole Authorization header with one exact string. A header that writes
            // the scheme as "basic", or spaces it differently, therefore gets 401. HTTP Basic
            // authentication (RFC 7617) treats the scheme name as case-insensitive.
            if (!expected.equals(auth) || !appKey.equals(p.get("appKey")) || !appPass.equals(p.get("appPass"))) {
                throw new PlatformError(401, 0);
            }
            Session session = new Session();
            if ("BEGIN_SIGN_OPENID".equals(action)) {
                for (String id : required(p, "idDocument").split(";")) {
                    if (inbox.getDocumentToSign(id) == null) {
                        throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
                    }
                    session.documents.add(id);
                    session.signed.put(id, false);
                }
            } else if (!"BEGIN_AUTHENTICATION_OPENID".equals(action)) {
                throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, session);
            return "sessionID:" + id;
        }
        Session session = sessions.get(p.get("sessionID"));
        if (session == null) {
            throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
        }
        String op = p.get("op");
        if ("END_AUTHENTICATION_OPENID".equals(action)) {
            return userInfo(session);
        } else if ("END_SIGN_OPENID".equals(action)) {
            return endSign(session);
        } else if ("requestHash".equals(op)) {
            return documentStatus(session, p);
        } else if ("biometric".equals(op) || "pen".equals(op)) {
            drawnSignature(session, p, op);
            return "OK";
        } else if (p.containsKey("signature")) {
            verify(session, required(p, "idDocuments"), Base64.decodeBase64(required(p, "signature")));
            return "OK";
        }
        session.certificate = parse(required(p, "certificado"));
        if ("auth".equals(op)) {
            return "OK";
        }
        String id = required(p, "idDocuments");
        if (!session.documents.contains(id)) {
            throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
        }
        session.dataToSign.put(id, inbox.getDocumentToSign(id));
        session.algorithms.put(id, p.containsKey("algorithm") ? p.get("algorithm") : SignatureUtils.DEFAULT_ALGORITHM);
        return Base64.encodeBase64String(session.dataToSign.get(id));
    }

    /** The holder's data as "key:value" lines; ':' inside a value is dropped (the app splits on it). */
    private String userInfo(Session session) throws PlatformError {
        if (session.certificate == null) {
            throw new PlatformError(200, ErrorCode.ERROR_WITH_CERTIFICATE.getCode());
        }
        X500Name subject = X500Name.getInstance(session.certificate.getSubjectX500Principal().getEncoded());
        X500Name issuer = X500Name.getInstance(session.certificate.getIssuerX500Principal().getEncoded());
        String cn = value(subject, BCStyle.CN);
        String serial = value(subject, BCStyle.SERIALNUMBER);
        String[][] lines = {{"surname", value(subject, BCStyle.SURNAME)}, {"title", value(subject, BCStyle.T)},
                {"numberUserId", serial != null ? serial : cn}, {"email", value(subject, BCStyle.E)},
                {"name", value(subject, BCStyle.GIVENNAME) != null ? value(subject, BCStyle.GIVENNAME) : cn},
                {"ca", issuer.toString()}, {"type", "X509"}, {"caShort", value(issuer, BCStyle.CN)}};
        StringBuilder reply = new StringBuilder();
        for (String[] line : lines) {
            reply.append(line[0]).append(':').append(line[1] == null ? "" : line[1].replace(":", "")).append('\n');
        }
        return reply.toString();
    }

    private void verify(Session session, String id, byte[] signatureBytes) throws Exception {
        byte[] data = session.dataToSign.get(id);
        if (data == null || session.certificate == null) {
            throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
        }
        Signature signature = Signature.getInstance(session.algorithms.get(id));
        signature.initVerify(session.certificate.getPublicKey());
        signature.update(data);
        if (!signature.verify(signatureBytes)) {
            throw new PlatformError(200, ErrorCode.ERROR_WITH_CERTIFICATE.getCode());
        }
        X500Name subject = X500Name.getInstance(session.certificate.getSubjectX500Principal().getEncoded());
        List<String> lines = new ArrayList<>(Arrays.asList("Firmado por " + value(subject, BCStyle.CN), "Firma " + session.algorithms.get(id) + ":"));
        lines.addAll(Arrays.asList(new Base64(64).encodeToString(signatureBytes).trim().split("\r\n")));
        session.signatures.put(id, lines);
        session.signed.put(id, true);
    }

    /** The biometric data must decrypt with the platform key to the hash request issued for the document. */
    private void drawnSignature(Session session, Map<String, String> p, String op) throws Exception {
        String id = required(p, "idDocuments");
        String biometric = required(p, "biometrica");
        required(p, "firma");
        if (!session.signed.containsKey(id)) {
            throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
        }
        if ("biometric".equals(op)) {
            byte[] blocks = Hex.decodeHex(new String(Base64.decodeBase64(biometric), "UTF-8").toCharArray());
            Cipher cipher = Cipher.getInstance("RSA/None/NoPadding", new BouncyCastleProvider());
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            for (int i = 0; i < blocks.length; i += 256) {
                byte[] block = cipher.doFinal(blocks, i, Math.min(256, blocks.length - i));
                int start = 0;
                while (start < block.length && block[start] == 0) {
                    start++;
                }
                json.write(block, start, block.length - start);
            }
            JsonObject hashRequest = JsonParser.parseString(json.toString("UTF-8")).getAsJsonObject();
            if (!hashRequest.get("timestamp").getAsString().equals(session.timestamps.get(id))) {
                throw new PlatformError(200, ErrorCode.ERROR_WITH_CERTIFICATE.getCode());
            }
        }
        List<String> lines = new ArrayList<>(Arrays.asList("Firma manuscrita de " + inbox.signerOf(id)));
        if (p.get("firmas") != null) {
            for (JsonElement mark : JsonParser.parseString(p.get("firmas")).getAsJsonArray()) {
                JsonObject m = mark.getAsJsonObject();
                lines.add("Pagina " + m.get("nPage").getAsString() + ", x " + m.get("xCoord").getAsString() + ", y " + m.get("yCoord").getAsString());
            }
        }
        session.signatures.put(id, lines);
        session.signed.put(id, true);
    }

    private String documentStatus(Session session, Map<String, String> p) throws Exception {
        JsonArray hashes = new JsonArray();
        for (String id : required(p, "idDocuments").split(";")) {
            byte[] document = inbox.getDocumentToSign(id);
            if (document == null || !session.signed.containsKey(id)) {
                throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
            }
            session.timestamps.put(id, String.valueOf(System.currentTimeMillis()));
            JsonObject page = new JsonObject();
            page.addProperty("pageHash", Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(document)));
            page.addProperty("pageNumber", 1);
            JsonObject hash = new JsonObject();
            hash.addProperty("documentId", id);
            hash.addProperty("timestamp", session.timestamps.get(id));
            hash.addProperty("rsaPublicKey", SignatureUtils.toPem(certificate.getEncoded()));
            hash.addProperty("tsaResponse", "");
            hash.add("pageHash", new JsonArray());
            hash.getAsJsonArray("pageHash").add(page);
            hashes.add(hash);
        }
        JsonObject reply = new JsonObject();
        reply.add("documentHash", hashes.size() == 1 ? hashes.get(0) : hashes);
        return reply.toString();
    }

    /** All documents signed: one signature id each, ";"-joined, reported to the Inbox server. */
    private String endSign(Session session) throws Exception {
        if (session.idSign == null) {
            if (session.signed.isEmpty() || session.signed.containsValue(false)) {
                throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
            }
            List<String> ids = new ArrayList<>();
            for (String document : session.documents) {
                String signId = UUID.randomUUID().toString().replace("-", "");
                if (!inbox.documentSigned(document, signId, stamp(inbox.getDocumentToSign(document), session.signatures.get(document)))) {
                    throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
                }
                ids.add(signId);
            }
            session.idSign = String.join(";", ids);
        }
        return "idSign:" + session.idSign + "\n";
    }

    /** The document with a page added that shows the lines (saved uncompressed, so the lines stay readable). */
    private static byte[] stamp(byte[] document, List<String> lines) throws IOException {
        try (PDDocument pdf = Loader.loadPDF(document); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A4);
            pdf.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, false)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 10);
                text.setLeading(14);
                text.newLineAtOffset(56, 780);
                for (String line : lines) {
                    text.showText(line);
                    text.newLine();
                }
                text.endText();
            }
            pdf.save(out, CompressParameters.NO_COMPRESSION);
            return out.toByteArray();
        }
    }

    private static X509Certificate parse(String body) throws PlatformError {
        try {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.decodeBase64(body)));
            certificate.checkValidity();
            return certificate;
        } catch (java.security.cert.CertificateExpiredException | java.security.cert.CertificateNotYetValidException e) {
            throw new PlatformError(200, ErrorCode.ERROR_EXPIRED_CERTIFICATE.getCode());
        } catch (Exception e) {
            throw new PlatformError(200, ErrorCode.ERROR_WITH_CERTIFICATE.getCode());
        }
    }

    private static String required(Map<String, String> p, String key) throws PlatformError {
        if (p.get(key) == null || p.get(key).isEmpty()) {
            throw new PlatformError(200, ErrorCode.ERROR_WRONG_PARAMETERS.getCode());
        }
        return p.get(key);
    }

    /** An answer the app reads as PlatformException(code), or an HTTP status other than 200. */
    private static class PlatformError extends Exception {
        final int status;
        final int code;

        PlatformError(int status, int code) {
            this.status = status;
            this.code = code;
        }
    }
}
