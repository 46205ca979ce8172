package com.elravo.api;

/** What an app-download ad offers; filled by the network adapter that knows it. */
public class DownloadApkInfo {
}
