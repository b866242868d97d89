/*
 * Binds Contact objects to row_contact rows. Each row shows the type abbreviation, the value
 * formatted by ContactHelper for its type code, and a proposed new value when one is set. The type
 * code decides the action icons: mobile gets an SMS icon and a call icon, email an e-mail icon,
 * fax none, and every other type a single call icon. Each listener captures its own row's contact.
 * setList swaps the list without notifying observers.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksnaviconcommon.helper.ContactHelper;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconfiles.R;

public class ContactListAdapter extends BaseAdapter {

    private ArrayList<Contact> mList;
    private Context mContext;

    public ContactListAdapter(Context context, ArrayList<Contact> list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Contact getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(ArrayList<Contact> contactList) {
        this.mList = contactList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;

        // Reuses a recycled view when one is given. That view may carry another contact's icons,
        // listeners and visibility, so the code below sets them again.
        if(vi == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.row_contact, parent, false);
        }

        final Contact contact = mList.get(position);

        boolean isTypeFax = false;
        boolean isTypeMobile = false;

        // The type code must be non-null, because equals is called on it below.
        String dicTypeCode = contact.getTypeCode();

        TextView tvType = (TextView) vi.findViewById(R.id.tvHeader);
        TextView tvValue = (TextView) vi.findViewById(R.id.tvValue);
        final ImageView imageView1 = (ImageView) vi.findViewById(R.id.imageView1);
        ImageView imageView2 = (ImageView) vi.findViewById(R.id.imageView2);

        tvType.setText(contact.getTypeDictionary().getDictionaryEntryAbbreviation());
        tvValue.setText(ContactHelper.getFormattedPhoneNumberByType(contact.getContact(), dicTypeCode));
        fillProposalContactValueComponent(vi, contact);

        // Only "fax" and "mobile" need flags, because "email" is tested directly in the icon
        // branch. These codes must match the dictionary's type codes exactly, including case.
        if (dicTypeCode.equals("fax")) {
            isTypeFax = true;
        } else if (dicTypeCode.equals("mobile")) {
            isTypeMobile = true;
        }

        // findViewById returns null when the row layout lacks an icon, so these checks let the
        // adapter work with such a layout.
        if (imageView1 != null) {
            imageView1.setTag(contact);
            if (isTypeMobile) {
                imageView1.setImageResource(R.drawable.ic_sms_darkgray);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunicationHelper.getInstance().sendSms(mContext, contact.getContact());
                    }
                });
            } else if (dicTypeCode.equals("email")) {
                imageView1.setImageResource(R.drawable.ic_email_darkgray);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunicationHelper.getInstance().sendEmail(mContext, contact.getContact());
                    }
                });
            } else {
                // Fax rows also reach this branch and get a call listener, but their icon is
                // hidden just below.
                imageView1.setImageResource(R.drawable.ic_phone_darkgray);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunicationHelper.getInstance().makeCall(mContext, contact.getContact());
                    }
                });
            }
            imageView1.setVisibility(!isTypeFax ? View.VISIBLE : View.GONE);
        }

        // For non-mobile types, a recycled view keeps its old listener here. The icon is set to
        // GONE, though, so it cannot be tapped.
        if (imageView2 != null) {
            imageView2.setTag(contact);
            if (isTypeMobile) {
                imageView2.setImageResource(R.drawable.ic_phone_darkgray);
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunicationHelper.getInstance().makeCall(mContext, contact.getContact());
                    }
                });
            }
            imageView2.setVisibility(isTypeMobile ? View.VISIBLE : View.GONE);
        }
        return vi;
    }

    /**
     * Shows the pending new value, formatted by the same type code as the current value, only when
     * it is non-null and non-empty. Otherwise the view is hidden, so a recycled row does not keep
     * an earlier proposal.
     */
    private void fillProposalContactValueComponent(View view, Contact contact) {

        TextView tvProposalValue = (TextView) view.findViewById(R.id.tvProposalValue);

        String newContact = contact.getNewContact();

        if (!TextUtils.isEmpty(newContact)) {
            tvProposalValue.setText(ContactHelper.getFormattedPhoneNumberByType(newContact, contact.getTypeCode()));
            tvProposalValue.setVisibility(View.VISIBLE);
        } else {
            tvProposalValue.setVisibility(View.GONE);
        }
    }
}
