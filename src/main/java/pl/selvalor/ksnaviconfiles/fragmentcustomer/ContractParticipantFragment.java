package pl.selvalor.ksnaviconfiles.fragmentcustomer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rey.material.widget.Switch;

import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractParticipantInterface;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractParticipantItemModel;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractParticipantModelView;

/**
 * Details of a contract participant (argument CONTRACT_PARTICIPANT_GUID) or of one of its
 * pharmacies (argument CONTRACT_PARTICIPANT_ITEM_GUID, used when there is no participant guid).
 */
public class ContractParticipantFragment extends Fragment {

    public static final String CONTRACT_PARTICIPANT_GUID = "contractParticipantGuid";
    public static final String CONTRACT_PARTICIPANT_ITEM_GUID = "contractParticipantItemGuid";

    private ContractParticipantInterface mModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_participant, container, false);

        String participantGuid = getArguments().getString(CONTRACT_PARTICIPANT_GUID);
        if (participantGuid != null) {
            mModel = new ContractParticipantModelView(participantGuid);
        } else {
            mModel = new ContractParticipantItemModel(getArguments().getString(CONTRACT_PARTICIPANT_ITEM_GUID));
        }

        ((TextView) view.findViewById(R.id.participant_status_value)).setText(mModel.status());
        ((TextView) view.findViewById(R.id.participant_name_value)).setText(mModel.name());
        ((TextView) view.findViewById(R.id.participant_nip_value)).setText(mModel.nip());
        ((TextView) view.findViewById(R.id.participant_address_value)).setText(mModel.addressText());
        ((TextView) view.findViewById(R.id.participant_phone_value)).setText(mModel.phoneNumber());

        Switch contactSwitch = (Switch) view.findViewById(R.id.participant_request_for_contact_switch);
        contactSwitch.setChecked(mModel.isRequestForContact());
        contactSwitch.setEnabled(mModel.canEditContactRequest());
        contactSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                mModel.setRequestForContact(checked);
            }
        });

        return view;
    }
}
