package com.belrebex.framework;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.InputDevice.MotionRange;

import androidx.annotation.Keep;

import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;
import java.util.List;

@KeepName
public class FeralGameControllerDetector implements InputManager.InputDeviceListener
{
	/**
	 * Static, so every detector instance shares one lock.
	 */
	public static final Object lock = new Object();

	public final Activity          activity;
	public final InputManager      inputManager;
	public final List<Integer>     connectedDeviceIds;
	public boolean                 detectionStarted;
	public boolean                 trackingEnabled;

	@Keep
	public void setTrackingEnable(boolean enableTracking)
	{
		trackingEnabled = enableTracking;

		// Runs on main thread
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// trackingEnabled is read when the runnable runs, not when it was posted, so quick
				// toggles settle on the last value.
				synchronized (lock)
				{
					if (trackingEnabled && !detectionStarted)
					{
						// A null handler delivers the callbacks on the calling thread's looper,
						// which here is the UI thread.
						inputManager.registerInputDeviceListener(FeralGameControllerDetector.this, null);
						// Registering first and then scanning makes sure devices already connected
						// are reported, while later arrivals come through the listener.
						refreshInputDevices();
						detectionStarted = true;
					}
					else if (!trackingEnabled && detectionStarted)
					{
						inputManager.unregisterInputDeviceListener(FeralGameControllerDetector.this);
						// Native is told about each removal before the list is emptied.
						for (int deviceId : connectedDeviceIds)
						{
							nativeInputDeviceRemoved(deviceId);
						}
						connectedDeviceIds.clear();
						detectionStarted = false;
					}
				}
			}
		});
	}

	public FeralGameControllerDetector(Activity activityContext)
	{
		activity = activityContext;
		inputManager = (InputManager)activityContext.getSystemService(Context.INPUT_SERVICE);
		connectedDeviceIds = new ArrayList<>();
		detectionStarted = false;
		trackingEnabled = false;
	}

	public static native void nativeInputDeviceAdded(int deviceId, String descriptor, String name, int vendor, int product, int keyboardType, MotionRange[] motionRanges);
	public static native void nativeInputDeviceRemoved(int deviceId);

	public final void refreshInputDevices()
	{
		synchronized (lock)
		{
			int[] currentDeviceIds = inputManager.getInputDeviceIds();

			// Create a new list of device ids to track
			// This will start empty, and devices from connectedDeviceIds will be added as they are found
			// At the end, any devices left in tmp list were not in currentDeviceIds, so we should remove them
			List<Integer> tmp = new ArrayList<>(connectedDeviceIds);
			connectedDeviceIds.clear();

			for (int deviceId : currentDeviceIds)
			{
				int index = tmp.indexOf(deviceId);
				if (index < 0)
				{
					// Reentrant on lock. connectedDeviceIds was just cleared, so only ids absent
					// from tmp reach here and still pass through the filters.
					onInputDeviceAdded(deviceId);
				}
				else
				{
					// mark that device id was not removed
					tmp.set(index, -1);
					connectedDeviceIds.add(deviceId);
				}
			}

			// Whatever is left unmarked was tracked but is no longer connected.
			for (int deviceId : tmp)
			{
                if (deviceId >= 0)
                {
                    nativeInputDeviceRemoved(deviceId);
                }
            }
		}
	}

	@Override
	public void onInputDeviceAdded(int deviceId)
	{
		synchronized (lock)
		{
			// Does the device id already exist in the tracking list?
			if (connectedDeviceIds.contains(deviceId))
			{
				return;
			}

			// Get the input device information
			InputDevice inputDevice = inputManager.getInputDevice(deviceId);
			if (inputDevice == null)
			{
				return;
			}

			// We only care about devices with vendor/product ids
			// The only things without these will be in-built devices
			if (inputDevice.getVendorId() == 0)
			{
				return;
			}

			int keyboardType = inputDevice.getKeyboardType();

			// A pointing device that is not also a gamepad, joystick, keyboard or touchscreen
			boolean isMouse =
				(inputDevice.getSources() & InputDevice.SOURCE_MOUSE) != 0 &&
				(inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD &&
				(inputDevice.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != InputDevice.SOURCE_CLASS_JOYSTICK &&
				(inputDevice.getSources() & InputDevice.SOURCE_KEYBOARD) != InputDevice.SOURCE_KEYBOARD &&
				(inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN;

			if (isMouse)
			{
				return;
			}

			boolean isKeyboard =
				(inputDevice.getSources() & InputDevice.SOURCE_KEYBOARD) != 0 &&
				(inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD &&
				(inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN;

			// If it looks like a keyboard, being treated like one should be fine (should work or be excluded)
			if (isKeyboard && inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC)
			{
				return;
			}

			boolean isController =
				(inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) != 0 &&
				(inputDevice.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 &&
				(inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN;

			// Controllers reporting an alphabetic or other (3, 4) keyboard type are excluded
			if (!isController || keyboardType == 4 || keyboardType == 3 || keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC)
			{
				return;
			}

			connectedDeviceIds.add(deviceId);

			// get the motion ranges and convert to array
			List<MotionRange> motionRangeList = inputDevice.getMotionRanges();
			// Yields an empty array when the device has no motion ranges.
			MotionRange[] motionRanges = motionRangeList.toArray(new MotionRange[0]);

			nativeInputDeviceAdded(deviceId, inputDevice.getDescriptor(), inputDevice.getName(), inputDevice.getVendorId(), inputDevice.getProductId(), inputDevice.getKeyboardType(), motionRanges);
		}
	}

	@Override
	public void onInputDeviceChanged(int deviceId)
	{
		// A change triggers a full resync. An already tracked device stays tracked and is not
		// reported to native again.
		refreshInputDevices();
	}

	@Override
	public void onInputDeviceRemoved(int deviceId)
	{
		synchronized (lock)
		{
			// only remove if bound to a tracked device
			int index = connectedDeviceIds.indexOf(deviceId);
			if (index >= 0)
			{
				nativeInputDeviceRemoved(deviceId);
				// index is an int, so this removes by position. Passing deviceId would also pick
				// remove(int) and drop the wrong entry.
				connectedDeviceIds.remove(index);
			}
		}
	}
}
