/*
 * Tracks connected input devices for native code, listening to InputManager callbacks and sorting
 * each device into gamepad, mouse or keyboard lists. A new device is marked pending, and a
 * DeviceStateUpdateTask is scheduled 250 ms later on one background scheduler. A change rescans
 * the whole device list and reclassifies that device, which updates the native side, the vibrator
 * set and the activity's mouse and keyboard callbacks. A removal undoes the same lists. All list
 * work in the callbacks holds the static lock, and every callback does nothing when
 * nativeInitialise returned false.
 */
package com.belrebex.framework;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import androidx.annotation.Keep;

import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Dynamic input device detection through {@link InputManager.InputDeviceListener}.
 */
@KeepName
class FeralInputDeviceDetector implements InputManager.InputDeviceListener
{
	// Native

	private static native boolean nativeInitialise();
	private static native void nativeInputDeviceAdded(int deviceId, String descriptor, String name, int vendorId, int productId, int keyboardType, InputDevice.MotionRange[] motionRanges);
	private static native void nativeInputDeviceRemoved(int deviceId);

	// Object

	public final FeralGameActivity activity;
	public final InputManager inputManager;
	/**
	 * Ids seen by the last scanDevices, meaning devices with a nonzero vendor id or ones that no
	 * longer resolve; onInputDeviceRemoved acts only on ids listed here or in pendingDeviceIds.
	 */
	public final ArrayList connectedGamepadIds;
	public final ArrayList mouseIds;
	public final ArrayList keyboardIds;
	/**
	 * Devices classified as type 1 and reported through nativeInputDeviceAdded, so native adds and
	 * removes stay paired.
	 */
	public final ArrayList trackedDeviceIds;
	public final BackgroundRunner scheduler;
	/**
	 * Ids reported as added whose delayed task is scheduled; onInputDeviceChanged skips them, and
	 * removing one while pending only drops it from here.
	 */
	public final ArrayList pendingDeviceIds;
	public boolean resumed;
	public boolean trackingEnabled;
	/**
	 * When true, setTrackingEnable always stores false.
	 */
	public boolean trackingSuppressed;
	/**
	 * Set once from nativeInitialise; when false, the listener callbacks never touch the lists.
	 */
	public final boolean nativeAvailable;
	public FeralGameActivity mouseCallbackActivity;
	public FeralGameActivity keyboardCallbackActivity;
	public VibratorManager vibratorManager;

	public FeralInputDeviceDetector(FeralGameActivity activity)
	{
		super();

		trackingSuppressed = false;

		this.activity = activity;
		inputManager = (InputManager)activity.getSystemService(Context.INPUT_SERVICE);

		connectedGamepadIds = new ArrayList();
		mouseIds = new ArrayList();
		keyboardIds = new ArrayList();
		trackedDeviceIds = new ArrayList();

		scheduler = new BackgroundRunner(Executors.newSingleThreadScheduledExecutor());

		pendingDeviceIds = new ArrayList();

		resumed = false;
		trackingEnabled = false;

		nativeAvailable = nativeInitialise();
	}

	@Keep
	public void setTrackingEnable(boolean enable)
	{
		// For example, enable true with nativeAvailable false gives false, and no UI task is
		// posted.
		trackingEnabled = enable && nativeAvailable && !trackingSuppressed;
		if (nativeAvailable)
		{
			activity.runOnUiThread(new DeferredUiTask(this, 3));
		}
	}

	@Keep
	public boolean isKeyboardConnected()
	{
		return !keyboardIds.isEmpty();
	}

	@Keep
	public boolean isMouseConnected()
	{
		return !mouseIds.isEmpty();
	}

	// Returns 1 for a gamepad, 2 for a mouse, 3 for a keyboard and 0 for anything else
	public final int classifyDevice(int deviceId)
	{
		InputDevice inputDevice = inputManager.getInputDevice(deviceId);

		// A vendor id of 0 always classifies as 0, as do the exact names below.
		if (inputDevice == null || inputDevice.getVendorId() == 0)
		{
			return 0;
		}

		String deviceName = inputDevice.getName();

		if (deviceName.equals("uinput-fpc") ||
			deviceName.equals("qbt_key_input") ||
			deviceName.equals("hid-over-i2c 04F3:31A8 P11 Pro Gen2 TouchPad Touchpad") ||
			deviceName.equals("uinput-goodixfp"))
		{
			return 0;
		}

		int likelyDeviceType = 0;

		// The mouse test comes first, so a device that reports both mouse and keyboard sources
		// counts as a mouse; a gamepad, touchscreen or stylus source rules the mouse out.
		if ((inputDevice.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE &&
				(inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD &&
				(inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN &&
				(inputDevice.getSources() & InputDevice.SOURCE_STYLUS) != InputDevice.SOURCE_STYLUS)
		{
			likelyDeviceType = 2;
		}
		else if ((inputDevice.getSources() & InputDevice.SOURCE_KEYBOARD) != 0 &&
				(inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD &&
				(inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN &&
				(inputDevice.getKeyboardType() == 4 ||
				inputDevice.getKeyboardType() == 3 ||
				inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC))
		{
			likelyDeviceType = 3;
		}
		else if ((inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD &&
				(inputDevice.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 &&
				(inputDevice.getKeyboardType() != 4 &&
				inputDevice.getKeyboardType() != 3))
		{
			likelyDeviceType = 1;
		}

		return likelyDeviceType;
	}

	public final void addDevice(int deviceId)
	{
		InputDevice inputDevice = inputManager.getInputDevice(deviceId);
		// Duplicates and ids that no longer resolve are ignored, so native code never hears about
		// the same id twice.
		if (trackedDeviceIds.contains(deviceId) || inputDevice == null)
		{
			return;
		}
		trackedDeviceIds.add(deviceId);
		if (vibratorManager != null)
		{
			VibratorInfo vibratorInfo = new VibratorInfo(deviceId);
			// A device without a vibrator clears the vibrator only when no vibrating device is
			// registered.
			if (!vibratorInfo.hasVibrator)
			{
				if (vibratorManager.devices.size() == 0)
				{
					vibratorManager.vibration.setVibrator(null);
					vibratorManager.currentVibrator = null;
				}
			}
			else
			{
				vibratorManager.devices.put(deviceId, vibratorInfo);
				// Only the first vibrating device triggers updateVibrator; later ones are just
				// stored.
				if (vibratorManager.devices.size() == 1)
				{
					vibratorManager.updateVibrator();
				}
			}
		}
		nativeInputDeviceAdded(deviceId, inputDevice.getDescriptor(), inputDevice.getName(), inputDevice.getVendorId(), inputDevice.getProductId(), inputDevice.getKeyboardType(), inputDevice.getMotionRanges().toArray(new InputDevice.MotionRange[0]));
	}

	public final void removeDevice(int deviceId)
	{
		// The lists hold boxed Integers, so indexOf finds the id by value, and remove(index) then
		// removes by position.
		int index = trackedDeviceIds.indexOf(deviceId);
		if (index < 0)
		{
			return;
		}
		trackedDeviceIds.remove(index);
		if (vibratorManager != null)
		{
			// The id is boxed so that the map removes the entry under the Integer key.
			Object previous = vibratorManager.devices.remove(Integer.valueOf(deviceId));
			// A vibrator is picked again when the removed device was the current one or when none
			// was set.
			if (previous == vibratorManager.currentVibrator || vibratorManager.currentVibrator == null)
			{
				vibratorManager.currentVibrator = null;
				vibratorManager.updateVibrator();
			}
		}
		nativeInputDeviceRemoved(deviceId);
	}

	public final void addMouse(int deviceId)
	{
		if (mouseIds.contains(deviceId))
		{
			return;
		}

		mouseIds.add(deviceId);

		// onMouseConnected fires only on the change from zero mice to one, so a second mouse
		// brings no callback.
		if (mouseCallbackActivity != null &&
				mouseIds.size() == 1)
		{
			mouseCallbackActivity.onMouseConnected();
		}
	}

	public final void removeMouse(int deviceId)
	{
		int index = mouseIds.indexOf(deviceId);
		if (index < 0)
		{
			return;
		}

		mouseIds.remove(index);

		// onMouseDisconnected fires only when the last mouse goes.
		if (mouseCallbackActivity != null &&
				mouseIds.isEmpty())
		{
			mouseCallbackActivity.onMouseDisconnected();
		}
	}

	public final void addKeyboard(int deviceId)
	{
		if (keyboardIds.contains(deviceId))
		{
			return;
		}

		keyboardIds.add(Integer.valueOf(deviceId));

		// Unlike mice, every new keyboard triggers onKeyboardConnected.
		if (keyboardCallbackActivity != null)
		{
			keyboardCallbackActivity.onKeyboardConnected();
		}
	}

	/**
	 * Rebuilds connectedGamepadIds from the current device list. Known ids are kept, new ones go
	 * through onInputDeviceAdded, and ids no longer listed go through onInputDeviceRemoved.
	 * Re-entering lock from onInputDeviceAdded is allowed because Java monitors are reentrant.
	 */
	public final void scanDevices()
	{
		synchronized (lock)
		{
			int[] inputDeviceIds = inputManager.getInputDeviceIds();
			// Matched ids in the copy are overwritten with -1, so whatever stays non-negative
			// afterwards has vanished. For example, previous [5,7] and current ids [5,9] keep 5,
			// send 9 to onInputDeviceAdded, and remove 7.
			ArrayList copy = new ArrayList(connectedGamepadIds);
			connectedGamepadIds.clear();
			for (int deviceId : inputDeviceIds)
			{
				InputDevice inputDevice = inputManager.getInputDevice(deviceId);
				// Only resolvable devices with vendor id 0 are skipped; an id whose device is null
				// still goes through the matching below.
				if (inputDevice != null && inputDevice.getVendorId() == 0)
				{
					continue;
				}

				int index = copy.indexOf(deviceId);
				if (index < 0)
				{
					// New ids are not added to connectedGamepadIds here, only marked pending.
					onInputDeviceAdded(deviceId);
					continue;
				}
				copy.set(index, -1);
				connectedGamepadIds.add(deviceId);
			}
			Iterator iterator = copy.iterator();
			while (iterator.hasNext())
			{
				int deviceId = (Integer)iterator.next();
				if (deviceId < 0)
					continue;
				// Removed as the removal callback does, so the tracked, mouse and keyboard lists
				// drop it too.
				connectedGamepadIds.add(deviceId);
				onInputDeviceRemoved(deviceId);
			}
		}
	}

	@Override
	public final void onInputDeviceAdded(int deviceId)
	{
		if (nativeAvailable)
		{
			synchronized (lock)
			{
				// The id stays pending until its delayed task runs; if the executor is null, no
				// task is scheduled.
				pendingDeviceIds.add(deviceId);
				DeviceStateUpdateTask task = new DeviceStateUpdateTask(this, deviceId);
				ScheduledExecutorService executor = (ScheduledExecutorService)scheduler.executor;
				if (executor != null)
				{
					executor.schedule(task, 250L, TimeUnit.MILLISECONDS);
				}
			}
		}
	}

	@Override
	public final void onInputDeviceChanged(int deviceId)
	{
		if (nativeAvailable)
		{
			synchronized (lock)
			{
				// Pending ids are left to their delayed task.
				if (!pendingDeviceIds.contains(deviceId))
				{
					// The rescan runs first so that connectedGamepadIds is current before the
					// device is reclassified.
					scanDevices();
					int deviceType = classifyDevice(deviceId);
					// Each type adds the device to its own list and removes it from the other two,
					// so it ends in at most one of them. For example, a keyboard that turns into a
					// gamepad is added to native code, removeMouse does nothing, and
					// onKeyboardDisconnected fires.
					if (deviceType != 1)
					{
						removeDevice(deviceId);
					}
					else
					{
						addDevice(deviceId);
					}
					if (deviceType != 2)
					{
						removeMouse(deviceId);
					}
					else
					{
						addMouse(deviceId);
					}
					if (deviceType != 3)
					{
						int index = keyboardIds.indexOf(deviceId);
						if (index >= 0)
						{
							keyboardIds.remove(index);
							if (keyboardCallbackActivity != null)
							{
								keyboardCallbackActivity.onKeyboardDisconnected();
							}
						}
					}
					else
					{
						addKeyboard(deviceId);
					}
				}
			}
		}
	}

	@Override
	public final void onInputDeviceRemoved(int deviceId)
	{
		if (nativeAvailable)
		{
			synchronized (lock)
			{
				int position;
				position = pendingDeviceIds.indexOf(deviceId);
				// A pending id is only dropped from the pending list.
				if (position >= 0)
				{
					pendingDeviceIds.remove(position);
				}
				else
				{
					int index = connectedGamepadIds.indexOf(deviceId);
					// Ids that are neither pending nor seen by a scan are ignored; returning here
					// still releases the lock.
					if (index < 0)
					{
						return;
					}
					connectedGamepadIds.remove(index);
					removeMouse(deviceId);
					position = keyboardIds.indexOf(deviceId);
					if (position >= 0)
					{
						keyboardIds.remove(position);
						if (keyboardCallbackActivity != null)
						{
							keyboardCallbackActivity.onKeyboardDisconnected();
						}
					}
					removeDevice(deviceId);
				}
			}
		}
	}

	/**
	 * The lock is static, so every detector instance shares one monitor.
	 */
	public static final Object lock = new Object();

}
