/*
 * Resolves one device that is waiting in the detector's pending list. Under the detector's shared
 * lock, it sorts the device by type and registers it once.
 */
package com.belrebex.framework;

public final class DeviceStateUpdateTask implements Runnable {
    public final FeralInputDeviceDetector detector;

    public final int deviceId;

    public DeviceStateUpdateTask(FeralInputDeviceDetector detector, int deviceId) {
        this.detector = detector;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        synchronized (FeralInputDeviceDetector.lock) {
            // A device is handled only if it is still pending and not already connected. Types 1,
            // 2 and 3 go to the controller, mouse and keyboard handlers, and any other type is not
            // added.
            if (detector.pendingDeviceIds.contains(deviceId) && !detector.connectedGamepadIds.contains(deviceId)) {
                switch (detector.classifyDevice(deviceId)) {
                    case 1:
                        detector.connectedGamepadIds.add(deviceId);
                        detector.addDevice(deviceId);
                        break;
                    case 2:
                        detector.connectedGamepadIds.add(deviceId);
                        detector.addMouse(deviceId);
                        break;
                    case 3:
                        detector.connectedGamepadIds.add(deviceId);
                        detector.addKeyboard(deviceId);
                }
            }

            // The pending entry is removed whether or not the device was added, so each task
            // resolves its device exactly once.
            int index = detector.pendingDeviceIds.indexOf(deviceId);
            if (index >= 0) {
                detector.pendingDeviceIds.remove(index);
            }

        }
    }
}
