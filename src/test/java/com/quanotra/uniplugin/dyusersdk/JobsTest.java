/*
 * Drives each JS method of the module through UniHost.call under Robolectric and checks the JSON
 * answers, the requests handed on and the files left behind. Each test first builds a device with
 * device(), which installs or omits Douyin and copies gallery files into DCIM. It then calls
 * methods whose answers arrive in the list that UniHost fills from the callback. Request contents
 * are read back by sent(), which turns on the module's debug log and parses the last request line
 * from stdout. setUp resets debug mode and the FileProvider root cache, and tearDown stops any
 * server that serve() started.
 */
package com.quanotra.uniplugin.dyusersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Each JS job through the module as the host joins it (UniHost), with the Douyin and album
 * stand-ins and the response activities.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * host and module are rebuilt by device() in each test, so a test must call device before call
     * or sent.
     */
    private Activity host;
    private VniDouyinModule module;
    /**
     * The application cache folder, where image() and video() write their sources and where
     * serve() reads from.
     */
    private File dir;
    /**
     * Null unless serve() ran, and tearDown stops it only then.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Debug logging is static, so it is switched off before each test; sent() turns it on only
        // around its own call.
        VniDouyinModule.APP_DEBUG_ON = false;
        // FileProvider keeps its roots for the process; each test has its own temporary folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection has to open it; clearing the map keeps one test from
        // reusing roots built for another test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void device(boolean douyin, File... gallery) throws Exception {
        // Each path is followed by a comma, so two files give "…/a.jpg,…/v.mp4," with a trailing
        // comma, which UniHost.device skips as an empty piece.
        StringBuilder paths = new StringBuilder();
        for (File file : gallery) {
            paths.append(file.getPath()).append(',');
        }
        // Only the file names survive the copy, because UniHost puts each file into DCIM under its
        // own name; tests therefore address them through dcim(name).
        host = UniHost.device(douyin, paths.toString());
        module = UniHost.module(host);
    }

    private File image(String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The pixels are left as created, so only size and format matter: a .png name gets
            // PNG, and every other name gets JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private File video(String name) throws Exception {
        File file = new File(dir, name);
        // The content is a short text, not a real video, so only the name and the file's presence
        // carry meaning.
        Files.write(file.toPath(), ("video " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String dcim(String name) {
        return new File(UniHost.dcim(), name).getPath();
    }

    /** A server on 127.0.0.1 that serves the files in dir and answers 404 for others. */
    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path without its leading slash names a file in dir; a query such as ?x=1
            // is not part of getPath, so p.jpg?x=1 serves p.jpg.
            File file = new File(dir, exchange.getRequestURI().getPath().substring(1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // For a missing file, length -1 means no body, and the empty write adds nothing.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Options are parsed from text before the call, so each test writes them as JSON literals.
     */
    private List<Object> call(String method, String options) throws Exception {
        return UniHost.call(host, module, method, JSON.parseObject(options));
    }

    private JSONObject only(List<Object> answers) {
        // The message lists all answers whenever the count is not exactly one.
        assertEquals(String.valueOf(answers), 1, answers.size());
        return (JSONObject) answers.get(0);
    }

    /** The request that the module handed to the Douyin stand-in, read from the debug log. */
    private JSONObject sent(String method, String options) throws Exception {
        // Debug mode must be on for the request to be printed; stdout is replaced with an
        // autoflushing UTF-8 stream so the log is complete before it is read.
        VniDouyinModule.APP_DEBUG_ON = true;
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            only(call(method, options));
        } finally {
            System.setOut(console);
            VniDouyinModule.APP_DEBUG_ON = false;
        }
        JSONObject request = null;
        for (String line : log.toString("UTF-8").split("\n")) {
            // A request is recognised by a JSON line that starts with callerLocalEntry; when
            // several lines match, the last one wins.
            if (line.startsWith("APP-DEBUGGER {\"callerLocalEntry\"")) {
                request = JSON.parseObject(line.substring("APP-DEBUGGER ".length()));
            }
        }
        assertNotNull(request);
        return request;
    }

    @Test
    public void debugOnAndSdkVersion() throws Exception {
        device(true);
        // debugOn answers a plain string rather than a JSON object, hence get(0) instead of
        // only().
        assertEquals("debug模式已开启", call("debugOn", "{}").get(0));
        assertTrue(VniDouyinModule.APP_DEBUG_ON);
        assertEquals("0.2.0.3", only(call("sdkVersion", "{}")).getString("version"));
    }

    @Test
    public void hasDouyinAsksThePackageManager() throws Exception {
        device(true);
        assertTrue(only(call("hasDouyin", "{\"appid\":\"k\"}")).getBoolean("installed"));
        // Without appid the answer is the 400 error that AppHelper.initClient builds.
        assertEquals(400, only(call("hasDouyin", "{}")).getIntValue("errCode"));
    }

    @Test
    public void withoutDouyinNothingIsSent() throws Exception {
        device(false);
        assertFalse(only(call("hasDouyin", "{\"appid\":\"k\"}")).getBoolean("installed"));
        // A missing Douyin app is expected to give 401, which is distinct from the 400 for a
        // missing appid.
        assertEquals(401, only(call("ssoLogin", "{\"appid\":\"k\"}")).getIntValue("errCode"));
    }

    @Test
    public void checkAbilityMapsNames() throws Exception {
        device(true);
        // Called first so that the client is set up with key k before checkAbility, whose options
        // carry no appid.
        call("hasDouyin", "{\"appid\":\"k\"}");
        assertTrue(only(call("checkAbility", "{\"ability\":\"supportOpenRecordPage\"}")).getBoolean("result"));
        assertFalse(only(call("checkAbility", "{\"ability\":\"supportDouyinLite\"}")).getBoolean("result"));
        // An unknown ability name still finishes but has no result key; only a missing ability
        // gives 400.
        JSONObject unknown = only(call("checkAbility", "{\"ability\":\"fly\"}"));
        assertTrue(unknown.getBoolean("finished"));
        assertFalse(unknown.containsKey("result"));
        assertEquals(400, only(call("checkAbility", "{}")).getIntValue("errCode"));
    }

    @Test
    public void hasPhotoPermReportsEachGrant() throws Exception {
        device(true);
        // Only read is granted, so write_photo must come back false.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        JSONObject perm = only(call("hasPhotoPerm", "{}"));
        assertTrue(perm.getBoolean("read_photo"));
        assertFalse(perm.getBoolean("write_photo"));
    }

    @Test
    public void openAppSettingStartsTheSettingsPage() throws Exception {
        device(true);
        JSONObject started = only(call("openAppSetting", "{}"));
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getString("started"));
        assertEquals("package:uni.UNI1EEA27E", started.getString("data"));
    }

    @Test
    public void ssoLoginAnswersThroughTheLoginActivity() throws Exception {
        device(true);
        JSONObject login = only(call("ssoLogin", "{\"appid\":\"k\",\"scope\":\"mobile\",\"state\":\"s1\",\"checked_scope\":\"friend\"}"));
        assertTrue(login.getBoolean("finished"));
        assertEquals("s1", login.getString("state"));
        // The granted list is expected in this order: user_info, then scope, then checked_scope,
        // joined by commas.
        assertEquals("user_info,mobile,friend", login.getString("grantedPermissions"));
        assertEquals(16, login.getString("authCode").length());
        assertEquals("k", login.getJSONObject("source").getString("appid"));
    }

    @Test
    public void ssoLoginScopeLists() throws Exception {
        device(true);
        // When checked_scope and unchecked_scope are given, they fill the two optional lists as
        // they are, scope falls back to user_info and the friend flag adds nothing.
        JSONObject explicit = sent("ssoLogin", "{\"appid\":\"k\",\"checked_scope\":\"a,b\",\"unchecked_scope\":\"c\",\"friend\":\"true\"}");
        assertEquals("user_info", explicit.getString("scope"));
        assertEquals("a,b", explicit.getString("optionalScope1"));
        assertEquals("c", explicit.getString("optionalScope0"));

        // Without the lists, each other option whose value is true (in any case) or checked goes
        // to optionalScope1, and any other value, such as x:no, goes to optionalScope0; appid,
        // scope and state are not taken as scopes.
        JSONObject fallback = sent("ssoLogin", "{\"appid\":\"k\",\"scope\":\"user_info,mobile\",\"friend\":\"TRUE\",\"fans\":\"checked\",\"x\":\"no\",\"state\":\"s\"}");
        assertEquals("user_info,mobile", fallback.getString("scope"));
        // The lists are compared as sets because the order of JSON keys is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("friend", "fans")),
                new HashSet<>(Arrays.asList(fallback.getString("optionalScope1").split(","))));
        assertEquals("x", fallback.getString("optionalScope0"));
    }

    @Test
    public void shareMediaPicksFromTheAlbum() throws Exception {
        device(true, image("a.jpg", 8, 8), video("v.mp4"));
        JSONObject shared = only(call("shareMedia", "{\"appid\":\"k\",\"state\":\"m\",\"type\":\"DouyinOpenSDKShareMediaTypeVideo\"}"));
        assertTrue(shared.getBoolean("finished"));
        assertEquals("m", shared.getString("state"));
    }

    @Test
    public void shareMediaViaPathsAndItsEmptyList() throws Exception {
        device(true, image("a.png", 8, 8));
        // The image type with one DCIM path is expected to succeed with errCode 0 and its state
        // echoed.
        List<Object> earlier = call("shareMediaViaPaths", "{\"appid\":\"k\",\"state\":\"p\",\"sharetype\":\"DouyinOpenSDKShareMediaTypeImage\","
                + "\"mediaIds\":[\"" + dcim("a.png") + "\"]}");
        JSONObject shared = only(earlier);
        assertEquals(0, shared.getIntValue("errCode"));
        assertEquals("p", shared.getString("state"));
        // the error answers this call, not the earlier share
        assertEquals(401, only(call("shareMediaViaPaths", "{\"appid\":\"k\",\"mediaIds\":[]}")).getIntValue("errCode"));
        // earlier still holds one answer, so the second call's error reached only its own
        // callback.
        assertEquals(1, earlier.size());
    }

    @Test
    public void unreadableMediaGetsDouyinsError() throws Exception {
        device(true);
        // A path that cannot be read is expected to fail with errCode -1 and the path named in
        // errString.
        JSONObject failed = only(call("shareMediaViaPaths", "{\"appid\":\"k\",\"sharetype\":\"DouyinOpenSDKShareMediaTypeImage\",\"mediaIds\":[\"/no/such.png\"]}"));
        assertFalse(failed.getBoolean("finished"));
        assertEquals(-1, failed.getIntValue("errCode"));
        assertTrue(failed.getString("errString").contains("/no/such.png"));
    }

    @Test
    public void shareBranchesInTheRequest() throws Exception {
        device(true, video("v1.mp4"), video("v2.mp4"));
        String paths = "\"mediaIds\":[\"" + dcim("v1.mp4") + "\",\"" + dcim("v2.mp4") + "\"]";
        // A background colour alone keeps the plain share, so raw paths, even .mp4 ones, land in
        // mImagePaths under the image type.
        JSONObject image = sent("shareMediaViaPaths", "{\"appid\":\"k\",\"sharetype\":\"DouyinOpenSDKShareMediaTypeImage\","
                + paths + ",\"backgroundModel\":{\"topColor\":\"#FF0000\"}}");
        assertFalse("colours alone are no new share", image.getBooleanValue("newShare"));
        assertNull(image.get("shareParam"));
        assertEquals(dcim("v1.mp4"), image.getJSONObject("mMediaContent").getJSONObject("mMediaObject").getJSONArray("mImagePaths").get(0));
        assertFalse(image.getBooleanValue("shareToPublish"));

        // startpage publish, poiId and enablePublishStory together are expected to switch to the
        // new share, with poiId in shareParam, shareToPublish set and shareToType 1.
        JSONObject video = sent("shareMediaViaPaths", "{\"appid\":\"k\",\"sharetype\":\"DouyinOpenSDKShareMediaTypeVideo\","
                + paths + ",\"startpage\":\"publish\",\"poiId\":\"p1\",\"enablePublishStory\":true}");
        assertTrue(video.getBooleanValue("newShare"));
        assertEquals("p1", video.getJSONObject("shareParam").getString("poiId"));
        assertTrue(video.getBooleanValue("shareToPublish"));
        assertEquals(1, video.getIntValue("shareToType"));
        List<Object> videos = video.getJSONObject("mMediaContent").getJSONObject("mMediaObject").getJSONArray("mVideoPaths");
        assertEquals(2, videos.size());
        // On the new share, video paths go through the FileProvider and become content URIs under
        // this app's authority.
        assertTrue(videos.get(0).toString().startsWith("content://uni.UNI1EEA27E.dyusersdk.fileprovider/"));

        JSONObject mix = sent("shareMediaViaPaths", "{\"appid\":\"k\",\"sharetype\":\"DouyinOpenSDKShareMediaTypeMix\"," + paths + "}");
        // The mix type keeps both paths, in order, in mMediaPaths.
        assertEquals(dcim("v2.mp4"), mix.getJSONObject("mMediaContent").getJSONObject("mMediaObject").getJSONArray("mMediaPaths").get(1));
    }

    @Test
    public void uniDownloadPathsAreCopiedThenDeleted() throws Exception {
        device(true);
        File original = image("a.png", 4, 4);
        // The second path does not exist, and copies holds only one file, so a missing source is
        // dropped rather than failing the share.
        JSONObject options = JSON.parseObject("{\"appid\":\"k\",\"sharetype\":\"DouyinOpenSDKShareMediaTypeVideo\",\"mediaPaths\":[\""
                + original.getPath() + "\",\"/no/such.mp4\"]}");
        // UniHost.call is used directly so the same options object can drive the delete below.
        JSONObject shared = only(UniHost.call(host, module, "shareMediaViaUniDownloadPaths", options));
        assertTrue(shared.getBoolean("finished"));
        List<Object> copies = shared.getJSONObject("source").getJSONArray("fileids");
        assertEquals(1, copies.size());
        assertTrue(new File(copies.get(0).toString()).isFile());

        // Deleting with the same options removes the copy but leaves the original, which shows
        // that the copies are separate files.
        assertTrue(only(UniHost.call(host, module, "deleteMediaByFileIds", options)).getBoolean("finished"));
        assertFalse(new File(copies.get(0).toString()).exists());
        assertTrue(original.exists());
        // Without mediaPaths the delete answers 500.
        assertEquals(500, only(call("deleteMediaByFileIds", "{}")).getIntValue("errCode"));
    }

    @Test
    public void shareVideoUrlDownloadsFirst() throws Exception {
        device(true);
        image("p.jpg", 4, 4);
        String base = serve();
        // The query is left out of the saved name, which must end in /p.jpg.
        JSONObject shared = only(call("shareVideoUrl", "{\"appid\":\"k\",\"state\":\"u\",\"url\":\"" + base + "p.jpg?x=1\"}"));
        assertEquals("u", shared.getString("state"));
        assertTrue(shared.getJSONObject("source").getString("final_save_at").endsWith("/p.jpg"));
        // A missing url gives 500, and a URL the server answers with 404 gives 400.
        assertEquals(500, only(call("shareVideoUrl", "{\"appid\":\"k\"}")).getIntValue("errCode"));
        assertEquals(400, only(call("shareVideoUrl", "{\"appid\":\"k\",\"url\":\"" + base + "gone.mp4\"}")).getIntValue("errCode"));
    }

    @Test
    public void shareToUserThreeWays() throws Exception {
        device(true, video("v.mp4"));
        image("p.png", 4, 4);
        String base = serve();
        // The first way downloads mediaUrl and reports where it was saved under source.
        JSONObject downloaded = only(call("shareToUser", "{\"appid\":\"k\",\"state\":\"d\",\"mediaUrl\":\"" + base + "p.png\"}"));
        assertEquals("d", downloaded.getString("state"));
        assertNotNull(downloaded.getJSONObject("source").getString("final_save_at"));
        // With type video and no mediaUrl, the answer still carries state v; this device's DCIM
        // holds v.mp4.
        assertEquals("v", only(call("shareToUser", "{\"appid\":\"k\",\"state\":\"v\",\"type\":\"video\"}")).getString("state"));
        JSONObject link = only(call("shareToUser", "{\"appid\":\"k\",\"state\":\"l\",\"type\":\"link\",\"link\":{\"url\":\"https://a.b/c\"}}"));
        assertTrue(link.getBoolean("finished"));
        assertEquals("l", link.getString("state"));
    }

    @Test
    public void startCreateOpensTheCapturePage() throws Exception {
        device(true);
        // sent() returns the request object, whose fields use the SDK's m-prefixed names; sticker
        // text is expected back under name.
        JSONObject request = sent("startCreate", "{\"appid\":\"k\",\"state\":\"c\",\"hashtag\":[\"h\"],\"mpInfo\":{\"appId\":\"tt\"},"
                + "\"enable_sticker\":true,\"hashtagStickers\":[{\"text\":\"t\"}],\"title\":{\"title\":\"T\"}}");
        assertEquals("c", request.getString("mState"));
        assertEquals("h", request.getJSONArray("mHashTagList").get(0));
        assertEquals("tt", request.getJSONObject("mMicroAppInfo").getString("appId"));
        assertEquals("t", request.getJSONObject("shareParam").getJSONObject("stickersObject").getJSONArray("stickers").getJSONObject(0).getString("name"));
        assertEquals("T", request.getJSONObject("shareParam").getJSONObject("titleObject").getString("title"));
        // A second call, without the debug capture, checks that the capture answer carries the
        // state back.
        assertEquals("c", only(call("startCreate", "{\"appid\":\"k\",\"state\":\"c\"}")).getString("state"));
    }

    @Test
    public void pickMediaAnswersTheSelection() throws Exception {
        device(true, image("a.png", 4, 4), image("b.jpg", 4, 4), video("v.mp4"));
        // For the image type only the two images are selected, and the video in DCIM is left out.
        List<Object> selected = only(call("pickMedia", "{\"type\":\"DouyinOpenSDKShareMediaTypeImage\"}")).getJSONArray("selected");
        assertEquals(new HashSet<>(Arrays.asList(dcim("a.png"), dcim("b.jpg"))), new HashSet<>(selected));
    }

    @Test
    public void mediaInfoHasDetailsMd5AndCover() throws Exception {
        File png = image("a.png", 40, 20);
        device(true, png);
        // withcoverwidth 10 scales the cover of the 40 by 20 image to width 10; the md5 is 32 hex
        // characters.
        JSONObject item = only(call("getMediaInfoAndPath", "{\"type\":\"DouyinOpenSDKShareMediaTypeImage\",\"withmd5\":true,\"withcover\":true,\"withcoverwidth\":10}"))
                .getJSONArray("selected").getJSONObject(0);
        assertEquals(dcim("a.png"), item.getString("path"));
        assertEquals(40, item.getIntValue("width"));
        assertEquals(20, item.getIntValue("height"));
        assertEquals(32, item.getString("md5").length());
        byte[] cover = Base64.decode(item.getString("cover"), Base64.DEFAULT);
        assertEquals(10, BitmapFactory.decodeByteArray(cover, 0, cover.length).getWidth());
    }

    @Test
    public void getCoverScalesAndEncodes() throws Exception {
        device(true);
        File png = image("a.png", 40, 20);
        // A jpg of width 20 halves the 40 by 20 image, so its height is 10; a JPEG stream begins
        // with byte 0xFF.
        String base64 = only(call("getCover", "{\"path\":\"" + png.getPath() + "\",\"type\":\"jpg\",\"width\":20}")).getString("image_base64");
        byte[] jpg = Base64.decode(base64, Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals(10, BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getHeight());
        assertEquals(400, only(call("getCover", "{}")).getIntValue("errCode"));
        // A path that does not exist gives the same 400 as no path.
        assertEquals(400, only(call("getCover", "{\"path\":\"/no/such.png\"}")).getIntValue("errCode"));
    }

    @Test
    public void getMd5OfAFile() throws Exception {
        device(true);
        File file = new File(dir, "abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The expected value is the MD5 of the three bytes abc written above.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", only(call("getMd5", "{\"path\":\"" + file.getPath() + "\"}")).getString("md5"));
        assertEquals(400, only(call("getMd5", "{}")).getIntValue("errCode"));
    }

    @Test
    public void downloadMediaAnswersOnceWithFailuresCounted() throws Exception {
        device(true);
        image("a.png", 4, 4);
        video("v.mp4");
        String base = serve();
        // Three URLs give one answer: two saved files keyed by URL, and the 404 under fail_files.
        JSONObject done = only(call("downloadMedia", "{\"urls\":[\"" + base + "a.png\",\"" + base + "v.mp4\",\"" + base + "gone.png\"]}"));
        assertEquals(2, done.getJSONObject("success_files").size());
        assertTrue(new File(done.getJSONObject("success_files").getString(base + "v.mp4")).isFile());
        assertTrue(done.getJSONObject("fail_files").containsKey(base + "gone.png"));
        assertEquals(500, only(call("downloadMedia", "{}")).getIntValue("errCode"));
    }

    @Test
    public void getVideoThumbNeverAnswers() throws Exception {
        device(true);
        // No answer arrives within UniHost's wait, yet the callback stays stored under its key.
        assertTrue(call("getVideoThumb", "{\"paths\":[\"" + video("v.mp4").getPath() + "\"]}").isEmpty());
        assertNotNull(VniDouyinModule.getCall(VniDouyinModule.KEY_VIDEO_THUMB));
    }

    @Test
    public void wxEntryHandsOnToItsBase() throws Exception {
        device(true);
        // A dotted name makes UniHost build that activity directly, and it is expected to be
        // finishing at once.
        assertTrue(only(call("uni.UNI1EEA27E.wxapi.WXEntryActivity", "{}")).getBoolean("finishing"));
    }

    @Test
    public void selectionAndCancelFollowTheRunType() throws Exception {
        device(true, image("a.png", 4, 4));
        List<Object> share = call("shareMediaViaPaths", "{\"appid\":\"k\",\"sharetype\":\"DouyinOpenSDKShareMediaTypeImage\",\"mediaIds\":[\"" + dcim("a.png") + "\"]}");
        List<Object> pick = call("pickMedia", "{\"type\":\"DouyinOpenSDKShareMediaTypeImage\"}");
        assertEquals(1, share.size());
        assertEquals(1, pick.size());
        // a cancelled album answers the picker that opened it
        assertEquals(400, only(call("getMediaInfoAndPath", "{\"type\":\"DouyinOpenSDKShareMediaTypeVideo\"}")).getIntValue("errCode"));
        assertEquals(1, pick.size());
        // a share flow reports its own error
        List<Object> copy = call("shareMediaViaUniDownloadPaths", "{\"appid\":\"k\",\"mediaPaths\":[\"/no/such.png\"]}");
        assertEquals(401, only(copy).getIntValue("errCode"));
        // another activity's result starts no share again
        module.onActivityResult(1, Activity.RESULT_OK, new Intent());
        call("sdkVersion", "{}");
        assertEquals(1, copy.size());
    }
}
