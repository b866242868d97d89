package pl.selvalor.ksandroidcommon.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Helper methods for managing view elements in an Activity.
 */
public class ActivityHelper {


    private static InputMethodManager getInputManager(final Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void doFinishActivity(final Activity activity) {
        activity.finish();
    }

    public static void doFinishActivityWithResultOk(final Activity activity) {
        doFinishActivityWithResult(activity, Activity.RESULT_OK, null);
    }

    public static void doFinishActivityWithResultOk(final Activity activity, final Intent intent) {
        doFinishActivityWithResult(activity, Activity.RESULT_OK, intent);
    }

    public static void doFinishActivityWithResultCancel(final Activity activity) {
        doFinishActivityWithResult(activity, Activity.RESULT_CANCELED, null);
    }

    public static void doFinishActivityWithResultCancel(final Activity activity, final Intent intent) {
        doFinishActivityWithResult(activity, Activity.RESULT_CANCELED, intent);
    }

    public static void doFinishActivityWithResult(final Activity activity, final int result) {
        doFinishActivityWithResult(activity, result, null);
    }

    public static void doFinishActivityWithResult(final Activity activity, final Intent intent) {
        doFinishActivityWithResult(activity, Activity.RESULT_OK, intent);
    }

    public static void doFinishActivityWithResult(final Activity activity, final int result, final Intent intent) {
        activity.setResult(result, intent);
        activity.finish();
    }

    public static View setVisibility(final Activity activity, final int id, final boolean visible) {
        final View view = activity.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * Perform the visibility setup for the view. If the view is not found inside the control,
     * nothing is changed.
     *
     * @param activity Source activity with view.
     * @param control  Control ID - usually a layout.
     * @param id       ID of the view inside the control.
     * @param visible  Visibility flag.
     * @return Retrieved view.
     */
    public static View setVisibility(final Activity activity, final int control, final int id,
                                     final boolean visible) {
        final View retrView;
        final View view = findViewInGroupById(activity, control, id);

        retrView = view;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return retrView;
    }

    /**
     * Perform the visibility setup for the view where the HOST view contains the search view inside the
     * hierarchy.
     * If the view is not found inside the control, nothing is changed.
     *
     * @param host    Source view with view.
     * @param control Control ID - usually a layout.
     * @param id      ID of the view inside the control.
     * @param visible Visibility flag.
     * @return Retrieved view.
     */
    public static View setVisibility(final View host, final int control, final int id, final boolean visible) {
        final View retrView;
        final View view = findViewInGroupById(host, control, id);

        retrView = view;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        return retrView;
    }

    /**
     * A simple method looking for a view inside a group of views.
     * Returned view can be null if not found inside the group.
     *
     * @return Found view.
     */
    public static View findViewInGroupById(final Activity activity, final int group, final int view) {
        return (activity.findViewById(group)).findViewById(view);
    }

    /**
     * Sets the text to the one exceptional textview, in the specified parent, specified by a control and id.
     *
     * @param activity   Host
     * @param control    Control identifier
     * @param id         View identifier
     * @param stringCode String code
     * @return Retrieved view.
     */
    public static View setTextViewText(final Activity activity, final int control, final int id,
                                       final int stringCode) {
        final TextView textView = (TextView) findViewInGroupById(activity, control, id);
        textView.setText(stringCode);

        return textView;
    }

    /**
     * Sets the text for the textview, directly specified by its id and inner text.
     *
     * @param activity       Host activity
     * @param id             View identifier
     * @param textToSetForTV Text to be set
     * @return Retrieved view.
     */
    public static View setTextViewText(final Activity activity, final int id, final String textToSetForTV) {
        final TextView textView = (TextView) activity.findViewById(id);
        textView.setText(textToSetForTV);

        return textView;
    }

    /**
     * Sets the text to the one exceptional textview, in the specified host view, on two levels of hierarchy.
     *
     * @param activity       Host activity
     * @param control        Control view of first level
     * @param id             View id of 2nd level - closer to textview
     * @param textToSetForTV Text to be set
     * @return Returned view
     */
    public static View setTextViewText(final Activity activity, final int control,
                                       final int id,
                                       final String textToSetForTV) {
        final TextView textView = (TextView) findViewInGroupById(activity, control, id);
        textView.setText(textToSetForTV);

        return textView;
    }




    /*
     * Operations on views of a specified host view
     */

    /**
     * A simple method looking for a view inside a group of views.
     * Returned view can be null if not found inside the group.
     *
     * @param host  Host
     * @param group Group to look for.
     * @param view  View to be found.
     * @return Found view.
     */
    public static View findViewInGroupById(final View host, final int group, final int view) {
        return (host.findViewById(group)).findViewById(view);
    }


    /**
     * Sets the text to the one exceptional textview, in the specified parent, specified by a control and id.
     *
     * @param host       Host of the control
     * @param control    Control identifier
     * @param id         View identifier
     * @param stringCode String code
     * @return Retrieved view.
     */
    public static View setTextViewText(final View host, final int control, final int id, final int stringCode) {
        final TextView textView = (TextView) findViewInGroupById(host, control, id);
        textView.setText(stringCode);

        return textView;

    }

    /**
     * Sets the text to the one exceptional textview, in the specified host view, on two levels of hierarchy.
     *
     * @param host           Host view
     * @param control        Control view of first level
     * @param id             View id of 2nd level - closer to textview
     * @param textToSetForTV Text to be set
     * @return Returned view
     */
    public static View setTextViewText(final View host, final int control, final int id,
                                       final String textToSetForTV) {
        final TextView textView = (TextView) findViewInGroupById(host, control, id);
        textView.setText(textToSetForTV);

        return textView;
    }

    /**
     * Sets the hint for a control. Perform the relevant searching inside the specified control.
     *
     * @param host        Host view of the control
     * @param control     Control identifier
     * @param id          View identifier
     * @param textForHint Text to be set as hint
     * @return Retrieved control
     */
    public static View setTextViewHint(final View host, final int control, final int id, final String textForHint) {
        final TextView textView = (TextView) findViewInGroupById(host, control, id);
        textView.setHint(textForHint);

        return textView;

    }

    /**
     * Sets the text for the textview, directly specified by its id and inner text.
     *
     * @param host           Host view
     * @param id             View identifier
     * @param textToSetForTV Text to be set
     * @return Retrieved view.
     */
    public static View setTextViewText(final View host, final int id, final CharSequence textToSetForTV) {
        final TextView textView = (TextView) host.findViewById(id);
        textView.setText(textToSetForTV);

        return textView;
    }

    /**
     * Sets the hint for a control found directly in the host view.
     *
     * @param host        Host view
     * @param id          View identifier
     * @param textForHint Text to be set as hint
     * @return Retrieved view
     */
    public static View setTextViewHint(final View host, final int id, final CharSequence textForHint) {
        final TextView textView = (TextView) host.findViewById(id);
        textView.setHint(textForHint);

        return textView;

    }

    public static View displayTextViewAndSetText(final View host, final int control, final int id,
                                                 final String textToSetForTV) {
        final TextView textView = (TextView) findViewInGroupById(host, control, id);
        textView.setText(textToSetForTV);
        textView.setVisibility(View.VISIBLE);

        return textView;
    }

    /**
     * Write some text to an exceptional textview in a host view.
     *
     * @param host           Host view
     * @param id             Identifier of textview
     * @param resourceStrId  Resource string id
     * @return Retrieved view.
     */
    public static View setTextViewText(final View host, final int id, final int resourceStrId) {
        final TextView textView = (TextView) host.findViewById(id);
        textView.setText(resourceStrId);

        return textView;
    }

    /*
     * Other operations
     */

    /**
     * Causes keeping the screen without going to the sleep.
     */
    public static void setKeepScreenOn(final Activity current) {
        setKeepScreenOn(current, false);
    }

    /**
     * Causes keeping the screen on. When appPluggedIn is true, this is done only if
     * PowerHelper reports the device as connected.
     */
    public static void setKeepScreenOn(final Activity current, final boolean appPluggedIn) {
        if (!appPluggedIn || PowerHelper.isConnected(current)) {
            current.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    public static void showSoftKeyboard(final Activity activity, final int control) {
        final View view = activity.findViewById(control);
        showSoftKeyboard(activity, view);
    }

    public static void showSoftKeyboard(final Activity activity, final View view) {
        if (view == null) {
            return;
        }
        getInputManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(final Activity activity, final int control) {
        final View view = activity.findViewById(control);
        hideSoftKeyboard(activity, view);
    }

    public static void hideSoftKeyboard(final Activity activity, final View view) {
        if (view == null) {
            return;
        }
        getInputManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(final Context context, final View view) {
        if (view == null) {
            return;
        }
        final InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides keyboard by checking the current activity focused view.
     */
    public static void hideKeyboard(final Activity activity) {
        if (activity == null) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final View focusedChild = activity.getCurrentFocus();
                if (focusedChild != null) {
                    hideSoftKeyboard(activity, focusedChild);
                }
            }
        }, 100);
    }

    /**
     * A simple sleep method. Works like in the system Thread class.
     *
     * @param milis Number of miliseconds to sleep.
     */
    public static void sleep(final long milis) {
        try {
            Thread.sleep(milis);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }
    }

    /**
     * Set screen to portrait or landscape orientation.
     *
     * @param orientation 1 is portrait, 2 is landscape.
     */
    public static void setScreenOrientation(final Activity activity, final int orientation) {
        if (orientation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Enable or disable system auto rotation. When auto rotation is off, the phone does not
     * rotate the screen automatically.
     *
     * @param activity Current context
     * @param enabled  True to enable auto rotation.
     */
    public static void autoChangeOrientationEnabled(final Context activity, final boolean enabled) {
        android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System
                .ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    /**
     * Sets a progress dialog message on the UI thread of the given activity.
     * If activity passed here is null, the message is set on the calling thread.
     *
     * @param activity Current activity running the current thread.
     * @param pDialog  Progress dialog reference.
     * @param message  Message to be displayed.
     */
    public static void setProgressMessage(final Activity activity, final ProgressDialog pDialog,
                                          final String message) {
        if (pDialog == null) {
            return;
        }

        //Set the progress dialog in GUI thread, or in calling thread if no activity reference.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.setMessage(message);
                }
            });
        } else {
            pDialog.setMessage(message);
        }

    }

}
