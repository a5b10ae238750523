/*
 * Subclasses the framework game activity to supply this game's specifics. It loads the game's
 * native library when the class loads, then provides the in-app product id list, splash theme,
 * display name, the order of settings screens and the storage layout.
 */
package com.belrebex.gridautosport_edition_android;

import com.belrebex.framework.BackupSyncManager;
import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.FileSyncEntry;

import app.support.GenericHandler;
import unnamed.VfsBackupFilter;

public class MainActivity extends FeralGameActivity
{
     /**
      * This runs once when the class loads, before any instance exists, so native methods can be
      * resolved by the time the framework calls them.
      */
     static
     {
          System.loadLibrary("GridAutosportEdition");
     }

     @Override
     public String[] getInAppProductsList()
     {
          // These product ids are returned in a fixed order, and a new array is built on every
          // call.
          return new String[]
          {
               "Edition.Touring",
               "Edition.Endurance",
               "Edition.OpenWheel",
               "Edition.Tuner",
               "Edition.Street",
               "Edition.Sprint",
               "Edition.TouringLegends",
               "Edition.BonusContent",
               "Edition.FullGame",
               "Edition.CompleteGame",
               "Edition.CompleteGame2",
               "Edition.CompleteGame3",
               "Edition.CompleteGame4",
               "Edition.CompleteGame5",
               "Edition.CompleteGame6",
               "Edition.CompleteGame7",
               "Edition.CompleteGame8",
               "Edition.CompleteGame9",
          };
     }

     @Override
     public final int getSplashThemeResId()
     {
          return R.style.appSplashTheme;
     }

     @Override
     public final String getAppDisplayName()
     {
          return getResources().getString(R.string.GridAutosport_GameInfo_AppDisplayName);
     }

     @Override
     public final void setupSettings()
     {
          // Entries are added in call order. Entries with true have no key and resource 0, while
          // entries with false pair a key with a settings XML resource. The two
          // addPredefinedSettings calls slot framework-defined groups between them.
          addSettingsEntry(true, null, R.string.GenericUI_MenuTitleGeneral, 0);
          addPredefinedSettings(1, 0);
          addSettingsEntry(false, "dlc", R.string.GridAutosport_IOSSetting_ExtraContent, R.xml.settings_dlc);
          addPredefinedSettings(9, R.xml.settings_internal);
          addSettingsEntry(true, null, R.string.GridAutosport_IOSSetting_CustomControlSettings, 0);
          addSettingsEntry(false, "tilt", R.string.GridAutosport_IOSSetting_TiltControls, R.xml.settings_advanced_tilt_controls);
          addSettingsEntry(false, "touch", R.string.GridAutosport_IOSSetting_WheelTouchControls, R.xml.settings_advanced_wheel_controls);
          addSettingsEntry(false, "arrows", R.string.GridAutosport_IOSSetting_ArrowTouchControls, R.xml.settings_advanced_arrow_controls);
          addSettingsEntry(false, "gamepad", R.string.GridAutosport_IOSSetting_GamepadControls, R.xml.settings_advanced_gamepad_controls);
          addSettingsEntry(false, "throttle_slider", R.string.GridAutosport_IOSSetting_ThrottleSlider, R.xml.settings_advanced_throttle_slider);
          addSettingsEntry(false, "gyro", R.string.GridAutosport_IOSSetting_AdvancedGyroSettings, R.xml.settings_advanced_gyro);
     }

     @Override
     public final void configureStorage(BackupSyncManager syncManager)
     {
          // Adds a folder that is not flagged, and a VFS folder that is flagged true and filtered by
          // VfsBackupFilter.
          syncManager.addEntry("preferences", "preferences", false, null);
          syncManager.addEntry("vfs_data", "VFS", true, new VfsBackupFilter());
          syncManager.backupPending = true;

          // The mount path and driveSettings.payload both name profiles.zip, so the two values
          // must be changed together.
          final String profileSaveDir = "feral_drive/" + "profiles.zip";
          int sizeLimitInMB = 10;
          // DriveSettings gets a size limit of 10 MB for the profile archive.
          GenericHandler driveSettings = new GenericHandler(sizeLimitInMB);
          driveSettings.payload = "profiles.zip";
          driveSettings.holder = null;
          FileSyncEntry storageMount = new FileSyncEntry(profileSaveDir, "feral_app_support/VFS/Storage", true, null, driveSettings);
          // The mount links the drive archive to the VFS Storage folder. It is added after
          // backupPending is set, in the same builder call.
          syncManager.entries.add(storageMount);
     }
}
