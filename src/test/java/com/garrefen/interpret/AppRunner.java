package com.garrefen.interpret;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;
import com.garrefen.interpret.activities.MainActivity;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.siren.Siren;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import stubserver.StubBilling;
import stubserver.StubServer;
import stubserver.StubStore;

/**
 * Test helper: runs the app from its launcher against the stand-in server, as Android would run
 * it: a stack of activities, each one started by the one below, with results handed back down
 * (and forwarded past tabs that hand over with FLAG_ACTIVITY_FORWARD_RESULT). A test class holds
 * it as a rule.
 */
public final class AppRunner extends ExternalResource {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public StubServer server;
    private final List<Entry> stack = new ArrayList<>();

    /** Starts each test as a new process of the app would start, with its own stand-in server. */
    @Override
    protected void before() {
        mainThreadCallbacks();
        dropAppSingletons();
        startProviders();
        server = new StubServer(0).start();
        System.setProperty("interpret.server.url", server.getUrl());
    }

    /** Ends the app and its server; what the test set on the stand-ins goes with them. */
    @Override
    protected void after() {
        stop();
        StubBilling.setPaid(false);
        BraintreeFragment.setTestNonce(null);
        BraintreeFragment.setTestCancel(false);
    }

    /**
     * Retrofit answers on the main thread on Android only (it looks for the Dalvik VM); under the
     * JVM it would answer on OkHttp's threads. Its platform is made to see Android before it loads.
     */
    private static void mainThreadCallbacks() {
        String vm = System.getProperty("java.vm.name");
        new OkHttpClient(); // OkHttp picks its own platform first, from the real VM name.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppRunner.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Android creates the content providers of the manifest when the app's process starts;
     * Robolectric does not, so they are created here.
     */
    @SuppressWarnings("unchecked")
    private static void startProviders() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs a user up on the server the way the app's sign-up screen does, and follows the link
     * the server mailed to verify the address.
     */
    public void registerVerified(String email, String password) {
        OkHttpClient client = new OkHttpClient();
        FormBody form = new FormBody.Builder().add("email", email).add("password", password)
                .add("fname", "Ana").add("lname", "Lima").build();
        try {
            client.newCall(new Request.Builder().url(server.getUrl() + "/api/webservices/register").post(form).build())
                    .execute().close();
            Matcher link = Pattern.compile("http\\S+/verify\\?token=\\S+").matcher(lastMailTo(email));
            if (!link.find()) {
                fail("No verification link was mailed to " + email);
            }
            client.newCall(new Request.Builder().url(link.group()).build()).execute().close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String lastMailTo(String email) {
        String body = "";
        for (StubStore.Mail mail : server.getStore().mails()) {
            if (mail.to.equalsIgnoreCase(email)) {
                body = mail.body;
            }
        }
        return body;
    }

    public void stop() {
        closeAll();
        server.stop();
        System.clearProperty("interpret.server.url");
    }

    /** Closes every screen, top first, and ends the app's process (its singletons go with it). */
    public void closeAll() {
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).controller.pause().stop().destroy();
        }
        dropAppSingletons();
    }

    /**
     * The app's own singletons would outlive its process here, as Robolectric keeps classes loaded
     * from test to test: the cached user and the version checker are dropped, so each test and
     * each restart starts as a new process does.
     */
    private static void dropAppSingletons() {
        try {
            for (Field field : new Field[]{DIUser.class.getDeclaredField("sUser"), Siren.class.getDeclaredField("sInstance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the app to the background (its top screen stops) and brings it back, then settles. */
    public Activity backgroundAndReturn() {
        background();
        idle(50);
        return foreground();
    }

    /** Starts the app as the launcher does and settles. */
    public Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts MainActivity with the given intent (e.g. a link the app opens) and settles. */
    public Activity launch(Intent intent) {
        intent.setClassName("com.garrefen.interpret", MainActivity.class.getName());
        stack.add(new Entry(Robolectric.buildActivity(MainActivity.class, intent).setup(), intent, -1));
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = settle();
        if (!type.isInstance(top)) {
            fail("Expected " + type.getSimpleName() + " on top, found " + (top == null ? "none" : top.getClass().getSimpleName()));
        }
        return (T) top;
    }

    /**
     * Carries out the activity starts and finishes that are pending, running the main looper and
     * letting the server's answers arrive, until nothing changes.
     */
    public Activity settle() {
        for (int round = 0; round < 100; round++) {
            idle(150);
            if (!step()) {
                return top();
            }
        }
        fail("The app kept switching screens");
        return null;
    }

    private boolean step() {
        if (stack.isEmpty()) {
            return false;
        }
        Entry entry = stack.get(stack.size() - 1);
        Activity activity = entry.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null
                && started.intent.getComponent().getPackageName().equals(activity.getPackageName())) {
            Class<? extends Activity> type = activityClass(started.intent);
            boolean forward = (started.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
            if (activity.isFinishing() && forward) {
                // As on a device, the next tab comes up before the finished one stops, so the app
                // never looks as if it went into the background.
                stack.remove(stack.size() - 1);
                entry.controller.pause();
                stack.add(new Entry(Robolectric.buildActivity(type, started.intent).setup(), started.intent, entry.requestCode));
                entry.controller.stop().destroy();
            } else {
                entry.controller.pause();
                stack.add(new Entry(Robolectric.buildActivity(type, started.intent).setup(), started.intent, started.requestCode));
                entry.controller.stop();
            }
            return true;
        }
        if (activity.isFinishing()) {
            stack.remove(stack.size() - 1);
            entry.controller.pause();
            if (!stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (entry.requestCode >= 0) {
                    shadowOf(below.controller.get()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                below.controller.restart().resume();
            }
            entry.controller.stop().destroy();
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves the app: the screen on top stops (the ones below are stopped already). */
    public void background() {
        stack.get(stack.size() - 1).controller.pause().stop();
    }

    /** The user comes back to the app's top screen, which restarts and resumes. */
    public Activity foreground() {
        stack.get(stack.size() - 1).controller.restart().resume();
        return settle();
    }

    /** Runs the main looper for about the given time, so background answers can come in. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            sleep(10);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The user goes back from the top screen, which finishes and is gone before the main thread
     * handles anything else (such as a server's answer that is on its way).
     */
    public void back() {
        top().onBackPressed();
        step();
    }

    /**
     * Waits until every request the app sent to its web services is answered and the answers
     * were handled on the main thread.
     */
    public void waitForAnswers() {
        Dispatcher requests;
        try {
            Field retrofit = DIServiceGenerator.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            requests = ((OkHttpClient) ((Retrofit) retrofit.get(null)).callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        waitFor("the answers to the app's requests", () -> requests.runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (or fails the test after ten seconds). */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            idle(20);
            step();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Small view helpers for the screens' own views.

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("No view " + activity.getResources().getResourceEntryName(id) + " on " + activity.getClass().getSimpleName());
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
