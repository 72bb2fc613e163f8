/*
 * Keeps a stack of Frames in place of Android's back stack. launch pushes the launcher activity;
 * settle then loops: it idles the main looper, and either pushes an activity the app started,
 * records an intent for another package in opened, or pops a finishing top activity and passes its
 * result to the activity below. tap and back act on the latest showing dialog, if there is one,
 * and otherwise on the top activity; both end with settle, so top() is current when they return.
 * screen builds a readable text of what is shown.
 */
package com.tortenix.nurseryrhymes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Does Android's part for the app under Robolectric: starts the activity that the manifest names
 * as launcher, starts the app's activities that it asks for, hands results back to the activity
 * that asked, and delivers taps and the Back key. Intents for other apps are kept in opened.
 */
public class Host {

    /**
     * One started activity, together with the request code it was started with; -1 means no result
     * is expected.
     */
    static class Frame {
        ActivityController<? extends Activity> controller;
        int requestCode;
    }

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * The head of the deque is the top activity: push, pop and peek all work on the head.
     */
    final Deque<Frame> stack = new ArrayDeque<Frame>();
    /**
     * Intents meant for other apps; they are only recorded and never started.
     */
    final List<Intent> opened = new ArrayList<Intent>();

    /** Starts the app as the launcher does; extras come with the start as a push message's do. */
    public static Host launch(Intent extras) throws Exception {
        // The update tasks run their work at once, so that idling the main looper finishes them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host host = new Host();
        // The launch intent comes from the manifest's launcher entry, so the first activity is not
        // named here.
        Intent start = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        if (extras != null) {
            // Extras are merged into the launch intent, so the first activity finds them in
            // getIntent() as it would for a push start.
            start.putExtras(extras);
        }
        // -1 marks the first activity as started for no result.
        host.start(start, -1);
        host.settle();
        return host;
    }

    private void start(Intent intent, int requestCode) throws Exception {
        Frame frame = new Frame();
        frame.controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        frame.requestCode = requestCode;
        stack.push(frame);
        // setup() drives the new activity through create, start, resume and visible; any start it
        // asks for stays queued until settle takes it.
        frame.controller.setup();
    }

    public Activity top() {
        // Null once every activity has finished; screen reports that as the app being closed.
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs what is pending, then starts what was asked for and closes what finished, until calm. */
    public void settle() throws Exception {
        while (true) {
            // Runs posted tasks, including those delayed by up to a second; with the executor set
            // in launch, update tasks also complete here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Robolectric queues every startActivity on the application's shadow; taking them one
            // per pass keeps their order.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // Implicit intents, such as a web page view, have no component and count as
                // intents for other apps.
                if (next.getComponent() == null
                        || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    opened.add(next);
                    continue;
                }
                int requestCode = -1;
                if (top() != null) {
                    ShadowActivity starter = shadowOf(top());
                    ShadowActivity.IntentForResult forResult = starter.peekNextStartedActivityForResult();
                    // Compared by identity: the new frame gets a request code only when the top
                    // activity's pending for-result start is this exact intent.
                    if (forResult != null && forResult.intent == next) {
                        // The get call consumes that entry, so the same request is not matched a
                        // second time.
                        requestCode = starter.getNextStartedActivityForResult().requestCode;
                    }
                }
                start(next, requestCode);
            } else if (top() != null && top().isFinishing()) {
                Frame done = stack.pop();
                // Pause, stop and destroy repeat what Android does to an activity that finishes.
                done.controller.pause().stop().destroy();
                // A result goes back only for a start made for a result, and only when an activity
                // is left to receive it.
                if (done.requestCode >= 0 && top() != null) {
                    ShadowActivity finished = shadowOf(done.controller.get());
                    shadowOf(top()).callOnActivityResult(done.requestCode,
                            finished.getResultCode(), finished.getResultIntent());
                }
            } else {
                // Calm means nothing is queued to start and the top activity is not finishing.
                return;
            }
        }
    }

    private View window() {
        // The latest dialog counts only while it is showing; once it is dismissed, taps and texts
        // go to the activity window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** Taps the shown view whose text or description is the given one, as a finger would. */
    public void tap(String text) throws Exception {
        // find returns the first match in depth-first order, looking only at shown views.
        View view = find(window(), text);
        if (view == null) {
            throw new IllegalArgumentException("nothing shows " + text);
        }
        // Walks up from the matched view: the first view whose parent is a list gets an item click
        // at its position, and otherwise the first clickable view gets performClick, so a row's
        // caption opens its row.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        // If no view on the path is clickable and none sits in a list, nothing is clicked, but
        // settle still runs.
        settle();
    }

    public void back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Back goes to a showing dialog first, as the key would.
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    private static View find(View view, String text) {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return null;
        }
        // Matching the content description lets views with no text, such as image buttons, be
        // tapped.
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What shows: the activity on top, and the texts of its window or of the dialog over it. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        // opened is never cleared, so every page opened earlier is listed again on each later
        // screen.
        for (Intent intent : opened) {
            out.append("opened: ").append(intent.getData()).append('\n');
        }
        if (top() == null) {
            return out.append("(the app is closed)\n").toString();
        }
        out.append("== ").append(top().getClass().getSimpleName()).append('\n');
        texts(window(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // A view with text prints that text; otherwise a described view prints its description in
        // brackets; children are visited in both cases.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            out.append("  [").append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
