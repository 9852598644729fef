/*
 * Tests two library components under Robolectric. In one test, DeviceAdminManager passes both the
 * result of the enable request and the admin broadcasts delivered to MyDeviceAdminReceiver to a
 * registered listener. In the other, ColorPreference shows the color it is given and also saves it
 * to shared preferences. The same reset method runs before and after each test, clearing
 * singletons, including the admin manager's instance.
 */
package com.privenex.taflib;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;

import com.privenex.freecache.TestHost;
import com.privenex.taflib.ruic.pref.ColorPreference;
import com.privenex.taflib.services.deviceAdmin.DeviceAdminManager;
import com.privenex.taflib.services.deviceAdmin.MyDeviceAdminReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaflibPartsTest {

    @Before
    @After
    public void reset() {
        TestHost.resetSingletons();
    }

    @Test
    public void deviceAdminResultAndCallbacksReachListener() {
        // Records callbacks as strings, so one comparison checks both their content and their
        // order.
        final List<String> heard = new ArrayList<>();
        // Held here for the whole test: the manager keeps its listeners weakly.
        DeviceAdminManager.Listener listener = new DeviceAdminManager.Listener() {
            public void onEnableResult(Boolean success) { heard.add("result " + success); }
            public void onEnabled(Context context) { heard.add("enabled"); }
            public void onDisabled(Context context) { heard.add("disabled"); }
            public void onPasswordChanged(Context context) { heard.add("changed"); }
            public void onPasswordFailed(Context context) { heard.add("failed"); }
            public void onPasswordSucceeded(Context context) { heard.add("succeeded"); }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is reached through i(); the reset nulls its static instance between tests.
        DeviceAdminManager manager = DeviceAdminManager.i(activity);
        manager.addListener(listener);

        // The enable request must be an ACTION_ADD_DEVICE_ADMIN activity started for a result that
        // names MyDeviceAdminReceiver as the admin component.
        manager.enableDeviceAdmin(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(new ComponentName(activity, MyDeviceAdminReceiver.class),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The same request code with RESULT_OK and then RESULT_CANCELED must reach the listener as
        // true and then false.
        manager.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
        manager.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);

        // The system's broadcasts to the admin component.
        Context app = RuntimeEnvironment.getApplication();
        for (String action : new String[]{DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED,
                DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED,
                DeviceAdminReceiver.ACTION_PASSWORD_CHANGED,
                DeviceAdminReceiver.ACTION_PASSWORD_FAILED,
                DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED}) {
            // Each action goes to a new receiver instance through onReceive, just as a system
            // broadcast would, and the manager must route it to the listener.
            new MyDeviceAdminReceiver().onReceive(app, new Intent(action));
        }
        // Each of the seven events is heard exactly once, with the two results first and then the
        // broadcasts in the order they were sent.
        assertEquals("[result true, result false, enabled, disabled, changed, failed, succeeded]",
                heard.toString());
    }

    @Test
    public void colorPreferenceShowsStoredColor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This PreferenceManager constructor is not public, so it is called by reflection with the
        // activity and the int 100.
        PreferenceManager manager = ReflectionHelpers.callConstructor(PreferenceManager.class,
                ClassParameter.from(Activity.class, activity), ClassParameter.from(int.class, 100));
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        ColorPreference preference = new ColorPreference(activity);
        preference.setKey("accent");
        preference.setTitle("Accent");
        // Adding the preference to the screen links it to the manager, and that manager's shared
        // preferences are read at the end of the test.
        screen.addPreference(preference);

        preference.setColor(Color.RED);
        // With a null convertView, getView builds a new view; its color_icon background must be a
        // ColorDrawable that holds the set color.
        View view = preference.getView(null, new FrameLayout(activity));
        assertEquals(Color.RED, ((ColorDrawable) view.findViewById(R.id.color_icon).getBackground()).getColor());
        // The default of 0 is not red, so this fails if setColor did not save the value under the
        // key "accent".
        assertEquals(Color.RED, manager.getSharedPreferences().getInt("accent", 0));
    }
}
