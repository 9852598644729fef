/*
 * Tests for the UI task engine, checking the order of steps as lines appended to mLog. The first
 * two tests build tasks by hand from stages and Scripted actions and feed them window events
 * directly, to see how each TResult moves the task on. The later tests run ForceStopTask and
 * ClearCacheTask through the UiTaskManager.i() singleton against a SettingsHost and check the
 * clicks and the completion reports. The last two check UiTaskUtil.getString and the listener
 * callbacks of OverlayWaitScreen.
 */
package com.privenex.uitasks;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.freecache.TestHost;
import com.privenex.freecache.logic.AppAccessibilityService;
import com.privenex.freecache.logic.actions.OverlayWaitScreen;
import com.privenex.uitasks.clearCache.ClearCacheTask;
import com.privenex.uitasks.forcestop.ForceStopTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task engine: how the results of actions move a task through its stages, and a chain of
 * tasks through the task manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsHost.ShadowNode.class)
public class UiTaskTest {
    /**
     * Actions, stages and listeners all append here, and each test compares it with the expected
     * sequence; the synchronized wrapper keeps appends and the runUntil size checks consistent
     * across threads.
     */
    final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        // Resetting before and after each test keeps state that a test sets on UiTaskManager.i(),
        // such as continue-on-error, out of the next test.
        TestHost.resetSingletons();
    }

    @After
    public void tearDown() {
        TestHost.resetSingletons();
    }

    /** An action that logs the window it runs on (by the text of its root) and returns the given results in turn. */
    class Scripted extends TaskAction {
        /**
         * Used in the log entry as "name@window text".
         */
        final String mName;
        /**
         * Queue of results handed out one per onExecute call; once it is empty, poll returns null.
         */
        final ArrayDeque<TResult> mResults;

        Scripted(TaskStage stage, String name, TResult... results) {
            // Adding itself to the stage in the constructor means the order of construction is the
            // order the stage runs its actions.
            super(stage);
            mName = name;
            mResults = new ArrayDeque<>(Arrays.asList(results));
            stage.addAction(this);
        }

        @Override
        protected TResult onExecute() {
            // Finds the node by the "window" text that window() puts on the root, so the entry
            // records which event the action ran on.
            mLog.add(mName + "@" + findButtonByText("window").getText());
            // For example, new Scripted(stage, "b", keepStage, success) returns keepStage on its
            // first run and success on its second.
            return mResults.poll();
        }
    }

    UiTask task() {
        // Only the id is supplied, so the rest of the task behaviour comes from UiTask itself.
        return new UiTask() {
            @Override
            public String getId() {
                return "task";
            }
        };
    }

    TaskStage stage(UiTask task, final String name) {
        TaskStage stage = new TaskStage(task) {
            @Override
            protected void showUi() {
                mLog.add("show " + name);
            }
        };
        // Stages run in the order they are added here.
        task.addStage(stage);
        return stage;
    }

    void start(UiTask task) {
        task.start(new UiTask.Listener() {
            @Override
            public void onTaskCompleted(UiTask t, boolean success) {
                mLog.add(success ? "succeeded" : "failed");
            }
        });
    }

    /** Logs each task's id, progress and success, then the chain's success and failed task ids. */
    UiTaskManager.TaskListener logging() {
        return new UiTaskManager.TaskListener() {
            @Override
            public void onTaskCompleted(String taskId, float progress, boolean success) {
                mLog.add(taskId + " " + progress + " " + success);
            }

            @Override
            public void onTasksCompleted(boolean success, List<UiTask> failedTasks) {
                mLog.add("chain " + success + " " + failedTasks.stream().map(UiTask::getId).collect(Collectors.toList()));
            }
        };
    }

    /**
     * The root's text is "window " plus the name, so Scripted logs it as, for example, "a@window
     * 1".
     */
    static AccessibilityNodeInfo window(String name) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setText("window " + name);
        root.setClickable(true);
        return root;
    }

    @Test
    public void successGoesOnAtOnceAndKeepStageWaitsForTheNextEvent() {
        UiTask task = task();
        TaskStage first = stage(task, "first");
        TaskStage second = stage(task, "second");
        new Scripted(first, "a", TResult.success());
        new Scripted(first, "b", TResult.keepStage(), TResult.success());
        new Scripted(second, "c", TResult.success());

        // Starting only shows the first stage; no action runs until a window event arrives.
        start(task);
        assertEquals(Arrays.asList("show first"), mLog);
        // a succeeds and the stage goes straight on to b, which returns keepStage, so the task
        // stops here and waits.
        task.onWindowEvent("w", window("1"));
        assertEquals(Arrays.asList("show first", "a@window 1", "b@window 1"), mLog);
        // The stage resumes at b, not at a, on the new window; b succeeds, and the second stage is
        // shown and runs c on the same event.
        task.onWindowEvent("w", window("2"));
        assertEquals(Arrays.asList("show first", "a@window 1", "b@window 1",
                "b@window 2", "show second", "c@window 2", "succeeded"), mLog);
    }

    @Test
    public void skipActionsSucceedsAndSkipTaskFailsAtOnce() {
        // Both results end the task at action a. skipActions reports success and skipTask reports
        // failure, and b, c and the second event add nothing.
        for (TResult result : new TResult[]{TResult.skipActions(), TResult.skipTask()}) {
            UiTask task = task();
            TaskStage first = stage(task, "first");
            new Scripted(first, "a", result);
            new Scripted(first, "b", TResult.success());
            new Scripted(stage(task, "second"), "c", TResult.success());
            start(task);
            task.onWindowEvent("w", window("1"));
            task.onWindowEvent("w", window("2"));
        }
        assertEquals(Arrays.asList("show first", "a@window 1", "succeeded",
                "show first", "a@window 1", "failed"), mLog);
    }

    @Test
    public void forceStopBelowApi30ConfirmsOnTheDialogAfterTheClick() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 for the pre-API-30 path, and the finally block restores it so
        // later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            SettingsHost host = new SettingsHost();
            AppAccessibilityService.enableUiTasking();
            UiTaskManager.i().execute(Arrays.<UiTask>asList(new ForceStopTask(SettingsHost.SETTINGS)), host.service, logging());
            // Two entries are expected: the task report and the chain report.
            host.runUntil(() -> mLog.size() == 2, 15000);
            assertEquals(Arrays.asList("com.android.settings 1.0 true", "chain true []"), mLog);
            // Below API 30 the task clicks Force stop and then OK on the confirmation dialog.
            assertEquals(Arrays.asList("Force stop@com.android.settings", "OK@com.android.settings"), host.clicks);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void chainGoesOnAfterAForceStopSkippedForItsDisabledButton() {
        // notes is not running: its Force stop button is disabled, so that task is skipped, failed
        SettingsHost host = new SettingsHost();
        host.stopped.add("com.example.notes");
        AppAccessibilityService.enableUiTasking();
        // Without this setting, the failed notes task would stop the chain before maps runs.
        UiTaskManager.i().setContinueTaskChainOnError(true);
        UiTaskManager.i().execute(Arrays.asList(new ForceStopTask("com.example.notes"), new ClearCacheTask("com.example.maps")), host.service,
                logging());
        host.runUntil(() -> mLog.size() == 3, 15000);

        // Progress counts finished tasks out of the chain: 1 of 2 is 0.5 and 2 of 2 is 1.0. The
        // chain is reported failed because notes failed.
        assertEquals(Arrays.asList("com.example.notes 0.5 false", "com.example.maps 1.0 true", "chain false [com.example.notes]"), mLog);
        // Both tasks open the details screen, but only maps gets a click.
        assertEquals(Arrays.asList("com.example.notes", "com.example.maps"), host.detailsOpened);
        assertEquals(Arrays.asList("Clear cache@com.example.maps"), host.clicks);
    }

    @Test
    public void eachRunReportsItsOwnFailuresAlsoAfterARelease() {
        SettingsHost host = new SettingsHost();
        host.stopped.add("com.example.notes");
        AppAccessibilityService.enableUiTasking();
        // Releasing first checks that the manager still runs a new chain afterwards.
        UiTaskManager.i().release();
        UiTaskManager.i().execute(new ForceStopTask("com.example.notes"), host.service, logging());
        host.runUntil(() -> mLog.size() == 2, 15000);
        UiTaskManager.i().execute(Arrays.<UiTask>asList(new ClearCacheTask("com.example.maps")), host.service, logging());
        host.runUntil(() -> mLog.size() == 4, 15000);

        // The second chain reports an empty failed list, so notes from the first run is not
        // carried into it.
        assertEquals(Arrays.asList("com.example.notes 1.0 false", "chain false [com.example.notes]",
                "com.example.maps 1.0 true", "chain true []"), mLog);
    }

    @Test
    public void windowEventWithoutClassNameReachesTheTask() {
        SettingsHost host = new SettingsHost();
        AppAccessibilityService.enableUiTasking();
        UiTaskManager.i().execute(new ClearCacheTask("com.example.maps"), host.service, logging());
        // Waits until the task has started the details activity, then consumes that start so the
        // test can show the screen itself.
        TestHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null class name stands for a window event without one; the task must still act on the
        // details screen.
        host.show(null, host.details("com.example.maps"));
        host.runUntil(() -> mLog.size() == 2, 15000);

        assertEquals(Arrays.asList("Clear cache@com.example.maps"), host.clicks);
    }

    @Test
    public void settingsStringThatSettingsLacksIsNull() {
        new SettingsHost();
        assertEquals("Force stop", UiTaskUtil.getString("force_stop", SettingsHost.SETTINGS));
        // A name that the settings resources do not have gives null rather than an exception.
        assertNull(UiTaskUtil.getString("no_such_string", SettingsHost.SETTINGS));
    }

    @Test
    public void overlayTellsItsListenersItIsShownAndHidden() {
        OverlayWaitScreen overlay = new OverlayWaitScreen();
        // A dynamic proxy records the name of each listener method that is called, whatever that
        // method is.
        overlay.addListener((UiTaskOverlay.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UiTaskOverlay.Listener.class}, (proxy, method, args) -> {
                    mLog.add(method.getName());
                    return null;
                }));
        overlay.show();
        // Draining the main looper lets the show callbacks run before hide is called, so the four
        // names arrive in order.
        TestHost.idleMain(0);
        overlay.hide();
        TestHost.idleMain(0);

        assertEquals(Arrays.asList("onPreShow", "onShown", "onPreHide", "onHidden"), mLog);
    }
}
