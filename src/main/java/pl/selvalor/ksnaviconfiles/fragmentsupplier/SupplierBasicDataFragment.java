/*
 * Shows one supplier's basic data as read-only title/value rows, one fill method per field, each
 * reading mSupplier from SupplierDetailsBaseFragment. The contact list is turned into rows built
 * at runtime, where the contact type code picks the row layout and which actions its buttons get:
 * a phone call, an SMS or an email through CommunicationHelper. The address row's GPS button opens
 * the address through NavigationHelper. onCreateView runs the fill methods once, in a fixed order,
 * and then wires the GPS button.
 */
package pl.selvalor.ksnaviconfiles.fragmentsupplier;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.NavigationHelper;
import pl.selvalor.ksnaviconcommon.helper.ContactHelper;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconfiles.R;

public class SupplierBasicDataFragment extends SupplierDetailsBaseFragment
{
    /**
     * Assigned by fillAddressComponents and read by initAddressOnClickListener, so it only holds a
     * button after the address row has been filled.
     */
    private ImageButton mGpsButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every fill method reads mSupplier, so setSupplier must be called before the fragment's
        // view is created.
        View layoutView = inflater.inflate(R.layout.fragment_supplier_basic_data, container, false);
        fillContrahentIdComponents(layoutView);
        fillAcronymComponents(layoutView);
        fillNameComponents(layoutView);
        fillNameExtendedComponents(layoutView);
        fillProfileComponents(layoutView);
        fillAddressComponents(layoutView);
        fillNipComponents(layoutView);
        fillRegonComponents(layoutView);
        fillContactsComponents(layoutView);
        // Runs last because it uses mGpsButton, which fillAddressComponents assigns; called
        // earlier it would dereference a null field.
        initAddressOnClickListener();

        return layoutView;
    }


    private void fillContrahentIdComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.contrahent_id, R.id.titleTextView, R.string.details_contrahent_id);
        String contrahentId = mSupplier.getCentralId();
        ActivityHelper.setTextViewText(layoutView, R.id.contrahent_id, R.id.valueTextView, contrahentId);
    }


    private void fillAcronymComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.acronym, R.id.titleTextView, R.string.details_acronym);
        String acronym = mSupplier.getShortName();
        ActivityHelper.setTextViewText(layoutView, R.id.acronym, R.id.valueTextView, acronym);
    }


    private void fillNameComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.name, R.id.titleTextView, R.string.details_name);
        String name = mSupplier.getName();
        ActivityHelper.setTextViewText(layoutView, R.id.name, R.id.valueTextView, name);
    }


    private void fillNameExtendedComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.name_extended, R.id.titleTextView, R.string.details_name_extended);
        String nameExtended = mSupplier.getNameExt();
        ActivityHelper.setTextViewText(layoutView, R.id.name_extended, R.id.valueTextView, nameExtended);
    }


    private void fillProfileComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.profile, R.id.titleTextView, R.string.details_profile);
        // The profile dictionary is dereferenced directly, so it must be non-null; the entry text
        // is shown, not its code.
        String profile = mSupplier.getProfileDictionary().getDictionaryEntry();
        ActivityHelper.setTextViewText(layoutView, R.id.profile, R.id.valueTextView, profile);
    }


    private void fillAddressComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.address, R.id.titleTextView, R.string.details_address);
        Address address = mSupplier.getAddress();
        // Each part maps null or empty to "" so the text never shows the word null; street Oak,
        // number 5, zip 00-001 and city Lodz give "Oak 5" and "00-001 Lodz" on a second line,
        // while missing parts leave only their separating space.
        String formattedAddress = String.format("%s %s\n%s %s",
                TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet(),
                TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber(),
                TextUtils.isEmpty(address.getZipCode()) ? "" : address.getZipCode(),
                TextUtils.isEmpty(address.getCity()) ? "" : address.getCity());

        ActivityHelper.setTextViewText(layoutView, R.id.address, R.id.valueTextView, formattedAddress);

        // The GPS button is nested inside the address row, so it is looked up through that row
        // rather than from the root.
        mGpsButton = (ImageButton) layoutView.findViewById(R.id.address).findViewById(R.id.imageButton);
        mGpsButton.setImageResource(R.drawable.ic_gps_darkgray);
    }


    private void fillNipComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.nip, R.id.titleTextView, R.string.details_nip);
        String nip = mSupplier.getNip();
        ActivityHelper.setTextViewText(layoutView, R.id.nip, R.id.valueTextView, nip);
    }


    private void fillRegonComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.regon, R.id.titleTextView, R.string.details_regon);
        String regon = mSupplier.getRegon();
        ActivityHelper.setTextViewText(layoutView, R.id.regon, R.id.valueTextView, regon);
    }


    private void fillContactsComponents(View layoutView)
    {
        LinearLayout contactsLayout = (LinearLayout) layoutView.findViewById(R.id.contacts);
        // Used only to inflate the separator lines; each contact row itself comes from
        // getContactView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // contacts
        List<Contact> contactList = mSupplier.getContactList();
        // One row plus one separator is appended per contact, so two contacts add four children
        // and an empty list leaves the container as inflated.
        for (final Contact contact : contactList)
        {
            DictionaryData type = contact.getTypeDictionary();
            String typeCode = type.getDictionaryEntryCode();

            // The type code chooses the row layout here and the button actions further down.
            View contactLayout = getContactView(typeCode);
            ((TextView) contactLayout.findViewById(R.id.titleTextView)).setText(type.getDictionaryEntry());

            final String text = contact.getContact();
            // The formatted string is only displayed; the listeners below act on the raw contact
            // text.
            String valueText = ContactHelper.getFormattedPhoneNumberByType(text, typeCode);

            ((TextView) contactLayout.findViewById(R.id.valueTextView)).setText(valueText);

            // Each listener captures this iteration's final text, so every row calls, texts or
            // mails its own contact value.
            View.OnClickListener callOnClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CommunicationHelper.getInstance().makeCall(getActivity(), text);
                }
            };

            View.OnClickListener smsOnClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CommunicationHelper.getInstance().sendSms(getActivity(), text);
                }
            };

            View.OnClickListener emailOnClickListerner = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CommunicationHelper.getInstance().sendEmail(getActivity(), text);
                }
            };

            ImageButton imageButton = (ImageButton) contactLayout.findViewById(R.id.imageButton);
            // Rows whose layout has no image button skip this wiring; mobile and phone get the
            // call action, email the mail action, and any other code leaves the button without
            // icon or listener.
            if (imageButton != null)
            {
                if (typeCode.equals("mobile") || typeCode.equals("phone"))
                {
                    imageButton.setImageResource(R.drawable.ic_phone_darkgray);
                    imageButton.setOnClickListener(callOnClickListener);

                } else if (typeCode.equals("email"))
                {
                    imageButton.setImageResource(R.drawable.ic_email_darkgray);
                    imageButton.setOnClickListener(emailOnClickListerner);
                }
            }

            ImageButton secondImageButton = (ImageButton) contactLayout.findViewById(R.id.secondImageButton);
            // Wired whenever the row has a second button, which here means the mobile layout; it
            // sends an SMS to the same raw number that the call button dials.
            if (secondImageButton != null)
            {
                secondImageButton.setImageResource(R.drawable.ic_sms_darkgray);
                secondImageButton.setOnClickListener(smsOnClickListener);
            }

            contactsLayout.addView(contactLayout);
            contactsLayout.addView(inflater.inflate(R.layout.separator_line_horizontal, null));
        }
    }


    /**
     * Mobile gets the two-button row, phone and email the one-button row, any other code a plain
     * title/value row; no parent is passed to inflate, and the caller attaches the row.
     */
    private View getContactView(String contactTypeCode)
    {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (contactTypeCode.equals("mobile"))
        {
            return layoutInflater.inflate(R.layout.row_title_value_double_button, null);

        } else if (contactTypeCode.equals("phone")
                || contactTypeCode.equals("phone")
                || contactTypeCode.equals("email"))
        {
            return layoutInflater.inflate(R.layout.row_title_value_button, null);
        }

        return layoutInflater.inflate(R.layout.row_title_value, null);
    }


    private void initAddressOnClickListener()
    {
        final Address address = mSupplier.getAddress();

        // 5 dp converted to pixels for the current screen; at density 2.0 this is 10 px, and the
        // int cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mGpsButton.setPadding(padding, padding, padding, padding);

        // The Address reference is captured at setup, but its fields are read on each click, with
        // empty parts passed as empty strings in the order building number, street, city.
        mGpsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String area = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
                String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
                String house = TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber();

                NavigationHelper.localizeOnGoogleMaps(getActivity(), house, street, area);
            }
        });
    }
}
