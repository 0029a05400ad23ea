/*
 * Hosts the navigation drawer and one content frame into which menu fragments are swapped, and
 * receives the callbacks for every DentalAPI request. onCreate builds the API, the save strategy,
 * the cookie store and the image loader, requests topics, then sets up the drawer and shows the
 * home fragment. Successful responses drive a launch chain: topics are saved, user data is
 * requested when any cookie is stored, and isLaunchRequestFinish becomes true when the chain ends.
 * Each result is then passed to the visible BaseFragment, or to the one nested in the settings
 * container while settings is shown. Fragments reach the API, image loader and save strategy
 * through the getters.
 */
package uk.org.pelvemex.dental;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.caldavik.network.api.APICallbackListener;
import com.caldavik.network.api.APIParseException;
import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.PreferenceCookieStore;
import com.caldavik.network.api.core.ListResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;

import uk.org.pelvemex.dental.adapter.LeftNavAdapter;
import uk.org.pelvemex.dental.db.ContentProviderDelegator;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.definitions.CustomActivity;
import uk.org.pelvemex.dental.fragments.HomeFragment;
import uk.org.pelvemex.dental.fragments.SettingsFragment;
import uk.org.pelvemex.dental.fragments.StatsFragment;
import uk.org.pelvemex.dental.fragments.SupportFragment;
import uk.org.pelvemex.dental.model.Data;
import uk.org.pelvemex.dental.model.MenuFragmentItem;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.network.DentalDabataseSaveStrategy;
import uk.org.pelvemex.dental.network.model.topic.Topic;
import uk.org.pelvemex.dental.utils.LectureScanCompleteListener;
import uk.org.pelvemex.dental.utils.Utils;
import uk.org.pelvemex.dental.widget.dialog.MessageDialog;
import uk.org.pelvemex.dental.widget.dialog.UserLogInDialog;

public class MainActivity extends CustomActivity implements APICallbackListener, LectureScanCompleteListener {
    			
    /**
     * These are keys into mainMenuFragments, but a drawer click passes its list position as the
     * key, so they must stay 0 to 3 in drawer order.
     */
    private static final int SETTINGS_FRAGMENT_ID = 3;
    private static final int STATS_FRAGMENT_ID = 2;
    private static final int SUPPORT_FRAGMENT_ID = 1;
    private static final int HOME_FRAGMENT_ID = 0;
    
	private FragmentManager mFragmentManager;
		
    private final int containerViewId = R.id.content_frame;
	
	private ActionBarDrawerToggle drawerToggle;
	
	private ListView drawerLeft;
	
	private static final int NUM_THREADS = 1;
	
	private DisplayImageOptions options;
	
	private ImageLoader loader;
	
	private DrawerLayout drawerLayout;
	
	private DentalDabataseSaveStrategy dabataseSaveStrategy;
	
	private PreferenceCookieStore cookieStore;
	
	/**
	 * Stays null until a GET_USER_DATA response succeeds.
	 */
	private DataStoreKey userDataStoreKey = null;
	
	/**
	 * Becomes true when topics succeed with no stored cookie, or when user data arrives. Nothing
	 * resets it to false.
	 */
	private boolean isLaunchRequestFinish;
		
    /**
     * Entries are appended in ascending key order. getDataItems follows that order, so it is also
     * the order of the drawer rows.
     */
    private final SparseArray<MenuFragmentItem> mainMenuFragments = new SparseArray<MenuFragmentItem>() {
        {
            
            this.append(HOME_FRAGMENT_ID, new MenuFragmentItem(HomeFragment.class, R.string.home_fragment_title, R.drawable.ic_nav1));
            this.append(SUPPORT_FRAGMENT_ID, new MenuFragmentItem(SupportFragment.class, R.string.support_fragment_title, R.drawable.ic_nav3));
            this.append(STATS_FRAGMENT_ID, new MenuFragmentItem(StatsFragment.class, R.string.stats_fragment_title, R.drawable.ic_nav4));
            this.append(SETTINGS_FRAGMENT_ID, new MenuFragmentItem(SettingsFragment.class, R.string.settings_fragment_title, R.drawable.ic_nav5));
        }
    };
    
    private DentalAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mFragmentManager = getFragmentManager();
		// Registers this activity so that a completed scan reaches isScanComplete.
		Utils.setLectureScanCompleteListener(this);
		// The cookie store must exist before any response is handled, because onSuccess for
		// the topics reads it. Callbacks with no fragment attached yet are simply not forwarded.
		api = new DentalAPI(NUM_THREADS, this, getApplicationContext());
		dabataseSaveStrategy = new DentalDabataseSaveStrategy();
		cookieStore = new PreferenceCookieStore(getApplicationContext());
		initImageLoader();
		performRequest();
		setupDrawer();
		setupContainer();

	}
	
	/**
	 * Initialises the shared ImageLoader singleton with default settings. The display options use
	 * the certificate drawable while loading, for an empty URI and on failure, and cache images in
	 * memory and on disk.
	 */
	private void initImageLoader(){
		loader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).build();
        loader.init(config);
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.certificate)
        .showImageForEmptyUri(R.drawable.certificate)
        .showImageOnFail(R.drawable.certificate)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();
	}
	
	private void performRequest() {
	    api.doGetTopics();	    
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the action-bar home taps that open or close the drawer; any other
        // item falls through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }
	
    /**
     * Every menu fragment is added to the back stack, so the bottom entry is the screen currently
     * shown. Back pops only while more than one entry remains; otherwise the activity finishes
     * instead of leaving the frame empty. Back is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragmentManager.getBackStackEntryCount() > 1) {
                mFragmentManager.popBackStackImmediate();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }
	
	public DentalAPI getApi() {
        return api;
    }
	
	public DisplayImageOptions getOptions() {
		return options;
	}

	public ImageLoader getLoader() {
		return loader;
	}
	
	public DentalDabataseSaveStrategy getDabataseSaveStrategy() {
        return dabataseSaveStrategy;
    }
	
	/**
	 * Treats the presence of any persisted cookie as being logged in, without checking names or
	 * expiry dates.
	 */
	public boolean isUserLoggedIn() {
	    return !(cookieStore.getCookies().size() == 0);
	}
	
	public boolean isLaunchRequestFinish() {
	    return isLaunchRequestFinish;
	}
	
	/**
	 * Wipes the whole cookie preference file, so isUserLoggedIn returns false afterwards.
	 */
	public void clearCookies() {
	    cookieStore.clear();
	}
	
	private void setupContainer() {
		// Keeps the action-bar title equal to the name of the top back-stack entry whenever the
		// stack changes.
		mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
	        @Override
			public void onBackStackChanged() {
				setActionBarTitle();
			}
		});
		
		launchFragment(mainMenuFragments, HOME_FRAGMENT_ID, true);
	}
	
	private void setupDrawer() {
		// Init drawer
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		drawerToggle = new ActionBarDrawerToggle(this, 
				drawerLayout, 
				R.drawable.ic_drawer,
				R.string.drawer_open, 
				R.string.drawer_close) {

			/**
			* Called when a drawer has settled in a completely closed state.
			*/
			@Override
			public void onDrawerClosed(View view) {
				setActionBarTitle();
				}

			/**
			* Called when a drawer has settled in a completely open state.
			*/
			@Override
			public void onDrawerOpened(View drawerView) {
			    // While the drawer is open the title shows menu1 and the soft keyboard is hidden,
			    // so the keyboard does not cover the menu.
			    getActionBar().setTitle(R.string.menu1);
			    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
			}
		};
		// The toggle must be the drawer listener; otherwise the open and close callbacks above
		// never run.
		drawerLayout.setDrawerListener(drawerToggle);
		drawerLayout.closeDrawers();
		
		setupLeftNavDrawer();
	}

	
	public void showLogInDialog() {
	    UserLogInDialog dialog = new UserLogInDialog();
	    dialog.show(getFragmentManager(), UserLogInDialog.class.getName());
	}
	
	/**
	 * The title resource doubles as the back-stack entry name, and setActionBarTitle later shows
	 * that name.
	 */
	public void setMenuFragment(Fragment fragment, int backStackNameResource, boolean addToBackStack) {
		setFragment(fragment, R.id.content_frame, addToBackStack, backStackNameResource);
	}
	
	public void setFragmentIntoContainer(BaseFragment fragment, int viewID, boolean addToBackStack, Bundle bundle) {
	    fragment.setArguments(bundle);
		// A viewID of 0 means the main content frame. The entry name comes from the fragment's own
		// title resource.
		setFragment(fragment, viewID != 0 ? viewID : R.id.content_frame, addToBackStack, fragment.getFragmentTitleResource());
	}
	
	 public void setFragmentIntoContainer(BaseFragment fragment, int viewID, boolean addToBackStack, Bundle bundle,int backStackNameId) {
	        fragment.setArguments(bundle);
	        setFragment(fragment, viewID != 0 ? viewID : R.id.content_frame, addToBackStack, backStackNameId);
	    }	
	
	public void removeFragment(Fragment fragment) {
	    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
	    fragmentTransaction.remove(fragment);
	    fragmentTransaction.commit();
	}
		
	/**
	 * The fragment is tagged with its class name, which onSuccess and onFail use to recognise
	 * SettingsFragment. When addToBackStack is true, backStackNameResource must be a valid string
	 * resource.
	 */
	private void setFragment(Fragment fragment, int viewID, boolean addToBackStack, int backStackNameResource) {
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.replace(viewID, fragment, fragment.getClass().getName());
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(getString(backStackNameResource));
		}
		fragmentTransaction.commit();

	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after any saved state has been restored.
		drawerToggle.syncState();

	}
	
	private void setupLeftNavDrawer() {
		drawerLeft = (ListView) findViewById(R.id.left_drawer);
		drawerLeft.setAdapter(new LeftNavAdapter(this, getDataItems(mainMenuFragments)));

		drawerLeft.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				drawerLayout.closeDrawers();
				// The clicked row position is used directly as the map key, which relies on the
				// keys matching drawer order.
				launchFragment(mainMenuFragments, position, true);
			}
		});
	    
	}
	
    public void showToastResource(int resID) {
        showToast(getString(resID));
    }
    
    public void showToastText(String text) {
    	showToast(text);
    }
	
	/**
	 * Posts to the UI thread, so it can be called from any thread, including API callbacks.
	 */
	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text,Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	/**
	 * indexOfKey checks that pos exists as a key, and keyAt then reads pos as an index. This works
	 * only because the keys are 0 to 3. For example, pos 2 gives key 2 and loads StatsFragment.
	 * The fragment is built by reflection through its no-argument constructor. The new screen is
	 * always added to the back stack, named with the fragment title if it is non-zero and
	 * otherwise with the menu row title.
	 */
	public void launchFragment(SparseArray<MenuFragmentItem> fragmentList, int pos, boolean isClearBackStack){
		if(fragmentList.indexOfKey(pos) >= 0){
			MenuFragmentItem menuFragment = fragmentList.get(fragmentList.keyAt(pos));
			Fragment fragment = null;
			try {
				fragment = (Fragment) menuFragment.getFragmentClass().newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			if(isClearBackStack){
				clearStack();
			}
			
			
			setMenuFragment(fragment, (menuFragment.getFragmentTitleID() == 0) ? menuFragment.getMenuElementTitleResource() : menuFragment.getFragmentTitleID(), true);
		}
	}
	
	public void clearStack(){
		// popBackStack only queues a pop, so the entry count stays the same during the loop and
		// one pop is queued per entry. The queued pops run before the replace that launchFragment
		// commits next.
		for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
			getFragmentManager().popBackStack();
		}
	}
	
	/**
	 * Builds one drawer row per map entry in key order, using its title, icon and text-size flag.
	 */
	public ArrayList<Data> getDataItems(SparseArray<MenuFragmentItem> fragmentList) {
        ArrayList<Data> drawerLayoutItems = new ArrayList<Data>();
        for(int i = 0; i < fragmentList.size(); i++){
            MenuFragmentItem menuFragment = fragmentList.get(fragmentList.keyAt(i));
            drawerLayoutItems.add(new Data(getString(menuFragment.getMenuElementTitleResource()), null, menuFragment.getIcon(), menuFragment.isTextSizeDifferent()));
        }
        return drawerLayoutItems;
	        
	}
	
	public BaseFragment getActiveFragment(int viewID) {
		return getFragment(viewID);
	}
	
	public BaseFragment getActiveFragment() {
		return getFragment(R.id.content_frame);
	}
	
	/**
	 * Returns null when the view holds no fragment or holds one that is not a BaseFragment.
	 */
	private BaseFragment getFragment(int viewID){
		Fragment currFragment = getFragmentManager().findFragmentById(viewID);
		if (!(currFragment instanceof BaseFragment)) {
			currFragment = null;
		}
		return (BaseFragment) currFragment;
	}
	
	
	private void setActionBarTitle() {
	
		// With an empty back stack the current title is left unchanged.
		if(mFragmentManager.getBackStackEntryCount() != 0){	        	
			String title = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() -1).getName();
			getActionBar().setTitle(title);
		}
	}


    public DataStoreKey getUserDataStoreKey() {
        return userDataStoreKey;
    }

    @Override
    public void onSuccess(int responseId, DataStoreKey key) {
        // The result is loaded through the save strategy before branching, so every response type,
        // and the fragment, sees the stored parse result.
        ParseResult result = dabataseSaveStrategy.load(key);
        if (responseId == DentalAPI.GET_TOPICS_REQUEST) {           
            ListResult topics = (ListResult) result;           
            saveTopics((ArrayList<Topic>)topics.getValue());
            // With no cookies the chain stops after topics. With cookies it continues to user
            // data, whose success sets the flag instead.
            if (isUserLoggedIn()) {               
                api.doGetUserData();
            } else {
                isLaunchRequestFinish = true;
                
            }
            
        } else if (responseId == DentalAPI.LOGIN_REQUEST) {
            // A successful login also continues with a user-data request.
            api.doGetUserData();
            
        } else if (responseId == DentalAPI.GET_USER_DATA){
            // The user data ends the launch sequence and keeps its key so fragments can load the
            // user data later.
            userDataStoreKey = key;
            isLaunchRequestFinish = true;
            
        }
        
        BaseFragment currFragment = getActiveFragment(R.id.content_frame);
        // While settings is shown, the callback goes to the fragment inside settingsContainer
        // instead, and there may be none there.
        if (currFragment != null && currFragment.getTag().equals(SettingsFragment.class.getName())) {
        	currFragment = getActiveFragment(R.id.settingsContainer);
        }
        
        // The toast is shown before the fragment is notified. Request ids that showSuccessfulToast
        // does not list produce no toast.
        showSuccessfulToast(responseId);
        
        if (currFragment != null) {
            currFragment.onDataReceived(responseId, result, key);
        }
    }

    @Override
    public void onFail(int responseId, APIParseException exception) {
        // A failed user data response is reported to the fragment only, with no dialog.
        if (responseId != DentalAPI.GET_USER_DATA) {
            showInfoDialog(exception.getMessage());
        }
        // Uses the same routing as onSuccess, so a settings sub-screen receives its own failures.
        BaseFragment currFragment = getActiveFragment(R.id.content_frame);
        if (currFragment != null && currFragment.getTag().equals(SettingsFragment.class.getName())) {
        	currFragment = getActiveFragment(R.id.settingsContainer);
        }
        if (currFragment != null) {
             currFragment.onDataReceivedFail(responseId);
        }
    }
    
    @Override
    public void onConnectionError(int responseId, IOException e) {
        // Only a dialog is shown. Fragments are not notified and isLaunchRequestFinish is not
        // changed.
        showInfoDialog(getString(R.string.no_connection_warning));
    }

    @Override
    public void onBadResponceCode(int responseId, int responceCode) {
    }

    /**
     * dropTables runs before both store calls. Each topics success writes the topics and the
     * type_of_activity strings again through a fresh delegator.
     */
    private void saveTopics(ArrayList<Topic> topics) {
        ContentProviderDelegator delegator = new ContentProviderDelegator(getApplicationContext());
        delegator.dropTables();
        delegator.storeTopics(topics);
        delegator.storeTypeOfActivities(getResources().getStringArray(R.array.type_of_activity));

    }

    /**
     * Only these request ids show a success toast; any other id falls to the default and shows
     * nothing.
     */
    private void showSuccessfulToast(int id) {
        switch (id) {
         case DentalAPI.SIGN_UP_REQUEST:
            showToastResource(R.string.activation_link_sent_by_email_text);
            break;
         case DentalAPI.ADD_CPD_LOG_REQUEST:
             showToastResource(R.string.added_new_log_toast);
             break;
         case DentalAPI.UPDATE_CPD_LOG_REQUEST:
             showToastResource(R.string.update_success_toast);
             break;
         case DentalAPI.REMIND_PASSWORD_REQUEST:
             showToastResource(R.string.password_recovery_success);
             break;
         case DentalAPI.UPDATE_GDC:
             showToastResource(R.string.gdc_success_message);
             break;
        default :
            //nothing to do
    }


    
    
    }
    
    private void showInfoDialog(String message) {
        // The visible content fragment, which may be null, becomes the dialog's target, and the
        // same request code is used for every message, including the scan result.
        MessageDialog dialog = MessageDialog.createDialog(getActiveFragment(R.id.content_frame),
                MessageDialog.ON_CONNECTION_ERROR_REQUEST_CODE, message);
        dialog.show(getFragmentManager(), MessageDialog.class.getName());
    }
    
    
    /**
     * Clears the back stack first, so Back from home finishes the activity.
     */
    public void launchHomeFragment() {
        launchFragment(mainMenuFragments, HOME_FRAGMENT_ID, true);
    }

    @Override
    public void isScanComplete() {
        // Called through the listener that onCreate registers with Utils, and reports the scan
        // success in the info dialog.
        showInfoDialog(getResources().getString(R.string.qr_code_succsses_result));
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // A Flurry session runs from onStart to onStop, so each visible period of the activity is
        // one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
}
