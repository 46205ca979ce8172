/*
 * Resolves by passing both arguments unchanged to FileNameUtils.generateUniqueName and returning
 * its result.
 */
package com.uc.browser.download.task;

import com.uc.browser.download.util.FileNameUtils;

public class UrlResolverImpl implements UrlResolver {

    @Override
    public String resolve(String url, String originUrlAndFileKey) {
        return FileNameUtils.generateUniqueName(url, originUrlAndFileKey);
    }
}
