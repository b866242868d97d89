/*
 * Owns the app's SQLite database file through Android's SQLiteOpenHelper. It picks the file name
 * from the demo-mode preference, forces the file open at construction, builds the schema from SQL
 * held in string resources, and brings older files up to DATABASE_VERSION one numbered step at a
 * time. Construction checks for the file, and a writable open then makes SQLiteOpenHelper call
 * onCreate for a new file or onUpgrade for an older one. The context, demo flag and file name are
 * set once and shared by the schema, export, delete and path methods, and the transaction calls
 * and column lookups use the database this helper opens.
 */
package pl.selvalor.ksnaviconcommon.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.FileHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;

/**
 * Each instance is bound to one file name for its whole life. All DDL and data-fix SQL is read
 * from string resources through mContext, so the resource text and the version steps in onUpgrade
 * together define the schema. Editing a resource string alone affects only files created
 * afterwards, because a file already past version 0 never runs onCreate again.
 */
public class NaviconDbHelper extends SQLiteOpenHelper {
    public static final boolean DEBUG_MODE = false;
    /**
     * Raising this to 15 needs a new oldVersion < 15 block at the end of onUpgrade and the same
     * change in the resources onCreate uses. If only the number is raised, existing files run
     * onUpgrade with nothing to do for 15 and are still stamped 15, so they never receive the
     * change.
     */
    private static final int DATABASE_VERSION = 14;
    /**
     * File name used when the demo preference is set. The one-argument constructor chooses between
     * this and the release name, and in demo mode doInitializeDatabaseFile first tries an asset
     * copy under the chosen name.
     */
    private static final String DATABASE_NAME_DEBUG = "demo.db";
    /**
     * File name for normal use. It is kept apart from the demo name, so switching the preference
     * makes later helpers open a different file and leaves the other file as it was.
     */
    private static final String DATABASE_NAME_RELEASE = "navicon.db";
    /**
     * Kept for the life of the helper: onCreate and onUpgrade read every SQL statement from its
     * resources, and getDBPath, getSDFilePath and deleteDatabase resolve files through it.
     */
    private Context mContext;
    /**
     * Fixed at construction and read only by doInitializeDatabaseFile, where it decides whether an
     * asset copy is attempted before the first open. Changing the preference later does not affect
     * a helper that already exists.
     */
    private boolean isDemoMode;
    /**
     * The same name is handed to the SQLiteOpenHelper constructor, so getDBPath, the export copy
     * and deleteDatabase all refer to the file that getWritableDatabase opens. An exported copy is
     * also written under this name.
     */
    private String databaseName;


    /**
     * Static because it is called in the argument list of this(...) in the one-argument
     * constructor, where Java allows no instance method calls. It reads the preference through the
     * application singleton, so that singleton and its preferences must be ready before any helper
     * is built with that constructor.
     */
    private static Boolean isDemoMode() {
        return NaviconApplication.getInstance().getPreferences().isDemoMode();
    }

    public NaviconDbHelper(Context context) {
        // The preference is read twice, once for the flag and once for the name. With demo mode
        // on, the delegated constructor receives true and "demo.db"; otherwise it receives false
        // and "navicon.db".
        this(context, isDemoMode(), isDemoMode() ? DATABASE_NAME_DEBUG : DATABASE_NAME_RELEASE);
        // Runs the file check a second time, after the delegated constructor has already run it.
        // If the first run left a file at getDBPath(), this call finds the file and opens nothing.
        doInitializeDatabaseFile();
    }

    /**
     * Konstruktor
     *
     * @param context  - kontekst aplikacji
     * @param isDemo   - czy test, czy release
     * @param fileName - jawnie podana nazwa pliku
     */
    public NaviconDbHelper(Context context, Boolean isDemo, String fileName) {
        // The super constructor only records the name and version. SQLiteOpenHelper does not touch
        // the file until getReadableDatabase or getWritableDatabase is called, so
        // doInitializeDatabaseFile has to force an open.
        super(context, fileName, null, DATABASE_VERSION);
        // These fields must be set before doInitializeDatabaseFile runs. That call reads
        // isDemoMode and databaseName and may reach onCreate or onUpgrade, which read mContext;
        // with the assignments moved after it, those reads would see null or false during schema
        // creation.
        this.mContext = context;
        this.isDemoMode = isDemo;
        this.databaseName = fileName;
        // When no file exists yet, the forced open creates it before the constructor returns. An
        // existing file is left unopened here, so any upgrade it needs runs on the first later
        // getReadableDatabase or getWritableDatabase call.
        doInitializeDatabaseFile();
    }

    /**
     * The existence check has to come before any open, because opening creates the file and the
     * check would then always succeed. The database returned by super.getWritableDatabase() is not
     * stored here: SQLiteOpenHelper keeps it, and later getWritableDatabase calls on this helper
     * return that same open instance until close().
     */
    protected void doInitializeDatabaseFile() {
        // check if exist - after open for write we can't get path to file, so we have to check now,
        if (!checkDataBaseFileExist()) {
            // In demo mode the asset copy is tried first and its result isn't checked. The open
            // that follows compares the copied file's user_version with DATABASE_VERSION, so a
            // copy at version 7 gets onUpgrade from step 8 on, and a copy above 14 throws. If no
            // file arrived, a new empty one at version 0 gets onCreate.
            if (isDemoMode) {
                // if copied successfully - opening insntance will be used further
                FileHelper.copyDatabaseFromAssets(mContext, databaseName);
                // force open dummy file
                super.getWritableDatabase();
            } else {
                // open regular database and create all tables
                super.getWritableDatabase();
            }
        }
    }

    /**
     * Tworzy wszystkie tabele, indeksy i relacje
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only for a file whose user_version is 0, inside a
        // transaction it opened, and it stores DATABASE_VERSION in the file when this returns. If
        // any execSQL throws, the whole schema rolls back, the version stays 0, and the next open
        // runs onCreate again from the first statement.
        Resources res = mContext.getResources();

        String tbl_address = res.getString(R.string.table_address);
        // Tables are created first and indexes afterwards, because SQLite rejects CREATE INDEX on
        // a table that does not exist yet. Each statement is the text of one string resource, run
        // as it stands.
        db.execSQL(tbl_address);                                                                                                        // Address

        String tbl_alert = res.getString(R.string.table_alert);
        db.execSQL(tbl_alert);                                                                                                          // Alert

        String tbl_argument = res.getString(R.string.table_argument);
        db.execSQL(tbl_argument);                                                                                                       // Argument

        String tbl_attribute = res.getString(R.string.table_attribute);
        db.execSQL(tbl_attribute);                                                                                                      // Attribute

        String tbl_client_product_availability = res.getString(R.string.table_client_product_availability);
        db.execSQL(tbl_client_product_availability);                                                                                    // ClientProductAvailability

        String tbl_client_supplier_relation = res.getString(R.string.table_client_supplier_relation);
        db.execSQL(tbl_client_supplier_relation);                                                                                       // ClientSupplierRelation

        String tbl_contact = res.getString(R.string.table_contact);
        db.execSQL(tbl_contact);                                                                                                        // Contact

        String tbl_customer = res.getString(R.string.table_customer);
        db.execSQL(tbl_customer);                                                                                                       // Customer

        String tbl_dictionary = res.getString(R.string.table_dictionary);
        db.execSQL(tbl_dictionary);                                                                                                     // Dictionary

        String tbl_dictionary_data = res.getString(R.string.table_dictionary_data);
        db.execSQL(tbl_dictionary_data);                                                                                                // DictionaryData

        String tbl_dictionary_translation = res.getString(R.string.table_dictionary_translation);
        db.execSQL(tbl_dictionary_translation);                                                                                         // DictionaryTranslation

        String tbl_group = res.getString(R.string.table_group);
        db.execSQL(tbl_group);                                                                                                          // Group

        String tbl_group_item = res.getString(R.string.table_group_item);
        db.execSQL(tbl_group_item);                                                                                                     // GroupItem

        String tbl_group_position = res.getString(R.string.table_group_position);
        db.execSQL(tbl_group_position);                                                                                                 // GroupPosition

        String tbl_item = res.getString(R.string.table_item);
        db.execSQL(tbl_item);                                                                                                           // Item

        String tbl_object_dictionary_data = res.getString(R.string.table_object_dictionary_data);
        db.execSQL(tbl_object_dictionary_data);                                                                                         // ObjectDictionaryData

        String tbl_object_type = res.getString(R.string.table_object_type);
        db.execSQL(tbl_object_type);                                                                                                    // ObjectType

        String tbl_offer = res.getString(R.string.table_offer);
        db.execSQL(tbl_offer);                                                                                                          // Offer

        String tbl_offer_item = res.getString(R.string.table_offer_item);
        db.execSQL(tbl_offer_item);                                                                                                     // OfferItem

        String tbl_option = res.getString(R.string.table_option);
        db.execSQL(tbl_option);                                                                                                         // Option

        String tbl_order = res.getString(R.string.table_order);
        db.execSQL(tbl_order);                                                                                                          // Order

        String tbl_order_item = res.getString(R.string.table_order_item);
        db.execSQL(tbl_order_item);                                                                                                     // OrderItem

        String tbl_order_item_promotion_action = res.getString(R.string.table_order_item_promotion_action);
        db.execSQL(tbl_order_item_promotion_action);                                                                                    // OrderItemPromotionAction

        String tbl_product_availability = res.getString(R.string.table_product_availability);
        db.execSQL(tbl_product_availability);                                                                                           // ProductAvailability

        String tbl_product_availability_item = res.getString(R.string.table_product_availability_item);
        db.execSQL(tbl_product_availability_item);                                                                                      // ProductAvailabilityItem

        String tbl_promotion_action = res.getString(R.string.table_promotion_action);
        db.execSQL(tbl_promotion_action);                                                                                               // PromotionAction

        String tbl_promotion_condition = res.getString(R.string.table_promotion_condition);
        db.execSQL(tbl_promotion_condition);                                                                                            // PromotionCondition

        String tbl_promotion_header = res.getString(R.string.table_promotion_header);
        db.execSQL(tbl_promotion_header);                                                                                               // PromotionHeader

        String tbl_promotion_variant = res.getString(R.string.table_promotion_variant);
        db.execSQL(tbl_promotion_variant);                                                                                              // PromotionVariant

        String tbl_proposal = res.getString(R.string.table_proposal);
        db.execSQL(tbl_proposal);                                                                                                       // Proposal

        String tbl_publication_receiver = res.getString(R.string.table_publication_receiver);
        db.execSQL(tbl_publication_receiver);                                                                                           // PublicationReceiver

        String tbl_right = res.getString(R.string.table_right);
        db.execSQL(tbl_right);                                                                                                          // Right

        String tbl_user_account = res.getString(R.string.table_user_account);
        db.execSQL(tbl_user_account);                                                                                                   // UserAccount

        String tbl_user_information = res.getString(R.string.table_user_information);
        db.execSQL(tbl_user_information);                                                                                               // UserInformation

        // Notes and the event tables below are also created by upgrade steps 7 and 10 from the
        // same resources. Any new table added here needs its own upgrade step as well, since files
        // above version 0 never run onCreate.
        String tbl_notes = res.getString(R.string.table_notes);
        db.execSQL(tbl_notes);                                                                                                          // Notes

        String tbl_event = res.getString(R.string.table_event);
        db.execSQL(tbl_event);                                                                                                          // Event

        String tbl_event_activity = res.getString(R.string.table_event_activity);
        db.execSQL(tbl_event_activity);                                                                                                 // EventActivity

        String tbl_category_standard_header_value = res.getString(R.string.table_category_standard_header_value);
        db.execSQL(tbl_category_standard_header_value);                                                                                 // CategoryStandardHeaderValue

        String tbl_standard_definition_header = res.getString(R.string.table_standard_definition_header);
        db.execSQL(tbl_standard_definition_header);                                                                                     // StandardDefinitionHeader

        String tbl_event_category_activity = res.getString(R.string.table_event_category_activity);
        db.execSQL(tbl_event_category_activity);                                                                                        // EventCategoryActivity

        String tbl_event_category = res.getString(R.string.table_event_category);
        db.execSQL(tbl_event_category);                                                                                                 // EventCategory

        String tbl_event_category_variant = res.getString(R.string.table_event_category_variant);
        db.execSQL(tbl_event_category_variant);                                                                                         // EventCategoryVariant

        String tbl_event_person = res.getString(R.string.table_event_person);
        db.execSQL(tbl_event_person);                                                                                                   // EventPerson

        String tbl_event_standard_frequency = res.getString(R.string.table_event_standard_frequency);
        db.execSQL(tbl_event_standard_frequency);                                                                                       // EventStandardFrequency

        String tbl_event_subcategory = res.getString(R.string.table_event_subcategory);
        db.execSQL(tbl_event_subcategory);                                                                                              // EventSubcategory

        String tbl_activity_definition = res.getString(R.string.table_activity_definition);
        db.execSQL(tbl_activity_definition);                                                                                            // ActivityDefinition

        String tbl_event_activity_object = res.getString(R.string.table_activity_object);
        db.execSQL(tbl_event_activity_object);                                                                                          // ActivityObject

        String tbl_contract_activity_object = res.getString(R.string.table_activity_object);
        db.execSQL(tbl_contract_activity_object);

        // Indeksy dla bazy danych
        String idx_address = res.getString(R.string.index_address);
        // The first group of index statements starts here. The indexes for the contract tables
        // come later, after those tables are created.
        db.execSQL(idx_address);                                                                                                        // Address
        // Upgrade step 4 creates this foreign-key index from the same resource, so files upgraded
        // from below version 4 end up with it too.
        String idx_address_foreign_key = res.getString(R.string.index_address_foreign_key);
        db.execSQL(idx_address_foreign_key);                                                                                            // Address - foreign key

        String idx_alert = res.getString(R.string.index_alert);
        db.execSQL(idx_alert);                                                                                                          // Alert

        String idx_argument = res.getString(R.string.index_argument);
        db.execSQL(idx_argument);                                                                                                       // Argument

        String idx_attribute = res.getString(R.string.index_attribute);
        db.execSQL(idx_attribute);                                                                                                      // Attribute

        String idx_client_product_availability = res.getString(R.string.index_client_product_availability);
        db.execSQL(idx_client_product_availability);                                                                                    // ClientProductAvailability

        String idx_client_supplier_relation = res.getString(R.string.index_client_supplier_relation);
        db.execSQL(idx_client_supplier_relation);                                                                                       // ClientSupplierRelation

        String idx_contact = res.getString(R.string.index_contact);
        db.execSQL(idx_contact);                                                                                                        // Contact

        String idx_customer = res.getString(R.string.index_customer);
        db.execSQL(idx_customer);                                                                                                       // Customer
        String idx_customer_foreign_key = res.getString(R.string.index_customer_foreign_key);
        db.execSQL(idx_customer_foreign_key);                                                                                           // Customer - foreign key

        String idx_dictionary = res.getString(R.string.index_dictionary);
        db.execSQL(idx_dictionary);                                                                                                     // Dictionary

        String idx_dictionary_data = res.getString(R.string.index_dictionary_data);
        db.execSQL(idx_dictionary_data);                                                                                                // DictionaryData

        String idx_dictionary_translation = res.getString(R.string.index_dictionary_translation);
        db.execSQL(idx_dictionary_translation);                                                                                         // DictionaryTranslation

        String idx_group = res.getString(R.string.index_group);
        db.execSQL(idx_group);                                                                                                          // Group

        String idx_group_item = res.getString(R.string.index_group_item);
        db.execSQL(idx_group_item);                                                                                                     // GroupItem

        String idx_group_position = res.getString(R.string.index_group_position);
        db.execSQL(idx_group_position);                                                                                                 // GroupPosition

        String idx_item = res.getString(R.string.index_item);
        db.execSQL(idx_item);                                                                                                           // Item
        // Upgrade step 3 runs this same resource for files below version 3.
        String idx_item_foreign_key = res.getString(R.string.index_item_foreign_key);
        db.execSQL(idx_item_foreign_key);                                                                                               // Item - foreign key

        String idx_object_dictionary_data = res.getString(R.string.index_object_dictionary_data);
        db.execSQL(idx_object_dictionary_data);                                                                                         // ObjectDictionaryData

        String idx_object_dictionary_data_objectguid = res.getString(R.string.index_object_dictionary_data_objectguid);
        db.execSQL(idx_object_dictionary_data_objectguid);                                                                              // ObjectDictionaryData - ObjectGuid

        String idx_object_type = res.getString(R.string.index_object_type);
        db.execSQL(idx_object_type);                                                                                                    // ObjectType

        String idx_offer = res.getString(R.string.index_offer);
        db.execSQL(idx_offer);                                                                                                          // Offer

        String idx_offer_item = res.getString(R.string.index_offer_item);
        db.execSQL(idx_offer_item);                                                                                                     // OfferItem

        String idx_option = res.getString(R.string.index_option);
        db.execSQL(idx_option);                                                                                                         // Option

        String idx_order = res.getString(R.string.index_order);
        db.execSQL(idx_order);                                                                                                          // Order

        String idx_order_item = res.getString(R.string.index_order_item);
        db.execSQL(idx_order_item);                                                                                                     // OrderItem

        String idx_order_item_promotion_action = res.getString(R.string.index_order_item_promotion_action);
        db.execSQL(idx_order_item_promotion_action);                                                                                    // OrderItemPromotionAction

        String idx_product_availability = res.getString(R.string.index_product_availability);
        db.execSQL(idx_product_availability);                                                                                           // ProductAvailability

        String idx_product_availability_item = res.getString(R.string.index_product_availability_item);
        db.execSQL(idx_product_availability_item);                                                                                      // ProductAvailabilityItem

        String idx_promotion_action = res.getString(R.string.index_promotion_action);
        db.execSQL(idx_promotion_action);                                                                                               // PromotionAction


        String idx_promotion_condition = res.getString(R.string.index_promotion_condition);
        db.execSQL(idx_promotion_condition);                                                                                            // PromotionCondition

        String idx_promotion_header = res.getString(R.string.index_promotion_header);
        db.execSQL(idx_promotion_header);                                                                                               // PromotionHeader

        String idx_promotion_variant = res.getString(R.string.index_promotion_variant);
        db.execSQL(idx_promotion_variant);                                                                                              // PromotionVariant

        String idx_proposal = res.getString(R.string.index_proposal);
        db.execSQL(idx_proposal);                                                                                                       // Proposal

        String idx_publication_receiver = res.getString(R.string.index_publication_receiver);
        db.execSQL(idx_publication_receiver);                                                                                           // PublicationReceiver

        String idx_right = res.getString(R.string.index_right);
        db.execSQL(idx_right);                                                                                                          // Right

        String idx_user_account = res.getString(R.string.index_user_account);
        db.execSQL(idx_user_account);                                                                                                   // UserAccount

        String idx_user_information = res.getString(R.string.index_user_information);
        db.execSQL(idx_user_information);

        // The contract tables are created after the first index group, and their own indexes start
        // only once all twelve of these tables exist.
        String tbl_period_definition = res.getString(R.string.table_period_definition);
        db.execSQL(tbl_period_definition);

        String tbl_contract_header = res.getString(R.string.table_contract_header);
        db.execSQL(tbl_contract_header);

        String tbl_contract_item_group = res.getString(R.string.table_contract_item_group);
        db.execSQL(tbl_contract_item_group);

        String tbl_contract_item = res.getString(R.string.table_contract_item);
        db.execSQL(tbl_contract_item);

        String tbl_contract_supplier = res.getString(R.string.table_contract_supplier);
        db.execSQL(tbl_contract_supplier);

        String tbl_contract_participant = res.getString(R.string.table_contract_participant);
        db.execSQL(tbl_contract_participant);

        String tbl_contract_participant_item = res.getString(R.string.table_contract_participant_item);
        db.execSQL(tbl_contract_participant_item);

        String tbl_contract_target = res.getString(R.string.table_contract_target);
        db.execSQL(tbl_contract_target);

        String tbl_contract_target_item = res.getString(R.string.table_contract_target_item);
        db.execSQL(tbl_contract_target_item);

        String tbl_contract_realization = res.getString(R.string.table_contract_realization);
        db.execSQL(tbl_contract_realization);

        String tbl_contract_realization_target = res.getString(R.string.table_contract_realization_target);
        db.execSQL(tbl_contract_realization_target);

        String tbl_contract_realization_target_item = res.getString(R.string.table_contract_realization_target_item);
        db.execSQL(tbl_contract_realization_target_item);

        String idx_period_definition = res.getString(R.string.index_period_definition);
        db.execSQL(idx_period_definition);

        String idx_contract_header = res.getString(R.string.index_contract_header);
        db.execSQL(idx_contract_header);

        String idx_contract_item_group = res.getString(R.string.index_contract_item_group);
        db.execSQL(idx_contract_item_group);

        String idx_contract_item = res.getString(R.string.index_contract_item);
        db.execSQL(idx_contract_item);

        String idx_contract_supplier = res.getString(R.string.index_contract_supplier);
        db.execSQL(idx_contract_supplier);

        String idx_contract_participant = res.getString(R.string.index_contract_participant);
        db.execSQL(idx_contract_participant);

        String idx_contract_participant_item = res.getString(R.string.index_contract_participant_item);
        db.execSQL(idx_contract_participant_item);

        String idx_contract_target = res.getString(R.string.index_contract_target);
        db.execSQL(idx_contract_target);

        String idx_contract_target_item = res.getString(R.string.index_contract_target_item);
        db.execSQL(idx_contract_target_item);

        String idx_contract_realization = res.getString(R.string.index_contract_realization);
        db.execSQL(idx_contract_realization);

        String idx_contract_realization_target = res.getString(R.string.index_contract_realization_target);
        db.execSQL(idx_contract_realization_target);

        String idx_contract_realization_target_item = res.getString(R.string.index_contract_realization_target_item);
        db.execSQL(idx_contract_realization_target_item);

        // Foreign-key indexes for the contract tables. Upgrade steps 3 and 11 run most of these
        // same resources, step 11 after dropping several of them, so upgraded files get these
        // indexes from the same SQL.
        String idx_contract_header_foreign_key = res.getString(R.string.index_contract_header_foreign_key);
        db.execSQL(idx_contract_header_foreign_key);

        String idx_contract_item_group_foreign_key = res.getString(R.string.index_contract_item_group_foreign_key);
        db.execSQL(idx_contract_item_group_foreign_key);

        String idx_contract_item_foreign_key = res.getString(R.string.index_contract_item_foreign_key);
        db.execSQL(idx_contract_item_foreign_key);

        String idx_contract_supplier_foreign_key = res.getString(R.string.index_contract_supplier_foreign_key);
        db.execSQL(idx_contract_supplier_foreign_key);

        String idx_contract_participant_foreign_key = res.getString(R.string.index_contract_participant_foreign_key);
        db.execSQL(idx_contract_participant_foreign_key);

        String idx_contract_participant_item_foreign_key = res.getString(R.string.index_contract_participant_item_foreign_key);
        db.execSQL(idx_contract_participant_item_foreign_key);

        String idx_contract_target_foreign_key = res.getString(R.string.index_contract_target_foreign_key);
        db.execSQL(idx_contract_target_foreign_key);

        String idx_contract_target_item_foreign_key = res.getString(R.string.index_contract_target_item_foreign_key);
        db.execSQL(idx_contract_target_item_foreign_key);

        String idx_contract_realization_foreign_key = res.getString(R.string.index_contract_realization_foreign_key);
        db.execSQL(idx_contract_realization_foreign_key);

        String idx_contract_realization_target_foreign_key = res.getString(R.string.index_contract_realization_target_foreign_key);
        db.execSQL(idx_contract_realization_target_foreign_key);

        String idx_contract_realization_target_item_foreign_key = res.getString(R.string.index_contract_realization_target_item_foreign_key);
        db.execSQL(idx_contract_realization_target_item_foreign_key);

        String idx_notes = res.getString(R.string.index_notes);
        db.execSQL(idx_notes);

        // Upgrade step 7 creates index_event from this resource, and step 10 creates the event and
        // event-activity foreign-key indexes from the resources used below.
        String idx_event = res.getString(R.string.index_event);
        db.execSQL(idx_event);
        String idx_event_foreign_key = res.getString(R.string.index_event_foreign_key);
        db.execSQL(idx_event_foreign_key);

        String idx_event_activity = res.getString(R.string.index_event_activity);
        db.execSQL(idx_event_activity);
        String idx_event_activity_foreign_key = res.getString(R.string.index_event_activity_foreign_key);
        db.execSQL(idx_event_activity_foreign_key);

        // Upgrade step 10 creates these four indexes from the same resources.
        String idx_event_category = res.getString(R.string.index_event_category);
        db.execSQL(idx_event_category);
        String idx_event_category_variant = res.getString(R.string.index_event_category_variant);
        db.execSQL(idx_event_category_variant);
        String idx_event_person = res.getString(R.string.index_event_person);
        db.execSQL(idx_event_person);
        String idx_event_standard_frequency = res.getString(R.string.index_event_standard_frequency);
        db.execSQL(idx_event_standard_frequency);

        // Indeksy tabel eventCategory
        String idx_event_category_activity = res.getString(R.string.index_event_category_activity);
        // Upgrade step 7 creates the category-activity, activity-definition and activity-object
        // indexes from these resources, and step 10 creates the subcategory one.
        db.execSQL(idx_event_category_activity);
        String idx_event_subcategory = res.getString(R.string.index_event_subcategory);
        db.execSQL(idx_event_subcategory);
        String idx_activity_definition = res.getString(R.string.index_activity_definition);
        db.execSQL(idx_activity_definition);
        String idx_event_activity_object = res.getString(R.string.index_activity_object);
        db.execSQL(idx_event_activity_object);

        // This is the final statement: once onCreate returns, SQLiteOpenHelper writes version 14,
        // so none of the onUpgrade steps run for this file. Everything those steps add must
        // therefore already be in the resources used above, or a new file would lack it.
        String idx_contract_activity_object_foreign_key = res.getString(R.string.index_activity_object_foreign_key);
        db.execSQL(idx_contract_activity_object_foreign_key);
    }


    /**
     * Wykonuje skrypty aktualizuj¹ce bazê do nowej wersji
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // wykonuje po kolei wszystkie brakuj¹ce aktualizacje
        if (oldVersion < 2) {
            // SQLiteOpenHelper calls onUpgrade only when the file's version is below
            // DATABASE_VERSION, inside one transaction, and sets the new version after it returns.
            // The blocks are separate ifs, not else-ifs, so every step above the old version runs
            // in ascending order: a file at 1 runs all twelve blocks, and a file at 9 runs the
            // five from 10 to 14. A throw rolls back every step of that call and keeps the old
            // version.
            String sql = mContext.getResources().getString(R.string.update_table_contract_participant_item_add_column_mounths_of_participation_in_countract_count);
            db.execSQL(sql);                                                                                                   // Kolumna monthsOfParticipationInCountractCount
        }
        if (oldVersion < 3) {
            // Step 3 creates the item foreign-key index and then runs the add and fill statements
            // for is_refunded in that order. SQLite rejects any statement that names a column
            // which is not there yet, so the fill has to follow the add.
            Resources res = mContext.getResources();
			// Nie zapominaæ tworzyæ indeksu na foreign key przy aktualizacji !
			db.execSQL(res.getString(R.string.index_item_foreign_key));

            // Dodanie kolumny
            db.execSQL(res.getString(R.string.update_table_item_add_column_is_refunded));                                       // Item - is_refunded

            // Wype³nienie kolumny
            db.execSQL(res.getString(R.string.update_table_item_fill_column_is_refunded));                                      // Item - is_refunded

            // Indexy na foreign key kolumnach
            db.execSQL(res.getString(R.string.index_contract_header_foreign_key));
            // These contract foreign-key indexes use the same resources as onCreate, so an
            // upgraded file gets them from the same SQL as a new one. Six of them are dropped and
            // created again in step 11.
            db.execSQL(res.getString(R.string.index_contract_item_group_foreign_key));
            db.execSQL(res.getString(R.string.index_contract_item_foreign_key));
            db.execSQL(res.getString(R.string.index_contract_supplier_foreign_key));
            db.execSQL(res.getString(R.string.index_contract_participant_item_foreign_key));
            db.execSQL(res.getString(R.string.index_contract_target_foreign_key));
            db.execSQL(res.getString(R.string.index_contract_target_item_foreign_key));
            db.execSQL(res.getString(R.string.index_contract_realization_foreign_key));
            db.execSQL(res.getString(R.string.index_contract_realization_target_foreign_key));
            db.execSQL(res.getString(R.string.index_contract_realization_target_item_foreign_key));
        }

        if (oldVersion < 4) {
            // Step 4 only adds two foreign-key indexes, using the same resources onCreate uses at
            // the Customer and Address entries.
            Resources res = mContext.getResources();
			// Nie zapominaæ tworzyæ indeksu na foreign key przy aktualizacji !
            db.execSQL(res.getString(R.string.index_customer_foreign_key));                                                             // Dodanie indeksu foreignKey w customer
            db.execSQL(res.getString(R.string.index_address_foreign_key));                                                              // Dodanie indeksu foreignKey w address
        }
        // No block tests oldVersion < 5, so a file at version 4 or 5 runs this block first. The
        // two fill statements run only after both add statements.
        if (oldVersion < 6) {
            Resources res = mContext.getResources();
            // Dodanie kolumn
            db.execSQL(res.getString(R.string.update_table_customer_add_freeze_category));                                              // Customer - add freeze_customer_category
            db.execSQL(res.getString(R.string.update_table_customer_add_proposal_category));                                            // Customer - add proposal_customer_category
            // Wype³nienie kolumn
            db.execSQL(res.getString(R.string.fill_column_freeze_customer_category_in_customer));                                       // Customer - set freeze_customer_category
            db.execSQL(res.getString(R.string.fill_column_proposal_customer_category_in_customer));                                     // Customer - set proposal_customer_category
        }

        // Step 7 creates the notes and event tables and their indexes from the same resources
        // onCreate uses, with all tables created before any index.
        if (oldVersion < 7) {
            Resources res = mContext.getResources();

            String tbl_notes = res.getString(R.string.table_notes);
            db.execSQL(tbl_notes);

            String tbl_event = res.getString(R.string.table_event);
            db.execSQL(tbl_event);

            String tbl_event_activity = res.getString(R.string.table_event_activity);
            db.execSQL(tbl_event_activity);

            String tbl_event_category_activity = res.getString(R.string.table_event_category_activity);
            db.execSQL(tbl_event_category_activity);

            String tbl_activity_definition = res.getString(R.string.table_activity_definition);
            db.execSQL(tbl_activity_definition);

            String tbl_event_activity_object = res.getString(R.string.table_activity_object);
            db.execSQL(tbl_event_activity_object);

            String idx_notes = res.getString(R.string.index_notes);
            db.execSQL(idx_notes);

            String idx_event = res.getString(R.string.index_event);
            db.execSQL(idx_event);

            String idx_event_activity = res.getString(R.string.index_event_activity);
            db.execSQL(idx_event_activity);

            // Indeksy tabel eventCategory
            String idx_event_category_activity = res.getString(R.string.index_event_category_activity);
            db.execSQL(idx_event_category_activity);
            String idx_activity_definition = res.getString(R.string.index_activity_definition);
            db.execSQL(idx_activity_definition);
            String idx_event_activity_object = res.getString(R.string.index_activity_object);
            db.execSQL(idx_event_activity_object);
        }

        // Step 8 runs a single statement.
        if (oldVersion < 8) {
            Resources res = mContext.getResources();
            db.execSQL(res.getString(R.string.update_table_item_add_column_number_of_items_in_main_package));
        }

        if (oldVersion < 9) {
            Resources res = mContext.getResources();
            // Step 9 follows the same add-then-fill order as steps 3 and 6, for PromotionHeader's
            // type column.
            db.execSQL(res.getString(R.string.update_table_promotion_header_add_column_type));                                                  // PromotionHeader - add kolumn type
            db.execSQL(res.getString(R.string.fill_column_type_in_table_promotion_header));                                                     // PromotionHeader - set type
        }

        if (oldVersion < 10) {
            Resources res = mContext.getResources();
            // Step 10 first creates seven tables, then runs the three Event add statements, then
            // the two sort_date fill statements, and only at the end the indexes, so every index
            // finds its table in place.
            db.execSQL(res.getString(R.string.table_category_standard_header_value));                                                           // CategoryStandardHeaderValue
            db.execSQL(res.getString(R.string.table_standard_definition_header));                                                               // StandardDefinitionHeader
            db.execSQL(res.getString(R.string.table_event_category));                                                                           // tworzenie tabeli event_category
            db.execSQL(res.getString(R.string.table_event_category_variant));                                                                   // tworzenie tabeli event_category_variant
            db.execSQL(res.getString(R.string.table_event_person));                                                                             // tworzenie tabeli event_person
            db.execSQL(res.getString(R.string.table_event_standard_frequency));                                                                 // tworzenie tabeli event_standard_frequency
            db.execSQL(res.getString(R.string.table_event_subcategory));                                                                        // tworzenie tabeli event_subcategory
            db.execSQL(res.getString(R.string.update_table_event_add_columns_realization_date_time_from));                                      // dodawanie kolumny realizationdatetimefrom do tabeli event
            db.execSQL(res.getString(R.string.update_table_event_add_columns_realization_date_time_to));                                        // dodawanie kolumny realizationdatetimeto do tabeli event
            db.execSQL(res.getString(R.string.update_table_event_add_columns_sort_date));                                                       // dodawanie kolumny sortdate do tabeli event
            // Both fill statements run after all three add statements above, step 1 first and then
            // step 2.
            db.execSQL(res.getString(R.string.fill_column_sort_date_in_table_event_step_1));                                                    // set sortdate w tabeli event
            db.execSQL(res.getString(R.string.fill_column_sort_date_in_table_event_step_2));                                                    // set sortdate w tabeli event

            // Nie zapominaæ tworzyæ indeksu na foreign key przy aktualizacji !
            db.execSQL(res.getString(R.string.index_activity_object_foreign_key));
            // These indexes come after this step's CREATE TABLE statements because SQLite needs
            // the table in place. They are built from the same resources as the matching onCreate
            // entries.
            db.execSQL(res.getString(R.string.index_event_foreign_key));
            db.execSQL(res.getString(R.string.index_event_activity_foreign_key));
            db.execSQL(res.getString(R.string.index_event_category));
            db.execSQL(res.getString(R.string.index_event_category_variant));
            db.execSQL(res.getString(R.string.index_event_person));
            db.execSQL(res.getString(R.string.index_event_standard_frequency));
            db.execSQL(res.getString(R.string.index_event_subcategory));
        }

        // Step 11 drops seven contract foreign-key indexes, runs the contract statements below,
        // and then creates the same seven again from the resources onCreate uses. After this step
        // each of those indexes has the definition a new file gets.
        if (oldVersion < 11) {
            Resources res = mContext.getResources();
			// Usuwanie indeksów na foreignKey dla tabel które zmianiaj¹ siê przy okazji kolejnej edycji
			db.execSQL(res.getString(R.string.drop_index_contract_header_foreign_key));
			db.execSQL(res.getString(R.string.drop_index_contract_participant_foreign_key));
			db.execSQL(res.getString(R.string.drop_index_contract_target_foreign_key));
			// Dodatkowe indeksy na foreignKey
			db.execSQL(res.getString(R.string.drop_index_contract_item_foreign_key));
			db.execSQL(res.getString(R.string.drop_index_contract_realization_target_foreign_key));
			db.execSQL(res.getString(R.string.drop_index_contract_realization_target_item_foreign_key));
			db.execSQL(res.getString(R.string.drop_index_contract_target_item_foreign_key));

            // Nine statements for the contract tables run here, while the seven foreign-key
            // indexes dropped above are absent.
            db.execSQL(res.getString(R.string.update_table_contract_header_add_columns));
            db.execSQL(res.getString(R.string.update_table_contract_target_add_columns));
			db.execSQL(res.getString(R.string.update_table_contract_participant_add_old_columns));
            db.execSQL(res.getString(R.string.update_table_contract_item_group_add_columns));
            db.execSQL(res.getString(R.string.update_table_contract_participant_item_add_columns));
            db.execSQL(res.getString(R.string.update_table_contract_target_item_add_columns));
            db.execSQL(res.getString(R.string.update_table_contract_realization_add_columns));
            db.execSQL(res.getString(R.string.update_table_contract_realization_target_add_columns));
            db.execSQL(res.getString(R.string.update_table_contract_realization_target_item_add_columns));
			
			// Nie zapominaæ tworzyæ indeksu na foreign key przy aktualizacji !
			db.execSQL(res.getString(R.string.index_contract_header_foreign_key));
			db.execSQL(res.getString(R.string.index_contract_participant_foreign_key));
			db.execSQL(res.getString(R.string.index_contract_target_foreign_key));
			// Dodatkowe indeksy na foreignKey
			db.execSQL(res.getString(R.string.index_contract_item_foreign_key));
			db.execSQL(res.getString(R.string.index_contract_realization_target_foreign_key));
			db.execSQL(res.getString(R.string.index_contract_realization_target_item_foreign_key));
			db.execSQL(res.getString(R.string.index_contract_target_item_foreign_key));
        }
		
		// A file already at 11 runs this block and the ones after it.
		if (oldVersion < 12) {
			String sql = mContext.getResources().getString(R.string.update_table_contract_header_add_offer_mode_column);
			db.execSQL(sql); // Kolumna offerMode
		}

		// A file already at 12 runs this block and the next one. The column is next to last in
		// table_contract_target, where this ALTER puts it too.
		if (oldVersion < 13) {
			String sql = mContext.getResources().getString(R.string.update_table_contract_target_add_sale_money_value_column);
			db.execSQL(sql); // Kolumna saleMoneyValue
		}

		// Latest step. Its number equals DATABASE_VERSION, so a file already at 13 runs only this
		// block. The column is last in table_contract_target, where this ALTER puts it too.
		if (oldVersion < 14) {
			String sql = mContext.getResources().getString(R.string.update_table_contract_target_add_sale_amount_column);
			db.execSQL(sql); // Kolumna saleAmount
		}
    }

    /**
     * Usuwa bazê danych
     */
    public void deleteDatabase() {
        // close() first shuts the open connection this helper holds, so the file is not removed
        // from under it. A later getWritableDatabase on this same helper opens a new empty file
        // and runs onCreate without the demo asset copy, which only the constructors start.
        close();
        // Context.deleteDatabase resolves databaseName in the app's database directory, the same
        // place SQLiteOpenHelper opens it from, and it also removes the journal files next to the
        // database.
        mContext.deleteDatabase(databaseName);
    }

    // *********************************************************
    //    start TRANSAKCJA
    //
    // *********************************************************
    public synchronized boolean inTransaction() {
        // Each transaction method fetches the writable database first and passes it to DbHelper;
        // on the first call after construction or close() that fetch may open the file and run
        // onCreate or onUpgrade. The methods are synchronized on this helper, so no two of these
        // four calls run at once on one instance.
        return DbHelper.inTransaction(this.getWritableDatabase());
    }

    /**
     * The commit and rollback calls below reach the same database object, because
     * getWritableDatabase returns the open instance this helper keeps.
     */
    public synchronized SQLiteDatabase transactionBegin() {
        // musi byæ wewn¹trz zewnêtrznego synchronized!
        return DbHelper.transactionBegin(this.getWritableDatabase());
    }

    /**
     * Commit and rollback also go through getWritableDatabase. After a close() or deleteDatabase()
     * between begin and commit, they would reach a newly opened database and not the one the
     * transaction began on.
     */
    public synchronized SQLiteDatabase transactionCommit() {
        // musi byæ wewn¹trz zewnêtrznego synchronized!
        return DbHelper.transactionCommit(this.getWritableDatabase());
    }

    public synchronized SQLiteDatabase transactionRollback() {
        // musi byæ wewn¹trz zewnêtrznego synchronized!
        return DbHelper.transactionRollback(this.getWritableDatabase());
    }

    // *********************************************************
    //    koniec TRANSAKCJA
    // *********************************************************

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    protected boolean checkDataBaseFileExist() {
        // Looks only at the path from getDBPath(), which is the file SQLiteOpenHelper opens. It is
        // called before any open in doInitializeDatabaseFile, so a false result there leads to a
        // new file being created, or copied first in demo mode.
        return FileHelper.checkFileExists(getDBPath());
    }

    // *********************************************************
    //    start IMPORTER/EXPORTER
    // *********************************************************

    /**
     * Zwraca pe³n¹ ¤cie¿kê do nazwy obcego pliku na karcie SD w lok. [folder_glowny]/nazwa_pliku
     *
     * @param folder_glowny
     * @param nazwa_pliku
     * @return
     */
    protected String getSDFilePath(String folder_glowny, String nazwa_pliku) {
        // Resolves FileHelper's SD directory for this application under folder_glowny. With a null
        // or empty file name the folder path itself is returned; otherwise the name is joined to
        // it, so ("db_out", "x.db") gives that folder's path with x.db appended.
        String path = FileHelper.getSDDirectoryForApplication(mContext, folder_glowny);
        if (TextUtils.isEmpty(nazwa_pliku))
            return path;
        else
            return FileHelper.pathCombine(path, nazwa_pliku);
    }

    /**
     * Export database to external storage
     */
    public boolean exportDatabase() {
        // Uses the fixed folder name db_out. The no-argument form copies into that folder under
        // the name held in databaseName, for example navicon.db outside demo mode.
        String path = FileHelper.getSDDirectoryForApplication(mContext, "db_out");
        return exportDatabase(path);
    }

    public boolean exportDatabase(String outputDir) {
        // outputDir is taken as a folder, not a file path, and the copy is always named after
        // databaseName.
        return copyDatabaseToDir(outputDir);
    }

    private boolean copyDatabaseToDir(String outputDir) {
        // Source and target share the file name, so exporting demo.db into a folder writes demo.db
        // there.
        String pathTo = FileHelper.pathCombine(outputDir, databaseName);
        return copyDatabaseToFile(getDBPath(), pathTo);
    }

    /**
     * Returns false without copying when pathFrom has no file, for example after deleteDatabase
     * and before the next open. Otherwise the result is whatever FileHelper.copyFile reports
     * through isSuccess().
     */
    protected boolean copyDatabaseToFile(String pathFrom, String pathTo) {
        // wyeksportuj bazê danych do podanego pliku
        pl.selvalor.ksandroidcommon.Result res;

        // check DatabaseFile if exist
        if (!FileHelper.checkFileExists(pathFrom))
            return false;

        // kopiuj zawiasowo pliki
        res = FileHelper.copyFile(pathFrom, pathTo, true, true);

        return res.isSuccess();
    }

    /**
     * Return a full path to database file - wrapper
     *
     * @return
     */
    private String getDBPath() {
        // Built from mContext and databaseName, so it names the same file as SQLiteOpenHelper. It
        // serves both the existence check and the export source.
        return FileHelper.getDatabaseFilePath(mContext, databaseName);
    }

    public ArrayList<DBColumnInfo> getTableColumnInfo(String tableName) {
        ArrayList<DBColumnInfo> list = new ArrayList<DBColumnInfo>();

        // With only a %s conversion, the locale does not change the text of the statement.
        String sqlCmd = String.format(Locale.getDefault(), "PRAGMA table_info(%s)", tableName);

        // getReadableDatabase may open the file, and run onCreate or onUpgrade, if this helper has
        // no open database yet.
        Cursor cursor = this.getReadableDatabase().rawQuery(sqlCmd, null);
        try {
            while (cursor.moveToNext()) {
                list.add(new DBColumnInfo(cursor));
            }
        } finally {
            // Closing in finally releases the cursor even if a DBColumnInfo constructor throws
            // part-way through the rows.
            DbHelper.closeCursor(cursor);
        }

        return list;
    }


    /**
     * Keeps the order of getTableColumnInfo, which is the column order of the table, so the first
     * name is the table's first column.
     */
    public ArrayList<String> getTableColumnNames(String tableName) {
        ArrayList<String> colNames = new ArrayList<String>();
        ArrayList<DBColumnInfo> colInfos = getTableColumnInfo(tableName);
        for (DBColumnInfo colInfo : colInfos) {
            colNames.add(colInfo.getName());
        }

        return colNames;
    }

    /**
     * Returns the same names as getTableColumnNames, in an array. toArray with an array of exactly
     * the list's size fills and returns that array, and an unknown table gives a zero-length
     * array.
     */
    public String[] getTableColumnNamesArr(String tableName) {
        ArrayList<String> colNames = getTableColumnNames(tableName);

        // convert to array od strings
        return colNames.toArray(new String[colNames.size()]);
    }

    // *********************************************************
    //    koniec IMPORTER/EXPORTER
    // *********************************************************

}
