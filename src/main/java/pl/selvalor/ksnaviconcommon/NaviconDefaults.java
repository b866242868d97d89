/*
 * Supplies static defaults: a fixed helpdesk mail address, a helpdesk phone number read through
 * PreferencesHelper, and a table of sync connection parameters keyed by environment prefix and
 * company code. getCompanyDefaultSyncParams builds that table on first use and looks up one entry,
 * giving null for unknown keys.
 */
package pl.selvalor.ksnaviconcommon;

import java.util.HashMap;
import java.util.Map;

import pl.selvalor.ksnaviconcommon.helper.PreferencesHelper;

public class NaviconDefaults
{
    /**
     * Returned unchanged by getHelpdeskMail.
     */
    private static final String HELPDESK_MAIL = "helpdesk@support.example";

    /**
     * Not a constant; read through PreferencesHelper on every call.
     */
    public static String getHelpdeskPhone()
    {
        return PreferencesHelper.getHelpDeskNumber();
    }

    /**
     * Null until the first lookup, then filled once; every key equals the first constructor
     * argument of its SyncParams.
     */
    private static Map<String, SyncParams> syncParams;

    public static SyncParams getCompanyDefaultSyncParams(String companyCode)
    {
        return getCompanyDefaultSyncParams(companyCode, false);
    }

    /**
     * The key is the environment prefix joined to the company code by an underscore, e.g. code
     * 000001 with isTest false gives PRD_000001, which is found, while isTest true gives
     * TST_000001, which is not.
     */
    public static SyncParams getCompanyDefaultSyncParams(String companyCode, boolean isTest)
    {
        if (syncParams == null)
        {
            initializeDefaultSyncParams();
        }


        // String.format renders a null company code as "null", so the key becomes PRD_null or
        // TST_null and the lookup returns null rather than throwing.
        String key = String.format("%s_%s", isTest ? "TST" : "PRD", companyCode);
        if (syncParams.containsKey(key))
        {
            return syncParams.get(key);
        }
        else
            return null;
    }

    /**
     * The guard is repeated so that a call after the table exists does not rebuild it. Only PRD_
     * keys are added, so every lookup with isTest true returns null.
     */
    private static void initializeDefaultSyncParams()
    {
        if (syncParams == null)
        {
            syncParams = new HashMap<>();

            // Each entry passes its own key and three addresses in the order the SyncParams
            // constructor defines; most entries share the first and last address and differ in the
            // second.
            syncParams.put("PRD_000001",
                    new SyncParams("PRD_000001", "https://alpha.service.example/Services/Mobile/api",
                            "https://alpha.service.example",
                            "https://alpha.service.example/IdentityServer"));

            syncParams.put("PRD_000002",
                    new SyncParams("PRD_000002", "https://beta.service.example/Services/Mobile/api",
                            "https://beta.service.example",
                            "https://beta.service.example/IdentityServer"));

            syncParams.put("PRD_869105",
                    new SyncParams("PRD_869105", "https://mobile.service.example/api",
                            "https://tenant01.service.example",
                            "https://login.service.example"));

            syncParams.put("PRD_871408",
                    new SyncParams("PRD_871408", "https://mobile.service.example/api",
                            "https://tenant02.service.example",
                            "https://login.service.example"));

            syncParams.put("PRD_878444",
                    new SyncParams("PRD_878444", "https://mobile.service.example/api",
                            "https://tenant03.service.example",
                            "https://login.service.example"));

            syncParams.put("PRD_882855",
                    new SyncParams("PRD_882855", "https://mobile.service.example/api",
                            "https://tenant04.service.example",
                            "https://login.service.example"));

            syncParams.put("PRD_912752",
                    new SyncParams("PRD_912752", "https://mobile.service.example/api",
                            "https://tenant05.service.example",
                            "https://login.service.example"));

            syncParams.put("PRD_914885",
                    new SyncParams("PRD_914885", "https://mobile.service.example/api",
                            "https://tenant06.service.example",
                            "https://login.service.example"));

            syncParams.put("PRD_935128",
                    new SyncParams("PRD_935128", "https://mobile.service.example/api",
                            "https://tenant07.service.example",
                            "https://login.service.example"));

            // Unlike the other entries, the second address here carries an extra path segment.
            syncParams.put("PRD_940362",
                    new SyncParams("PRD_940362", "https://mobile.service.example/api",
                            "https://tenant08.service.example/sync",
                            "https://login.service.example"));

            syncParams.put("PRD_980241",
                    new SyncParams("PRD_980241", "https://mobile.service.example/api",
                            "https://tenant09.service.example",
                            "https://login.service.example"));

            syncParams.put("PRD_986640",
                    new SyncParams("PRD_986640", "https://mobile.service.example/api",
                            "https://tenant10.service.example",
                            "https://login.service.example"));

            syncParams.put("PRD_993833",
                    new SyncParams("PRD_993833", "https://mobile.service.example/api",
                            "https://tenant11.service.example",
                            "https://login.service.example"));

            syncParams.put("PRD_994086",
                    new SyncParams("PRD_994086", "https://mobile.service.example/api",
                            "http://tenant12.service.example",
                            "https://login.service.example"));
        }
    }

    public static String getHelpdeskMail()
    {
        return HELPDESK_MAIL;
    }
}
