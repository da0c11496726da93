/*
 * Startup activity for the translator. It loads the stored language pair, re-reads the purchase
 * state through the Play Billing client when the app runs as the lite version, and starts a
 * CopyFile worker that reports back through the listener callbacks. Those callbacks post message
 * codes to mHandler, which moves on to the language-select dialog, the voice-file check, or the
 * download and decompression dialogs. When the required voice file is present, or after the
 * download and decompression finish, it stores the current and latest version info in DTO, opens
 * SentenceTabMain and finishes. All steps share their state through DTO, SharedPreferences,
 * neededDownloadFiles and the static fields, so the order of callbacks matters.
 */
package com.ralnelia.translator.l10.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ralnelia.rightnow.chi.main.R;
import com.ralnelia.translator.l10.main.dialog.FileDownload;
import com.ralnelia.translator.l10.main.dialog.LanguageSelectDialog;
import com.ralnelia.translator.l10.main.dialog.ProgressDialog;
import com.ralnelia.translator.l10.main.file.DatabaseCheckListener;
import com.ralnelia.translator.l10.main.file.FileSystem;
import com.ralnelia.translator.l10.main.net.FileDownloadStatusListener;
import com.ralnelia.translator.l10.main.util.CopyFile;
import com.ralnelia.translator.l10.main.util.LanguageChangedListener;
import com.ralnelia.translator.l10.main.voice.VoiceFile;
import com.ralnelia.updateapi.UpdateAPI;
import com.ralnelia.updateapi.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Implements four listener interfaces so that file copy, language selection, download progress and
 * billing updates all report back to this activity.
 */
public class SettingConfigue 
extends Activity
implements DatabaseCheckListener, LanguageChangedListener, FileDownloadStatusListener, PurchasesUpdatedListener {		
	final static String TAG = "SettingConfigue";
	/**
	 * Static, so one billing client serves the whole process; its purchases listener is the first
	 * instance that created it.
	 */
	private static BillingClient mBillingClient;
	/**
	 * Product IDs sent in the SKU detail query; the purchase check compares against
	 * InAppBilingService.mSKUID instead.
	 */
	List<String> knownInappSKUs = Arrays.asList("com.ralnelia.rightnow.inapp.chi",
			"com.ralnelia.rightnow.inapp.chi30", "com.ralnelia.rightnow.inapp.chi20");
	/**
	 * Voice file names found missing or with the wrong size; it is created only in onCreate, so
	 * names added by earlier checkVoiceFiles calls stay in it.
	 */
	private ArrayList<String> neededDownloadFiles;
	
	/**
	 * Indexed by language code: code 0 has no file and codes 1 to 10 match the cases of the
	 * language switches below, e.g. code 3 gives "japanese_10L.trvoice".
	 */
	public static final String[] mLangVoiceFiles = {
			null,
            "korean_10L.trvoice",
            "english_10L.trvoice",
            "japanese_10L.trvoice",
            "chinese_10L.trvoice",
            "french_10L.trvoice",
            "germany_10L.trvoice",
            "spanish_10L.trvoice",
            "thai_10L.trvoice",
            "vietnamese_10L.trvoice",
            "indonesian_10L.trvoice",
    };
	/**
	 * Parallel to mLangVoiceFiles by index, with 0 at index 0 where there is no file.
	 */
	public static final int[] mLangVoiceFilesSize = {
		0, 
		8666524,
		9811376, 
		10544984,
		9459214, 
		7946520, 
		9296666, 
		9187388, 
		7058834,
		7624318, 
		9259330 
	};
	public static final String[] mFULL_PACKAGEVoiceFiles = mLangVoiceFiles;
	
	public static String[] mEUROP_PACKAGEVoiceFiles;
	public static String[] mSOUTH_EAST_ASIA_PACKAGEVoiceFiles;
	public static String[] mFAR_EAST_ASIA_PACKAGEVoiceFiles;
	public static String[] mTWO_LANGUAGE_PACKAGEVoiceFiles;
	
	Context mContext = null;
	private String appTitleText;
		
	/**
	 * Values passed as the "which" argument of getDownloadTitle.
	 */
	public static final int FILE_DOWN_TITLE = 1;
	public static final int PLAY_ALL_TITLE = 2;
	public static final int LANGUAGE_SET_TITLE = 3;
	
	/**
	 * Serves both as a managed dialog ID (the file copy progress view) and as a mHandler message
	 * code, so showDialog and sendEmptyMessage use the same number.
	 */
	public static final int FILE_CHECK_FINISH = 17;
	public static final int FILE_DOWN_FINISH = 18;
			
	/**
	 * Cached progress text shared by all instances; it is filled lazily by getProgressState and
	 * stays null if the language code has no case.
	 */
	public static String PROGRESS_STATE = null;
	
	/**
	 * Chooses the title string by DTO user language code; code 0 and any code above 10 fall back
	 * to the English title.
	 */
	private void getAppTitleText(){
		switch(DTO.getUser_lang()){
		case 1:
			appTitleText = getString(R.string.info_title_kor);
			break;
		case 2:
			appTitleText = getString(R.string.info_title_eng);
			break;
		case 3:
			appTitleText = getString(R.string.info_title_jap);
			break;
		case 4:
			appTitleText = getString(R.string.info_title_chi);
			break;
		case 5:
			appTitleText = getString(R.string.info_title_fra);
			break;
		case 6:
			appTitleText = getString(R.string.info_title_deu);
			break;
		case 7:
			appTitleText = getString(R.string.info_title_esp);
			break;
		case 8:
			appTitleText = getString(R.string.info_title_tha);
			break;
		case 9:
			appTitleText = getString(R.string.info_title_vnm);
			break;
		case 10:
			appTitleText = getString(R.string.info_title_idn);
			break;
		default:
			appTitleText = getString(R.string.info_title_eng);
			break;
		}
	}
	
	/**
	 * The busy dialog is shown before any work starts and is only removed in the delayed runnable
	 * of checkVoiceFiles. The language pair has to be loaded from preferences before
	 * getAppTitleText, because the title depends on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro);
		initailizeLangs(this);
		
		AppStrings.getInstance(this);
		TSDialogManager.DialogStringManager.getInstance(this);
		
		showDialog(TSDialogManager.PROGRESS_DIALOG);
		
		DTO.setIsEventPlay(true);
		DTO.setIsADPlay(true);
		
		getAppTitleText();		
		LinearLayout thisLayout = (LinearLayout)findViewById(R.id.intro);
		TextView title = (TextView)thisLayout.findViewById(R.id.intro_txt);
		title.setText(appTitleText);
		
		neededDownloadFiles = new ArrayList<String>();
		// Platform API level 7 or lower turns off both the list-mode option and the list mode
		// itself.
		if(CheckPlatformVerCode() <= 7){
			DTO.setEnable_mode_list(false);
			DTO.setMode_List(false);
		}
		FileSystem.renameDirs();
		
		// Billing is queried only while the lite flag is set, so a full version never contacts the
		// store here.
		if (DTO.isIS_LITE_VERSION())
			GetInfoPrice(this);
		
		Log.d("SettingConfigure", "+++211 Just before copyfile");
		// CopyFile receives this activity as its listener, so its result comes back through
		// onDatabaseCheckeFinish and onDecompressComplete rather than through a return value.
		CopyFile copy = new CopyFile(this, this);
		copy.start();
		Log.d("SettingConfigure", "+++211 Just after copyfile");
		// Shows the file-copy progress dialog at once; mHandler removes it when FILE_CHECK_FINISH
		// or code 1017 arrives.
		showDialog(FILE_CHECK_FINISH); 

	}
	
	/**
	 * Builds the billing client only once, then connects. When setup returns OK it starts the SKU
	 * query, which goes on to the purchase query. A disconnect does nothing, so the lite flag
	 * keeps its current value.
	 */
	public void GetInfoPrice(final Context context){
		if (mBillingClient == null)
			mBillingClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();

		try {
			mBillingClient.startConnection(new BillingClientStateListener() {
				public void onBillingSetupFinished(BillingResult result) {
					Log.d(TAG, "+++239 onBillingSetupFinished=" + result.getResponseCode());
					if (result.getResponseCode() == BillingResponseCode.OK) {
						ArrayList<String> skuList = new ArrayList<String>();
						skuList.add(InAppBilingService.mSKUID[0]);
						skuList.add(InAppBilingService.mSKUID[1]);
						skuList.add(InAppBilingService.mSKUID[2]);
						querySkuDetailsAsync();
					}
				}

				public void onBillingServiceDisconnected() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only after the SKU details answer OK does it ask for owned in-app purchases; a failed SKU
	 * query ends the check without touching the lite flag.
	 */
	private void querySkuDetailsAsync() {
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(knownInappSKUs).setType(SkuType.INAPP);
			mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
					int responseCode = result.getResponseCode();
					if (responseCode != BillingResponseCode.OK) {
						Log.e(TAG, "+++290 Failed to query inventory");
						return;
					}
					mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
						new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse(BillingResult billingResult,
																 List<Purchase> list) {
								Log.d(TAG, "+++305 SUB purchases=" + list);
								if (billingResult.getResponseCode() == BillingResponseCode.OK) {
									// Only the first purchase returned is looked at, and only the
									// first SKU of that purchase.
									if (list.size() != 0) {
										Purchase purchase = list.get(0);

										// Stops at the first matching product ID. If the first
										// purchase matches none of them, or is not in the
										// PURCHASED state, the stored flag stays as it was.
										for (int j = 0; j < InAppBilingService.mSKUID.length; j++) {
											if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
													&& purchase.getSkus().get(0).equals(InAppBilingService.mSKUID[j])) {
												setPurchasedLatest();
												break;
											}
											else
												Log.i(TAG, "+++408 else " + InAppBilingService.mSKUID[j] + " is not purchased.");
										}
									} else {
										// An empty purchase list stores true, which means the lite
										// version.
										disablePurchase();
										Log.d(TAG, "+++322 nothing is purchased.");
									}
								} else{
									Log.i(TAG, "+++218 onQueryPurchasesResponse is not OK");
								}
								
							}
						});
				}
			});
	}
	
	/**
	 * Passes false because the stored flag means "lite"; false unlocks the full version.
	 */
	public void setPurchasedLatest(){
		setPurchasedVersion(mContext, false); 
	}
	
	public void disablePurchase(){
		Log.d(TAG, "+++343 Cate = disablePurchased!!!!! ");
		setPurchasedVersion(mContext, true);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Counts whole days from today to a fixed calendar day, plus one. It returns true while that
	 * count is above zero, i.e. up to and including that day.
	 */
	private boolean isValidate(){
		
		Calendar   today = Calendar.getInstance();
		
		Calendar expiredate = Calendar.getInstance();
		expiredate.set(2013, 2, 28);
		
		// Dividing each millisecond time by 86,400,000 cuts both to whole days before subtracting,
		// so the hours of the day do not count.
		long diff = (expiredate.getTimeInMillis() / (24 * 60 * 60 * 1000)) - (today.getTimeInMillis()/ (24 * 60 * 60 * 1000)) + 1;

		if (diff > 0) {
			Log.d("mw",  "d-day : " + diff);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Purchase 여부를 저장.
	 * @param c
	 * @param isPurchaase
	 */
	public static void setPurchasedVersion(Context c, boolean isPurchaase)	{
		// The "Purchased" key holds the same value as DTO's lite flag: true means lite, false
		// means full.
		SharedPreferences share = c.getSharedPreferences("PURVERSION", 0);
		SharedPreferences.Editor ed = share.edit();

		ed.putBoolean("Purchased", isPurchaase);
		ed.commit();
		
		DTO.setIS_LITE_VERSION(isPurchaase);
	}

	/**
	 * Can only switch lite to full. If DTO is already full, the stored value is ignored, and a
	 * stored true leaves lite unchanged.
	 */
	public static void getPurchasedVersion(Context c)	{
		SharedPreferences share = c.getSharedPreferences("PURVERSION", 0);
		boolean isPurchased = share.getBoolean("Purchased", true);//if value is absent. return true
		
		if(DTO.isIS_LITE_VERSION())
			DTO.setIS_LITE_VERSION(isPurchased);
	}
	
	/**
	 * Reads the "FirstStart" flag, which is true until setFirstStart writes false. While it is
	 * true, moveNextPage always opens language selection.
	 */
	private boolean getFirstStart(){
		
		SharedPreferences share = getApplicationContext().getSharedPreferences("FIRST", 0);

		return share.getBoolean("FirstStart", true);
	}
	
	public static void setFirstStart(Context c){
		SharedPreferences first = c.getSharedPreferences("FIRST", 0);
		SharedPreferences.Editor editor = first.edit();
		editor.putBoolean("FirstStart", false);
		editor.commit();
	}
	
	/**
	 * Build.VERSION.SDK is the API level as a string, parsed to an int for the comparison in
	 * onCreate.
	 */
	private int CheckPlatformVerCode(){
		String SDK_Version = Build.VERSION.SDK;
		return Integer.parseInt(SDK_Version);
	}

	/**
	 * A language missing from preferences loads as 0, which moveNextPage treats as not yet chosen.
	 */
	public static void initailizeLangs(Context context) {

		SharedPreferences share = context.getSharedPreferences("LANGUAGE", 0);

		int user = share.getInt("user_lang", 0);
		int other = share.getInt("other_lang", 0);
		DTO.setUser_lang(user);
		DTO.setOther_lang(other);

	}

	/**
	 * A code of 0 or above 10 would be outside mLangVoiceFiles, so those values send the user to
	 * the language dialog instead of indexing the array.
	 */
	private void moveNextPage() {
		if (DTO.getUser_lang() == 0 || DTO.getOther_lang() == 0 ||
				DTO.getUser_lang() > 10 || DTO.getOther_lang() > 10 || getFirstStart())	{
			showDialog(DTO.LANGUAGE_SELECT);
		} else {
			String[] voiceFiles = new String[]{
					mLangVoiceFiles[DTO.getUser_lang()],
					mLangVoiceFiles[DTO.getOther_lang()]
			};
			checkVoiceFiles(voiceFiles);			
		}
	}

	
	protected void onResume(){
		super.onResume();
	
	};
	
	/**
	 * Managed dialogs are cached per ID after their first creation, which is why the code calls
	 * removeDialog before an ID must be rebuilt with new text or files.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Log.d("SettingConfigure", "+++473 onCreateDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DTO.LANGUAGE_SELECT:
			Log.d("SettingConfigure", "+++477 DTO.LANGUAGE_SELECT");
			LanguageSelectDialog langSelect = new LanguageSelectDialog(this);
			langSelect.setOnLanguageChangedListener(this);
			return langSelect.onCreateShowDialog();
			
		// Builds the copy-progress view; the state text is taken from PROGRESS_STATE, which is
		// computed once and kept in the static field.
		case FILE_CHECK_FINISH:
			Log.d("SettingConfigure", "+++483 FILE_CHECK_FINISH");
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.file_copy_progress,null);
			TextView state = (TextView)layout.findViewById(R.id.progress_state);
			
			if(SentenceDetail.thaiFont == null)
				SentenceDetail.getFont(this);
			
			// Thai needs its own font
			if(DTO.getUser_lang() == 8)
				state.setTypeface(SentenceDetail.thaiFont);
			else
				state.setTypeface(SentenceDetail.nomalFont);
			
			if(PROGRESS_STATE == null)
				getProgressState(this);
			
			state.setText(PROGRESS_STATE);
			builder.setView(layout);
			Log.d("SettingConfigure", "+++483 before return");
			return builder.create();
			
		// Returns null, so no managed dialog is created for this ID.
		case FILE_DOWN_FINISH:
			
			break;
			
		case TSDialogManager.NO_SDCARD_DIALOG:
			Log.d("SettingConfigure", "+++581 TSDialogManager.NO_SDCARD_DIALOG");

			return new TSDialogManager.NormalDialog(this)
							.setFlag(TSDialogManager.NO_SDCARD_DIALOG)
							.setMessage()
							.setPositiveButton(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									moveMainPage();
								}
							})
							.create();

		// Shows its alert directly and breaks to the final return null, so this ID is not kept as
		// a managed dialog; OK closes the activity.
		case TSDialogManager.MSG_SHOW_NETWORK_HELP_DLG:
			Log.d("SettingConfigure", "+++525 TSDialogManager.MSG_SHOW_NETWORK_HELP_DLG");

	        String msgString = (DTO.getUser_lang() == 1) ? "안내" : "Notice";

			AlertDialog alertDlg = new AlertDialog.Builder(this).create();
			alertDlg.setTitle(msgString);
			alertDlg.setIcon(R.drawable.icon_02);
			alertDlg.setCancelable(false);	
			alertDlg.setMessage(AppStrings.NETWORK_FAIL);
			alertDlg.setButton2(AppStrings.OK_STRING, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});

			alertDlg.show();
			break;
			
	      // Asks before downloading the current pair's voice files. Yes opens the download dialog
	      // only if checkNetwork finds a connection, otherwise it shows the network notice; No
	      // skips straight to the main page.
	      case TSDialogManager.DOWNLOAD_CONFIRM_DIALOG:
				Log.d("SettingConfigure", "+++502 TSDialogManager.DOWNLOAD_CONFIRM_DIALOG");	    		  
				String[] voiceFiles = new String[]{
						mLangVoiceFiles[DTO.getUser_lang()],
						mLangVoiceFiles[DTO.getOther_lang()]
				};
				return new TSDialogManager.NormalDialog(this, voiceFiles)
				.setFlag(TSDialogManager.DOWNLOAD_CONFIRM_DIALOG)
				.setMessage()
				.setPositiveButton(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeDialog(TSDialogManager.DOWNLOAD_CONFIRM_DIALOG);
						
						if (checkNetwork())
							showDialog(TSDialogManager.DOWNLOAD_PROGRESS_DIALOG);
						else{
							showDialog(TSDialogManager.MSG_SHOW_NETWORK_HELP_DLG);
						}
					}
				})
				.setNegativeButton(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeDialog(TSDialogManager.DOWNLOAD_CONFIRM_DIALOG);
						moveMainPage();
					}
				})
				.create();
			
		// The download dialog is given the current neededDownloadFiles and this activity as status
		// listener. Its results arrive in onFileDownFinish and onStatusChange.
		case TSDialogManager.DOWNLOAD_PROGRESS_DIALOG:
			Log.d("SettingConfigure", "+++554 TSDialogManager.DOWNLOAD_PROGRESS_DIALOG");
			final FileDownload dialog = new FileDownload(this);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					// Back stops the download and finishes the activity; returning false lets the
					// dialog handle the key too.
					if (keyCode == KeyEvent.KEYCODE_BACK) {					
						dialog.stopDownload();
						finish();
					}
					return false;
				}
			});
			dialog.setTitle(getDownloadTitle(this, FILE_DOWN_TITLE));
			dialog.makeView(getNeededDownloadFiles(), this);
			return dialog.create();
			
		case TSDialogManager.DOWNLOAD_FAIL:
			Log.d("SettingConfigure", "+++572 TSDialogManager.DOWNLOAD_FAIL");
			return new TSDialogManager.NormalDialog(this)
				.setFlag(TSDialogManager.DOWNLOAD_FAIL)
				.setMessage()
				.setPositiveButton(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						finish();
					}
				})
				.create();
		
		// Returns the dialog produced by ProgressDialog.show, so this busy indicator is displayed
		// when it is created.
		case TSDialogManager.PROGRESS_DIALOG:
		  Log.d("SettingConfigure", "+++590 TSDialogManager.PROGRESS_DIALOG");
		  return new ProgressDialog(this).show(
		          this, null, null);
		}
		

		return null;
	}
	
	/**
	 * Returns true if Wi-Fi or mobile is both available and connected; a null NetworkInfo for a
	 * type counts as not connected.
	 */
	protected boolean checkNetwork() {
		ConnectivityManager mConnMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean wifi = false;
		boolean wifiAvailable = false;
		boolean mobile = false;
		boolean mobileAvailable = false;

		NetworkInfo mWifi = mConnMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = mConnMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mWifi != null) {
			wifiAvailable = mWifi.isAvailable();
			wifi = mWifi.isConnected();
		}

		if (mMobile != null) {
			mobileAvailable = mMobile.isAvailable();
			mobile = mMobile.isConnected();
		}

		if (!(wifi && wifiAvailable) && !(mobile && mobileAvailable)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Copies the list into an array in the same order for FileDownload.makeView.
	 */
	private String[] getNeededDownloadFiles() {
		int size = neededDownloadFiles.size();
		String[] result = new String[size];
		for (int i = 0; i < size; i++) {
			result[i] = neededDownloadFiles.get(i);
		}
		return result;
	}
	
	/**
	 * Result 1 continues through mHandler; result 2 only shows a toast, so startup stops there
	 * with the progress dialogs still open.
	 */
	@Override
	public void onDatabaseCheckeFinish(int isFinish) {
		if(isFinish == 1)
			mHandler.sendEmptyMessage(FILE_CHECK_FINISH);
		else if(isFinish == 2)
			Toast.makeText(this, "db Check Fail!!", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Routes the worker callbacks onto the thread that created the activity, where dialogs and
	 * activity starts are done.
	 */
	public Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
		
			switch(msg.what){
			// After the database check, it removes the copy dialog and then either asks for
			// languages or checks the voice files.
			case FILE_CHECK_FINISH:
				removeDialog(FILE_CHECK_FINISH);
				moveNextPage();
				break;
				
			// After a download the copy-progress dialog is shown again; it stays until code 1017
			// signals decompression.
			case FILE_DOWN_FINISH:
				showDialog(FILE_CHECK_FINISH);
				break;
				
			// Status 3 from the downloader closes the download dialog and shows the storage
			// notice, whose button goes on to the main page.
			case TSDialogManager.NO_SDCARD_DIALOG:
				removeDialog(TSDialogManager.DOWNLOAD_PROGRESS_DIALOG);
				showDialog(TSDialogManager.NO_SDCARD_DIALOG);
				break;
				
			case TSDialogManager.DOWNLOAD_FAIL:
				showDialog(TSDialogManager.DOWNLOAD_FAIL);
				break;
				
			// decompression finished
			case 1017:
				// Decompression done: the copy dialog closes and the app moves on to the main
				// page.
				removeDialog(FILE_CHECK_FINISH);
				moveMainPage();
				break;
			}
		}
	};

	/**
	 * On success the pair is saved to the same "LANGUAGE" keys that initailizeLangs reads, so the
	 * next start skips the dialog. Cancelling closes the activity.
	 */
	@Override
	public void onLanguageChanged(boolean successChange, int userLang, int otherLang) {
		removeDialog(DTO.LANGUAGE_SELECT);
		if (successChange) {
			
			SharedPreferences share = getSharedPreferences("LANGUAGE", 0);
			SharedPreferences.Editor ed = share.edit();
			ed.putInt("user_lang", userLang);					
			ed.putInt("other_lang", otherLang);					
			ed.commit();
			DTO.setUser_lang(userLang);
			DTO.setOther_lang(otherLang);

			String[] voiceFiles = new String[]{
					mLangVoiceFiles[userLang],
					mLangVoiceFiles[otherLang]
			};
			checkVoiceFiles(voiceFiles);
		} else {
			finish();
		}
	}
	
	/**
	 * With the two-entry arrays built here, only the other language's file is checked. A file
	 * counts as needed when it is absent or its length differs from the expected size. An empty
	 * neededDownloadFiles is the only case that counts as complete.
	 */
	public void checkVoiceFiles(String[] voiceFiles) {
		boolean hasAllFiles = false;
		
		// the first entry (user language) is not checked
		for (int i = 0; i < voiceFiles.length; i++)	{
			if (i == 0)
				continue;
			// A null name means a language code with no voice file (code 0), so there is nothing
			// to check.
			if(voiceFiles[i] == null)
				continue;
			
			String path = VoiceFile.getVoiceFilePath(this, voiceFiles[i]);
			Log.d("SettingConfigiue", "+++680 checkVoiceFiles=" + path);
			if(!FileSystem.isFileExists(this, path))	{	
				Log.d("SettingConfigiue", "+++680 if");
				neededDownloadFiles.add(voiceFiles[i]);
				hasAllFiles = false;
				
			} else {	
				Log.d("SettingConfigiue", "+++680 else=");
			 // A file that exists but has a different length is downloaded again, just like a
			 // missing one.
			 if(checkSize(this, voiceFiles[i], path) == false){
					neededDownloadFiles.add(voiceFiles[i]);
					
					hasAllFiles = false;
			 }
			}
		}
		
		if (neededDownloadFiles.size() == 0)
			hasAllFiles = true;
		
		// Goes straight to the download progress dialog; the confirmation dialog is not shown on
		// this path.
		if (!hasAllFiles)	{
			showDialog(TSDialogManager.DOWNLOAD_PROGRESS_DIALOG);
		} else {

			
			VersionInfo curVer = UpdateAPI.getCurrentVersion(getApplicationContext());
			VersionInfo latestVer = UpdateAPI.getLatestVersion(getApplicationContext()); 
			
			DTO.setCurVer(curVer);
			DTO.setLatestVer(latestVer);
			
			// The one-second delay keeps the busy dialog up briefly, then removes it before
			// SentenceTabMain starts and this activity finishes.
			mHandler.postDelayed(new Runnable(){
				public void run() {
					removeDialog(TSDialogManager.PROGRESS_DIALOG);
					
					Intent intent = new Intent(SettingConfigue.this, SentenceTabMain.class);
					startActivity(intent);
					finish();
				}
			}, 1000);
		}
	}
	
	/**
	 * Compares the expected size reported by FileSystem.getFileSize for the file name with the
	 * real file length cast to int. The context argument is not read.
	 */
	public static boolean checkSize(Context context, String fileFullName, String path)	{
		int size = FileSystem.getFileSize(fileFullName);
		int fileLength = (int) new File(path).length();	
		if(size == fileLength)
			return true;
		
		return false;
	}

	
	/**
	 * The index of the URL file is ignored; only success or failure is sent on to mHandler.
	 */
	@Override
	public void onFileDownFinish(boolean isFinish, int urlFilesArrayIndex) {
		if(isFinish)
			mHandler.sendEmptyMessage(FILE_DOWN_FINISH);
		else
			mHandler.sendEmptyMessage(TSDialogManager.DOWNLOAD_FAIL);
				
	}

	/**
	 * Only status 3 is acted on; every other status, and both counts, are ignored here.
	 */
	@Override
	public void onStatusChange(int status, int currentCount, int totalCount) {
		if(3 == status)
			mHandler.sendEmptyMessage(TSDialogManager.NO_SDCARD_DIALOG);
	}
	
	/**
	 * Chooses the download title by DTO user language. Code 8 uses the English string, as do 0 and
	 * unknown codes; the "which" argument does not change the result.
	 */
	public static String getDownloadTitle(Context context, int which){
		Resources res = context.getResources();
		String title = null;
		switch(DTO.getUser_lang()){
		case 1:
			title = res.getString(R.string.down_progress_title_kor);
			break;
		case 2:
			title = res.getString(R.string.down_progress_title_eng);
			break;
		case 4:
			title = res.getString(R.string.down_progress_title_chi);
			break;
		case 3:
			title = res.getString(R.string.down_progress_title_jap);
			break;
		case 8:
			title = res.getString(R.string.down_progress_title_eng);
			break;
		case 9:
			title = res.getString(R.string.down_progress_title_vnm);
			break;
		case 5:
			title = res.getString(R.string.down_progress_title_fra);
			break;
		case 6:
			title = res.getString(R.string.down_progress_title_deu);
			break;
		case 7:
			title = res.getString(R.string.down_progress_title_esp);
			break;
		case 10:
			title = res.getString(R.string.down_progress_title_idn);
			break;
		default:
			title = res.getString(R.string.down_progress_title_eng);				
		}
		
		return title;
	}
	
	/**
	 * Records the current and latest version info in DTO before SentenceTabMain opens, then
	 * finishes so Back does not come back here.
	 */
	private void moveMainPage() {
		VersionInfo curVer = UpdateAPI.getCurrentVersion(getApplicationContext());
		VersionInfo latestVer = UpdateAPI.getLatestVersion(getApplicationContext()); 
		
		DTO.setCurVer(curVer);
		DTO.setLatestVer(latestVer);
		
		Intent intent = new Intent(SettingConfigue.this, SentenceTabMain.class);
		startActivity(intent);
		finish();
		
	}
	
	/**
	 * When the user language is still 0, it first tries to derive one from the device locale. A
	 * code outside 1 to 10 leaves PROGRESS_STATE as it was.
	 */
	public static void getProgressState(Context context){
		
		Resources res = context.getResources();
		
		if(DTO.getUser_lang() == 0)
			setLocale(context);
		
		switch(DTO.getUser_lang()){
		
		case 1:
			PROGRESS_STATE = res.getString(R.string.prepare_db_kor);
			break;
		case 2:
			PROGRESS_STATE = res.getString(R.string.prepare_db_eng);
			break;	
		case 4:
			PROGRESS_STATE = res.getString(R.string.prepare_db_chi);
			break;
		case 3:
			PROGRESS_STATE = res.getString(R.string.prepare_db_jap);
			break;
		case 8:
			PROGRESS_STATE = res.getString(R.string.prepare_db_tha);
			break;
		case 9:
			PROGRESS_STATE = res.getString(R.string.prepare_db_vnm);
			break;
		case 5:
			PROGRESS_STATE = res.getString(R.string.prepare_db_fra);
			break;
		case 6:
			PROGRESS_STATE = res.getString(R.string.prepare_db_deu);
			break;
		case 7:
			PROGRESS_STATE = res.getString(R.string.prepare_db_esp);
			break;
		case 10:
			PROGRESS_STATE = res.getString(R.string.prepare_db_idn);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing unless the user language is 0. The package name suffix fixes the other
	 * language, and the locale fixes the user language.
	 */
	public static void setLocale(Context context){
		
		if(DTO.getUser_lang() == 0){
			String locale = context.getResources().getConfiguration().locale.toString();
			String pkg = DTO.getRightNowPackageName(context);
			Log.d("mw", "pkg : "+ pkg);
			
			// user language from the device locale, unless it is this package's own language
			String myLanguage = locale.substring(0, 2);
			// Uses the first two characters of the locale string, e.g. "ko_KR" gives "ko" and user
			// language 1, unless the package suffix is "kor"; then the user language stays 0.
			if(myLanguage.compareTo("ja") == 0 && !pkg.equals("jap"))
				DTO.setUser_lang(3);
			else if(myLanguage.compareTo("ko") == 0 && !pkg.equals("kor"))
				DTO.setUser_lang(1);
			else if(myLanguage.compareTo("zh") == 0 && !pkg.equals("chi"))
				DTO.setUser_lang(4);
			else if(myLanguage.compareTo("de") == 0 && !pkg.equals("deu"))
				DTO.setUser_lang(6);
			else if(myLanguage.compareTo("es") == 0 && !pkg.equals("esp"))
				DTO.setUser_lang(7);
			else if(myLanguage.compareTo("fr") == 0 && !pkg.equals("fra"))
				DTO.setUser_lang(5);
			else if(myLanguage.compareTo("id") == 0 && !pkg.equals("idn"))
				DTO.setUser_lang(10);
			else if(myLanguage.compareTo("th") == 0 && !pkg.equals("tha"))
				DTO.setUser_lang(8);
			else if(myLanguage.compareTo("vi") == 0 && !pkg.equals("vnm"))
				DTO.setUser_lang(9);
			else 
				DTO.setUser_lang(0);
			
			// The package suffix maps to the same 1 to 10 codes; an unknown suffix gives 0, which
			// makes moveNextPage show the language dialog.
			if(pkg.equals("kor"))
				DTO.setOther_lang(1);
			else if(pkg.equals("eng"))
				DTO.setOther_lang(2);
			else if(pkg.equals("jap"))
				DTO.setOther_lang(3);
			else if(pkg.equals("chi"))
				DTO.setOther_lang(4);
			else if(pkg.equals("fra"))
				DTO.setOther_lang(5);
			else if(pkg.equals("deu"))
				DTO.setOther_lang(6);
			else if(pkg.equals("esp"))
				DTO.setOther_lang(7);
			else if(pkg.equals("tha"))
				DTO.setOther_lang(8);
			else if(pkg.equals("vnm"))
				DTO.setOther_lang(9);
			else if(pkg.equals("idn"))
				DTO.setOther_lang(10);
			else 
				DTO.setOther_lang(0);
			
		}
	}
	
	/**
	 * Left empty; the needed-file list is built by checkVoiceFiles instead.
	 */
	@Override
	public void checkNeededFileDownload(boolean success, ArrayList<String> parameter) {
		
	}

	/**
	 * The type and result are ignored; every call moves on to the main page through handler code
	 * 1017.
	 */
	@Override
	public void onDecompressComplete(int type, boolean result) {
		mHandler.sendEmptyMessage(1017);
	}

	/**
	 * Left empty, so purchase updates from the store do not change the lite flag; only the startup
	 * query does.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases){	}
}
