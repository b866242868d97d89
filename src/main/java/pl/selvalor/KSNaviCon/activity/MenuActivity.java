/*
 * Shows the main menu as a grid built by MenuAdapter and starts the module screen whose id is
 * tapped. When the intent extra shouldStartSynchronization is true, a sync is started as soon as
 * the screen is created.
 */
package pl.selvalor.ksnavicon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksnavicon.listadapter.MenuAdapter;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconevents.activity.EventsActivity;
import pl.selvalor.ksnaviconfiles.activity.FilesFragmentActivity;
import pl.selvalor.ksnaviconoffers.activity.OfferFragmentActivity;
import pl.selvalor.ksnaviconorders.activity.OrderListActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.PartnerProgramFragmentActivity;

public class MenuActivity extends NaviconCommonActivity {

    /**
     * Ids compared with the values MenuAdapter passes to onMenuButtonClick. Values 3 and 4 have no
     * constant here, so they reach the default branch and open nothing.
     */
    private static final int EVENTS = 0;

    private static final int ORDERS = 1;

    private static final int REPORTS = 2;

    private static final int FILES = 5;

    private static final int OFFERS = 6;

    private static final int PARTNER_PROGRAMS = 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_menu, this.drawerHeader);
        initUiComponents();
        NaviconApplication.getInstance().getPreferences();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Bundle.getBoolean returns false for a missing key, so sync starts only when the
            // extra was explicitly set to true.
            boolean shouldStartSynchronization = Boolean.valueOf(bundle.getBoolean("shouldStartSynchronization"));
            if(shouldStartSynchronization){
                NaviconActivityManager.getInstance().doSync(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer; the activity handles back normally only when closeDrawer
        // reports that nothing was closed.
        if (!closeDrawer()) {
            super.onBackPressed();
        }
    }

    private void initUiComponents() {
        GridView grid = (GridView) findViewById(R.id.gridView);
        grid.setAdapter(new MenuAdapter(this, onMenuItemClickListener));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private MenuAdapter.MenuViewListener onMenuItemClickListener = new MenuAdapter.MenuViewListener() {

        @Override
        public void onMenuButtonClick(int id) {
            switch (id) {
                case EVENTS: {
                    startActivity(new Intent(MenuActivity.this, EventsActivity.class));
                    break;
                }

                case ORDERS: {
                    startActivity(new Intent(MenuActivity.this, OrderListActivity.class));
                    break;
                }
                case FILES:{
                    startActivity(new Intent(MenuActivity.this, FilesFragmentActivity.class));
                    break;
                }
                case OFFERS:{
                    startActivity(new Intent(MenuActivity.this, OfferFragmentActivity.class));
                    break;
                }
                case PARTNER_PROGRAMS:{
                    startActivity(new Intent(MenuActivity.this, PartnerProgramFragmentActivity.class));
                    break;
                }
                // Reports has an id but opens no screen.
                case REPORTS: {
                    break;
                }

                default:

                    break;
            }
        }
    };
}
