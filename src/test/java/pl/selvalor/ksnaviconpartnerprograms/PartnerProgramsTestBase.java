package pl.selvalor.ksnaviconpartnerprograms;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksnavicon.AppHost;
import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnavicon.activity.LoginActivity;
import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.PartnerProgramFragmentActivity;
import pl.selvalor.standin.server.CompanyStore;
import pl.selvalor.standin.server.StandInServers;

/**
 * Common ground of the partner programme tests: the app starts, logs in at the stand-in server and
 * syncs its contract data (stubs/server/data.json, plus what a test adds to the store first), then
 * the partner programmes tile of the menu opens the hub.
 */
public abstract class PartnerProgramsTestBase extends AppTestBase {

    static final String ACTION_GUID = "98D0C51B-94F7-5F3F-9A72-DD1E964E6C9A";
    static final String PARTICIPANT_GUID = "7DACB361-48C3-5F8B-BDE7-3A975E1BAF3F";
    static final String CUSTOMER_SLONECZNA = "F2D1D054-5328-5DDA-97B5-462499596AA1";
    static final int PARTNER_PROGRAMS_TILE = 7;

    /** As openMenuOnline, with the server's store changed by seed before the first sync. */
    protected MenuActivity openMenuOnline(Consumer<CompanyStore> seed) throws Exception {
        server = StandInServers.start();
        seed.accept(server.getStore());
        NaviconPreferences prefs = NaviconApplication.getInstance().getPreferences();
        prefs.setCompanyCode("999999");
        prefs.setSyncServer(server.getSyncBase());
        prefs.setIdentityServer(server.getIdentityBase());
        start();
        logIn(host.top(LoginActivity.class), "jan.kowalski", "Lipa#2026");
        waitForSyncEnd("the menu after the first sync");
        return host.top(MenuActivity.class);
    }

    protected PartnerProgramFragmentActivity openHub(Consumer<CompanyStore> seed) throws Exception {
        MenuActivity menu = openMenuOnline(seed);
        GridView grid = menu.findViewById(R.id.gridView);
        tap(grid.getChildAt(PARTNER_PROGRAMS_TILE - grid.getFirstVisiblePosition()));
        host.settle();
        return host.top(PartnerProgramFragmentActivity.class);
    }

    /** From the hub, the synced contract action with its participants tab shown. */
    protected ContractActionActivity openParticipantsTab(Consumer<CompanyStore> seed) throws Exception {
        PartnerProgramFragmentActivity hub = openHub(seed);
        ListView actions = listOf(hub, R.id.listView);
        waitUntil("the contract action", () -> actions.getAdapter().getCount() >= 1);
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        host.settle();
        ContractActionActivity action = host.top(ContractActionActivity.class);
        ((ViewPager) action.findViewById(R.id.viewPager)).setCurrentItem(1);
        host.settle();
        return action;
    }

    /** The action as the server sends it when participants can be invited individually. */
    protected static void invitable(CompanyStore store) {
        JsonObject action = store.get("DefaultScope.ContractHeader", ACTION_GUID).deepCopy();
        action.addProperty("OfferMode", 1);
        store.put(action);
    }

    /** Taps the FAB of the participants tab and chooses the kind of participant. */
    protected void addParticipant(ContractActionActivity action, int kind) {
        ViewPager pager = action.findViewById(R.id.viewPager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        page.getView().findViewById(R.id.newParticipantButton).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(choice.getListView().getAdapter().getView(kind, null, choice.getListView()), kind, kind);
        host.settle();
    }

    /** Taps the row of the list whose texts contain text. */
    protected static void tapRowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            AppHost.collectTexts(list.getAdapter().getView(i, null, list), texts);
            if (texts.toString().contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** A copy of a stored object under a new guid, with some fields changed. */
    protected static JsonObject copy(CompanyStore store, String type, String guid, String newGuid, String... fieldValues) {
        JsonObject copy = store.get(type, guid).deepCopy();
        copy.addProperty("Guid", newGuid);
        for (int i = 0; i < fieldValues.length; i += 2)
            copy.addProperty(fieldValues[i], fieldValues[i + 1]);
        return copy;
    }

    /** The shown texts of the current page of the screen's pager. */
    protected static List<String> pageTexts(FragmentActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(page.getView(), texts);
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(activity.findViewById(android.R.id.content), texts);
        return texts;
    }

    /** The shown texts of every row of the list, laid out or not. */
    protected static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            AppHost.collectTexts(list.getAdapter().getView(i, null, list), texts);
            rows.add(texts);
        }
        return rows;
    }

    protected static ListView listOf(FragmentActivity activity, int id) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(id);
    }
}
