package com.cyridor.app.account;

import com.cyridor.devicetracker.datatypes.Driver;

/**
 * Driver or avatar callbacks; the avatar is null when parsing fails.
 */
public interface DriverListener {
    void onDriverLoaded(Driver driver);

    void onAvatarLoaded(String avatarImageUrl);
}
