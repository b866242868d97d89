/*
 * Lets callers ask a fragment to confirm a note removal and to resolve string resources;
 * Fragment.getString(int) already satisfies the second method.
 */
package pl.selvalor.ksnaviconfiles.interfaces;

import android.content.DialogInterface;

public interface ICustomerCreationHelpDataFragment {
    void showRemoveNoteDialog(DialogInterface.OnClickListener okButtonClickListener);
    String getString(int id);
}
