package com.quanotra.uniplugin.dyusersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The start: does the uni-app host's part, with Robolectric as Android. It sets up the device,
 * creates the host activity and the module, calls the JS methods named by -Duni.method
 * (comma-separated; one marked uiThread = false on a thread of its own) with the options of
 * -Duni.options, prints each answer as a line of JSON, and
 * then does what Android and the host do: launches the activities that the call started in this
 * app, forwards their results to the module and idles the main looper until the answers stop.
 * -Duni.douyin=absent leaves the Douyin app uninstalled; -Duni.gallery=a.jpg,b.mp4 copies those
 * files into DCIM, where the album picks from, and $DCIM in the options stands for that folder. A name with a dot is an activity of this app,
 * started as another app would start it.
 */
@RunWith(RobolectricTestRunner.class)
public class UniHost {
    /**
     * Upper bound in milliseconds on one call's wait for answers; a call that never answers, such
     * as getVideoThumb, uses all of it.
     */
    private static final long WAIT_MS = 3000;
    /**
     * After the first answer, this much quiet ends the wait early; with no answer at all, only
     * WAIT_MS ends it.
     */
    private static final long QUIET_MS = 300;

    @Test
    public void run() throws Exception {
        // Douyin is installed unless uni.douyin is exactly "absent"; without uni.gallery, DCIM
        // stays empty.
        Activity host = device(!"absent".equals(System.getProperty("uni.douyin")), System.getProperty("uni.gallery", ""));
        VniDouyinModule module = module(host);
        // $DCIM is replaced in the raw text before parsing, so it works inside any JSON string,
        // e.g. "$DCIM/a.jpg".
        JSONObject options = JSON.parseObject(System.getProperty("uni.options", "{}").replace("$DCIM", dcim().getPath()));
        // Methods run in order on the same host and module, so state one call leaves, like the
        // client key, reaches the next.
        for (String method : System.getProperty("uni.method", "sdkVersion").split(",")) {
            call(host, module, method.trim(), options);
        }
    }

    /**
     * The device: Douyin installed or not, and the gallery's files copied into DCIM. Returns the
     * host activity.
     */
    public static Activity device(boolean douyin, String gallery) throws Exception {
        if (douyin) {
            PackageInfo info = new PackageInfo();
            info.packageName = DouYinOpenApi.DOUYIN_PACKAGE;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        File dcim = dcim();
        dcim.mkdirs();
        // Blank entries, as from a trailing comma, are skipped.
        for (String path : gallery.split(",")) {
            if (!path.trim().isEmpty()) {
                File file = new File(path.trim());
                // Only the file name is kept, so of two sources with the same name the later one
                // ends up in DCIM.
                Files.copy(file.toPath(), new File(dcim, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // setup() takes the activity through create, start and resume, as a running host would be.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The device's DCIM folder, where the album picks from.
     */
    public static File dcim() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
    }

    /**
     * The module as the host creates it, working in the host activity.
     */
    public static VniDouyinModule module(Activity host) {
        VniDouyinModule module = new VniDouyinModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
        return module;
    }

    /**
     * Calls one JS method as the host does and returns what came back: the callback's answers and
     * the intents started outside this app, each also printed as a line of JSON.
     */
    public static List<Object> call(Activity host, VniDouyinModule module, String method, JSONObject options) throws Exception {
        List<Object> answers = new ArrayList<>();
        // A dotted name is a class name, not a JS method; the activity is launched and only
        // whether it is finishing is reported.
        if (method.contains(".")) {
            Activity started = Robolectric.buildActivity(Class.forName(method).asSubclass(Activity.class),
                    new Intent().setClassName(host.getPackageName(), method)).setup().get();
            JSONObject ret = new JSONObject();
            ret.put("activity", method);
            ret.put("finishing", started.isFinishing());
            answer(answers, ret);
            return answers;
        }
        try {
            // Only public methods of the form (JSONObject, UniJSCallback) that carry @UniJSMethod
            // can be called.
            Method js = VniDouyinModule.class.getMethod(method, JSONObject.class, UniJSCallback.class);
            UniJSMethod jsMethod = js.getAnnotation(UniJSMethod.class);
            if (jsMethod == null) {
                throw new NoSuchMethodException(method + " is no JS method");
            }
            // Every invoke adds an answer, so a callback called twice yields two.
            UniJSCallback callback = data -> answer(answers, data);
            if (jsMethod.uiThread()) {
                // Runs on this thread, which Robolectric treats as the main thread.
                js.invoke(module, options, callback);
            } else {
                // the host's JS thread; what the call throws is rethrown here
                FutureTask<Object> onJsThread = new FutureTask<>(() -> js.invoke(module, options, callback));
                new Thread(onJsThread).start();
                try {
                    // Blocks until the JS method returns; its callback may still fire later,
                    // through the looper.
                    onJsThread.get();
                } catch (ExecutionException e) {
                    // The cause is the InvocationTargetException from invoke, so it reaches the
                    // catch below like a direct call's.
                    throw (Exception) e.getCause();
                }
            }
        } catch (InvocationTargetException e) {
            // A throw inside the method is only printed; the wait below still runs and collects
            // whatever answered.
            System.out.println(method + " threw " + e.getCause());
        }
        long start = System.currentTimeMillis();
        long lastChange = start;
        int seen = 0;
        while (System.currentTimeMillis() - start < WAIT_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            // launchStarted comes first so it runs on every pass; with the size test first, a pass
            // with a new answer would skip launching.
            if (launchStarted(host, module, answers) || answers.size() != seen) {
                seen = answers.size();
                lastChange = System.currentTimeMillis();
            } else if (seen > 0 && System.currentTimeMillis() - lastChange > QUIET_MS) {
                break;
            }
            // A short pause so a worker thread's answer can post to the main looper.
            Thread.sleep(5);
        }
        return answers;
    }

    /**
     * Adds and prints together, so the printed lines and the list always match in order.
     */
    private static void answer(List<Object> answers, Object data) {
        answers.add(data);
        System.out.println(JSON.toJSONString(data));
    }

    /**
     * Launches each activity that was started in this app and hands a result for a request to the
     * module; an intent for another app is only reported. True when there was anything.
     */
    private static boolean launchStarted(Activity host, VniDouyinModule module, List<Object> answers) throws Exception {
        boolean any = false;
        ShadowActivity.IntentForResult next;
        // Drains every pending start, including those made by activities launched in this same
        // loop.
        while ((next = shadowOf(host).getNextStartedActivityForResult()) != null) {
            any = true;
            Intent intent = next.intent;
            ComponentName component = intent.getComponent();
            // Implicit intents and other packages' activities are never launched, only recorded as
            // an answer.
            if (component == null || !host.getPackageName().equals(component.getPackageName())) {
                JSONObject ret = new JSONObject();
                ret.put("started", intent.getAction());
                ret.put("data", intent.getDataString());
                answer(answers, ret);
                continue;
            }
            // Launched with the original intent, so it sees the extras the module put in.
            Activity launched = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // A plain startActivity is recorded with request code -1 and gets no result.
            if (next.requestCode >= 0) {
                ShadowActivity result = shadowOf(launched);
                // Whatever result the activity set; RESULT_CANCELED and a null intent when it set
                // none.
                module.onActivityResult(next.requestCode, result.getResultCode(), result.getResultIntent());
            }
        }
        return any;
    }
}
