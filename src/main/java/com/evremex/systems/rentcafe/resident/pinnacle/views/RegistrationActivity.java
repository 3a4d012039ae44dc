/*
 * Hosts the registration flow: a three-step indicator, a fragment container that starts with the
 * property list, and an action-bar search that drives property lookups. A submitted search comes
 * back as an ACTION_SEARCH intent, which handleIntent saves as a recent suggestion and hands to a
 * PropertySearchTask. That task calls the web service off the main thread and gives the result
 * list to the list fragment currently in the container. mPropertySearchTask holds the newest task,
 * and starting a search from handleIntent or startWebserviceForSingleProperty cancels the one
 * before it. The country picked from the action bar is stored through Common and read by each task
 * when it queries, and back presses are offered to the current fragment first.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.controls.PaymentStepView;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.CloudMessageBroadcastReceiver;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.SearchSuggestionProvider;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.RegistrationPropertySearchWs;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.WebServiceUtil;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Built around this activity and registered only between onStart and onStop, so it hears local
     * broadcasts on "current_activity_intent_filter" only while the activity is started.
     */
    private final CloudMessageBroadcastReceiver mBroadcastReceiver = new CloudMessageBroadcastReceiver(this);

    /**
     * mSearchView and mSearchMenuItem stay null until onCreateOptionsMenu runs, which is after
     * onCreate, so code reached from onCreate (handleIntent and the task's onPreExecute)
     * null-checks them.
     */
    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;
    /**
     * The newest search task; a cancelled task compares itself with this field in onCancelled to
     * decide whether to report its error.
     */
    private PropertySearchTask mPropertySearchTask;
    /**
     * Exposed through getStepView so fragments can change the indicator;
     * RegistrationCompleteFragment hides it.
     */
    private PaymentStepView mStepView;

    MenuItem getSearchMenuItem() {
        return mSearchMenuItem;
    }

    SearchView getSearchView() {
        return mSearchView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A launch intent that is already ACTION_SEARCH starts a search here, before the menu and
        // its SearchView exist.
        handleIntent(getIntent());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        mStepView = findViewById(R.id.psv_activity_registration_steps);

        // Labels are upper-cased with the device's default locale.
        mStepView.setLabels(new String[]{
                getString(R.string.registration_search).toUpperCase(),
                getString(R.string.registration_register).toUpperCase(),
                getString(R.string.registration_verify).toUpperCase()
        });

        // The container is replaced on every onCreate, including recreation, so the flow restarts
        // at the property list; the tag lets the fragment be found by tag later.
        RegistrationPropertyListFragment registrationPropertyListFragment = RegistrationPropertyListFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container_activity_registration, registrationPropertyListFragment, "registration_property_list");
        ft.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the unregister in onStop so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("current_activity_intent_filter"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the information dialog reappears each time the user comes
        // back while offline.
        if (!WebServiceUtil.hasNetworkConnectivity(this)) {
            Common.createInformationDialog(this, "", getString(R.string.system_no_internet));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Search intents delivered to the running activity follow the same path as the launch
        // intent.
        handleIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // invalidateOptionsMenu in the country dialog reruns this method, so the flag and content
        // description always follow the stored country.
        getMenuInflater().inflate(R.menu.activity_registration, menu);

        Common.WebServiceServerCountry wsServerCountry = Common.getCountry(this);
        boolean hideCountryButton = false;

        String selectedCountry = "";
        String selectedCountryAcc;
        int selectedCountryFlag = R.drawable.ic_action_flag_us;
        // Each index into R.array.countries matches the row the country dialog maps to the same
        // country (US is 21 in both, Australia 0), so the two switches and the array order must
        // change together. A country with no case keeps the empty name and the US flag.
        switch (wsServerCountry) {
            case US:
                selectedCountry = getResources().getStringArray(R.array.countries)[21];
                break;
            case UK:
                selectedCountry = getResources().getStringArray(R.array.countries)[20];
                selectedCountryFlag = R.drawable.ic_action_flag_uk;
                break;
            case AUSTRALIA:
                selectedCountry = getResources().getStringArray(R.array.countries)[0];
                selectedCountryFlag = R.drawable.ic_action_flag_au;
                break;
            case UAE:
                selectedCountry = getResources().getStringArray(R.array.countries)[19];
                selectedCountryFlag = R.drawable.ic_action_flag_uae;
                break;
            case BELGIUM:
                selectedCountry = getResources().getStringArray(R.array.countries)[2];
                selectedCountryFlag = R.drawable.ic_action_flag_bel;
                break;
            case INDIA:
                selectedCountry = getResources().getStringArray(R.array.countries)[9];
                selectedCountryFlag = R.drawable.ic_action_flag_in;
                break;
            case IRELAND:
                selectedCountry = getResources().getStringArray(R.array.countries)[10];
                selectedCountryFlag = R.drawable.ic_action_flag_irl;
                break;
            case GERMANY:
                selectedCountry = getResources().getStringArray(R.array.countries)[8];
                selectedCountryFlag = R.drawable.ic_action_flag_de;
                break;
            case QATAR:
                selectedCountry = getResources().getStringArray(R.array.countries)[16];
                selectedCountryFlag = R.drawable.ic_action_flag_qa;
                break;
            case DENMARK:
                selectedCountry = getResources().getStringArray(R.array.countries)[6];
                selectedCountryFlag = R.drawable.ic_action_flag_den;
                break;
            case AUSTRIA:
                selectedCountry = getResources().getStringArray(R.array.countries)[1];
                selectedCountryFlag = R.drawable.ic_action_flag_aut;
                break;
            case POLAND:
                selectedCountry = getResources().getStringArray(R.array.countries)[14];
                selectedCountryFlag = R.drawable.ic_action_flag_pl;
                break;
            case FRANCE:
                selectedCountry = getResources().getStringArray(R.array.countries)[7];
                selectedCountryFlag = R.drawable.ic_action_flag_fr;
                break;
            case CANADA:
                selectedCountry = getResources().getStringArray(R.array.countries)[3];
                selectedCountryFlag = R.drawable.ic_action_flag_ca;
                break;
            case NETHERLANDS:
                selectedCountry = getResources().getStringArray(R.array.countries)[13];
                selectedCountryFlag = R.drawable.ic_action_flag_nl;
                break;
            case SWEDEN:
                selectedCountry = getResources().getStringArray(R.array.countries)[18];
                selectedCountryFlag = R.drawable.ic_action_flag_swe;
                break;
            case MEXICO:
                selectedCountry = getResources().getStringArray(R.array.countries)[12];
                selectedCountryFlag = R.drawable.ic_action_flag_mex;
                break;
            case SPAIN:
                selectedCountry = getResources().getStringArray(R.array.countries)[17];
                selectedCountryFlag = R.drawable.ic_action_flag_es;
                break;
            case CHILE:
                selectedCountry = getResources().getStringArray(R.array.countries)[4];
                selectedCountryFlag = R.drawable.ic_action_flag_chl;
                break;
            case PORTUGAL:
                selectedCountry = getResources().getStringArray(R.array.countries)[15];
                selectedCountryFlag = R.drawable.ic_action_flag_prt;
                break;
            case COLOMBIA:
                selectedCountry = getResources().getStringArray(R.array.countries)[5];
                selectedCountryFlag = R.drawable.ic_action_flag_col;
                break;
            case ITALY:
                selectedCountry = getResources().getStringArray(R.array.countries)[11];
                selectedCountryFlag = R.drawable.ic_action_flag_it;
                break;
        }

        // QA builds use a fixed test id as the content description; other builds get the localized
        // text with the country name filled in.
        selectedCountryAcc = Common.IS_QA ? getString(R.string.acc_id_login_country) : getString(R.string.login_select_country_acc, selectedCountry);

        // hideCountryButton starts false, and only a positive white-label company or property id
        // sets it, so the picker shows by default.
        if (Common.getWhiteLabelCompany() > 0 || Common.getWhiteLabelProperty() > 0) {
            hideCountryButton = true;
        }

        MenuItem actionCountry = menu.findItem(R.id.action_country);
        MenuItemCompat.setContentDescription(actionCountry, selectedCountryAcc);
        actionCountry.setVisible(!hideCountryButton);
        actionCountry.setIcon(selectedCountryFlag);

        mSearchMenuItem = menu.findItem(R.id.action_search);
        // Expanded at once so the search field is open when the screen appears;
        // RegistrationCompleteFragment later collapses it and hides its view.
        mSearchMenuItem.expandActionView();
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);

        mSearchView.setBackgroundColor(ColorManager.getInstance().getColor(this, R.color.c_dark));

        // search_src_text is the SearchView's inner text field, looked up only to recolour its
        // text and hint; styling is skipped if it is not found.
        AutoCompleteTextView searchTextView = mSearchView.findViewById(R.id.search_src_text);

        if (searchTextView != null) {
            if (Common.IS_QA) searchTextView.setContentDescription(getString(R.string.acc_id_registration_search));
            searchTextView.setTextColor(ContextCompat.getColor(this, R.color.c_light_x2));
            searchTextView.setHintTextColor(ColorManager.getInstance().getColor(this, R.color.c_light_x3));
        }

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Ties the view to this activity's searchable configuration, which supplies recent-query
        // suggestions and makes a submit send ACTION_SEARCH back here.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        mSearchView.setOnSearchClickListener(v -> Common.hideSoftKeyboard(RegistrationActivity.this));

        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {

                // Suggestion rows are cursor rows whose suggest_text_1 column holds the text;
                // setQuery with submit true runs onQueryTextSubmit and the normal search path, and
                // returning true stops SearchView's own suggestion action.
                Cursor cursor = (Cursor) mSearchView.getSuggestionsAdapter().getItem(position);
                mSearchView.setQuery(cursor.getString(cursor.getColumnIndex("suggest_text_1")), true);

                Common.hideSoftKeyboard(RegistrationActivity.this);

                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {

                // Selecting a suggestion, for example by moving through the list with a keyboard,
                // submits it exactly as a click does.
                Cursor cursor = (Cursor) mSearchView.getSuggestionsAdapter().getItem(position);
                mSearchView.setQuery(cursor.getString(cursor.getColumnIndex("suggest_text_1")), true);

                Common.hideSoftKeyboard(RegistrationActivity.this);

                return true;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                Common.hideSoftKeyboard(RegistrationActivity.this);
                // Collapsing closes the field first; returning false then lets SearchView do its
                // default submit, which fires the ACTION_SEARCH intent that handleIntent reads.
                mSearchMenuItem.collapseActionView();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing alone starts nothing; searches run only on submit.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_country:
                // Select country
                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                builder.setTitle(R.string.login_select_country);
                // which is the tapped row of R.array.countries and must map to the same country as
                // the indices in onCreateOptionsMenu. The new country is used by the next
                // PropertySearchTask; a list already shown is not reloaded here.
                builder.setItems(R.array.countries, (dialog, which) -> {

                    switch (which) {
                        case 0:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.AUSTRALIA);
                            break;
                        case 1:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.AUSTRIA);
                            break;
                        case 2:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.BELGIUM);
                            break;
                        case 3:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.CANADA);
                            break;
                        case 4:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.CHILE);
                            break;
                        case 5:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.COLOMBIA);
                            break;
                        case 6:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.DENMARK);
                            break;
                        case 7:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.FRANCE);
                            break;
                        case 8:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.GERMANY);
                            break;
                        case 9:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.INDIA);
                            break;
                        case 10:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.IRELAND);
                            break;
                        case 11:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.ITALY);
                            break;
                        case 12:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.MEXICO);
                            break;
                        case 13:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.NETHERLANDS);
                            break;
                        case 14:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.POLAND);
                            break;
                        case 15:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.PORTUGAL);
                            break;
                        case 16:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.QATAR);
                            break;
                        case 17:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.SPAIN);
                            break;
                        case 18:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.SWEDEN);
                            break;
                        case 19:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.UAE);
                            break;
                        case 20:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.UK);
                            break;
                        case 21:
                            Common.setCountry(RegistrationActivity.this, Common.WebServiceServerCountry.US);
                            break;
                    }

                    // Rebuilds the menu so the flag and description show the new country.
                    invalidateOptionsMenu();
                });

                builder.create().show();

                return true;
            case android.R.id.home:

                // The action-bar up arrow goes through the same fragment-first back handling.
                onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        boolean isBackHandled = false;

        // The fragment in the container decides first: if onBackClicked returns true the press is
        // consumed, as RegistrationCompleteFragment always does. Otherwise a back-stack entry is
        // popped, or with an empty stack the activity finishes.
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.container_activity_registration);

        if (mainFragment instanceof Common.OnBackClickListener) {
            isBackHandled = ((Common.OnBackClickListener) mainFragment).onBackClicked();
        }

        if (!isBackHandled) {
            int count = getSupportFragmentManager().getBackStackEntryCount();

            if (count > 0) {
                super.onBackPressed();
            } else {
                finish();
            }
        }
    }

    private void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents start a search; any other intent passes through untouched.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            Common.hideSoftKeyboard(RegistrationActivity.this);

            String query = intent.getStringExtra(SearchManager.QUERY);

            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
            // The query is saved before searching, so it shows up in suggestions even if the
            // search then fails.
            suggestions.saveRecentQuery(query, null);

            // Cancelling before reassigning the field means the old task's onCancelled, which runs
            // later on the main thread, finds the field pointing at the new task and only closes
            // its dialog.
            if (mPropertySearchTask != null) {
                mPropertySearchTask.cancel(true);
            }

            mPropertySearchTask = new PropertySearchTask(query);
            // The thread pool executor keeps the search from queueing behind other AsyncTasks on
            // the default serial executor.
            mPropertySearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Does nothing before the menu has been created, since mSearchView is still null then.
     */
    public void enableSearch() {
        if (mSearchView != null) {
            mSearchView.setVisibility(View.VISIBLE);
            mSearchView.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public PaymentStepView getStepView() {
        return mStepView;
    }

    /**
     * Searches with empty text; when a white-label property id is set, onPostExecute then opens
     * the first returned property directly instead of showing a list.
     */
    public void startWebserviceForSingleProperty() {
        if (mPropertySearchTask != null) {
            mPropertySearchTask.cancel(true);
        }

        mPropertySearchTask = new PropertySearchTask("");
        mPropertySearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onPreExecute runs on the main thread, doInBackground on a worker, and then exactly one of
     * onPostExecute or onCancelled. Every failure calls cancel(true), so errors arrive in
     * onCancelled, not onPostExecute.
     */
    private class PropertySearchTask extends AsyncTask<Void, Void, Void> {

        private final String mSearchText;
        private final RegistrationPropertySearchWs mWebService = new RegistrationPropertySearchWs();
        /**
         * Each task builds its own dialog when it is constructed; onPreExecute makes it
         * non-cancelable and shows it, and whichever completion callback runs dismisses it.
         */
        private final Dialog mProgressDialog = Common.showLoadingDialog(RegistrationActivity.this);

        PropertySearchTask(String searchText) {
            mSearchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            // Any exception here is caught and printed, so doInBackground still runs even if
            // collapsing the search UI or showing the dialog fails.
            try {
                if (mSearchView != null) {
                    mSearchView.announceForAccessibility(getString(R.string.loading_content));
                }

                if (mSearchMenuItem != null) {
                    MenuItemCompat.collapseActionView(mSearchMenuItem);
                    mSearchMenuItem.collapseActionView();
                }

                if (mSearchView != null) {
                    mSearchView.onActionViewCollapsed();
                }

                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mWebService.setSearchText(mSearchText);
                // The country is read when the call runs, so a change made in the dialog applies
                // to the next search.
                mWebService.getProperties(RegistrationActivity.this, Common.getCountry(RegistrationActivity.this));
            } catch (RentCafeResidentException e) {
                // Each failure records what it can on the web-service object before cancelling:
                // the message, a certificate error code, or, for anything else, only a log entry.
                mWebService.setErrorMessage(e.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException e) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception e) {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The dialog is dismissed, and the finish announced, only while the activity is
                // not finishing.
                if (!RegistrationActivity.this.isFinishing()) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        if (mSearchView != null) mSearchView.announceForAccessibility(getString(R.string.loading_finished));
                    }
                }

                // A non-empty error message from a completed call is shown as a snackbar, but the
                // list below is still delivered.
                if (mWebService.getErrorMessage().length() > 0) {
                    if (findViewById(android.R.id.content) != null) {
                        Snackbar.make(findViewById(android.R.id.content), mWebService.getErrorMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }

                // The result goes to whatever fragment is in the container now; if the user has
                // moved past the property list, the result is dropped.
                Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.container_activity_registration);

                if (mainFragment instanceof RegistrationPropertyListFragment) {
                    // With a white-label property the list screen is skipped and the first
                    // returned property is selected directly; otherwise the whole list is shown.
                    if (Common.getWhiteLabelProperty() > 0) {
                        ((RegistrationPropertyListFragment) mainFragment).onPropertySelected(mWebService.getPropertyList().get(0));
                    } else {
                        ((RegistrationPropertyListFragment) mainFragment).setPropertyList(mWebService.getPropertyList());
                    }
                }
            } catch (Exception e) {
                // Failures while delivering the result are only logged, and the dialog may already
                // have been dismissed above.
                Common.logException(e);
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // The dialog is closed whether or not this task is still the newest.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // isCancelled() is always true here. A failed search is still the newest one and
                // shows its error; a search that a newer one replaced only closes its dialog.
                if (mPropertySearchTask == this) {
                    if (!RegistrationActivity.this.isFinishing()) {
                        if (findViewById(android.R.id.content) != null) {

                            // A certificate error shows a dialog whose callback retries the same
                            // text as a new tracked task; every other failure, including one that
                            // carried a server message, shows the general error text.
                            if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {

                                Common.getInvalidCertificateAlertDialog(
                                        RegistrationActivity.this, () -> {

                                            mPropertySearchTask = new PropertySearchTask(mSearchText);
                                            mPropertySearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }).show();
                            } else {
                                Snackbar.make(findViewById(android.R.id.content),
                                        getString(R.string.err_msg_general),
                                        Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Common.logException(e);
            }
        }
    }
}
