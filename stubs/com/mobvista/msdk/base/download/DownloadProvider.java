package com.mobvista.msdk.base.download;

/**
 * Stand-in for the Mobvista SDK's download provider, which the plugin framework is handed. The
 * stand-in SDK downloads nothing, so it holds nothing.
 */
public class DownloadProvider {
}
