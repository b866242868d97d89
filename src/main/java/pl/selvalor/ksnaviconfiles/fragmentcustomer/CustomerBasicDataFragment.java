/*
 * Shows a customer's basic data from mCustomer and, when mCustomerProposalData is present, shows
 * proposed values next to the current ones. onCreateView and refreshView run the same fill methods
 * in the same order, and each starts with refreshShowProposalData because the fill methods branch
 * on mShowProposalData. For most fields, valueTextViewRow1 holds the current value and
 * valueTextViewRow2 holds the proposal when it differs. The address, proposal category and freeze
 * category rows show a single valueTextView with no comparison. The contacts list is rebuilt from
 * the main contacts on every fill, and it wires call, SMS, email and map buttons to the helper
 * classes.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.helper.ContactHelper;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconfiles.R;

public class CustomerBasicDataFragment extends CustomerDetailsBaseFragment{	

	/**
	 * Only refreshShowProposalData changes this flag, and it only sets it to true, so it stays
	 * true for this instance once proposal data has been seen.
	 */
	boolean mShowProposalData = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_customer_basic_data, container, false);
		
		// Must run before any fill method, since they all read mShowProposalData.
		refreshShowProposalData();
		
		fillContrahentIdComponents(layout);
		fillAcronymComponents(layout);
		fillNameComponents(layout);
		fillNameExtendedComponents(layout);
		fillProfileComponents(layout);
		fillAddressComponents(layout);
		fillNipComponents(layout);
		fillRegonComponents(layout);
		fillContactsComponents(layout);
		fillProposalCategoryComponents(layout);
		fillFreezeCategoryComponents(layout);


		return layout;
	}

	private void fillContrahentIdComponents(View view) {
		String centralId = TextHelper.notNull(mCustomer.getCentralId());
        ActivityHelper.setTextViewText(view, R.id.contrahent_id, R.id.titleTextView, R.string.details_contrahent_id);
		// Row 1 appears only for a non-empty id; for example, current "" with proposal "123"
		// leaves row 1 hidden and puts "123" in row 2.
		if (!TextUtils.isEmpty(centralId)) {
            ActivityHelper.displayTextViewAndSetText(view, R.id.contrahent_id, R.id.valueTextViewRow1, centralId);
		}
		if (mShowProposalData) {
			String centralIdProposal = TextHelper.notNull(mCustomerProposalData.getCentralId());
			// The proposal is passed through notNull too, so a missing proposal id compares as an
			// empty string.
			if (!centralId.equals(centralIdProposal)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.contrahent_id, R.id.valueTextViewRow2, centralIdProposal);
			}
		}
	}

    private void fillAcronymComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.acronym, R.id.titleTextView, R.string.details_acronym);
        String acronym = TextHelper.notNull(mCustomer.getShortName());
        if (!TextUtils.isEmpty(acronym)) {
            ActivityHelper.displayTextViewAndSetText(view, R.id.acronym, R.id.valueTextViewRow1, acronym);
        }
        if (mShowProposalData) {
            String acronymProposal = mCustomerProposalData.getShortName();
            if (!acronym.equals(acronymProposal)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.acronym, R.id.valueTextViewRow2, acronymProposal);
            }
        }
    }

    private void fillNameComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.name, R.id.titleTextView, R.string.details_name);
        String name = TextHelper.notNull(mCustomer.getName());
        // Unlike the other comparison fields, the name is put in row 1 even when it is empty.
        ActivityHelper.displayTextViewAndSetText(view, R.id.name, R.id.valueTextViewRow1, name);
        if (mShowProposalData) {
            String nameProposal = mCustomerProposalData.getName();
            if (!name.equals(nameProposal)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.name, R.id.valueTextViewRow2, nameProposal);
            }
        }
    }
    
    private void fillNameExtendedComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.name_extended, R.id.titleTextView, R.string.details_name_extended);
		String nameExtended = TextHelper.notNull(mCustomer.getNameExt());
		if (mShowProposalData) {
			String nameExtendedProposal = TextHelper.notNull(mCustomerProposalData.getNameExt());
			// If the proposal is empty but a current value exists, the current value goes to row 2
			// and the method returns before row 1 is set; for example, current "Ext" with proposal
			// "" shows "Ext" only in row 2.
			if (TextUtils.isEmpty(nameExtendedProposal) && !TextUtils.isEmpty(nameExtended)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.name_extended, R.id.valueTextViewRow2, nameExtended);
                return;
			} else {
				if (!nameExtended.equals(nameExtendedProposal)) {
                    ActivityHelper.displayTextViewAndSetText(view, R.id.name_extended, R.id.valueTextViewRow2, nameExtendedProposal);
				}	
			}
		}
		
		// Reached when there is no proposal or the proposal is non-empty; the current value then
		// fills row 1.
		if (!TextUtils.isEmpty(nameExtended)) {
            ActivityHelper.displayTextViewAndSetText(view, R.id.name_extended, R.id.valueTextViewRow1, nameExtended);
		}
	}
	
    private void fillProfileComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.profile, R.id.titleTextView, R.string.details_profile);
		// Defaults to "" so the comparison below still works when the customer has no profile
		// dictionary.
		String profile = "";
		DictionaryData profileDictionary = mCustomer.getProfileDictionary();
		if (profileDictionary != null) {
			profile = profileDictionary.getDictionaryEntry();
            ActivityHelper.displayTextViewAndSetText(view, R.id.profile, R.id.valueTextViewRow1, profile);
		}
    	if (mShowProposalData) {
			DictionaryData profileProposalDictionary = mCustomerProposalData.getProfileDictionary();
			// A missing proposal dictionary counts as "", so it matches a customer who also has
			// none.
			String profileProposal = profileProposalDictionary != null ? profileProposalDictionary.getDictionaryEntry() : "";
			if (!profile.equals(profileProposal)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.profile, R.id.valueTextViewRow2, profileProposal);
			}
		}
	}
	
	private void fillAddressComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.address, R.id.titleTextView, R.string.details_address);
		final Address address = mCustomer.getAddress();
		if (address != null) {
			// notNull keeps empty parts blank; for example, street "Main", number "5", zip
			// "11-111", city "Town" gives "Main 5" on the first line and "11-111 Town" on the
			// second.
			String formatedAddress = String.format("%s %s\n%s %s", 
					TextHelper.notNull(address.getStreet()), TextHelper.notNull(address.getBuildingNumber()),
					TextHelper.notNull(address.getZipCode()), TextHelper.notNull(address.getCity()));
            ActivityHelper.setTextViewText(view, R.id.address, R.id.valueTextView, formatedAddress);
			
			View buttonRow = view.findViewById(R.id.address);
			ImageButton imageButton = (ImageButton)buttonRow.findViewById(R.id.imageButton);
			imageButton.setImageResource(R.drawable.ic_gps_darkgray);
			// The listener captures the final address and reads its fields again when clicked, not
			// when the listener is set.
			imageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String city = TextHelper.notNull(address.getCity());
					String street = TextHelper.notNull(address.getStreet());
					String buildingNumber = TextHelper.notNull(address.getBuildingNumber());
					
					NavigationHelper.localizeOnGoogleMaps(getActivity(), buildingNumber, street, city);
				}
			});
		}
	}

    private void fillNipComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.nip, R.id.titleTextView, R.string.details_nip);
		String nip = TextHelper.notNull(mCustomer.getNip());
		if (mShowProposalData) {
			String nipProposal = mCustomerProposalData.getNip();
			// Same rule as the extended name: an empty proposal with a current value puts that
			// value in row 2 and returns early, leaving row 1 unset.
			if (TextUtils.isEmpty(nipProposal) && !TextUtils.isEmpty(nip)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.nip, R.id.valueTextViewRow2, nip);
                return;
			} else {
				if (!nip.equals(nipProposal)) {
                    ActivityHelper.displayTextViewAndSetText(view, R.id.nip, R.id.valueTextViewRow2, nipProposal);
				}	
			}
		}
		if (!TextUtils.isEmpty(nip)) {
            ActivityHelper.displayTextViewAndSetText(view, R.id.nip, R.id.valueTextViewRow1, nip);
		}
	}
    
    private void fillRegonComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.regon, R.id.titleTextView, R.string.details_regon);
		String regon = TextHelper.notNull(mCustomer.getRegon());
		
		if (mShowProposalData) {
			String regonProposal = mCustomerProposalData.getRegon();
			// Same early-return rule as the NIP and extended-name fields.
			if (TextUtils.isEmpty(regonProposal) && !TextUtils.isEmpty(regon)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.regon, R.id.valueTextViewRow2, regon);
                return;
			} else {
				if (!regon.equals(regonProposal)) {
                    ActivityHelper.displayTextViewAndSetText(view, R.id.regon, R.id.valueTextViewRow2, regonProposal);
				}	
			}
		}
		if (!TextUtils.isEmpty(regon)) {
            ActivityHelper.displayTextViewAndSetText(view, R.id.regon, R.id.valueTextViewRow1, regon);
		}
	}

	
	private void fillContactsComponents(View view) {
		LinearLayout contactsListView = (LinearLayout)view.findViewById(R.id.contacts);
		LayoutInflater linflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Clearing first keeps refreshView from adding a second copy of each row.
		contactsListView.removeAllViews();
		List<Contact> contactList = mCustomer.getContactList();
		for (Contact contact : contactList) {
			// Only main contacts are listed; all others are skipped.
			if (contact.isMainContact()) {
				DictionaryData typeDictionary = contact.getTypeDictionary();
				String entryCode = typeDictionary.getDictionaryEntryCode();
				// Get layout depending on contact type
				View row = getContactView(entryCode);
				((TextView)row.findViewById(R.id.titleTextView)).setText(typeDictionary.getDictionaryEntry());
				
				// The raw contact string is kept for the actions, while the text view shows the
				// formatted version.
				final String contactString = contact.getContact();
				((TextView)row.findViewById(R.id.valueTextView)).setText(ContactHelper.getFormattedPhoneNumberByType(contactString, entryCode));
				
				
				// Actions
				View.OnClickListener callListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommunicationHelper.getInstance().makeCall(getActivity(), contactString);
					}
				};
				
				View.OnClickListener smsListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommunicationHelper.getInstance().sendSms(getActivity(), contactString);
					}
				};
				
				View.OnClickListener emailListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommunicationHelper.getInstance().sendEmail(getActivity(), contactString);
					}
				};
				
				// Action button
				ImageButton imageButton =(ImageButton)row.findViewById(R.id.imageButton);
				// findViewById returns null when the inflated layout has no such button, so this
				// check lets any layout from getContactView through.
				if (imageButton != null) {
					// mobile and phone get the call action and email gets the email action; other
					// codes leave the button untouched.
					if (entryCode.equals("mobile") || entryCode.equals("phone")) {
						imageButton.setImageResource(R.drawable.ic_phone_darkgray);
						imageButton.setOnClickListener(callListener);
					} else if (entryCode.equals("email")) {
						imageButton.setImageResource(R.drawable.ic_email_darkgray);
						imageButton.setOnClickListener(emailListener);
					}
				}

				// Second action button
				ImageButton secondImageButton = (ImageButton)row.findViewById(R.id.secondImageButton);
				// Sets the SMS action on whichever layout includes a second button.
				if (secondImageButton != null) {
					secondImageButton.setImageResource(R.drawable.ic_sms_darkgray);
					secondImageButton.setOnClickListener(smsListener);
				}

				contactsListView.addView(row);

				// A separator follows every contact row, including the last one.
				View separator = linflater.inflate(R.layout.separator_line_horizontal, null);
				contactsListView.addView(separator);
			}
		}
	}

	/**
	 * Maps a contact type to a row layout: mobile gets a two-button row, phone and email get a
	 * one-button row, and any other type gets a plain title and value row.
	 */
	private View getContactView(String contactType) {
		LayoutInflater linflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (contactType.equals("mobile")) {
			return linflater.inflate(R.layout.row_title_value_double_button, null);
		} else if (contactType.equals("phone") || contactType.equals("phone") || contactType.equals("email")) {
			return linflater.inflate(R.layout.row_title_value_button, null);
		}
		
		return linflater.inflate(R.layout.row_title_value, null);
	}
	
	private void fillProposalCategoryComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.proposal_category, R.id.titleTextView, R.string.details_proposal_category);
		DictionaryData category = mCustomer.getProposalCategory();
		// With no category, the value text view keeps whatever text it already has.
		if (category != null) {
			String proposalCategory = category.getDictionaryEntry();
            ActivityHelper.setTextViewText(view, R.id.proposal_category, R.id.valueTextView, proposalCategory);
		}
	}
	
	private void fillFreezeCategoryComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.freeze_category, R.id.titleTextView, R.string.details_freeze_category);
		DictionaryData category = mCustomer.getFreezeCategory();
		if (category != null) {
			String freezeCategory = category.getDictionaryEntry();
            ActivityHelper.setTextViewText(view, R.id.freeze_category, R.id.valueTextView, freezeCategory);
		}
	}

	@Override
	public void refreshView() {
		// getView is null before onCreateView has returned a layout or after the view is
		// destroyed, so the refresh is skipped.
		if (getView() == null) { return; }
		
		// Must run before the fill methods because they read the flag.
		refreshShowProposalData();
		
		fillContrahentIdComponents(getView());
		fillAcronymComponents(getView());
		fillNameComponents(getView());
		fillNameExtendedComponents(getView());
		fillProfileComponents(getView());		
		fillAddressComponents(getView());
		fillNipComponents(getView());
		fillRegonComponents(getView());
		fillContactsComponents(getView());
		fillProposalCategoryComponents(getView());
		fillFreezeCategoryComponents(getView());
		
	}

	private void refreshShowProposalData() {
        // A null proposal leaves the flag unchanged rather than resetting it.
        if (mCustomerProposalData != null) {
			mShowProposalData = true;
		}
	}
}
