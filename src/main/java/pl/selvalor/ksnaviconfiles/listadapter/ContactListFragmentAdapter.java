/*
 * Binds contacts to one of three row layouts, chosen by the dictionary entry code of the contact
 * type. "mobile" gets a two-button row, "phone" and "email" a one-button row, and any other code a
 * plain title-value row. Buttons store the contact string as their tag. Three shared listeners
 * read that tag on click to call, text or e-mail through CommunicationHelper, so one listener
 * instance serves every row.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconfiles.R;

public class ContactListFragmentAdapter extends BaseAdapter{

    private ArrayList<Contact> mContactList;
    private Context mContext;

    public ContactListFragmentAdapter(Context context, ArrayList<Contact> contactList) {
        this.mContext = context;
        this.mContactList = contactList;
    }

    @Override
    public int getCount() {
        return mContactList.size();
    }

    /**
     * Returns the Contact typed as Object, so callers must cast it.
     */
    @Override
    public Object getItem(int position) {
        return mContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0, 1 and 2). Adding a
     * layout means updating this count, getItemViewType and the inflation branch in getView
     * together.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Mirrors getView's layout choice, so the list hands back only a recycled view with the same
     * layout. Example: a "phone" row returns 1 and may reuse an earlier "email" row.
     */
    @Override
    public int getItemViewType(int position) {
        String code = mContactList.get(position).getTypeDictionary().getDictionaryEntryCode();
        if (code.equals("mobile")) {
            return 0;
        } else if (code.equals("phone") || code.equals("email")) {
            return 1;
        }
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;

        Contact contact = mContactList.get(position);

        DictionaryData contactTypeDictionary = contact.getTypeDictionary();
        String dictionaryEntryCode = contactTypeDictionary.getDictionaryEntryCode();

        // Inflation happens only for a fresh view. A recycled view already has the right layout
        // for this code because of getItemViewType.
        if(vi == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (dictionaryEntryCode.equals("mobile")) {
                vi = inflater.inflate(R.layout.row_title_value_double_button, parent, false);
            } else if (dictionaryEntryCode.equals("phone") || dictionaryEntryCode.equals("phone") || dictionaryEntryCode.equals("email")) {
                vi = inflater.inflate(R.layout.row_title_value_button, parent, false);
            } else {
               vi = inflater.inflate(R.layout.row_title_value, parent, false);
            }
        }

        final TextView titleTextView = (TextView) vi.findViewById(R.id.titleTextView);
        final TextView valueTextView = (TextView) vi.findViewById(R.id.valueTextView);

        final ImageButton firstImageButton = (ImageButton) vi.findViewById(R.id.imageButton);
        ImageButton secondImageButton = (ImageButton) vi.findViewById(R.id.secondImageButton);

        titleTextView.setText(contactTypeDictionary.getDictionaryEntry());

        final String contactString = contact.getContact();

        valueTextView.setText(contactString);

        // Mobile and phone rows get the call action on the first button, and email rows get the
        // e-mail action. Rows without that button skip this block because findViewById returns
        // null.
        if (firstImageButton != null) {
            firstImageButton.setTag(contactString);
            if (dictionaryEntryCode.equals("mobile") || dictionaryEntryCode.equals("phone")) {
                firstImageButton.setImageResource(R.drawable.ic_phone_darkgray);
                firstImageButton.setOnClickListener(onPhoneButtonClickListener);
            } else if (dictionaryEntryCode.equals("email")) {
                firstImageButton.setImageResource(R.drawable.ic_email_darkgray);
                firstImageButton.setOnClickListener(onEmailClickListener);
            }
        }

        // When the row has a second button, it always sends an SMS to the tagged value.
        if (secondImageButton != null) {
            secondImageButton.setTag(contactString);
            secondImageButton.setImageResource(R.drawable.ic_sms_darkgray);
            secondImageButton.setOnClickListener(onSmsClickListener);
        }

        return vi;
    }

    /**
     * Field initializers run before the constructor body, but mContext is read only at click time,
     * after it has been set.
     */
    private View.OnClickListener onPhoneButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommunicationHelper.getInstance().makeCall(mContext, (String) v.getTag());
        }
    };

    private View.OnClickListener onSmsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommunicationHelper.getInstance().sendSms(mContext, (String) v.getTag());
        }
    };

    private View.OnClickListener onEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommunicationHelper.getInstance().sendEmail(mContext, (String) v.getTag());
        }
    };
}
