/*
 * Builds Android toasts and dialogs with AlertDialog.Builder, ProgressDialog, DatePickerDialog and
 * AppCompatDialog. Most public show methods are thin overloads that fill in defaults, such as
 * resource labels for OK, Yes, No and Cancel or a cancelable flag, then delegate to a few create
 * methods that only build and a final call to show(). The timed variants share one pattern: build
 * the dialog, make a Handler on the main looper, post a close runnable after maxSeconds and, when
 * a timer is wanted, a title runnable that rewrites the title every 500 ms with the remaining
 * seconds, while a dismiss listener removes both runnables. Text-input dialogs inflate an EditText
 * layout, seed it from a ResultValue and write it back on either button, and use a Ref so
 * listeners built before the dialog exists can still reach it. No state is kept between calls;
 * each call creates its own Handler and listeners.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import java.util.Locale;

import pl.selvalor.ksandroidcommon.R;
import pl.selvalor.ksandroidcommon.Ref;
import pl.selvalor.ksandroidcommon.ResultValue;

/**
 * Static helpers that build and mostly show dialogs and toasts. Every method must be called on the
 * UI thread with a Context that can host a window. Methods named create or get return an unshown
 * dialog, except getTextDialog, getDialogWithCustomLayout and both getNumericDialog variants, which show it. Timed variants
 * close themselves after a delay and can show a countdown in the title.
 */
public class DialogHelper {

    public static final int DIALOG_RESULT_NONE = 0;
    public static final int DIALOG_RESULT_OK = 1;
    public static final int DIALOG_RESULT_CANCEL = 2;
    public static final int DIALOG_RESULT_YES = 3;
    public static final int DIALOG_RESULT_NO = 4;


    //region Toasts
    public static void showToastMessage(Context context, String message, int duration) {
        // duration is passed straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG as the two wrappers below supply.
        Toast.makeText(context, message, duration).show();
    }

    public static void showToastMessageShort(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastMessageLong(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_LONG);
    }
    //endregion

    //region DialogsOk
    public static AlertDialog showDialogOk(Context context, String title, String message) {
        // A null listener still gives an OK button, because AlertDialog dismisses on any button
        // press; the dialog is cancelable with back or an outside touch.
        return showDialogOk(context, title, message, null);
    }

    public static AlertDialog showDialogOk(Context context, String title, String message,
                                           DialogInterface.OnClickListener okClickListener) {
        // Unlike the overloads further down, this one takes the button label from the resource id
        // directly and always sets cancelable to true.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.btnOk, okClickListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        return alertDialog;
    }

    public static AlertDialog showDialogOk(Context context, String title, String message, boolean cancelable,
                                           DialogInterface.OnClickListener okClickListener) {
        // The OK label is resolved from resources here so the five-argument overload below can be
        // reused, which takes any label string.
        String okMessage = context.getResources().getString(R.string.btnOk);
        return showDialogOk(context, title, message, cancelable, okMessage, okClickListener);
    }

    public static AlertDialog showDialogOk(Context context, String title, String message, boolean cancelable, String okMessage,
                                           DialogInterface.OnClickListener okClickListener) {
        // Builds and shows in one step; the returned dialog is already visible, so callers can
        // only change it or dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okMessage, okClickListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        return alertDialog;
    }
    //endregion

    //region DialogYesNo
    public static AlertDialog showDialogYesNo(Context context, String title, String message,
                                              DialogInterface.OnClickListener clickListener) {
        // The same listener is registered for both buttons, so it must tell them apart by its
        // which argument, Dialog.BUTTON_POSITIVE or Dialog.BUTTON_NEGATIVE.
        return showDialogYesNo(context, title, message, clickListener, clickListener);
    }

    public static AlertDialog showDialogYesNo(Context context, String title, String message,
                                              DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener) {
        // Defaults to cancelable, so back or an outside touch closes the dialog without calling
        // either listener.
        return showDialogYesNo(context, title, message, true, positiveClickListener, negativeClickListener);
    }


    public static AlertDialog showDialogYesNo(Context context, String title, String message, String yesMessage, String noMessage,
                                              DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener) {
        // This overload passes cancelable as false, so the dialog closes only through one of its
        // two buttons.
        AlertDialog alertDialog = createDialogYesNo(context, title, message, false,
                yesMessage, noMessage,
                positiveClickListener, negativeClickListener);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showDialogYesNo(Context context, String title, String message, boolean cancelable,
                                              String yesMessage, String noMessage,
                                              DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener) {
        // Same as the overload above except that the caller picks whether back or an outside touch
        // may close the dialog.
        AlertDialog alertDialog = createDialogYesNo(context, title, message, cancelable,
                yesMessage, noMessage,
                positiveClickListener, negativeClickListener);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showDialogChooice(Context context, String title, String message, boolean cancelable, String[] choiceArray,
                                                DialogInterface.OnClickListener positiveClickListener
                                                ) {

        // The listener set through setItems receives the tapped item's index as which, and
        // AlertDialog dismisses the dialog after an item tap.
        AlertDialog alertDialog = createDialogChoice(context, title, message, cancelable, choiceArray, positiveClickListener);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showDialogYesNo(Context context, String title, String message, boolean cancelable,
                                              DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener) {
        // Goes through the create overload that reads the Yes and No labels from resources.
        AlertDialog alertDialog = createDialogYesNo(context, title, message, cancelable,
                positiveClickListener, negativeClickListener);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showDialogYesNoCancel(Context context, String title, String message, boolean cancelable,
                                                    DialogInterface.OnClickListener positiveClickListener,
                                                    DialogInterface.OnClickListener negativeClickListener,
                                                    DialogInterface.OnClickListener neutralClickListener) {
        // All three labels come from resources and are non-empty, so createDialogYesNoCancel adds
        // every button; the neutral button carries the Cancel label.
        AlertDialog alertDialog = createDialogYesNoCancel(context, title, message, cancelable,
                context.getResources().getString(R.string.btnYes),
                context.getResources().getString(R.string.btnNo),
                context.getResources().getString(R.string.btnCancel),
                positiveClickListener, negativeClickListener, neutralClickListener);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showDialogOkWithExtraInfo(final Context context, String title, final String message,
                                                        final String extraInfoTitle, final String extraInfo, boolean cancelable,
                                                        String yesMessage, String noMessage,
                                                        DialogInterface.OnClickListener clickListener,
                                                        View.OnClickListener extraInfoClickListener) {
        AlertDialog alertDialog;
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to a
        // single-button OK dialog that uses yesMessage as its label.
        if (!TextUtils.isEmpty(extraInfo)) {
            // The negative button is given a null listener here because its behaviour is replaced
            // below once the dialog has been shown.
            alertDialog = showDialogTwoBtn(context, title, message, cancelable,
                    yesMessage, noMessage,
                    clickListener, null);

            // getButton only returns a button after show(), which showDialogTwoBtn has already
            // called; the null check covers a dialog without a negative button.
            Button extraInfoBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (extraInfoBtn != null) {
                // A View.OnClickListener set directly on the button replaces AlertDialog's own
                // handler, so pressing it does not dismiss the main dialog and does not call the
                // DialogInterface listener.
                extraInfoBtn.setOnClickListener(extraInfoClickListener != null
                        ? extraInfoClickListener :
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The default action opens a second OK dialog on top, titled
                                // extraInfoTitle and showing extraInfo, leaving the first dialog
                                // open underneath.
                                DialogHelper.showDialogOk(context, extraInfoTitle, extraInfo);
                            }
                        });
            }
        } else {
            // The cancelable flag and yesMessage still apply in this branch; noMessage and
            // extraInfoClickListener are unused here because there is no second button.
            alertDialog = showDialogOk(context, title, message, cancelable, yesMessage, clickListener);
        }
        return alertDialog;
    }

    public static AlertDialog showDialogTwoBtn(Context context, String title, String caption, boolean cancelable,
                                               String yesMessage, String noMessage,
                                               DialogInterface.OnClickListener positiveClickListener,
                                               DialogInterface.OnClickListener negativeClickListener) {
        // caption becomes the dialog message; both labels are caller-supplied, so they are not
        // limited to Yes and No.
        AlertDialog alertDialog = createDialogYesNo(context, title, caption, cancelable,
                yesMessage, noMessage,
                positiveClickListener, negativeClickListener);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showMultichoiceDialogYesNo(Context context, String title,
                                                         String yesMessage, String noMessage,
                                                         String[] choizeItems, boolean[] checkedItems,
                                                         DialogInterface.OnMultiChoiceClickListener multiChoizeListener,
                                                         DialogInterface.OnClickListener yesButtonClickListener,
                                                         DialogInterface.OnClickListener noButtonClickListener) {
        // This overload is always non-cancelable and passes a null neutral label, which
        // createMultichoiceDialogYesNo treats as no neutral button.
        AlertDialog alertDialog = createMultichoiceDialogYesNo(context, title, false, yesMessage, noMessage,
                null, choizeItems,
                checkedItems, multiChoizeListener, yesButtonClickListener,
                noButtonClickListener, null);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showMultichoiceDialogYesNo(Context context, String title, boolean cancelable,
                                                         String yesMessage, String noMessage,
                                                         String[] choizeItems, boolean[] checkedItems,
                                                         DialogInterface.OnMultiChoiceClickListener multiChoizeListener,
                                                         DialogInterface.OnClickListener yesButtonClickListener,
                                                         DialogInterface.OnClickListener noButtonClickListener) {
        // Same as above except for the caller's cancelable flag; the neutral label is still null,
        // so only two buttons appear.
        AlertDialog alertDialog = createMultichoiceDialogYesNo(context, title, cancelable, yesMessage, noMessage,
                null, choizeItems,
                checkedItems, multiChoizeListener, yesButtonClickListener,
                noButtonClickListener, null);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showMultichoiceDialogYesNoCancel(Context context, String title, boolean cancelable,
                                                               String yesMessage, String noMessage,
                                                               String neutralMessage,
                                                               String[] choizeItems, boolean[] checkedItems,
                                                               DialogInterface.OnMultiChoiceClickListener multiChoizeListener,
                                                               DialogInterface.OnClickListener yesButtonClickListener,
                                                               DialogInterface.OnClickListener noButtonClickListener,
                                                               DialogInterface.OnClickListener neutralButtonClickListener) {
        // A null or empty neutralMessage drops the neutral button, turning this into the
        // two-button form.
        AlertDialog alertDialog = createMultichoiceDialogYesNo(context, title, cancelable, yesMessage, noMessage,
                neutralMessage, choizeItems,
                checkedItems, multiChoizeListener, yesButtonClickListener,
                noButtonClickListener, neutralButtonClickListener);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showDialogCustom(Context context, String title, String message, boolean cancelable,
                                               String positiveMessage, String negativeMessage, String neutralMessage,
                                               DialogInterface.OnClickListener positiveClickListener,
                                               DialogInterface.OnClickListener negativeClickListener,
                                               DialogInterface.OnClickListener neutralClickListener) {

        // The same builder as the Yes/No/Cancel dialog, but with caller labels; an empty negative
        // or neutral label leaves that button out, while the positive button is always added.
        AlertDialog alertDialog = createDialogYesNoCancel(context, title, message,
                cancelable,
                positiveMessage, negativeMessage, neutralMessage,
                positiveClickListener, negativeClickListener, neutralClickListener);
        alertDialog.show();
        return alertDialog;
    }
    //endregion

    //region Timed Dialogs
    public static int timeToClose(int maxSeconds, long startTimeMilis) {
        // remaining time is rounded up to whole seconds
        long delta = startTimeMilis != 0 ? (System.currentTimeMillis() - startTimeMilis) : 0;
        // startTimeMilis of 0 means no time has passed yet, so the full span is returned; for
        // maxSeconds 5 that is 5000 ms, then 5.0 + 0.99 floored, which is 5.
        long remainingMiliSecs = maxSeconds * 1000L - delta;
        // Example: 4500 ms left gives 4.5 + 0.99 = 5.49 and floors to 5, 4000 ms gives 4.99 and
        // floors to 4, and any non-positive remainder becomes 0, so the count never goes below
        // zero.
        remainingMiliSecs = (remainingMiliSecs > 0 )? ((int)Math.floor((remainingMiliSecs * 1.0 / 1000.0 + 0.99 ))) : 0;
        return (int)remainingMiliSecs;
    }

    public static int timeToClose(long maxTimeUtcMs) {
        // Variant for an absolute deadline on the System.currentTimeMillis clock rather than a
        // start time plus a length; a deadline already in the past returns 0.
        long remainingMiliSecs = maxTimeUtcMs - System.currentTimeMillis();
        remainingMiliSecs = (remainingMiliSecs > 0 )? ((int)Math.floor((remainingMiliSecs * 1.0 / 1000.0 + 0.99 ))) : 0;
        return (int)remainingMiliSecs;
    }

    public static String getTimeCaption(String title, long maxTimeUtcMs, boolean addTimer) {
        // Converts the deadline into whole seconds and hands off to the int overload, which adds
        // the count only when addTimer is set.
        int remainingSeconds = DialogHelper.timeToClose(maxTimeUtcMs);
        return getTimeCaption(title, remainingSeconds, addTimer);
    }

    public static String getTimeCaption(String title, long startTimeMilis, int maxSeconds, boolean addTimer) {
        // Argument order differs from timeToClose, which takes maxSeconds first; here the start
        // time comes before the length.
        int remainingSeconds = timeToClose(maxSeconds, startTimeMilis);
        return getTimeCaption(title, remainingSeconds, addTimer);
    }

    public static String getTimeCaption(String title, int remainingSeconds, boolean addTimer) {
        String ret = title;
        if(addTimer) {
            // Uses the default locale so the digits match the device's number format; title "Save"
            // with 7 seconds gives "Save (7)".
            ret = String.format(Locale.getDefault(), "%s (%d)", title, remainingSeconds);
        }
        return ret;
    }

    /**
     * Convenience form for one-button dialogs: only the positive listener can fire, so
     * defaultResult must be Dialog.BUTTON_POSITIVE for anything beyond a dismiss.
     */
    private static Runnable createTimeDlgCloseRunnable(Handler handler, final AppCompatDialog dialog,
                                                       final int defaultResult,
                                                       final DialogInterface.OnClickListener onDefaultClickListener)  {
        return createTimeDlgCloseRunnable(handler, dialog, defaultResult, onDefaultClickListener, null, null);
    }

    private static Runnable createTimeDlgCloseRunnable(Handler handler, final AppCompatDialog dialog,
                                                       final int defaultResult,
                                                       final DialogInterface.OnClickListener positiveClickListener,
                                                       final DialogInterface.OnClickListener negativeClickListener)  {
        // Two-button form; a neutral default would only dismiss, because its listener is passed as
        // null.
        return createTimeDlgCloseRunnable(handler, dialog, defaultResult, positiveClickListener, negativeClickListener, null);
    }

    private static Runnable createTimeDlgCloseRunnable(final Handler handler, final AppCompatDialog dialog,
                                                       final int defaultResult,
                                                       final DialogInterface.OnClickListener positiveClickListener,
                                                       final DialogInterface.OnClickListener negativeClickListener,
                                                       final DialogInterface.OnClickListener neutralClickListener )  {
        // The returned runnable is what the dismiss listener later removes from the handler, so
        // that same object must be posted.
        return new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    // Clears any other pending post of this runnable before it acts, so it runs at
                    // most once per scheduling.
                    handler.removeCallbacks(this);
                }
                // Dismissing first triggers the dismiss listener from createOnDismissListener,
                // which also removes the title runnable so no title update runs after close.
                dialog.dismiss();

                // defaultResult is compared with the framework values Dialog.BUTTON_POSITIVE,
                // BUTTON_NEGATIVE and BUTTON_NEUTRAL; any other value, or a null listener for the
                // chosen button, only dismisses the dialog.
                if (defaultResult == Dialog.BUTTON_POSITIVE && positiveClickListener != null) {
                    // The listener receives the same which value a real button press would send,
                    // so one listener can handle both a tap and a timeout.
                    positiveClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                } else if (defaultResult == Dialog.BUTTON_NEGATIVE && negativeClickListener != null) {
                    negativeClickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                } else if (defaultResult == Dialog.BUTTON_NEUTRAL && neutralClickListener != null) {
                    neutralClickListener.onClick(dialog, Dialog.BUTTON_NEUTRAL);
                }
            }
        };
    }

    private static Runnable createTimeDlgChangeTitleRunnable(Handler handler,
                                                             final AppCompatDialog dialog,
                                                             final String title,
                                                             final int maxTimeSec,
                                                             final long startTimeMilis) {
        // Each run recomputes the remaining seconds from startTimeMilis instead of counting ticks,
        // so a delayed tick does not make the displayed count drift.
        return new Runnable() {
            @Override
            public void run()
            {
                if (handler != null) {
                    // Removing before reposting keeps exactly one pending copy of this runnable
                    // even if it was posted more than once.
                    handler.removeCallbacks(this);
                }

                if(dialog != null) {
                    // With maxTimeSec 5 and a tick 1200 ms after the start, 3800 ms remain, 3.8 +
                    // 0.99 floors to 4, and the title becomes "title (4)".
                    int timeToClose = timeToClose(maxTimeSec, startTimeMilis);
                    String newTitle = getTimeCaption(title, timeToClose, true);
                    dialog.setTitle(newTitle);
                }

                if (handler != null) {
                    // Reposts itself every 500 ms with no end condition of its own; it stops only
                    // when the dismiss listener removes it from the handler.
                    handler.postDelayed(this, 500);
                }
            }
        };
    }

    /**
     * The varargs may hold nulls, such as a title runnable that was never created when addTimer is
     * false, and those entries are skipped.
     */
    private static DialogInterface.OnDismissListener createOnDismissListener(final Handler handler, final Runnable... callBacks) {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handler != null) {
                    for (Runnable cb : callBacks) {
                        if(cb != null) {
                            handler.removeCallbacks(cb);
                        }
                    }
                }
            }
        };
    }


    public static AlertDialog showTimeDialogOk(Context context, String title, String message,
                                               DialogInterface.OnClickListener okClickListener,
                                               int maxSeconds ) {
        // Default: when time runs out the OK listener is called as if OK had been pressed, and the
        // countdown is shown in the title.
        return  showTimeDialogOk(context, title, message, okClickListener, maxSeconds, true);
    }
    public static AlertDialog showTimeDialogOk(Context context, String title, String message,
                                               DialogInterface.OnClickListener okClickListener,
                                               int maxSeconds, boolean closeOnTimeOut  ) {
        // Keeps the title countdown; closeOnTimeOut decides whether the timeout also calls the OK
        // listener or only dismisses.
        return  showTimeDialogOk(context, title, message, okClickListener, maxSeconds, closeOnTimeOut, true);
    }
    public static AlertDialog showTimeDialogOk(Context context, String title, String message,
                                               DialogInterface.OnClickListener okClickListener,
                                               int maxSeconds, boolean closeOnTimeOut, boolean addTimer ) {

        // Zero or a negative timeout falls back to the plain OK dialog with no timer, countdown or
        // timeout listener.
        if(maxSeconds <=0) {
            return showDialogOk(context, title, message, okClickListener);
        }
        // Start time 0 yields exactly maxSeconds, so the first title reads for example "title (5)"
        // before any tick runs.
        int timeToClose = timeToClose(maxSeconds, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getTimeCaption(title, timeToClose, addTimer))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.btnOk,  okClickListener);

        AlertDialog alertDialog = builder.create();
        // Taken after the dialog is built and before it is shown; the title ticks measure the
        // remaining time from this moment.
        long startTime = System.currentTimeMillis();

        // The Handler runs its runnables on the context's main looper, so dismiss and setTitle
        // happen on the UI thread.
        Handler handler = new Handler(context.getMainLooper());

        // zamknięcie dlg
        Runnable closeTimeRunner = createTimeDlgCloseRunnable(handler, alertDialog, Dialog.BUTTON_POSITIVE,
                (closeOnTimeOut)? okClickListener : null);
        Runnable timeTitleRunner = null;
        if(addTimer) {
            timeTitleRunner = createTimeDlgChangeTitleRunnable(handler, alertDialog, title, maxSeconds, startTime);
        }
        // Must be attached before show() so a user closing the dialog early also cancels the close
        // and title runnables.
        alertDialog.setOnDismissListener(createOnDismissListener(handler, closeTimeRunner, timeTitleRunner));

        String okMessage = context.getResources().getString(R.string.btnOk);
        // Labels and listeners given to setButton on an AlertDialog must be in place before
        // show(); this sets the positive button again with the same label and listener.
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, okMessage, okClickListener);
        alertDialog.show();
        // The delay is in milliseconds, so maxSeconds is converted from seconds first.
        handler.postDelayed(closeTimeRunner, maxSeconds * 1000L);
        if (timeTitleRunner != null) {
            // The first title update comes after 500 ms and then repeats every 500 ms from inside
            // the runnable.
            handler.postDelayed(timeTitleRunner, 500);
        }

        return alertDialog;
    }

    public static AlertDialog showTimeDialogYesNo(Context context, String title, String message,
                                              final DialogInterface.OnClickListener clickListener,
                                              int maxSeconds, final int defaultResult ) {
        // One listener serves both Yes and No and also receives the timeout, with which equal to
        // defaultResult's button.
        return showTimeDialogYesNo(context, title, message, true,
                clickListener, clickListener, maxSeconds, defaultResult);
    }
    public static AlertDialog showTimeDialogYesNo(Context context, String title, String message,
                                              boolean cancelable,
                                              final DialogInterface.OnClickListener clickListener,
                                              int maxSeconds,
                                              final int defaultResult ) {
        // Same as above with a caller-chosen cancelable flag; canceling through back or outside
        // touch calls neither listener.
        return showTimeDialogYesNo(context, title, message, cancelable,
                clickListener, clickListener, maxSeconds, defaultResult);
    }
    public static AlertDialog showTimeDialogYesNo(Context context, String title, String message,
                                              DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener,
                                              int maxSeconds, final int defaultResult) {
        // Cancelable by default, with the countdown shown in the title.
        return showTimeDialogYesNo(context, title, message, true,
                positiveClickListener, negativeClickListener, maxSeconds, defaultResult, true);
    }

    public static AlertDialog showTimeDialogYesNo(Context context, String title, String message, boolean cancelable,
                                              DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener,
                                              int maxSeconds, int defaultResult ) {
        // Forwards with addTimer true, so the remaining seconds always appear in the title.
        return showTimeDialogYesNo(context, title, message, cancelable,
                positiveClickListener, negativeClickListener, maxSeconds, defaultResult, true);
    }

    public static AlertDialog showTimeDialogYesNo(Context context, String title, String message, boolean cancelable,
                                              DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener,
                                              int maxSeconds, int defaultResult,
                                              boolean addTimer) {
        // A non-positive timeout gives the ordinary Yes/No dialog, and defaultResult and addTimer
        // are then ignored.
        if(maxSeconds <=0) {
            return showDialogYesNo(context, title, message, cancelable, positiveClickListener, negativeClickListener);
        }

        int timeToClose = timeToClose(maxSeconds, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getTimeCaption(title, timeToClose, addTimer))
                .setMessage(message)
                .setCancelable(cancelable);

        // Buttons are not set on the builder here; they are added with setButton after the
        // runnables exist, which still works because it happens before show().
        AlertDialog alertDialog = builder.create();

        long startTime = System.currentTimeMillis();

        Handler handler = new Handler(context.getMainLooper());

        // defaultResult picks which listener the timeout calls: Dialog.BUTTON_POSITIVE for Yes,
        // Dialog.BUTTON_NEGATIVE for No; any other value only dismisses.
        Runnable closeTimeRunner = createTimeDlgCloseRunnable(handler, alertDialog, defaultResult,
                positiveClickListener, negativeClickListener);
        Runnable timeTitleRunner = null;
        if(addTimer) {
            timeTitleRunner = createTimeDlgChangeTitleRunnable(handler, alertDialog, title, maxSeconds, startTime);
        }
        // Attached before show() so a button press or cancel removes both pending runnables.
        alertDialog.setOnDismissListener(createOnDismissListener(handler, closeTimeRunner, timeTitleRunner));

        String yesMessage = context.getResources().getString(R.string.btnYes);
        String noMessage = context.getResources().getString(R.string.btnNo);

        // These labels come from resources, unlike showTimeDialogTwoBtn, which takes caller
        // labels.
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, yesMessage, positiveClickListener);
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, noMessage, negativeClickListener);
        alertDialog.show();

        // The close runnable is posted after show(), so the timeout starts counting once the
        // dialog is visible.
        handler.postDelayed(closeTimeRunner, maxSeconds * 1000L);
        if (timeTitleRunner != null) {
            handler.postDelayed(timeTitleRunner, 500);
        }

        return alertDialog;
    }

    public static AlertDialog showTimeDialogTwoBtn(Context context, String title, String caption, boolean cancelable,
                                               String yesMessage, String noMessage,
                                               DialogInterface.OnClickListener positiveClickListener,
                                               DialogInterface.OnClickListener negativeClickListener,
                                               int maxSeconds, int defaultResult) {

        // Forwards with addTimer true, so the title carries the countdown.
        return showTimeDialogTwoBtn(context, title, caption, cancelable, yesMessage, noMessage,
                positiveClickListener, negativeClickListener, maxSeconds, defaultResult, true);
    }

    public static AlertDialog showTimeDialogTwoBtn(Context context, String title, String caption, boolean cancelable,
                                               String yesMessage, String noMessage,
                                               DialogInterface.OnClickListener positiveClickListener,
                                               DialogInterface.OnClickListener negativeClickListener,
                                               int maxSeconds,
                                               int defaultResult,
                                               boolean addTimer) {
        if(maxSeconds <=0) {
            // With no positive timeout this is exactly showDialogTwoBtn, ignoring defaultResult
            // and addTimer.
            return showDialogTwoBtn(context, title, caption, cancelable, yesMessage, noMessage, positiveClickListener, negativeClickListener);
        }
        int timeToClose = timeToClose(maxSeconds, 0 );
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getTimeCaption(title, timeToClose, addTimer))
                .setMessage(caption)
                .setCancelable(cancelable);

        AlertDialog alertDialog = builder.create();
        long startTime = System.currentTimeMillis();

        Handler handler = new Handler(context.getMainLooper());

        // Only positive and negative listeners are wired, so Dialog.BUTTON_NEUTRAL as
        // defaultResult only dismisses at timeout.
        Runnable closeTimeRunner = createTimeDlgCloseRunnable(handler, alertDialog, defaultResult,
                positiveClickListener, negativeClickListener);
        Runnable timeTitleRunner = null;
        if(addTimer) {
            timeTitleRunner = createTimeDlgChangeTitleRunnable(handler, alertDialog, title, maxSeconds, startTime);
        }

        alertDialog.setOnDismissListener(createOnDismissListener(handler, closeTimeRunner, timeTitleRunner));

        // Caller labels go on the buttons after create and before show(), the only window in which
        // setButton takes effect.
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, yesMessage, positiveClickListener);
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, noMessage, negativeClickListener);
        alertDialog.show();

        // Same timing as the other timed dialogs: the timeout is in seconds and is scheduled in
        // milliseconds once the dialog is showing.
        handler.postDelayed(closeTimeRunner, maxSeconds * 1000L);
        if (timeTitleRunner != null) {
            handler.postDelayed(timeTitleRunner, 500);
        }

        return alertDialog;
    }
    //endregion

    //region Error - Exception
    public static AlertDialog showError(Context context, int errorCode, String msg) {
        // A null exception and a null callback mean only the message and an OK button that just
        // dismisses.
        return showError(context, errorCode, msg, null, null);
    }
    public static AlertDialog showError(Context context, String msg) {
        // Error code 0 means no "[code] " prefix is added to the message.
        return showError(context, 0, msg, null, null);
    }

    public static AlertDialog showError(Context context, String msg, DialogInterface.OnClickListener callback) {
        return showError(context, 0, msg, null, callback);
    }
    public static AlertDialog showError(Context context, String msg, Exception e) {
        return showError(context, 0, msg, e, null);
    }

    public static AlertDialog showError(Context context, String msg, Exception e, DialogInterface.OnClickListener callback) {
        return showError(context, 0, msg, e, callback);
    }

    public static AlertDialog showError(Context context, int errorCode, String msg, Exception e, DialogInterface.OnClickListener callback) {
        // Example: errorCode 42, msg "Save failed" and an exception message "disk full" give "[42]
        // Save failed", a blank line, then "disk full"; without an exception the text ends after
        // msg.
        String message = String.format("%s%s%s"
                , (errorCode != 0) ? String.format("[%d] ", errorCode) : ""
                , msg
                , (e != null) ? String.format("\n\n%s", e.getMessage()) : "");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Non-cancelable, so the user must press OK, and the callback, when given, runs on that
        // press.
        builder.setTitle(R.string.error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btnOk, callback);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }
    //endregion

    //region painDialogs
    public static AlertDialog createDialogYesNo(Context context, String title, String caption, boolean cancelable,
                                                DialogInterface.OnClickListener positiveClickListener,
                                                DialogInterface.OnClickListener negativeClickListener) {

        // Looks up the localized Yes and No labels so callers only pass text and listeners.
        String yesMessage = context.getResources().getString(R.string.btnYes);
        String noMessage = context.getResources().getString(R.string.btnNo);
        return createDialogYesNo(context, title, caption, cancelable, yesMessage, noMessage,
                positiveClickListener, negativeClickListener);
    }

    public static AlertDialog createDialogChoice(Context context, String title, String caption, boolean cancelable,
                                                 String[] choiceArray,
                                                 DialogInterface.OnClickListener positiveClickListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(caption)
                .setCancelable(cancelable);
        // setItems gives each entry to positiveClickListener with its index as which, and the
        // dialog closes after a tap.
        builder.setItems(choiceArray, positiveClickListener);

        // Returned unshown; showDialogChooice is the wrapper that shows it.
        return builder.create();
    }

    public static AlertDialog createDialogYesNo(Context context, String title, String caption, boolean cancelable,
                                                String yesMessage, String noMessage,
                                                DialogInterface.OnClickListener positiveClickListener,
                                                DialogInterface.OnClickListener negativeClickListener){
        // Both buttons are always added, even with empty labels, unlike createDialogYesNoCancel,
        // which skips empty ones.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(caption)
                .setCancelable(cancelable)
                .setPositiveButton(yesMessage, positiveClickListener)
                .setNegativeButton(noMessage, negativeClickListener);
        return builder.create();
    }

    public static AlertDialog createMultichoiceDialogYesNo(Context context, String title, boolean cancelable,
                                                           String yesMessage, String noMessage,
                                                           String neutralMessage,
                                                           String[] choizeItems, boolean[] checkedItem,
                                                           DialogInterface.OnMultiChoiceClickListener choizeListener,
                                                           DialogInterface.OnClickListener yesButtonClickListener,
                                                           DialogInterface.OnClickListener noButtonClickListener,
                                                           DialogInterface.OnClickListener neutralButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // No message is set here; the dialog body is the checkbox list when items are given.
        builder.setTitle(title)
                .setCancelable(cancelable)
                .setPositiveButton(yesMessage, yesButtonClickListener)
                .setNegativeButton(noMessage, noButtonClickListener);

        // A null or empty neutral label leaves the neutral button out, which is how the two-button
        // callers above get their layout.
        if (!TextUtils.isEmpty(neutralMessage)) {
            builder.setNeutralButton(neutralMessage, neutralButtonClickListener);
        }

        // The list is added only for a non-null, non-empty array, so an empty array yields a
        // dialog with just a title and buttons.
        if (choizeItems != null && choizeItems.length > 0) {
            // checkedItem gives the initial tick of each entry by position, so it should be the
            // same length as choizeItems or null for all unticked.
            builder.setMultiChoiceItems(choizeItems, checkedItem, choizeListener);
        }
        return builder.create();
    }
    public static AlertDialog createDialogYesNoCancel(Context context, String title, String caption, boolean cancelable,
                                                      String yesMessage, String noMessage, String cancelMessage,
                                                      DialogInterface.OnClickListener positiveClickListener,
                                                      DialogInterface.OnClickListener negativeClickListener,
                                                      DialogInterface.OnClickListener neutralClickListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive button is always added; the other two depend on their labels below.
        builder.setTitle(title)
                .setMessage(caption)
                .setCancelable(cancelable)
                .setPositiveButton(yesMessage, positiveClickListener);

        // A null or "" label drops the No button, and its listener is then ignored.
        if(!TextUtils.isEmpty(noMessage))
        {
            builder.setNegativeButton(noMessage, negativeClickListener);
        }

        // Likewise a null or empty cancel label leaves out the neutral button, so this can build
        // one-, two- or three-button dialogs.
        if(!TextUtils.isEmpty(cancelMessage))
        {
            builder.setNeutralButton(cancelMessage, neutralClickListener);
        }

        return builder.create();
    }
    //endregion

    //region ProgressDialog
    public static ProgressDialog showProgressDialogSpinner(Context context, String msg) {
        // Spinner style skips the progress and max settings, so the zeros passed here have no
        // effect.
        return showProgressDialog(context, msg, ProgressDialog.STYLE_SPINNER, 0, 0);
    }

    public static ProgressDialog showProgressDialog(Context context, String msg, int style, int progress, int max) {
        // Starts from the non-cancelable base dialog, so back does not close it and the caller
        // must dismiss it.
        ProgressDialog dialog = createProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setProgressStyle(style);
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            // max is raised to at least progress, so progress 120 with max 100 sets the bar's max
            // to 120 and the bar shows full.
            max = (progress > max) ? progress : max;
            dialog.setMax(max);
            dialog.setProgress(progress);
        }

        dialog.show();
        return dialog;
    }


    /**
     * Same setup as showProgressDialog without the show() call, so the caller decides when it
     * appears.
     */
    public static ProgressDialog createProgressDialog(Context context, String msg, int style, int progress, int max) {
        ProgressDialog dialog = createProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setProgressStyle(style);
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            // The same clamp as above: the max becomes the larger of progress and max.
            max = (progress > max) ? progress : max;
            dialog.setMax(max);
            dialog.setProgress(progress);
        }
        return dialog;
    }

    public static ProgressDialog createProgressDialog(Context context, String title, String msg, boolean cancelable,
                                                      String cancelText, DialogInterface.OnClickListener onCanceled) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        // The negative button is added only when a listener is given; cancelText alone adds
        // nothing.
        if (onCanceled != null) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, onCanceled);
        }
        return progressDialog;
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // Non-cancelable by default; callers that need back to close it must call
        // setCancelable(true) themselves.
        progressDialog.setCancelable(false);
        return progressDialog;
    }
    //endregion ProgressDialog

    //region DialogWithInput
    public static AlertDialog getTextDialog(final Context context, String title, String message, int inputType,
                                            boolean cancelable,
                                            final DialogInterface.OnClickListener clickListenerYes,
                                            final DialogInterface.OnClickListener clickListenerNo,
                                            final ResultValue<String> inputValue) {
        // Defaults to a 10-line maximum for the edit field and no input filter.
        return getTextDialog(context, title, message, inputType, 10, cancelable, clickListenerYes, clickListenerNo, inputValue);

    }

    public static AlertDialog getTextDialog(final Context context, String title, String message, int inputType,
                                            int editTextLines,
                                            boolean cancelable,
                                            final DialogInterface.OnClickListener clickListenerYes,
                                            final DialogInterface.OnClickListener clickListenerNo,
                                            final ResultValue<String> inputValue) {
        // Forwards with a null filter, so only the layout's own filters apply.
        return getTextDialog(context, title, message, inputType, null, editTextLines, cancelable, clickListenerYes, clickListenerNo, inputValue);
    }

    public static AlertDialog getTextDialog(final Context context, String title, String message, int inputType,
                                            InputFilter inputFilter, int editTextLines,
                                            boolean cancelable,
                                            final DialogInterface.OnClickListener clickListenerYes,
                                            final DialogInterface.OnClickListener clickListenerNo,
                                            final ResultValue<String> inputValue) {

        // Holds the dialog for the listeners below, which are created before the dialog exists and
        // need it to hide the keyboard.
        final Ref<AlertDialog> alertDialog = new Ref<>();
        // Inflated with a null parent, so root layout parameters from the XML are not applied; the
        // view is placed into the dialog by setView.
        final View textEntryView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_edit_text, null);

        final EditText editText = textEntryView.findViewById(R.id.edit_text);
        // Selecting all on focus lets the user overwrite the prefilled value by simply typing.
        editText.setSelectAllOnFocus(true);
        editText.setMaxLines(editTextLines);

        if (inputValue != null) {
            // inputValue serves as both the initial text and the output slot; null means no
            // prefill and no result is written back.
            editText.setText(inputValue.get());
        }
        // inputType 0 keeps whatever input type the layout declares for the field.
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        if (inputFilter != null) {
            InputFilter[] filters = new InputFilter[1] ;
            filters[0] = inputFilter;
            // setFilters replaces the field's whole filter array, so any filter declared in the
            // layout is dropped when a filter is given here.
            editText.setFilters(filters);
        }

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog ad;
                if (inputValue != null) {
                    // Written back for both OK and Cancel, so callers must check which button was
                    // pressed before trusting the value.
                    inputValue.set(editText.getText().toString());
                }
                ad = alertDialog.get();
                // Hides the keyboard before the caller's listener runs, while the dialog's window
                // still has its focused view.
                closeSoftKeyboard(ad);
                // Only positive and negative are handled because the dialog has only those two
                // buttons.
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE: // Ok
                        if(clickListenerYes != null) {
                            clickListenerYes.onClick(dialog, which);
                        }
                        break;
                    case AlertDialog.BUTTON_NEGATIVE: // Cancel
                        if(clickListenerNo != null) {
                            clickListenerNo.onClick(dialog, which);
                        }
                        break;
                }
            }
        };

        // Back or an outside touch, when cancelable, reaches only this listener: the keyboard is
        // hidden, inputValue is not updated and no button listener runs.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeSoftKeyboard(alertDialog.get());
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(textEntryView).setCancelable(cancelable)
                .setPositiveButton(R.string.btnOk, dialogListener)
                .setNegativeButton(R.string.btnCancel, dialogListener)
                .setOnCancelListener(cancelListener);

        AlertDialog ad = builder.create();
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open when the window gains focus, so
        // it appears with the dialog.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The Ref is filled before show(), so any button press or cancel already finds the dialog.
        alertDialog.set(ad);
        ad.show();

        return ad;
    }

    public static AlertDialog getNumericDialog(final Context context, String title, String message, int inputType,
                                               int editTextLines,
                                               boolean cancelable,
                                               final DialogInterface.OnClickListener clickListenerYes,
                                               final DialogInterface.OnClickListener clickListenerNo,
                                               final ResultValue<String> inputValue) {
        // Passes a null filter, so only the six-character limit set in the main overload applies.
        return getNumericDialog(context, title, message, inputType, null, editTextLines, cancelable, clickListenerYes, clickListenerNo, inputValue);
    }

    public static AlertDialog getNumericDialog(final Context context, String title, String message, int inputType,
                                            InputFilter inputFilter, int editTextLines,
                                            boolean cancelable,
                                            final DialogInterface.OnClickListener clickListenerYes,
                                            final DialogInterface.OnClickListener clickListenerNo,
                                            final ResultValue<String> inputValue) {

        // Same Ref use as in getTextDialog: the listeners need the dialog that is built after
        // them.
        final Ref<AlertDialog> alertDialog = new Ref<>();
        final View textEntryView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_edit_text, null);

        final EditText editText = textEntryView.findViewById(R.id.edit_text);
        editText.setSelectAllOnFocus(true);
        editText.setMaxLines(editTextLines);

        // A prefill longer than six characters is shortened by the length filter only if set after
        // that filter is installed; here the text is set first.
        if (inputValue != null) {
            editText.setText(inputValue.get());
        }
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        if (inputFilter != null) {
            InputFilter[] filters = new InputFilter[1] ;
            filters[0] = inputFilter;
            editText.setFilters(filters);
        }
        // setFilters replaces the whole array, so the filters in effect are the given inputFilter,
        // if any, followed by a six-character length limit that counts the inserted hyphen, giving
        // at most "12-345".
        editText.setFilters(inputFilter != null
                ? new InputFilter[] {inputFilter, new InputFilter.LengthFilter(6)}
                : new InputFilter[] {new InputFilter.LengthFilter(6)});
        // inserts a "-" after the first two characters
        editText.addTextChangedListener(new TextWatcher() {
            // Length after the previous change, used to tell whether the field grew or shrank when
            // it reaches three characters.
            int strLenght;
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typing "123" with a previous length of 2 rewrites it to "12-3"; that setText
                // re-enters this method with length 4, which only stores 4.
                if (editText.getText().length() == 3) {
                    if (strLenght < editText.getText().length()) {
                        editText.setText(editText.getText().subSequence(0, 2) + "-" + editText.getText().subSequence(2, 3));
                        editText.setSelection(editText.getText().length());
                    }
                    // Deleting from "12-3" leaves "12-" with a previous length of 4, so the hyphen
                    // is removed too and the text becomes "12".
                    if (strLenght > editText.getText().length()) {
                        editText.setText(editText.getText().subSequence(0, 2));
                        editText.setSelection(editText.getText().length());
                    }
                }
                // Recorded after any rewrite, so the next change compares against the text as it
                // stands now, including the inserted hyphen.
                strLenght = editText.getText().length();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (inputValue != null) {
                    // As in getTextDialog, the value is stored for both buttons, hyphen included,
                    // for example "12-345".
                    inputValue.set(editText.getText().toString());
                }
                // Hides the keyboard first so it is gone before the caller's listener runs.
                closeSoftKeyboard(alertDialog.get());
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE: // Ok
                        if(clickListenerYes != null) {
                            clickListenerYes.onClick(dialog, which);
                        }
                        break;
                    case AlertDialog.BUTTON_NEGATIVE: // Cancel
                        if(clickListenerNo != null) {
                            clickListenerNo.onClick(dialog, which);
                        }
                        break;
                }
            }
        };

        // Handles back or an outside touch when cancelable; inputValue is left unchanged in that
        // case.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeSoftKeyboard(alertDialog.get());
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(textEntryView).setCancelable(cancelable)
                .setPositiveButton(R.string.btnOk, dialogListener)
                .setNegativeButton(R.string.btnCancel, dialogListener)
                .setOnCancelListener(cancelListener);

        AlertDialog ad = builder.create();
        // Opens the keyboard together with the dialog, matching getTextDialog.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Filled before show() so the click and cancel listeners never see an empty Ref while the
        // dialog is visible.
        alertDialog.set(ad);
        ad.show();

        return ad;
    }

    /**
     * Takes AppCompatDialog so both AlertDialog and plain AppCompatDialog instances can be passed.
     */
    public static void closeSoftKeyboard(AppCompatDialog alertDialog) {
            try {
                if (alertDialog != null) {
                    InputMethodManager imm = (InputMethodManager) alertDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // If no view in the window has focus, getCurrentFocus returns null; the
                    // resulting exception is caught and the call simply does nothing.
                    imm.hideSoftInputFromWindow(alertDialog.getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            } catch (Exception ex) {
                // nic nie rób
            }
    }
    //endregion DialogWithInput

    //region DatePickerDialog
    public static DatePickerDialog datePickerDialog(Context context, int pYear, int pMonth, int pDay, DatePickerDialog.OnDateSetListener listener) {


        // The month follows DatePickerDialog's zero-based convention, so January is 0, and the
        // same convention comes back in the listener.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, listener, pYear, pMonth, pDay);
        datePickerDialog.show();
        return datePickerDialog;
    }
    //endregion

    //region DialogsWithCustomLayout
    public static AlertDialog getDialogWithCustomLayout(Context context, int customLayout, String title, boolean cancelable, String okMessage, String cancelMessage,
                                               final DialogInterface.OnClickListener clickListenerYes,
                                               final DialogInterface.OnClickListener clickListenerNo) {
        // Inflated with a null parent and attachToRoot false; the view is attached only through
        // setView below.
        View view = LayoutInflater.from(context).inflate(customLayout, null, false);
        // Only routes positive and negative presses to the caller; AlertDialog still dismisses
        // after either one.
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE: // Ok
                        if(clickListenerYes != null) {
                            clickListenerYes.onClick(dialog, which);
                        }
                        break;
                    case AlertDialog.BUTTON_NEGATIVE: // Cancel
                        if(clickListenerNo != null) {
                            clickListenerNo.onClick(dialog, which);
                        }
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setCancelable(cancelable)
                .setPositiveButton(okMessage, dialogListener);
        // A null or empty cancel label gives a single-button dialog, and clickListenerNo is then
        // never called.
        if(!TextUtils.isEmpty(cancelMessage)) {
            builder.setNegativeButton(cancelMessage, dialogListener);
        }

        AlertDialog ad = builder.create();
        // Clearing these flags lets text fields in the custom layout take focus and bring up the
        // soft keyboard.
        ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ad.show();

        return ad;
    }


    public static AlertDialog getListDialogWithCustomLayout(final Context context, String title,
                                                            BaseAdapter adapter,
                                                            AdapterView.OnItemClickListener onItemClickListener)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root of dialog_list_view_layout must be a ListView, or this cast fails.
        ListView list = (ListView) layoutInflaterAndroid.inflate(R.layout.dialog_list_view_layout, null);
        list.setAdapter(adapter);
        // Item taps go only to the caller's listener; nothing here dismisses the dialog, so the
        // listener must do so if needed.
        list.setOnItemClickListener(onItemClickListener);
        dialogBuilder.setView(list);
        // Returned unshown, unlike getDialogWithCustomLayout, so the caller calls show().
        return dialogBuilder.create();
    }

    public static AppCompatDialog getDialogWithCustomLayoutAndListView(final Context context, int customLayout, int listViewKey, String title, BaseAdapter adapter)
    {
        AppCompatDialog appCompatDialog = new AppCompatDialog(context);
        appCompatDialog.setTitle(title);
        // setContentView must come before findViewById, which searches only the views set here.
        appCompatDialog.setContentView(customLayout);
        // listViewKey must be the id of a ListView inside customLayout; otherwise listView is null
        // and the next line throws.
        ListView listView = appCompatDialog.findViewById(listViewKey);
        listView.setAdapter(adapter);
        // Returned unshown, with no item click handling; use the overload below to receive taps.
        return appCompatDialog;
    }

    public static AppCompatDialog getDialogWithCustomLayoutAndListView(final Context context, int customLayout, int listViewKey,
                                                                       String title, BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener)
    {
        AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setTitle(title);
        dialog.setContentView(customLayout);
        // Same lookup as above; the id must exist in the layout and belong to a ListView.
        ListView list = dialog.findViewById(listViewKey);
        list.setAdapter(adapter);
        // Taps reach only the given listener and do not close the dialog by themselves.
        list.setOnItemClickListener(onItemClickListener);
        return dialog;
    }

    public static void showDialogNoButton(Context context, String title, String message, int textSize) {
        AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setTitle(title);
        // A bare TextView is the whole content, so the dialog has no buttons and closes only
        // through dismissal by the framework, such as back.
        TextView messageTV = new TextView(context);
        messageTV.setText(message);
        // Padding is given in raw pixels, so it looks smaller on denser screens.
        messageTV.setPadding(15,15,15,15);
        // setTextSize with a single float argument uses scaled pixels, so textSize follows the
        // user's font scale.
        messageTV.setTextSize(textSize);
        dialog.setContentView(messageTV);
        // Nothing is returned, so the caller keeps no handle to dismiss this dialog from code.
        dialog.show();
    }

    //endregion DialogsWithCustomLayout
}
