// Stand-in for the Dropbox API servers (api.dropboxapi.com, content.dropboxapi.com), for the tests only:
// serves users/get_current_account, files/upload, list_folder, download and delete_v2 from memory over
// TLS on 127.0.0.1:443 to one access token, with a certificate made at start that it puts in the
// Dropbox SDK's trusted-certificates resource. Surefire's hosts file points the API host names here.
package dropbox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FakeDropboxApi {
    /** The files kept, by name, as Dropbox's paths compare them (ignoring case). */
    public final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** How many uploads have come in. */
    public volatile int uploads;
    private final HttpsServer server;
    private static KeyPair keys;
    private static byte[] der;

    /** Starts the API for the given access token; the trusted-certificates resource goes in the class path folder that holds this class. */
    public FakeDropboxApi(String token) throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
            der = selfSigned(keys);
        }
        // Unlike the SDK's own resource, which lists the root CAs it trusts, this file holds only
        // the one self-signed certificate: a two-byte length, its DER bytes, then a zero length to
        // end.
        File trusted = new File(new File(FakeDropboxApi.class.getResource("FakeDropboxApi.class").toURI()).getParentFile().getParentFile(),
                "com/dropbox/core/trusted-certs.raw");
        trusted.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(trusted))) {
            out.writeShort(der.length);
            out.write(der);
            out.writeShort(0);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        store.setKeyEntry("server", keys.getPrivate(), "pw".toCharArray(), new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "pw".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/2/", exchange -> {
            String call = exchange.getRequestURI().getPath().substring(3);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
            JsonObject in = call.equals("users/get_current_account") ? new JsonObject()
                    : new JsonParser().parse(arg != null ? arg : new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String path = in.has("path") ? in.get("path").getAsString() : "";
            String reply;
            byte[] content = null;
            synchronized (files) {
                // A wrong or missing bearer token gets 400 with no body here, where Dropbox
                // answers 401 with an error body.
                if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply = null;
                } else if (call.equals("users/get_current_account")) {
                    // The account is fixed, not that of the token's owner as Dropbox returns.
                    reply = "{\"account_id\":\"dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc\",\"name\":{\"given_name\":\"Ann\",\"surname\":\"Lee\","
                            + "\"familiar_name\":\"Ann\",\"display_name\":\"Ann Lee\",\"abbreviated_name\":\"AL\"},\"email\":\"ann@example.com\","
                            + "\"email_verified\":true,\"disabled\":false,\"locale\":\"en\",\"referral_link\":\"https://db.tt/abc\",\"is_paired\":false,"
                            + "\"account_type\":{\".tag\":\"basic\"},\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}";
                } else if (call.equals("files/upload")) {
                    // Upload always replaces a file of the same name and ignores the mode and
                    // autorename arguments that Dropbox honours.
                    files.put(path.substring(1), body);
                    uploads++;
                    reply = metadata(path.substring(1));
                } else if (call.equals("files/list_folder")) {
                    // The requested folder path is ignored: every stored file comes back in one
                    // page with a fixed cursor, where Dropbox lists only that folder.
                    List<String> entries = new ArrayList<>();
                    for (String name : files.keySet()) entries.add(metadata(name));
                    reply = "{\"entries\":[" + String.join(",", entries) + "],\"cursor\":\"c1\",\"has_more\":false}";
                } else if (call.equals("files/download") && files.containsKey(path.substring(1))) {
                    content = files.get(path.substring(1));
                    exchange.getResponseHeaders().add("Dropbox-API-Result", metadata(path.substring(1)));
                    reply = "";
                } else if (call.equals("files/delete_v2") && files.containsKey(path.substring(1))) {
                    reply = "{\"metadata\":" + metadata(path.substring(1)) + "}";
                    files.remove(path.substring(1));
                } else {
                    // A download or delete of a missing file also ends here with 400 and no body,
                    // where Dropbox answers 409 with a not_found error.
                    reply = null;
                }
            }
            byte[] out = content != null ? content : reply != null ? reply.getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.getResponseHeaders().add("Content-Type", content != null ? "application/octet-stream" : "application/json");
            exchange.sendResponseHeaders(reply != null ? 200 : 400, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String metadata(String name) {
        // Dates and rev are fixed and the id comes from the hash of the lower-cased name, unlike
        // the real values Dropbox gives.
        return "{\".tag\":\"file\",\"name\":\"" + name + "\",\"id\":\"id:" + Math.abs(name.toLowerCase().hashCode())
                + "\",\"client_modified\":\"2024-06-05T10:00:00Z\",\"server_modified\":\"2024-06-05T10:00:00Z\",\"rev\":\"0123456789abcdef\","
                + "\"size\":" + files.get(name).length + ",\"path_lower\":\"/" + name.toLowerCase() + "\",\"path_display\":\"/" + name + "\"}";
    }

    private static byte[] selfSigned(KeyPair keys) throws Exception {
        AlgorithmIdentifier sha256Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        X500Name name = new X500Name("CN=api.dropboxapi.com");
        tbs.setSerialNumber(new ASN1Integer(System.currentTimeMillis()));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86_400_000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86_400_000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        tbs.setSignature(sha256Rsa);
        GeneralNames hosts = new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.dNSName, "api.dropboxapi.com"), new GeneralName(GeneralName.dNSName, "content.dropboxapi.com")});
        tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false, new DEROctetString(hosts))));
        TBSCertificate body = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(body.getEncoded("DER"));
        return new DERSequence(new ASN1Encodable[]{body, sha256Rsa, new DERBitString(signer.sign())}).getEncoded("DER");
    }
}
