package fundcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in over the JVM's own HTTPS (build-made truststore and hosts file), as the app reaches it. */
public class FundCenterServerTest {

    private static final SecretKeySpec KEY = new SecretKeySpec("obvivo-sddlgjj16".getBytes(StandardCharsets.UTF_8), "AES");
    private static FundCenterProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FundCenterProcess.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) server.close();
    }

    private static String aes(int mode, byte[] in) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        byte[] out = cipher.doFinal(in);
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(out) : new String(out, StandardCharsets.UTF_8);
    }

    private static HttpURLConnection post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.fund-center.example/api/icbc/" + path).openConnection();
        c.setDoOutput(true);
        String envelope = "{\"header\":{},\"body\":" + body + "}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"data\":\"" + aes(Cipher.ENCRYPT_MODE, envelope.getBytes(StandardCharsets.UTF_8)) + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static JsonObject reply(HttpURLConnection c) throws Exception {
        String data = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("data").getAsString();
        return JsonParser.parseString(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data))).getAsJsonObject();
    }

    @Test
    public void versionCheckComparesWithTheNewestVersion() throws Exception {
        JsonObject older = reply(post("tools/tool017", "{\"versionCode\":\"0.9.5\",\"system\":\"AND\"}"));
        assertEquals("0000", older.getAsJsonObject("header").get("resultCode").getAsString());
        JsonObject body = older.getAsJsonObject("body");
        assertEquals("Y", body.get("hasNewer").getAsString());
        assertEquals("1.0.0", body.get("newVersion").getAsString());
        JsonObject same = reply(post("tools/tool017", "{\"versionCode\":\"1.0.0\",\"system\":\"AND\"}"));
        assertEquals("N", same.getAsJsonObject("body").get("hasNewer").getAsString());
        assertEquals(404, post("tools/tool999", "{}").getResponseCode());
    }

    @Test
    public void captchaIsAPngOfTheCodeItLogs() throws Exception {
        URL url = new URL("https://gjj.example/api/icbc/register/register008?channelNo=02&idNo=370102199001011231");
        BufferedImage image = ImageIO.read(url);
        assertEquals(100, image.getWidth());
        assertTrue(server.awaitLine("CAPTCHA ").matches("CAPTCHA 370102199001011231 [A-Z2-9]{4}"));
    }
}
