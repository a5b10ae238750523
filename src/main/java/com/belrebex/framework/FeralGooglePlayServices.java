package com.belrebex.framework;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Keep;

import app.license.LicenseService;
import com.belrebex.framework.downloader.GoogleDownloaderService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Ties the game activity to Play Games sign-in, licensing and the check for the core .obb data
 * file.
 */
public class FeralGooglePlayServices
{
	public final FeralGameActivity activity;

	public FeralGameActivity listenerActivity;
	public boolean obbFound;
	public LicenseService dialogHelper;
	public final GooglePlaySignIn signInHelper;
	public final boolean debugMode;
	public FeralGoogleBillingServices billingServices;
	/**
	 * The Games player of the signed-in account, once the player lookup after sign-in answered.
	 */
	public final PlayerInfo playerInfo = new PlayerInfo();

	public static final class PlayerInfo
	{
		public Player currentPlayer;
	}

	public FeralGooglePlayServices(FeralGameActivity activity, boolean debugMode)
	{
		this.activity = activity;
		this.debugMode = debugMode;
		obbFound = false;
		dialogHelper = null;
		signInHelper = new GooglePlaySignIn(this);
	}

	/**
	 * Returns true and sets obbFound when an .obb is bundled in assets, or a readable one is in
	 * the OBB directory. An asset match returns at once, without looking at the OBB directory.
	 */
	public final boolean checkObbFiles()
	{
		try
		{
			for (String name : activity.getAssets().list(""))
			{
				if (name.endsWith(".obb"))
				{
					return obbFound = true;
				}
			}
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
		}

		File dir = activity.getObbDir();
		File obb = null;
		if (dir != null && dir.isDirectory())
		{
			// Uses the first name the filter accepts; File.list gives no order, so with several
			// matches which one is picked is unspecified.
			String[] names = dir.list(new ObbFilenameFilter());
			if (names != null && names.length > 0)
			{
				obb = new File(dir, names[0]);
			}
			else
			{
				int version;
				try
				{
					version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				}
				catch (PackageManager.NameNotFoundException nameNotFoundException)
				{
					nameNotFoundException.printStackTrace();
					// With no package info, the expected name becomes main.99999.<package>.obb.
					version = 99999;
				}
				// Example: versionCode 42 in package com.example.game gives
				// main.42.com.example.game.obb.
				String name = (new StringBuilder("main.")).append(Integer.toString(version)).append(".").append(activity.getPackageName()).append(".obb").toString();
				obb = new File(dir, name);
				if (!obb.isFile())
				{
					obb = null;
				}
			}
		}
		else if (dir != null)
		{
			dir.getPath();
		}

		if (obb == null)
		{
			// If licensing was set up, its check runs; otherwise action 2 is posted to the
			// listener's UI thread. With no listener, only the log entry is written.
			Log.wtf("FeralJava", new AssertionError("Core data file is missing!"));
			if (listenerActivity != null)
			{
				if (dialogHelper != null)
				{
					dialogHelper.checkLicense();
				}
				else
				{
					listenerActivity.runOnUiThread(new AlertDialogTask(listenerActivity, 2, 0));
				}
			}
		}
		else
		{
			// dir is non-null here, because obb is only ever set inside the directory branch.
			if (!dir.canRead() || !obb.canRead())
			{
				if (listenerActivity != null)
				{
					listenerActivity.runOnUiThread(new AlertDialogTask(listenerActivity, 1, 0));
				}
				return obbFound = false;
			}
			else
			{
				return obbFound = true;
			}
		}
		return obbFound = false;
	}

	/**
	 * signingIn is cleared even when no account was signed in. A client with the games options is
	 * built if none exists yet, because signOut needs one.
	 */
	public final void signOut()
	{
		if (signInHelper != null)
		{
			if (GoogleSignIn.getLastSignedInAccount(signInHelper.services.activity) != null)
			{
				if (signInHelper.signInClient == null)
				{
					GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
							.requestScopes(Games.SCOPE_GAMES_LITE)
							.requestId()
							.build();
					signInHelper.signInClient = GoogleSignIn.getClient(signInHelper.services.activity, signInOptions);
				}
				signInHelper.signInClient.signOut();
			}
			signInHelper.signingIn = false;
		}
		playerInfo.currentPlayer = null;
	}

	/**
	 * Tries sign-in again, e.g. when a purchase found no signed-in account.
	 */
	public final void retryConnection()
	{
		signInHelper.signIn(false);
	}

	/**
	 * Drive sync was switched on: asks for the Drive scope when it is not held yet; when it is
	 * held, goes on as after a granted request.
	 */
	public final void onDriveSyncEnabled()
	{
		if (needsDrivePermission())
		{
			requestDrivePermission();
		}
		else
		{
			activity.onDrivePermissionResult(android.app.Activity.RESULT_OK);
		}
	}

	/**
	 * Storage can be read now, so the core data file is looked for again.
	 */
	public final void onReadPermissionGranted()
	{
		checkObbFiles();
	}

	/**
	 * Storage can be written now, so the missing core data file is fetched: the licence check's
	 * answer names the expansion files to download.
	 */
	public final void onWritePermissionGranted()
	{
		initLicensing();
	}

	public final void initLicensing()
	{
		GoogleDownloaderService.publicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
		if (dialogHelper == null)
		{
			dialogHelper = new LicenseService();
			dialogHelper.activity = activity;
		}
		dialogHelper.checkLicense();
	}

	/**
	 * True unless an account is signed in, it holds the drive.file scope and it carries an
	 * Account.
	 */
	public final boolean needsDrivePermission()
	{
		if (isConnected())
		{
			Scope[] driveScopes = new Scope[]{new Scope("https://www.googleapis.com/auth/drive.file")};
			if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(signInHelper.services.activity), driveScopes))
			{
				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(signInHelper.services.activity);
				if (account != null && account.getAccount() != null)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * With an account, asks again for every already granted scope plus drive.file, under request
	 * code 1002. Without one, sign-in (with the email) starts instead, and the request follows
	 * when that sign-in answers at once. Always returns true.
	 */
	public final boolean requestDrivePermission()
	{
		boolean accountExists = false;
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(signInHelper.services.activity);
		if (account != null && account.getAccount() != null)
		{
			accountExists = true;
		}
		if (accountExists)
		{
			Scope driveScope = new Scope("https://www.googleapis.com/auth/drive.file");
			GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(signInHelper.services.activity);
			if (lastAccount != null)
			{
				Set<Scope> grantedScopes = lastAccount.getGrantedScopes();
				grantedScopes.add(driveScope);
				Scope[] scopes = grantedScopes.toArray(new Scope[0]);
				GoogleSignIn.requestPermissions(signInHelper.services.activity, 1002, lastAccount, scopes);
			}
		}
		else
		{
			signInHelper.signIn(true);
			GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(signInHelper.services.activity);
			if (signedInAccount != null && signedInAccount.getAccount() != null && needsDrivePermission())
			{
				return requestDrivePermission();
			}
		}
		return true;
	}

	@Keep
	public boolean isConnected()
	{
		return signInHelper == null || GoogleSignIn.getLastSignedInAccount(signInHelper.services.activity) != null;
	}

}
