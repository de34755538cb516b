/*
 * Shows a popup of apps that accept plain-text ACTION_SEND and sends the chosen one a subject plus
 * the app's share URL. onCreate queries the package manager, keeps the apps whose package is in an
 * exact list or whose package or label contains one of a set of substrings, and builds the
 * adapter. The adapter is attached only in onWindowFocusChanged, once the body's height is known,
 * so the rows can split that height evenly. The shareRemote extra picks the remote or local
 * strings, URL and QR image. Tapping the QR image opens a full-screen popup, which back closes
 * before the activity itself is left.
 */
package com.brirebex.salienteyecommon.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brirebex.salienteyecommon.R;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ShareActivity extends PopUpActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = ShareActivity.class.getSimpleName();
	// Ensures the adapter is attached only the first time the window gains focus.
	private boolean dataLoaded;
	// Zero means no image was passed, so onCreate picks the default QR drawable for the share
	// mode.
	private int qrCodeId;
	private boolean shareRemote;
	String shareText;
	private ListView listView;
	ShareAdapter adapter;

	// Starts a remote share with a "send via" title and optional extra text. It passes Gmail as an
	// exact package plus a list of substrings that widen which apps count as preferred.
	public static void launch(final Context context, String shareExtraText) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("shareRemote", true);
		intent.putExtra("dialogTitle", context.getString(R.string.send_via));
		if (shareExtraText != null)
			intent.putExtra("shareExtraText", shareExtraText); 
		String included[] = {
		        "com.google.android.gm",
            };
		// Each entry is matched case-insensitively against both the package name and the label.
		// For example, any package whose name contains "mail" qualifies.
		String containing[] = {
				"messag",
				"bluetooth",
				"mail",
				"any",
				"todo",
				"pocket",
				"save",
				"note",
				"mms",
				"later",
				"chrome",
				"firefox",
				"favorite",
				"estrongs",
				"godaddy",
				"add",
				"send",
			};
		intent.putExtra("mainPacks", new ArrayList<String>(Arrays.asList(included)));
		intent.putExtra("mainPacksContain", new ArrayList<String>(Arrays.asList(containing)));
		context.startActivity(intent);
	}
	
	// Gives each row a minimum height equal to the measured body height divided by the row count.
	// For example, 600 px with 6 rows gives 100 px per row. While measuredHeight is 0, rows keep
	// their natural height.
	final class ShareAdapter extends	SimpleAdapter {
		int measuredHeight;

		public ShareAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public final View getView(final int position,
				View convertView, final ViewGroup parent) {
			final View row = super.getView(position, convertView, parent);
			final View itemMain = row.findViewById(R.id.item_main);
			if (measuredHeight > 0) {
				itemMain.setMinimumHeight(measuredHeight / getCount());
			}

			return row;
		}
	}

	// Skips activities that declare a permission this app does not hold, because starting them
	// would be refused. Each kept entry stores the label, an android.resource URI built from the
	// target package and its icon id, and the package and class needed for an explicit launch.
	private void addShareTarget(
			final ResolveInfo resInfo,
			final ArrayList<Map<String, String>> shareItems) {
		if (resInfo.activityInfo.permission != null
				&& !TextUtils.isEmpty(resInfo.activityInfo.permission)) {
			if (!AndroidUtils.hasPermission(ShareActivity.this,
					resInfo.activityInfo.permission)) {
				return;
			}
		}
		Map<String, String> item = new HashMap<String, String>();
		item.put("NAME", resInfo.loadLabel(getPackageManager()).toString());
		item.put("ICON", String.format(Locale.US, "android.resource://%s/%d",
				resInfo.activityInfo.packageName, resInfo.getIconResource()));
		item.put("PACKAGE", resInfo.activityInfo.packageName);
		item.put("CLASS", resInfo.activityInfo.name);
		shareItems.add(item);
	}
	
	// The share mode chosen in onCreate decides which store link is sent and shown.
	private String getShareUrl() {
		return getString(shareRemote? R.string.remote_app_share_url : R.string.se_app_share_url);
	}

	// A visible QR popup is closed first, so back only leaves the activity when no popup is
	// showing.
	@Override
	public void onBackPressed() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		else
			super.onBackPressed();
	}
    PopupWindow         popupWindow;
	
	// setupPopup is called in place of a direct super.onCreate call.
	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		final String title = getIntent().getStringExtra("dialogTitle");
		super.setupPopup(savedInstanceState, R.layout.dialog_share,
		        title != null ? title : getString(R.string.share_via), R.drawable.share_idle);

		final Intent intent = getIntent();

		this.shareRemote = intent.getBooleanExtra("shareRemote",
		        false);
		this.shareText = intent.getStringExtra("shareExtraText");
		this.qrCodeId =  intent.getIntExtra("qrCodeId", 0);
		// Without extra text, the subject defaults to the remote or local pitch string.
		if (shareText == null)
			shareText = getString(shareRemote? R.string.remote_share_subject : R.string.you_can_turn_your_android_into_home_security_system);
		ArrayList<String> mainPacks = getIntent()
				.getStringArrayListExtra("mainPacks");
		final ArrayList<String> mainPacksContain = getIntent()
				.getStringArrayListExtra("mainPacksContain"); 
		// Callers that pass no package list, such as AdvocateMenuListener, fall back to this fixed
		// set of messaging and social apps.
		if (mainPacks == null || mainPacks.isEmpty()) {
			mainPacks = new ArrayList<String>(Arrays.asList(new String[] { "com.android.mms",
					"com.facebook.katana", "com.google.android.gm", "com.whatsapp",
					"com.twitter.android", "com.google.android.apps.plus", }));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		final List<ResolveInfo> resInfos = getPackageManager()
				.queryIntentActivities(shareIntent, 0);

		final ArrayList<Map<String, String>> shareItems = new ArrayList<Map<String, String>>();
		for (final ResolveInfo resInfo : resInfos) {
			boolean mainPack = resInfo.activityInfo != null
					&& mainPacks.contains(resInfo.activityInfo.packageName);
			if (!mainPack && mainPacksContain != null) {
			    for (String contain : mainPacksContain) {
			        if (resInfo.activityInfo.packageName.toLowerCase().contains(contain.toLowerCase())
			                || resInfo.loadLabel(getPackageManager()).toString().toLowerCase()
			                .contains(contain.toLowerCase()))
			        {
			            mainPack = true;
			            break;
			        }
                }
			}
			if (mainPack) {
				addShareTarget(resInfo, shareItems);
			}
		}
		// If nothing matched, every resolvable target is listed and no "Other" row is added.
		// Otherwise an "Other" row without a PACKAGE entry is appended, which onItemClick turns
		// into the system chooser.
		if (shareItems.isEmpty()) {
			for (final ResolveInfo resInfo : resInfos) {
				addShareTarget(resInfo, shareItems);
			}
		} else {
			final Map<String, String> item = new HashMap<String, String>();
			item.put("NAME", "Other");
			item.put("ICON",
					String.format(Locale.US, "android.resource://%s/%d",
							getPackageName(), R.drawable.share_other));
			shareItems.add(item);
		}

		this.listView = (ListView) findViewById(R.id.sharelist);

		this.listView.setDivider(null);

		final String[] from = new String[] { "NAME", "ICON" };
		final int[] to = new int[] { R.id.helptext, R.id.helpicon };
		this.adapter = new ShareAdapter(this, shareItems, R.layout.share_item,
				from, to);
		// Measuring here gives bodyLayout a measured height, which onWindowFocusChanged later
		// passes to the adapter.
		bodyLayout.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
		
		((TextView)findViewById(R.id.shareText)).setText(getString(R.string.share_this_link) + "\n" + getShareUrl());
		
		final ImageView qrCodeView = (ImageView) findViewById(R.id.qrcode_image);
		if (qrCodeId == 0)
		    qrCodeId = shareRemote ? R.drawable.remote_qrcode : R.drawable.eye_qrcode;
		qrCodeView.setImageResource(qrCodeId);
		qrCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View anchor) {
				LayoutInflater inflater = (LayoutInflater) getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.dialog_popup_image,
						null);
				
				// The popup window is created on the first tap and reused afterwards. Tapping its
				// content dismisses it.
				if (popupWindow == null) {
					int width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT;
					popupWindow = new PopupWindow(popupView, width, height);

					popupWindow.setAnimationStyle(R.style.AnimationPopup);
					popupView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
				}
				// The negative y offset of the image height lines the popup's top up with the
				// image's top instead of placing it below the image.
				popupWindow.showAsDropDown(qrCodeView, 0, -qrCodeView.getHeight());
			}
		});
	}

	// Sends shareText as the subject and the share URL as the body. Rows with a package launch
	// that exact activity, and the "Other" row opens the system chooser. already_shared is set
	// before the launch, and any failure is logged instead of thrown.
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		try {
			final HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
			Analytics.logDebug("Share Dialog", "Object is:" + parent.getItemAtPosition(position));
			PrefsHelper.setBoolean(R.string.already_shared, true);
			Analytics.logEvent("_UA_Share_Pressed", "package", map.get("PACKAGE"));
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, shareText);
			intent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
			
			if (map.get("PACKAGE") != null) {
				intent.setClassName(map.get("PACKAGE"),
						map.get("CLASS"));
				startActivity(intent);
			} else {
				startActivity(Intent.createChooser(intent,
						getString(R.string.share_via)));
			}
		} catch (final Exception e) {
			Analytics.logException("ex_share", e);
		}
	}

	// Routes the back key through onBackPressed so an open QR popup is closed first.
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 // Focus arrives after layout, so the measured body height is available here. Both the adapter
	 // and the click listener are set once, on the first gain of focus.
	 @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        if (!hasFocus) {
	            return;
	        }
	        if (!dataLoaded) {
	            int measuredHeight = bodyLayout.getMeasuredHeight();
	            Log.i(TAG, "Height is: " + measuredHeight);
	            adapter.measuredHeight = measuredHeight;
	            listView.setAdapter(adapter);
	            listView.setOnItemClickListener(this);
	            dataLoaded = true;
	        }
	    }
}
