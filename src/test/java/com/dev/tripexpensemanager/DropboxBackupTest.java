package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.export.ExportUtils;
import app.export.TripDatabaseHelper;

/** Job 11 against the real Dropbox SDK, served by a fake Dropbox API on 127.0.0.1:443 (see pom's hosts file). */
@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {
    private static final String TOKEN = "test-token-1";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String stamp = "1717236000000";
    private HttpsServer server;
    private TripDatabaseHelper db;
    private int tripId;
    private static KeyPair keys;
    private static byte[] der;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void changedTripIsBackedUpOnResumeRestoredFromSettingsAndItsBackupDeleted() throws Exception {
        MainActivity main = backedUpTrip();
        int food = db.findCategoryIdByName(app.getString(R.string.strFood));
        assertEquals("ann@example.com", main.emailView.getText().toString());
        assertEquals(View.VISIBLE, main.emailView.getVisibility());

        GridView grid = main.findViewById(R.id.gridViewTripList);
        grid.getChildAt(0).findViewById(R.id.cardView1).performClick();
        Activity dashboard = AppStart.start(shadowOf(main).getNextStartedActivity());
        shadowOf(dashboard).clickMenuItem(R.id.actionDeleteTrip);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals(-1, db.findTripIdByCreatedTimeStamp(stamp));

        ListView list = openRestore(main);
        View row = list.getChildAt(0);
        assertEquals("Lisbon", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());

        row.findViewById(R.id.buttonRestore).performClick();
        await(() -> app.getString(R.string.strBackupSuccessfullyRestored).equals(ShadowToast.getTextOfLatestToast()));
        int restored = db.findTripIdByCreatedTimeStamp(stamp);
        assertEquals("[Lisbon, Spring break, 2024-06-01, 2024-06-05, €, Euro, 900]", rows(db.queryTripById(restored),
                "Trip_Name", "Trip_Description", "Trip_Start_Date", "Trip_End_Date", "Trip_Currency_Symbol", "Trip_Currency_Name", "Trip_Budget").toString());
        assertEquals("[Ann, 300, 1, Bob, 200, 0]", rows(db.queryPersonsByTrip(restored), "Person_Name", "Person_Total_Amount_Deposited", "Person_Is_Admin").toString());
        int ann2 = db.findPersonIdByName(restored, "Ann"), bob2 = db.findPersonIdByName(restored, "Bob");
        assertEquals("[120.50, Dinner, 2024-06-02, " + ann2 + "," + bob2 + ", " + ann2 + ", " + food + "]", rows(db.queryExpensesByTrip(restored),
                "Expense_Amount", "Expense_Description", "Expense_Date", "Expense_Share_By_Person_Id", "Expense_By_Person_Id", "Expense_Category_Id").toString());

        row.findViewById(R.id.imageViewDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.strBackupSuccessfullyDeleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(files.isEmpty());
    }

    @Test
    public void restoringOverAnExistingTripReplacesItOrCreatesASecondTrip() throws Exception {
        MainActivity main = backedUpTrip();
        db.updateTrip(stamp, "Lisbon", "Changed plans", "2024-06-01", "2024-06-05", "€", "Euro", "", "1500");
        db.insertPerson("Cid", "50", 0, tripId);
        View row = openRestore(main).getChildAt(0);

        row.findViewById(R.id.buttonRestore).performClick();
        assertEquals(app.getString(R.string.strTripAlreadyExist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.strBackupSuccessfullyRestored).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[" + tripId + ", Spring break, 900]", rows(db.getReadableDatabase().rawQuery("select * from Trip_Table", null),
                "Trip_Column_Id", "Trip_Description", "Trip_Budget").toString());
        assertEquals("[Ann, Bob]", rows(db.queryPersonsByTrip(tripId), "Person_Name").toString());
        assertEquals("[120.50]", rows(db.queryExpensesByTrip(tripId), "Expense_Amount").toString());

        ShadowToast.reset();
        row.findViewById(R.id.buttonRestore).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> app.getString(R.string.strBackupSuccessfullyRestored).equals(ShadowToast.getTextOfLatestToast()));
        int second = db.findTripIdByCreatedTimeStamp(stamp);
        assertEquals("[" + tripId + ", " + second + "]", rows(db.getReadableDatabase().rawQuery("select * from Trip_Table", null), "Trip_Column_Id").toString());
        int ann2 = db.findPersonIdByName(second, "Ann"), bob2 = db.findPersonIdByName(second, "Bob");
        assertEquals("[Ann, 300, 1, Bob, 200, 0]", rows(db.queryPersonsByTrip(second), "Person_Name", "Person_Total_Amount_Deposited", "Person_Is_Admin").toString());
        assertEquals("[120.50, Dinner, " + ann2 + "," + bob2 + ", " + ann2 + "]", rows(db.queryExpensesByTrip(second),
                "Expense_Amount", "Expense_Description", "Expense_Share_By_Person_Id", "Expense_By_Person_Id").toString());
        assertEquals("[Ann, Bob]", rows(db.queryPersonsByTrip(tripId), "Person_Name").toString());
        assertEquals("[120.50]", rows(db.queryExpensesByTrip(tripId), "Expense_Amount").toString());
    }

    /** Saves trip Lisbon (Ann, Bob, one expense), links Dropbox and returns the main screen once the trip is backed up. */
    private MainActivity backedUpTrip() throws Exception {
        startFakeDropbox();
        AppStart.launch();
        db = new TripDatabaseHelper(app);
        db.insertTrip("Lisbon", "Spring break", "2024-06-01", "2024-06-05", "€", "Euro", "", "900", stamp, 0);
        tripId = db.findTripIdByCreatedTimeStamp(stamp);
        db.insertPerson("Ann", "300", 1, tripId);
        db.insertPerson("Bob", "200", 0, tripId);
        int ann = db.findPersonIdByName(tripId, "Ann"), bob = db.findPersonIdByName(tripId, "Bob");
        db.insertExpense("120.50", "Dinner", "2024-06-02", ann + "," + bob, String.valueOf(ann), db.findCategoryIdByName(app.getString(R.string.strFood)), tripId);
        ExportUtils.saveStringPreference(app, "pref_dropbox_access_token", TOKEN);
        MainActivity main = (MainActivity) AppStart.launch();
        await(() -> updatedFlag(db, tripId) == 1 && "Ann Lee".contentEquals(main.userNameView.getText()));
        assertEquals("[Lisbon_" + stamp + ".txt]", files.keySet().toString());
        return main;
    }

    private static ListView openRestore(MainActivity main) throws Exception {
        main.findViewById(R.id.laySettings).performClick();
        Activity settings = AppStart.start(shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.layImportTrips).performClick();
        Activity restore = AppStart.start(shadowOf(settings).getNextStartedActivity());
        ListView list = restore.findViewById(R.id.listViewBackedUpTrips);
        await(() -> list.getChildCount() == 1);
        return list;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) AppStart.settle();
        assertTrue(done.getAsBoolean());
    }

    private static int updatedFlag(TripDatabaseHelper db, int tripId) {
        try (Cursor c = db.queryTripById(tripId)) {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("Trip_Updated_Flag")) : -1;
        }
    }

    private static List<String> rows(Cursor c, String... columns) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) for (String column : columns) values.add(c.getString(c.getColumnIndex(column)));
        c.close();
        return values;
    }

    /** Serves users/get_current_account, files/upload, list_folder, download and delete_v2 from memory over TLS. */
    private void startFakeDropbox() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
            der = selfSigned(keys);
        }
        File trusted = new File(new File(getClass().getClassLoader().getResource("robolectric.properties").toURI()).getParentFile(),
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
                if (!("Bearer " + TOKEN).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply = null;
                } else if (call.equals("users/get_current_account")) {
                    reply = "{\"account_id\":\"dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc\",\"name\":{\"given_name\":\"Ann\",\"surname\":\"Lee\","
                            + "\"familiar_name\":\"Ann\",\"display_name\":\"Ann Lee\",\"abbreviated_name\":\"AL\"},\"email\":\"ann@example.com\","
                            + "\"email_verified\":true,\"disabled\":false,\"locale\":\"en\",\"referral_link\":\"https://db.tt/abc\",\"is_paired\":false,"
                            + "\"account_type\":{\".tag\":\"basic\"},\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}";
                } else if (call.equals("files/upload")) {
                    files.put(path.substring(1), body);
                    reply = metadata(path.substring(1));
                } else if (call.equals("files/list_folder")) {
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

    private String metadata(String name) {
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
