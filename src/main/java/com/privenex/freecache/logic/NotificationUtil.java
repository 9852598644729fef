/*
 * Builds and controls the persistent, minimum-priority notification that the Server service shows
 * while in the foreground. On API 26+ the builder first creates a quiet channel. Tapping the
 * notification opens MainActivity, and its two buttons send Server intents, one to unload and one
 * to start actions. Icon shades follow the status bar brightness. The remaining methods post or
 * cancel notifications through NotificationManager. buildActionsNotification returns null if any
 * step fails.
 */
package com.privenex.freecache.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.privenex.freecache.App;
import com.privenex.freecache.MainActivity;
import com.privenex.freecache.R;
import com.privenex.freecache.utils.NotifyUtil;
import com.privenex.taflib.helpers.LogHelper;

public class NotificationUtil {
    public static  String TAG = NotificationUtil.class.getSimpleName();
    /**
     * The same ID is passed to startForeground by Server, so cancelNotification() removes that
     * foreground notification.
     */
    public static final int NOTIFICATION_ID = 10;
    /**
     * Must match between the created channel and the builder, or the notification is not posted on
     * API 26+.
     */
    private static final String CHANNEL_ID = "my_channel_01";



    public static void updateNotification(int id, Notification notification){

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Offsets give each PendingIntent its own request code: 1002 for the content intent, 1003 for
     * exit and 1004 for the start action.
     */
    static int REQUEST_CODE_BASE=1000;

    /**
     * If the builder could not be made it is null, build() throws, and the exception is logged, so
     * the result is null; Server passes it straight to startForeground.
     */
    public static Notification buildActionsNotification() {
        NotificationCompat.Builder mBuilder;
        Notification notif = null;
        try {
            mBuilder = createNotificationBuilder();
            notif = mBuilder.build();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return notif;
    }

    public static void cancelAll() {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public static void cancelNotification() {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static void cancelNotification(int id) {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Runs on every build on API 26+; creating a channel whose ID already exists does not change
     * its importance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void  createChannel() {
         Context context = App.getContext();
         NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The user-visible name of the channel.
        CharSequence name = context.getResources().getString(R.string.app_name);
        // Minimum importance with no badge, lights or vibration keeps the ongoing notification as
        // unobtrusive as possible.
        int importance = NotificationManager.IMPORTANCE_MIN;
         NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

        mChannel.setShowBadge(false);
         mChannel.enableLights(false);
        mChannel.enableVibration(false);

        mNotificationManager.createNotificationChannel(mChannel);
    }

    private static NotificationCompat.Builder createNotificationBuilder() {
        Context context = App.getContext();

        NotificationCompat.Builder mBuilder = null;
        try {

            if (Build.VERSION.SDK_INT>=26){
                createChannel();
            }
            int smallIcon;
            // Before API 21 the launcher icon is used; from API 21 a dedicated notification
            // drawable is used.
            if (Build.VERSION.SDK_INT < 21) {
                smallIcon = R.mipmap.ic_launcher;
            } else {
                smallIcon = R.drawable.ic_notif_app_icon;
            }

            Intent resultIntent = new Intent(App.getContext(), MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new
            // one on each tap.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int requestID = REQUEST_CODE_BASE + 2;
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            App.getContext(),
                            requestID,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            mBuilder = new NotificationCompat.Builder(App.getContext(), CHANNEL_ID)
                    .setSmallIcon(smallIcon)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(App.getContext().getResources().getString(R.string.app_name))
                    .setColor(ContextCompat.getColor(context, R.color.lightTheme_accent))
                    .setAutoCancel(false);
            setupListeners(context, mBuilder);




        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return mBuilder;

    }


    /**
     * Adds the exit and close-apps buttons; both target Server as a service, so a tap starts or
     * reaches it through onStartCommand.
     */
    private static void setupListeners(Context context, NotificationCompat.Builder mBuilder){
        int requestID = REQUEST_CODE_BASE + 3;
        int deactivateIcon, activateIcon;

        if (useDarkThemeNotification(context)) {
            deactivateIcon = R.drawable.ic_notif_exit_dark;
            activateIcon = R.drawable.ic_notif_activate_dark;
        } else {
            deactivateIcon = R.drawable.ic_notif_exit_light;
            activateIcon = R.drawable.ic_notif_activate_light;
        }

        Intent stopActionIntent = new Intent(context, Server.class);
        stopActionIntent.setAction(Server.ACTION_UNLOAD);
        // Server checks only whether this extra is present, not its value.
        stopActionIntent.putExtra(Server.ARG_FROM_NOTIFICATION, true);
        PendingIntent piDeactivateAction =
                PendingIntent.getService(
                        context,
                        requestID,
                        stopActionIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent startActionIntent = new Intent(context, Server.class);
        startActionIntent.setAction(Server.ACTION_START_ACTIONS);
        startActionIntent.putExtra(Server.ARG_FROM_NOTIFICATION, true);
        PendingIntent piActivateAction =
                PendingIntent.getService(
                        context,
                        requestID+1,
                        startActionIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(deactivateIcon, context.getResources().getString(R.string.notif_exit),
        piDeactivateAction);

        mBuilder.addAction(activateIcon, context.getResources().getString(R.string.notif_closeApps),
                piActivateAction);
    }

    /**
     * Uses dark notification icons when the status bar background is light (brightness above 125).
     * If the brightness can't be read, dark icons are used only below API 21.
     * @param context
     * @return
     */
    private static boolean useDarkThemeNotification(Context context){
        // On error, dark icons are used only below API 21.
        boolean useDarkThemeOnError=false;
        boolean useDarkTheme=true;
        if (Build.VERSION.SDK_INT < 21 ){
            useDarkThemeOnError=true;
        }

        try {
            int brightnessLevel = NotifyUtil.getStatusBarBackgroundLightValue(context);

            // E.g. a brightness of 200 keeps dark icons, while 100 or exactly 125 switches to
            // light icons.
            if ( brightnessLevel <= 125) {
                useDarkTheme=false;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
            useDarkTheme=useDarkThemeOnError;
        }

        return useDarkTheme;
    }
}
