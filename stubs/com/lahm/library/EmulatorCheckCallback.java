/* Replacement for EasyProtector's emulator callback (not served by any registry). Not the original code. */
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
