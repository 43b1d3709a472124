/*
 * Checks the app's own helpers under Robolectric: the preferences store that App exposes as a
 * static, the JSON helpers that read the server's head/body envelope, the Base64-over-GZIP codec,
 * the two unzip routines and the confirm dialog. Each test works on its own inputs. The unzip test
 * builds its archives in a JUnit temporary folder through the zip helper and reads the results
 * back with read. The defaults test holds only when no write from another test carries over into a
 * new test's preferences.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.selbevik.ihg.common.AppPreferences;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.DealHistoryDetailListObjectResponce;
import com.selbevik.ihg.entity.Response;
import com.selbevik.ihg.entity.ShopListResponse;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ZipAndBaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules App's own helpers hold for the rest of the app: preferences, JSON envelope, Base64/GZIP, unzip. */
@RunWith(RobolectricTestRunner.class)
public class OwnClassesTest {

    /**
     * Created before each test and deleted after it; the archives and the unzip targets live under
     * it, so the escape check can look at its root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fresh install has not shown the guide page, is logged out and has no city. The stored
     * check version defaults to the installed versionName, which is read from the package manager
     * so that no version is pinned here.
     */
    @Test
    public void preferencesStartLoggedOutWithoutGuideCityOrBalance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = App.sPreferences;

        assertFalse(prefs.isShowGuidPage());
        assertFalse(prefs.isLoginIn());
        assertNull(prefs.getCityName());
        assertNull(prefs.getLastCityName());
        // Unset values come back in three forms: the city names as null, the user id as an empty
        // string, and the balances as the string "0".
        assertEquals("", prefs.getUserId());
        assertEquals("0", prefs.getCoinBalance());
        assertEquals("0", prefs.getCashBalance());
        String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(installed, prefs.getCheckVersion());
    }

    /**
     * Values written through App.sPreferences must be read back by a second AppPreferences built
     * on the same application, which shows they are stored and not only held in the instance.
     */
    @Test
    public void preferencesSurviveANewInstanceAndLogoutEndsLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        App.sPreferences.setShowGuidPage(true);
        App.sPreferences.setLoginIn(true);
        App.sPreferences.setUserId("u1");
        App.sPreferences.setUserName("13800000000");
        App.sPreferences.setCityName("深圳市");
        App.sPreferences.setCityCode("440300");
        // The balance is a string and must come back as "12.50", trailing zero included.
        App.sPreferences.setCashBalance("12.50");

        AppPreferences restarted = new AppPreferences(app);
        assertTrue(restarted.isShowGuidPage());
        assertTrue(restarted.isLoginIn());
        assertEquals("u1", restarted.getUserId());
        assertEquals("13800000000", restarted.getUserName());
        assertEquals("深圳市", restarted.getCityName());
        assertEquals("440300", restarted.getCityCode());
        assertEquals("12.50", restarted.getCashBalance());

        // WeDeSettingFragment's logout, in its order
        restarted.setLoginState(true);
        // Whatever setLoginState stores, the later setLoginIn(false) must decide what a new
        // instance reads.
        restarted.setLoginIn(false);
        assertFalse(new AppPreferences(app).isLoginIn());
    }

    /**
     * Each response is an object holding head {result, message} and body. The cases cover a paged
     * list, a body cut out before parsing, a plain string body, a body of key/name pairs and a
     * refusal whose body is null.
     */
    @Test
    public void jsonUtilsReadsTheServerEnvelope() {
        String page = "{\"head\":{\"result\":0,\"message\":\"\"},"
                + "\"body\":{\"data\":[{\"id\":\"s1\",\"businessName\":\"老街茶餐厅\"}],\"hasNext\":true}}";
        // getResultCode follows head.result, while the body's hasNext flag and rows are read as
        // typed fields.
        ShopListResponse shops = JsonUtils.parseJsonStrToObject(page, ShopListResponse.class);
        assertEquals(0, shops.getResultCode());
        assertTrue(shops.getBody().isHasNext());
        assertEquals("老街茶餐厅", shops.getBody().getData().get(0).getBusinessName());

        String orders = "{\"head\":{\"result\":0,\"message\":\"\"},\"body\":{\"data\":[{\"id\":\"d1\",\"status\":\"2\"}]}}";
        // This class is parsed from the body alone, so the text cut out by getJsonSubStringByKey
        // must be valid JSON on its own.
        DealHistoryDetailListObjectResponce list = JsonUtils.parseJsonStrToObject(
                JsonUtils.getJsonSubStringByKey(orders, "body"), DealHistoryDetailListObjectResponce.class);
        assertEquals("2", list.getData().get(0).getStatus());

        String text = "{\"head\":{\"result\":0,\"message\":\"\"},\"body\":\"关于我们\"}";
        // A string body comes back without its JSON quotes.
        assertEquals("关于我们", JsonUtils.getJsonSubStringByKey(text, "body"));

        String categories = "{\"head\":{\"result\":0,\"message\":\"\"},\"body\":{\"1\":\"餐饮\",\"2\":\"娱乐\"}}";
        // The body object becomes a map keyed by its own keys, so both entries are kept and "2"
        // maps to 娱乐.
        Map<String, String> map = JsonUtils.getJsonByKey(categories, "body");
        assertEquals(2, map.size());
        assertEquals("娱乐", map.get("2"));

        String refused = "{\"head\":{\"result\":1,\"message\":\"需要登录\"},\"body\":null}";
        // A refusal parses into the base Response: result 1 makes isSuccess false, and the head's
        // message is kept.
        Response response = JsonUtils.parseJsonStrToObject(refused, Response.class);
        assertEquals(1, response.getResultCode());
        assertEquals("需要登录", response.getResultMessage());
        assertFalse(response.isSuccess());
        // A JSON null body gives null, not the text "null".
        assertNull(JsonUtils.getJsonSubStringByKey(refused, "body"));
    }

    /**
     * The text is gzipped and then Base64-encoded in a form that java.util.Base64's basic decoder
     * accepts. The repeated query gives GZIP something to shrink.
     */
    @Test
    public void compressAndEncodeGzipsAndDecodesBack() {
        String text = "keyword=hotpot&cityCode=440300&page=3&keyword=hotpot&cityCode=440300&page=4";
        String encoded = ZipAndBaseUtils.compressAndEncodeBase64(text, "UTF-8");

        byte[] raw = java.util.Base64.getDecoder().decode(encoded);
        assertEquals((byte) 0x1f, raw[0]); // GZIP header
        assertEquals((byte) 0x8b, raw[1]);
        // The round trip must give back the same text, with both directions using the charset the
        // caller names.
        assertEquals(text, ZipAndBaseUtils.decompressAndDecodeBase64(encoded, "UTF-8"));

        // valid Base64 of text that was never gzipped
        assertEquals("error", ZipAndBaseUtils.decompressAndDecodeBase64("aGVsbG8=", "UTF-8"));
    }

    /**
     * unzip writes each file entry under the target and creates directory entries. It throws
     * IOException for an entry whose name climbs out with ../, and nothing lands outside. Unzip
     * takes its target with a trailing separator.
     */
    @Test
    public void unzipWritesEntriesAndRefusesOnesOutsideTheTarget() throws Exception {
        File out = tmp.newFolder("out");
        // Each file entry holds its own name, so reading a file back shows which entry it came
        // from.
        File good = zip("good.zip", "readme.txt", "sub/", "sub/inner.txt");
        ZipAndBaseUtils.unzip(good.getPath(), out.getPath());
        assertEquals("readme.txt", read(new File(out, "readme.txt")));
        assertEquals("sub/inner.txt", read(new File(out, "sub/inner.txt")));
        File streamed = tmp.newFolder("streamed");
        // Only the nested file is checked here, which also shows that Unzip makes the sub folder.
        ZipAndBaseUtils.Unzip(good.getPath(), streamed.getPath() + File.separator);
        assertEquals("sub/inner.txt", read(new File(streamed, "sub/inner.txt")));

        // ../evil.txt resolved against the target folder would land in the temporary root, which
        // is where the check below looks.
        File evil = zip("evil.zip", "../evil.txt");
        File target = tmp.newFolder("target");
        assertThrows(IOException.class, () -> ZipAndBaseUtils.unzip(evil.getPath(), target.getPath()));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    /**
     * The message holds a percent sign, which would go wrong if it were handled as a format
     * pattern; the text view must show it exactly.
     */
    @Test
    public void aConfirmDialogShowsAMessageWithAPercentSign() {
        CommUtil.showConfirmAlert(Robolectric.buildActivity(Activity.class).setup().get(), "已完成50%", null, null);
        // The dialog comes from Robolectric's record of the latest one shown, and its message view
        // is found by the dialog_message id.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("已完成50%", message.getText().toString());
    }

    /** A zip whose file entries hold their own names as text ("x/" names are directories). */
    private File zip(String name, String... entries) throws IOException {
        // The archive sits in the temporary root, beside the folders the tests extract into.
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zos.putNextEntry(new ZipEntry(entry));
                // Only file entries get data, so a directory entry stays empty.
                if (!entry.endsWith("/")) {
                    zos.write(entry.getBytes(StandardCharsets.UTF_8));
                }
                // Each entry is closed before the next is opened. Try-with-resources then finishes
                // the archive, writing its central directory, before the file is returned.
                zos.closeEntry();
            }
        }
        return file;
    }

    /**
     * Reads a whole extracted file as UTF-8, the charset the entries were written in.
     */
    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
