// Stand-in for the closed union ad networks' SDK (not available): every client answers "no fill".
package com.norvabex.unionsdk;

import android.content.Context;

/**
 * Gives the client of a union ad network, by its adn type or app id.
 */
public final class QiClientFactory {
    private QiClientFactory() {
    }

    public static QiClient getQiClient(String adnTypeOrAppId, Context context) {
        return new QiClient(adnTypeOrAppId);
    }
}
