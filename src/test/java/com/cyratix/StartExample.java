package com.cyratix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.cyratix.extension.ExtensionApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's part, not a test (see the README): launches AppActivity as Android does, then calls
 * ExtensionApi's static methods by name as the script side does. -Dcalls="name arg|arg; ..." the
 * calls, -Dlink the launching link, -Dproducts="sku=price,..." the billing stand-in's products.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // With no products set, the split yields one empty entry, which has no "=" and is skipped.
        // "gems=0.99" yields sku "gems" and price "0.99". The limit of 2 leaves any further "="
        // inside the price.
        for (String product : System.getProperty("products", "").split(",")) {
            String[] skuPrice = product.trim().split("=", 2);
            if (skuPrice.length == 2) {
                BillingClient.addProduct(new SkuDetails("{\"productId\":\"" + skuPrice[0] + "\",\"price\":\"" + skuPrice[1] + "\"}"));
            }
        }
        String link = System.getProperty("link");
        // With no link the activity starts as a launcher would; otherwise it starts as if the link
        // had been opened.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        // Android gives a device its id on first boot; Robolectric's device has none
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new SecureRandom().nextLong()));
        // A snapshot of the threads that exist before any call, so that only threads started by
        // the calls are waited on later.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        for (String call : System.getProperty("calls", "").split(";")) {
            // Splits only at the first space: "trackEvent level_up|3" gives the name "trackEvent"
            // and the arguments "level_up|3".
            String[] nameArgs = call.trim().split(" ", 2);
            // Limit -1 keeps empty arguments: "LineShareText Join|u|" gives three arguments, the
            // last being "".
            Object[] args = nameArgs.length > 1 ? Arrays.stream(nameArgs[1].split("\\|", -1)).toArray() : new Object[0];
            String result = "no such call";
            for (Method method : ExtensionApi.class.getMethods()) {
                // Methods are matched by name and argument count only.
                if (method.getName().equals(nameArgs[0]) && method.getParameterCount() == args.length) {
                    for (int i = 0; i < args.length; i++) {
                        // Only int parameters are converted; a non-numeric text there throws
                        // NumberFormatException. Every other argument stays a String.
                        args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf((String) args[i]) : args[i];
                    }
                    // The receiver is null because the methods are static. A void method prints as
                    // "null".
                    result = String.valueOf(method.invoke(null, args));
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            System.out.println(call.trim() + " -> " + result);
            // Drains every activity the application has started since the last call.
            for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("  started " + started + " " + started.getExtras());
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // HandlerThreads are skipped because they keep looping, so join would never return.
            if (!before.contains(thread) && !thread.isDaemon() && !(thread instanceof HandlerThread)) {
                thread.join();
            }
        }
        // Runs whatever the joined threads posted to the main looper before they ended.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
