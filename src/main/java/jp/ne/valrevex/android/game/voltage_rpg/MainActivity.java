/*
 * Hosts the game view after an adaptive banner ad in one linear layout and forwards lifecycle
 * events to both. Before creation the base context is switched to the game's locale; onCreate then
 * sets up volume keys, ads, the game view, analytics and the security provider. The first onResume
 * also triggers the game's one-time start hook.
 */
package jp.ne.valrevex.android.game.voltage_rpg;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.engine.core.Platform;
import app.engine.core.AppInfo;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

public class MainActivity extends Activity {

	/**
	 * 広告サイズを計算
	 */
	private AdSize createAdSize(){
		//ディスプレイを取得
		Display display = getWindowManager().getDefaultDisplay();
		// Width in dp is pixels over density, truncated: 1080 px at density 3.0 gives 360.
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
	    float widthPixels = metrics.widthPixels;
	    float density = metrics.density;
	    int adWidth = (int) (widthPixels / density);

	    
	    // アンカー適応型バナーのサイズを返します。
	    return AdSize
	        .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}


	
	@Override
	protected void attachBaseContext(Context context) {
		Resources res = context.getResources();
		// This runs before onCreate, so on first creation game is null and the default locale is
		// used.
		Locale locale = game == null ? Locale.getDefault() : game.getLocale();
        // Also changes the JVM-wide default locale.
        Locale.setDefault(locale);
        Configuration config = res.getConfiguration();
        // From API 17 a configured context replaces the one passed on; older versions update the
        // resources in place.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        super.attachBaseContext(context);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Hardware volume keys then adjust the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);
        LinearLayout layout = findViewById(R.id.main_layout);
        String masterKey = "demo_dev";
		Platform.setMasterKey(masterKey);
    	AppInfo.setPackageName(getPackageName());

        
        // Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(
				this,
				new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(
							InitializationStatus initializationStatus) {

					}
				});
		
		// An empty list registers no test devices.
		List<String> testDeviceIds = Collections.emptyList();
		RequestConfiguration configuration =
		        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
		
		// Request an ad
		AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
		
		// The banner is sized to the full screen width at creation time.
		adView=new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(createAdSize());
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				Platform.log("receive ad failed ("+adError+").");
			}

			
		});
        // Added before the game layout, so the banner comes first in it.
        layout.addView(adView);


        // Reset here so the next onResume counts as the first.
        started = false;
        game = new VoltageRpgApplet(this);
		// The game view gets its own RelativeLayout, which is also handed to the game.
		RelativeLayout gameLayout=new RelativeLayout(getApplicationContext());
		gameLayout.addView(game);
		game.setLayout(gameLayout);
        layout.addView(gameLayout);
		FirebaseAnalytics.getInstance(this);

		// Update the security provider and create a TLS 1.3 engine.
		try {
			// Brings the platform security provider up to date through Google Play services, on
			// the main thread.
			ProviderInstaller.installIfNeeded(getApplicationContext());
			// Throws NoSuchAlgorithmException where TLS 1.3 is not offered; any of the four caught
			// errors is only logged and startup continues.
			SSLContext sslContext = SSLContext.getInstance("TLSv1.3");
			sslContext.init(null, null, null);
			sslContext.createSSLEngine();
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
				| NoSuchAlgorithmException | KeyManagementException e) {
			Platform.log("SSL handshake error");
		}
	}

    @Override
    public void onDestroy(){
		// The game is torn down before the ad view and the superclass.
		game.onActivityDestroy();
	    adView.destroy();
		super.onDestroy();
    }

    @Override
    public void onPause(){
		game.onActivityPause();
	    adView.pause();
	    super.onPause();
    }

    @Override
    public void onResume(){
		// onActivityFirstResume runs once per activity instance; the two resume hooks run every
		// time.
		if ( ! started ){
			started = true;
			game.onActivityFirstResume();
		}

		game.onActivityResume();
		game.onActivityResumed();
    	super.onResume();
	    adView.resume();
    }

    private VoltageRpgApplet game;
	private boolean started;

	private AdView adView;
}
