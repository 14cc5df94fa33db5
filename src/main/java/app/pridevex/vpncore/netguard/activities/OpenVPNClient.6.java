package app.pridevex.vpncore.netguard.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff.Mode;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.netguard.view.CircleProgressBar;
import app.pridevex.vpncore.netguard.view.LinearInView;
import app.pridevex.vpncore.netguard.view.LinearOutView;
import app.pridevex.vpncore.netguard.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AppUtils;
import unnamed.BackgroundRes;
import unnamed.ColorIds;
import unnamed.ConnectionStarter;
import unnamed.OptionSpinnerAdapter;
import unnamed.ServerListAdapter;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
		implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback,
		AppUtils.StatsCallback, StringConstants, AppUtils.StatsListener,
		View.OnClickListener {

	public static long lastClickTime, lastTickTime;
	public static boolean connected;
	public static boolean autoConnect;

	public TextView titleText, bottomText, outBytesView;
	public LinearLayout headerLayout, bottomLayout;
	public Button connectButton;
	public TextView mainStatusText;
	public RotateLoading loadingView;

	public ImageView backgroundImage;

	public CircleProgressBar progressBar;
	public Spinner protocolSpinner, modeSpinner;

	public TextView ipView, cityText, countryText, portText;

	public LinearInView inPanel;
	public LinearOutView linearOutView;

	public NavigationView navigationView;
	public DrawerLayout drawerLayout;
	public RelativeLayout containerLayout;
	public Switch autoConnectSwitch;
	public CheckBox autoConnectBox;
	public RecyclerView serverList;

	public ImageView arrowIcon;

	public BottomSheetBehavior mainSheetBehavior, logSheetBehavior;

	public TextView remoteText, downRateView, downTotalView, statusLabel, downloadLabel;
	public ServerListAdapter configuration;

	public float dragStartY = 0.0F, downloadSpeed = 0.0F;
	public ImageView menuButton, menuIcon;
	public AlertDialog dialog;
	public EditText usernameEdit, passwordField;

	public int connectionState = 0;
	public final Handler handler = new Handler();
	public int accentColor;

	public String cachedText = StringDecoder.decode("", "");

	public final void returnToLogin(boolean value) {
		this.getEditor().putBoolean(StringConstants.loginStateKey, value);
		this.getEditor().apply();
		// Leave for the login screen after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (OpenVPNClient.getProgressDialog(OpenVPNClient.this) != null
						&& OpenVPNClient.getProgressDialog(OpenVPNClient.this).isShowing()) {
					OpenVPNClient.getProgressDialog(OpenVPNClient.this).dismiss();
				}
				OpenVPNClient.this.startActivity(new Intent(OpenVPNClient.this, LoginActivity.class));
				OpenVPNClient.this.finish();
			}
		}, 3000L);
	}

	public final void applyThemeColors(int primaryColor) {
		this.titleText.setTextColor(getConfig().getAlternateColor());
		this.bottomText.setTextColor(getConfig().getAlternateColor());
		this.outBytesView.setTextColor(getConfig().getAlternateColor());

		((TextView) this.findViewById(ViewIds.headerTitle)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.headerSubtitle)).setTextColor(getConfig().getAlternateColor());

		this.findViewById(ViewIds.cardTop).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.cardMiddle).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.cardBottom).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.sidePanel).setBackgroundResource(
				getConfig().isNightModeBase() ? BackgroundRes.panelDark : BackgroundRes.panelLight);

		this.findViewById(ViewIds.sidePanelAlt).setBackgroundResource(
				getConfig().isNightModeBase() ? BackgroundRes.panelDark : BackgroundRes.panelLight);

		this.findViewById(ViewIds.contentPanel).setBackgroundResource(
				getConfig().isNightModeBase() ? BackgroundRes.contentDark : BackgroundRes.contentLight);

		this.findViewById(ViewIds.contentPanelAlt).setBackgroundResource(
				getConfig().isNightModeBase() ? BackgroundRes.contentDark : BackgroundRes.contentLight);

		this.findViewById(ViewIds.sheetToggleArea).setBackgroundColor(getResources().getColor(
				getConfig().isNightModeBase() ? ColorIds.sheetDark : ColorIds.sheetLight));

		this.findViewById(ViewIds.dividerAlt).setBackgroundTintList(
				ColorStateList.valueOf(getResources().getColor(
						getConfig().isNightModeBase() ? ColorIds.dividerDark : ColorIds.dividerLight)));

		this.findViewById(ViewIds.indicatorView).setBackgroundTintList(
				ColorStateList.valueOf(connected ? getResources().getColor(ColorIds.connectedTint) : primaryColor));

		this.progressBar.setColor(connected ? getResources().getColor(ColorIds.connectedTint) : primaryColor);
		this.loadingView.setColor(connected ? getResources().getColor(ColorIds.connectedTint) : primaryColor);

		this.findViewById(ViewIds.protocolButton).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.modeButton).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.accentButton).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.toggleFrame).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.passwordToggle).setBackgroundTintList(ColorStateList.valueOf(primaryColor));

		((TextView) this.findViewById(ViewIds.protocolLabel)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.modeTitle)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.protocolTitle)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.modeLabel)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.infoLabel)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.protocolCaption)).setTextColor(primaryColor);

		this.mainStatusText.setTextColor(primaryColor);
		this.menuIcon.setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.protocolLabel).setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.modeLabel).setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.infoLabel).setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.protocolCaption).setBackgroundColor(getConfig().getThemeColorPrimary());

		((ImageView) this.findViewById(ViewIds.protocolIcon)).setColorFilter(getConfig().getThemeColorPrimary(), Mode.SRC_IN);
		((ImageView) this.findViewById(ViewIds.modeIcon)).setColorFilter(getConfig().getThemeColorPrimary(), Mode.SRC_IN);
		((ImageView) this.findViewById(ViewIds.panelIcon)).setColorFilter(primaryColor);
		((ImageView) this.findViewById(ViewIds.passwordIcon)).setColorFilter(primaryColor);

		this.findViewById(ViewIds.buttonTintView).setBackgroundTintList(ColorStateList.valueOf(getConfig().getThemeColorPrimary()));
		((ImageView) this.findViewById(ViewIds.actionIcon)).setColorFilter(getConfig().getAlternateColor(), Mode.SRC_IN);

		this.menuButton.setColorFilter(getConfig().getAlternateColor(), Mode.SRC_IN);
		this.menuIcon.setColorFilter(getConfig().getAlternateColor(), Mode.SRC_IN);
		this.arrowIcon.setColorFilter(getConfig().isNightModeBase() ? -1 : -16777216, Mode.SRC_IN);

		this.serverList.setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.footerView).setBackgroundColor(getConfig().getAccentColor());
		this.backgroundImage.setColorFilter(getConfig().getAccentColorDark(), Mode.SRC_IN);

		try {
			View headerView = this.navigationView.c(0);
			headerView.findViewById(ViewIds.navHeaderItem).setBackgroundColor(primaryColor);
			this.navigationView.setItemTextColor(ColorStateList.valueOf(getConfig().getAlternateColor()));
			this.navigationView.setItemIconTintList(ColorStateList.valueOf(primaryColor));
			this.navigationView.setBackgroundResource(
					getConfig().isNightModeBase() ? BackgroundRes.navDark : BackgroundRes.navLight);
		} catch (Exception ignored) {
		}
	}

	public boolean isDrawerOpen() {
		return this.drawerLayout.A(GravityCompat.START);
	}

	public final void initViews() {
		this.menuIcon = this.findViewById(ViewIds.menuIconView);

		this.initNavigationHeader();

		this.countryText = this.findViewById(ViewIds.countryLabel);
		this.portText = this.findViewById(ViewIds.portLabel);
		this.headerLayout = this.findViewById(ViewIds.headerLayoutView);
		this.bottomLayout = this.findViewById(ViewIds.bottomLayoutView);
		this.loadingView = this.findViewById(ViewIds.loadingRotate);
		this.connectButton = this.findViewById(ViewIds.connectBtn);
		this.progressBar = this.findViewById(ViewIds.progressView);
		this.mainStatusText = this.findViewById(ViewIds.mainStatus);
		this.bottomText = this.findViewById(ViewIds.bottomLabel);
		this.outBytesView = this.findViewById(ViewIds.outBytesLabel);
		this.ipView = this.findViewById(ViewIds.ipLabel);
		this.cityText = this.findViewById(ViewIds.cityLabel);

		this.dialog = new AlertDialog.Builder(this).create();

		this.usernameEdit = this.findViewById(ViewIds.usernameInput);
		this.passwordField = this.findViewById(ViewIds.passwordInput);

		this.inPanel = new LinearInView(this);
		this.linearOutView = new LinearOutView(this);

		this.inPanel = this.findViewById(ViewIds.inPanelView);
		this.linearOutView = this.findViewById(ViewIds.linearOutPanel);

		this.downRateView = this.findViewById(ViewIds.downRateView);
		this.downloadLabel = this.findViewById(ViewIds.downloadLabelView);
		this.remoteText = this.findViewById(ViewIds.remoteLabel);

		this.autoConnectSwitch = this.findViewById(ViewIds.autoConnectSwitchView);
		this.statusLabel = this.findViewById(ViewIds.statusLabelView);

		this.downTotalView = this.findViewById(ViewIds.downTotalId);
		this.downTotalView.setTextSize(1, 8);
		this.statusLabel.setTextSize(1, 8);
		this.remoteText.setTextSize(1, 10);
		((TextView) this.findViewById(ViewIds.smallCaption)).setTextSize(1, 7);
		this.downRateView.setTextSize(1, 8);
		this.downloadLabel.setTextSize(1, 8);
		this.ipView.setTextSize(1, 13);
		this.mainStatusText.setTextSize(1, 20);
		this.bottomText.setTextSize(1, 8);
		this.outBytesView.setTextSize(1, 8);

		this.usernameEdit.setText(this.getPref().getString(StringDecoder.decode("", ""), ""));
		this.usernameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String username = OpenVPNClient.getUsernameEdit(OpenVPNClient.this).getText().toString()
								.trim();
				OpenVPNClient.this.getEditor().putString(StringDecoder.decode("", ""), username)
								.apply();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.passwordField.setText(this.getPref().getString(StringDecoder.decode("", ""), ""));
		this.passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String password = OpenVPNClient.getPasswordField(OpenVPNClient.this).getText().toString()
								.trim();
				if (!password.equals(StringDecoder.decode("", ""))) {
					OpenVPNClient.this.getEditor()
									.putString(StringDecoder.decode("", ""), password).apply();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		this.findViewById(ViewIds.passwordToggle)
				.setOnClickListener(v -> this.togglePasswordVisibility(v));
		this.serverList = this.findViewById(ViewIds.serverListId);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		this.configuration = new ServerListAdapter(layoutManager, this);
		this.serverList.setAdapter(this.configuration);
		this.serverList.setLayoutManager(layoutManager);

		View bottomSheetView = this.findViewById(ViewIds.bottomSheetId);
		View logSheetView = this.findViewById(ViewIds.logSheetId);
		this.backgroundImage = this.findViewById(ViewIds.backgroundId);
		this.mainSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
		this.logSheetBehavior = BottomSheetBehavior.from(logSheetView);
		this.logSheetBehavior.S(BottomSheetBehavior.STATE_HIDDEN);
		this.arrowIcon = this.findViewById(ViewIds.arrowId);
		this.menuButton = this.findViewById(ViewIds.menuButtonId);

		this.menuButton.setOnClickListener(v -> this.showOverflowMenu(v));

		this.findViewById(ViewIds.sheetToggleArea)
				.setOnClickListener(v -> this.toggleBottomSheet(v));

		this.protocolSpinner = this.findViewById(ViewIds.protocolSpinnerId);
		this.modeSpinner = this.findViewById(ViewIds.modeSpinnerId);

		this.protocolSpinner.setAdapter(new OptionSpinnerAdapter(this, StringConstants.protocolItems));
		this.modeSpinner.setAdapter(new OptionSpinnerAdapter(this, StringConstants.modeItems));

		this.protocolSpinner.setSelection(this.getPref()
				.getInt(StringConstants.protocolIndexKey, 0));
		this.modeSpinner.setSelection(
				this.getPref().getInt(StringConstants.modeIndexKey, 0));

		this.protocolSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position,
							long id) {
				OpenVPNClient.this.getEditor().putInt(StringConstants.protocolIndexKey, position)
								.apply();
				OpenVPNClient.updateSpinnerSelection(OpenVPNClient.this);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		this.modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				OpenVPNClient.this.getEditor().putInt(StringConstants.modeIndexKey, position).apply();
				OpenVPNClient.updateSpinnerSelection(OpenVPNClient.this);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});

		this.mainSheetBehavior.N(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View view, float v) {
			}

			@Override
			public void onStateChanged(View view, int i) {
				if (i == BottomSheetBehavior.STATE_COLLAPSED) {
					OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate()
							.setDuration(200).rotation(0);
				} else if (i == BottomSheetBehavior.STATE_EXPANDED) {
					OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate()
							.setDuration(200).rotation(180);
					OpenVPNClient.getServerAdapter(OpenVPNClient.this).refresh();
				}
			}
		});

		this.menuIcon.setOnClickListener(v -> this.onMenuIconClick(v));

		this.findViewById(ViewIds.actionIcon).setOnClickListener(v -> this.onActionIconClick(v));
	}

	public final int getNetworkIndex() {
		if (this.getConfig().getCountryCode().equals(StringDecoder.decode("", ""))) {
			return 0;
		}
		this.networkArrayDragaPosition().length();
		return 0;
	}

	public final void initNavigationHeader() {
		this.navigationView = this.findViewById(ViewIds.navView);
		this.drawerLayout = this.findViewById(ViewIds.drawerView);
		this.containerLayout = this.findViewById(ViewIds.containerView);

		View headerView = this.navigationView.c(0);
		TextView titleView = headerView.findViewById(ViewIds.navTitleText);
		TextView subtitleView = headerView.findViewById(ViewIds.navSubtitleText);
		TextView versionView = headerView.findViewById(ViewIds.navVersionText);

		titleView.setTextColor(this.getConfig().isNightModeBase() ? -1 : -16777216);
		subtitleView.setTextColor(!this.getConfig().isNightModeBase() ? -1 : -16777216);

		titleView.setText(this.getResources().getString(StringRes.navTitle));
		subtitleView.setText(this.getResources().getString(StringRes.navSubtitle));

		MenuItem autoItem = this.navigationView.getMenu().findItem(ViewIds.rememberItem);
		this.autoConnectBox = (CheckBox) autoItem.setActionView(new CheckBox(this)).getActionView();
		this.autoConnectBox.setChecked(
				this.getPref().getBoolean(StringDecoder.decode("", ""), false));

		this.autoConnectBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.onRememberChanged(buttonView, isChecked));

		this.drawerLayout.a(new DrawerLayout.g() {
			@Override
			public void b(View drawerView, float slideOffset) {
				// Shrink and shift the main content while the drawer slides open
				float scale = 1.0F - 0.3F * slideOffset;
				OpenVPNClient.getContainerLayout(OpenVPNClient.this).setScaleX(scale);
				OpenVPNClient.getContainerLayout(OpenVPNClient.this).setScaleY(scale);
				float translation = slideOffset * drawerView.getWidth()
								- slideOffset * 0.3F * OpenVPNClient.getContainerLayout(OpenVPNClient.this).getWidth()
								/ 2.0F;
				OpenVPNClient.getContainerLayout(OpenVPNClient.this).setTranslationX(translation);
			}

			@Override
			public void c(View drawerView) {
				try {
					if (OpenVPNClient.getFlagImage(OpenVPNClient.this).getRotation() == 0) {
						OpenVPNClient.getFlagImage(OpenVPNClient.this).animate().setDuration(200)
										.rotation(180.0F);
					} else {
						OpenVPNClient.getFlagImage(OpenVPNClient.this).animate().setDuration(200)
										.rotation(0);
					}
				} catch (Exception ignored) {
				}
			}

			@Override
			public void d(View drawerView) {
				try {
					if (OpenVPNClient.getFlagImage(OpenVPNClient.this).getRotation() == 0) {
						OpenVPNClient.getFlagImage(OpenVPNClient.this).animate().setDuration(200)
										.rotation(180.0F);
					} else {
						OpenVPNClient.getFlagImage(OpenVPNClient.this).animate().setDuration(200)
										.rotation(0);
					}
				} catch (Exception ignored) {
				}
			}
		});
		this.navigationView.setNavigationItemSelectedListener(this);
	}

	public final void reconnect() {
		try {
			ConnectionStarter.start(this.getPref()
										.getString(StringConstants.savedLoginKey, ""), this.getPref()
											.getString(StringConstants.savedSecretKey, ""),
							this.getConfig().getLastSessionId());
			autoConnect = true;
		} catch (Exception ignored) {
		}
	}

}
