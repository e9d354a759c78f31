package com.renritor.db.snowflake;

import com.renritor.db.snowflake.model.SnowflakeDataSourceExt;
import com.renritor.db.snowflake.model.SnowflakeMetaModelExt;
import com.renritor.db.snowflake.model.SnowflakeSQLDialectExt;
import com.renritor.db.snowflake.model.auth.oauth.SnowflakeOAuthAuthModel;
import com.renritor.db.snowflake.model.auth.oauth.SnowflakeOAuthCredentials;
import com.renritor.db.snowflake.model.internal.SnowflakeMessages;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import standin.oauth.OAuthServer;

import static org.junit.jupiter.api.Assertions.*;

class SignInTest {
    private static final String MFA = "username_password_mfa";
    private static final String[] BOB = {"user", "BOB", "password", "bob-pw"};

    private static Path settings(String[] base, String... entries) throws Exception {
        return TestHost.settings(Stream.concat(Stream.of(base), Stream.of(entries)).toArray(String[]::new));
    }

    // Runs the action with the console answering input; returns how often the passcode was asked for.
    private static int prompts(String input, Executable action) throws Throwable {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(console, true));
        try {
            action.execute();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String ask = SnowflakeMessages.mfa_totp_title + ": " + SnowflakeMessages.mfa_totp_prompt;
        return console.toString().split(ask, -1).length - 1;
    }

    // The server's error, kept as the cause of the failed open
    private static int refused(Path settings) {
        DBCException e = assertThrows(DBCException.class, () -> TestHost.open(settings));
        return assertInstanceOf(SQLException.class, e.getCause()).getErrorCode();
    }

    private static String user(SnowflakeDataSourceExt dataSource) throws SQLException {
        ResultSet rs = dataSource.getDefaultContext().getConnection().createStatement().executeQuery("SELECT CURRENT_USER()");
        rs.next();
        return rs.getString(1);
    }

    private static String stored(Path file) throws Exception {
        return new DBPDataSourceContainer(file).getConnectionConfiguration().getAuthProperty("authenticator");
    }

    @Test
    void connectsThroughRegisteredProvider() throws Exception {
        SnowflakeDataSourceExt dataSource = TestHost.open("auth-model", "snowflake_pro");
        assertInstanceOf(SnowflakeMetaModelExt.class, dataSource.getMetaModel());
        assertInstanceOf(SnowflakeSQLDialectExt.class, dataSource.getSQLDialect());
        assertEquals("ALICE", user(dataSource));
        // H2's "wrong user name or password"
        assertEquals(28000, refused(TestHost.settings("auth-model", "snowflake_pro", "password", "wrong")));
    }

    @Test
    void asksOnceForPasscode() throws Throwable {
        SnowflakeDataSourceExt[] dataSource = new SnowflakeDataSourceExt[1];
        Path file = settings(BOB, "auth-model", "snowflake_pro", "auth.authenticator", MFA);
        assertEquals(1, prompts("123456\n", () -> dataSource[0] = TestHost.open(file)));
        assertEquals("BOB", user(dataSource[0]));
        // An empty answer sends no passcode (temporary, so not retried)
        Path temporary = settings(BOB, "auth.authenticator", MFA, "temporary", "true");
        assertEquals(1, prompts("\n", () -> assertEquals(394508, refused(temporary))));
    }

    @Test
    void retriesWithMfaOnSavedContainer() throws Throwable {
        SnowflakeDataSourceExt[] dataSource = new SnowflakeDataSourceExt[1];
        Path file = settings(BOB);
        assertEquals(1, prompts("123456\n", () -> dataSource[0] = TestHost.open(file)));
        DBPDataSourceContainer container = dataSource[0].getContainer();
        assertEquals(MFA, container.getConnectionConfiguration().getAuthProperty("authenticator"));
        assertEquals(MFA, container.getActualConnectionConfiguration().getAuthProperty("authenticator"));
        assertEquals(MFA, stored(file));
        assertEquals("BOB", user(dataSource[0]));
    }

    @Test
    void retriesOnlyMfaErrorsOfSavedContainers() throws Throwable {
        Path temporary = settings(BOB, "temporary", "true");
        assertEquals(0, prompts("123456\n", () -> assertEquals(394508, refused(temporary))));
        Path wrong = settings(BOB, "password", "wrong");
        assertEquals(0, prompts("123456\n", () -> assertEquals(28000, refused(wrong))));
        assertNull(stored(wrong));
        // A set authenticator stays: still no passcode, and the file is not rewritten
        Path plain = settings(BOB, "auth.authenticator", "snowflake");
        String before = Files.readString(plain);
        assertEquals(0, prompts("123456\n", () -> assertEquals(394508, refused(plain))));
        assertEquals(before, Files.readString(plain));
        // A wrong passcode (394507) is retried with a new prompt
        Path retried = settings(BOB, "auth-model", "snowflake_pro", "auth.authenticator", MFA);
        assertEquals(2, prompts("111111\n123456\n", () -> TestHost.open(retried)));
    }

    @Test
    void signsInWithKeyPair() throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(Files.readString(Path.of("stubs/example/keyuser.key")).trim());
        TestHost.open(key(der, null));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        assertEquals(390144, refused(key(generator.generateKeyPair().getPrivate().getEncoded(), null)));

        String algorithm = "PBEWithSHA1AndDESede";
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec("secret".toCharArray())));
        byte[] encrypted = new EncryptedPrivateKeyInfo(cipher.getParameters(), cipher.doFinal(der)).getEncoded();
        TestHost.open(key(encrypted, "secret"));
        assertEquals(390144, refused(key(encrypted, "wrong")));
    }

    private static Path key(byte[] key, String passphrase) throws Exception {
        return TestHost.settings("auth-model", "snowflake_key_pair", "user", "KEYUSER",
            "auth.encodedPrivateKey", Base64.getEncoder().encodeToString(key), "auth.passphrase", passphrase);
    }

    @Test
    void signsInWithOAuth() throws Exception {
        OAuthServer server = OAuthServer.start(0);
        try {
            String url = " http://127.0.0.1:" + server.getPort();
            Path file = TestHost.settings("auth-model", "snowflake_oauth");
            DBPDataSourceContainer container = new DBPDataSourceContainer(file);
            SnowflakeOAuthAuthModel model = (SnowflakeOAuthAuthModel) PluginRegistry.getInstance().getAuthModel("snowflake_oauth");
            SnowflakeOAuthCredentials credentials = model.createCredentials();
            credentials.setClientId(" demo ");
            credentials.setAuthUrl(url + "/authorize ");
            credentials.setTokenUrl(url + "/token ");
            model.saveCredentials(container, container.getConnectionConfiguration(), credentials);
            container.persistConfiguration();
            SnowflakeOAuthCredentials loaded = model.loadCredentials(container, new DBPDataSourceContainer(file).getConnectionConfiguration());
            assertEquals("demo", loaded.getClientId());
            assertEquals(url.trim() + "/token", loaded.getTokenUrl());
            // The stand-in lets the driver in only with authenticator oauth and a token the server issued
            TestHost.open(file);
        } finally {
            server.stop();
        }
    }

    @Test
    void refusesIncompleteOrForeignOAuth() throws Exception {
        HttpServer forged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        forged.createContext("/authorize", exchange -> {
            String redirect = exchange.getRequestURI().getQuery().replaceAll(".*redirect_uri=([^&]*).*", "$1");
            exchange.getResponseHeaders().set("Location", redirect + "?code=x&state=other");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        forged.start();
        try {
            String[] oauth = {"auth-model", "snowflake_oauth", "auth.client-id", "demo",
                "auth.auth-url", "http://127.0.0.1:" + forged.getAddress().getPort() + "/authorize", "auth.token-url", "http://127.0.0.1:1/token"};
            for (String missing : new String[] {"auth.client-id", "auth.auth-url", "auth.token-url"}) {
                Path file = settings(oauth, missing, null);
                assertTrue(assertThrows(DBCException.class, () -> TestHost.open(file)).getMessage().contains("incomplete"), missing);
            }
            Path file = settings(oauth);
            assertTrue(assertThrows(DBCException.class, () -> TestHost.open(file)).getMessage().contains("state mismatch"));
        } finally {
            forged.stop(0);
        }
    }
}
